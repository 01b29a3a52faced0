/*
 * Runs the driver end to end against example inputs copied into a temporary folder. Each test sets
 * up inputs through Workspace, runs the driver with command-line arguments, then inspects the
 * .met, PDR, PGF and log files left behind, or the text the run printed. Tests that move the
 * default time zone restore it in a finally block. A static check at class load requires the
 * examples folder in the working directory.
 */
package EvleRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EvleRioDriverTest
{
    @TempDir
    Path m_tmp;

    /**
     * Gives the hex MD5 of a file, padded to 32 digits because BigInteger drops leading zeros; it
     * is compared with the checksum line in the PDR.
     */
    static String Md5(Path file) throws Exception
    {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))));
    }

    @Test
    void odlRunWritesMetPdrAndPgfThenBypassesTheGranule() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // A copy named GRAN10.h5 sits beside GRAN1.h5. The checks below expect the GRAN1 PDR and
        // PGF to name only GRAN1.h5 and its .met.
        Files.copy(m_tmp.resolve("data/GRAN1.h5"), m_tmp.resolve("data/GRAN10.h5"));
        String config = w.Config("run.cfg");
        w.Run("-config", config);

        String met = w.Read("met/GRAN1.h5.met");
        // Captures both NUM_VAL and the value list of the longitude object, so that the count can
        // be checked against the number of listed values.
        Matcher lon = Pattern.compile("OBJECT = GRingPointLongitude\\s+NUM_VAL = (\\d+)\\s+CLASS = \"1\"\\s+VALUE = \\(([^)]*)\\)").matcher(met);
        assertTrue(lon.find(), met);
        String[] longitudes = lon.group(2).split(",");
        assertEquals(Integer.parseInt(lon.group(1)), longitudes.length);
        for (String l : longitudes) {
            double x = Double.parseDouble(l.trim());
            // Every ring longitude must fall within the example data's extent, -50 to -49.88
            // degrees.
            assertTrue(x >= -50.0 && x <= -49.88, l);
        }
        assertTrue(met.contains("VALUE = \"N\""));
        assertTrue(met.contains("VALUE = \"GRAN1.h5\""));
        assertTrue(met.contains("VALUE = \"EXAMPLE_L2\""));
        assertTrue(met.contains("VALUE = \"2019-04-01\""));
        // Begin_time is given as seconds of the day
        assertTrue(met.contains("VALUE = \"12:00:00.000Z\""));
        assertTrue(met.contains("VALUE = \"Surface Elevation\""), "ParameterName writes its first value");
        assertTrue(met.contains("VALUE = \"F01\""));

        String pdr = w.Read("pdr/GRAN1.h5.PDR");
        // Two files are listed: the .met and the data file itself.
        assertTrue(pdr.contains("TOTAL_FILE_COUNT = 2;"));
        assertTrue(pdr.contains("FILE_ID = GRAN1.h5.met;"));
        assertTrue(pdr.contains("FILE_ID = GRAN1.h5;"));
        assertTrue(pdr.contains("FILE_CKSUM_VALUE = " + Md5(m_tmp.resolve("data/GRAN1.h5")) + ";"));
        // The PGF in the logs folder holds one line per processed granule.
        assertEquals("GRAN1.h5\n", w.Read("home/logs/EXAMPLE_L2.pgf"));

        // With the .met deleted, a second run must bypass the granule and write no new .met.
        Files.delete(m_tmp.resolve("met/GRAN1.h5.met"));
        String printed = w.Run("-config", config);
        assertTrue(printed.contains("Bypassing granule: GRAN1.h5"));
        assertFalse(w.Exists("met/GRAN1.h5.met"));
    }

    /** Runs the driver in a zone far from UTC and returns the UTC hours before and after, "yyyy-MM-ddTHH" each. */
    static String RunFarFromUtc(Workspace w, String... args)
    {
        // Compares at hour precision, and the hours before and after the run are both kept, so a
        // run that crosses an hour boundary still passes.
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH");
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT-14 is UTC+14, so a time written in local time would differ from UTC by hours and
        // often by a day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        try {
            String before = ZonedDateTime.now(ZoneOffset.UTC).format(hour);
            w.Run(args);
            return before + " " + ZonedDateTime.now(ZoneOffset.UTC).format(hour);
        } finally {
            // The default zone is JVM-wide, so it is restored even when the run throws.
            TimeZone.setDefault(zone);
        }
    }

    static void AssertUtcHour(String hours, String text, String before)
    {
        // Passes when the prefix is followed directly by either the hour taken before the run or
        // the hour taken after it.
        assertTrue(text.contains(before + hours.split(" ")[0]) || text.contains(before + hours.split(" ")[1]), text);
    }

    @Test
    void wholeSecondsAndProductionTimeInUtc() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        Path premet = m_tmp.resolve("premet/GRAN1.h5.premet");
        // 43200 seconds of the day is 12:00:00. Without a fraction in the input, the expected
        // output keeps one fractional digit, 12:00:00.0Z, rather than the three of the first test.
        Files.writeString(premet, Files.readString(premet).replace("Begin_time=43200.000", "Begin_time=43200"));
        String hours = RunFarFromUtc(w, "-config", w.Config("run.cfg"));
        String met = w.Read("met/GRAN1.h5.met");
        assertTrue(met.contains("VALUE = \"12:00:00.0Z\""), met);
        AssertUtcHour(hours, met.replaceAll("\\s+", " "), "OBJECT = ProductionDateTime NUM_VAL = 1 VALUE = \"");
    }

    @Test
    void eachGranuleGetsOnlyItsOwnPremetValues() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        for (String folder : new String[] {"premet/GRAN1.h5.premet", "spatial/GRAN1.h5.spatial", "data/GRAN1.h5"}) {
            // GRAN2 gets copies of GRAN1's premet, spatial and data files, so both granules run in
            // one pass.
            Files.copy(m_tmp.resolve(folder), m_tmp.resolve(folder.replace("GRAN1", "GRAN2")));
        }
        Files.writeString(m_tmp.resolve("premet/GRAN1.h5.premet"), "ReprocessingActual=first only\n" + w.Read("premet/GRAN1.h5.premet"));
        Files.writeString(m_tmp.resolve("premet/GRAN2.h5.premet"), "ReprocessingPlanned=second only\n" + w.Read("premet/GRAN2.h5.premet"));
        String objects = "";
        for (String name : new String[] {"ReprocessingActual", "ReprocessingPlanned"}) {
            objects += "    OBJECT = " + name + "\n      NUM_VAL = 1\n      TYPE = \"STRING\"\n      Mandatory = \"FALSE\"\n    END_OBJECT = " + name + "\n";
        }
        // Both keys are declared as optional objects at the end of ECSDataGranule, so each .met
        // can show only the value from its own premet.
        Files.writeString(m_tmp.resolve("EXAMPLE_L2#001.MCF"), w.Read("EXAMPLE_L2#001.MCF").replace("  END_GROUP = ECSDataGranule", objects + "  END_GROUP = ECSDataGranule"));
        w.Run("-config", w.Config("run.cfg"));
        assertTrue(w.Read("met/GRAN1.h5.met").contains("first only"));
        assertFalse(w.Read("met/GRAN1.h5.met").contains("second only"));
        assertTrue(w.Read("met/GRAN2.h5.met").contains("second only"));
        assertFalse(w.Read("met/GRAN2.h5.met").contains("first only"));
    }

    @Test
    void aGroupAfterTheHorizontalContainerStaysInsideTheSpatialDomain() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        Path premet = m_tmp.resolve("premet/GRAN1.h5.premet");
        Files.writeString(premet, "Locality=Greenland\n" + Files.readString(premet));
        // Inserts an empty GranuleLocality group right after the horizontal container. The
        // expected text then needs it to close before SpatialDomainContainer ends.
        Files.writeString(m_tmp.resolve("EXAMPLE_L2#001.MCF"), w.Read("EXAMPLE_L2#001.MCF").replace("    END_GROUP = HorizontalSpatialDomainContainer\n",
                "    END_GROUP = HorizontalSpatialDomainContainer\n    GROUP = GranuleLocality\n    END_GROUP = GranuleLocality\n"));
        w.Run("-config", w.Config("run.cfg"));
        String met = w.Read("met/GRAN1.h5.met");
        assertTrue(met.contains("VALUE = Greenland\n         END_OBJECT = LocalityValue\n      END_GROUP = GranuleLocality\n   END_GROUP = SpatialDomainContainer\n"), met);
    }

    @Test
    void aDataFileThatCannotBeChecksummedFailsTheGranule() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // This is a directory with a data-file name for GRAN1, and the granule is expected to get
        // no PDR.
        Files.createDirectory(m_tmp.resolve("data/GRAN1.part.h5"));
        w.Run("-config", w.Config("run.cfg"));
        assertFalse(w.Exists("pdr/GRAN1.h5.PDR"));
    }

    @Test
    void xmcfRunWritesXmlMetAndPdr() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // The ODL premet is replaced by the XML example's premet, and the XML template is copied
        // in.
        Files.delete(m_tmp.resolve("premet/GRAN1.h5.premet"));
        w.Copy("examples/xml/premet/GRAN1.h5.premet", "premet");
        Path xmcf = w.Copy("examples/xml/EXAMPLE_XML#002.XMCF", "");
        // The Campaign line in the config is expected to fill CampaignShortName.
        String hours = RunFarFromUtc(w, "-config", w.Config("xml.cfg", "MCF_File=" + xmcf, "Campaign=Test_Campaign"));

        String met = w.Read("met/GRAN1.h5.met");
        assertTrue(met.contains("<gmd:ShortName>EXAMPLE_XML</gmd:ShortName>"), met);
        assertTrue(met.contains("<gmd:VersionID>002</gmd:VersionID>"));
        assertTrue(met.contains("<gmd:CampaignShortName>Test_Campaign</gmd:CampaignShortName>"));
        assertTrue(met.contains("<gmd:RangeBeginningDate>2019-04-01</gmd:RangeBeginningDate>"));
        assertTrue(met.contains("<gmd:PlatformShortName>P-3B</gmd:PlatformShortName>"));
        assertFalse(met.contains("InstrumentShortName"), "a premet key the template lacks is left out");
        // A single ring flagged N as the outer boundary, whose longitude list starts at -50.0,
        // inside the one GPolygon.
        assertTrue(met.matches("(?s).*<gmd:GPolygon><gmd:GRing><gmd:ExclusionGRingFlag>N</gmd:ExclusionGRingFlag>"
                + "<gmd:GRingPointLongitude>\\(-50\\.0, .*</gmd:GRingPointSequenceNo></gmd:GRing></gmd:GPolygon>.*"));
        AssertUtcHour(hours, met, "<gmd:ProductionDateTime>");
        assertTrue(w.Read("pdr/GRAN1.h5.PDR").contains("FILE_ID = GRAN1.h5.met;"));
    }

    @Test
    void unreadableXmcfFailsTheGranule() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // Unclosed XML cannot be parsed. The log name comes from the MCF name with '#' turned to
        // '.', so BROKEN#1 gives BROKEN.1.log.
        Path xmcf = w.Write("BROKEN#1.XMCF", "<unclosed>");
        w.Run("-config", w.Config("xml.cfg", "MCF_File=" + xmcf));
        assertFalse(w.Exists("pdr/GRAN1.h5.PDR"));
        assertTrue(w.Read("home/logs/BROKEN.1.log").contains("Could not read XMCF file: " + xmcf));
    }

    private static String BoundingRectangleMcf(Workspace w) throws Exception
    {
        // Replaces the whole GPolygon group with an empty BoundingRectangle group, giving an MCF
        // that asks for a rectangle.
        return w.Read("EXAMPLE_L2#001.MCF").replaceAll("(?s)GROUP = GPolygon.*END_GROUP = GPolygon",
                "GROUP = BoundingRectangle\n      END_GROUP = BoundingRectangle");
    }

    /**
     * Under -BR, the expected rectangle is the granule's own extent. Under -BRN, it spans every
     * longitude from latitude 45 up to 90.
     */
    @ParameterizedTest
    @CsvSource({"-BR, -50.0, 70.05, -49.9, 70.0", "-BRN, -180.0, 90.0, 180.0, 45.0"})
    void boundingRectangleFlagsWriteTheRectangle(String flag, String west, String north, String east, String south) throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        Path mcf = w.Write("EXAMPLE_BR#001.MCF", BoundingRectangleMcf(w));
        w.Run("-config", w.Config("br.cfg", "MCF_File=" + mcf), flag);

        String met = w.Read("met/GRAN1.h5.met");
        Matcher m = Pattern.compile("OBJECT = (\\w+)BoundingCoordinate\\s+CLASS = \"1\"\\s+NUM_VAL = 1\\s+VALUE = (\\S+)").matcher(met);
        StringBuilder found = new StringBuilder();
        while (m.find()) {
            // Each value is parsed back as a double, so written forms such as -50 and -50.000 both
            // compare as -50.0.
            found.append(m.group(1)).append('=').append(Double.parseDouble(m.group(2))).append(' ');
        }
        assertEquals("West=" + west + " North=" + north + " East=" + east + " South=" + south + " ", found.toString(), met);
    }

    @Test
    void mcfAndFlagMustAgree() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        Path mcf = w.Write("EXAMPLE_BR#001.MCF", BoundingRectangleMcf(w));
        // Sets up two mismatches: a rectangle MCF run without a flag, and the GPolygon config run
        // with -BR. Each is expected to fail with its own message in its own log.
        w.Run("-config", w.Config("br.cfg", "MCF_File=" + mcf));
        w.Run("-config", w.Config("gp.cfg"), "-BR");

        assertFalse(w.Exists("met/GRAN1.h5.met"));
        assertTrue(w.Read("home/logs/EXAMPLE_BR.001.log").contains("Bounding rectangle data defined in MCF without use of bounding rectangle flags"));
        assertTrue(w.Read("home/logs/EXAMPLE_L2.001.log").contains("Bounding rectangle flag used without bounding rectangle data being defined in MCF"));
    }

    @Test
    void configListRunsEachFileAndAFailedOneReportsNothing() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // A copy of the good config without SideLength, which the list runs both before and after
        // the good one.
        String bad = w.Write("bad.cfg", w.Read(w.Config("good.cfg")).replace("SideLength=2000\n", "")).toString();
        String list = w.Write("list.txt", bad + "\n" + m_tmp.resolve("good.cfg") + "\n" + bad + "\n").toString();
        String printed = w.Run("-configList", list);

        assertTrue(w.Exists("met/GRAN1.h5.met"));
        // The failed-count summary appears exactly once, so neither of the two failing configs
        // prints one.
        assertEquals(1, printed.split("Number of granules failed:", -1).length - 1, printed);
        // The bad config's error lands in the log named for its MCF, which it shares with the good
        // config.
        assertTrue(w.Read("home/logs/EXAMPLE_L2.001.log").contains("Required configuration file data field missing or empty from configuration file: SideLength"));
    }

    @Test
    void aConfigInAListUsesNoValidsOfTheConfigBefore() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        Files.copy(m_tmp.resolve("EXAMPLE_L2#001.MCF"), m_tmp.resolve("OTHER#001.MCF"));
        String first = w.Config("first.cfg");
        String second = w.Config("second.cfg", "MCF_File=" + m_tmp.resolve("OTHER#001.MCF"), "PDR_Dir=" + w.Folder("polling"));
        // The second config loses its Valids_File line, so it must not reuse the valids loaded for
        // the first config.
        w.Write("second.cfg", w.Read("second.cfg").replaceAll("Valids_File=.*\n", ""));
        w.Run("-configList", w.Write("list.txt", first + "\n" + second + "\n").toString());
        assertTrue(w.Exists("pdr/GRAN1.h5.PDR"));
        assertFalse(w.Exists("polling/GRAN1.h5.PDR"), "an ODL config without a valids file fails its granules");
    }

    @Test
    void baseDirectoryCampaignThreadsAndAccuracyFlags() throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // The relative folders set here are joined to the base directory given with -d.
        String config = w.Config("run.cfg", "PreMet_Dir=premet/", "Spatial_Dir=spatial/", "Data_Dir=data/");
        w.Run("-config", config, "-d", m_tmp + "/", "-C", "TEST_CAMPAIGN", "-gThreads", "4", "-accuracy");
        String met = w.Read("met/GRAN1.h5.met");
        assertTrue(met.contains("VALUE = \"TEST_CAMPAIGN\""), met);
        assertTrue(met.contains("OBJECT = GRingPointLongitude"));
    }

    @Test
    void debugWritesPolygonFilesIntoTmp() throws Exception
    {
        // The -debug run writes into a per-user folder under /tmp, which is emptied first so the
        // check sees only this run's files.
        File debugDir = new File("/tmp/SIPSEvleRio_" + System.getProperty("user.name"));
        for (File f : debugDir.exists() ? debugDir.listFiles() : new File[0]) {
            f.delete();
        }
        debugDir.delete();
        Workspace w = new Workspace(m_tmp);
        w.Run("-config", w.Config("run.cfg"), "-debug");
        assertTrue(new File(debugDir, "GRAN1.h5_grid.txt").length() > 0);
        assertTrue(w.Exists("met/GRAN1.h5.met"));
    }

    /**
     * Each row either rewrites one premet value or inserts a mandatory MCF object the premet
     * lacks, and names a phrase the log must contain. An empty CSV column reaches the test as
     * null.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "Begin_date=2019-04-01|Begin_date=2019-13-01||the date format for either the",
        "Container=MeasuredParameter|Container=Unlisted||Group container MeasuredParameter is documented",
        "ParameterName=Surface Elevation|ParameterName=Sea Ice||Bypassing following set of container data due to invalid data.",
        "|| END_GROUP = ECSDataGranule|Object 'ReprocessingActual' is documented",
    })
    void invalidPremetOrMcfFailsTheGranule(String premetFrom, String premetTo, String mcfBefore, String message) throws Exception
    {
        Workspace w = new Workspace(m_tmp);
        // Null means the row leaves the premet file unchanged.
        if (premetFrom != null) {
            Path premet = m_tmp.resolve("premet/GRAN1.h5.premet");
            Files.writeString(premet, Files.readString(premet).replace(premetFrom, premetTo));
        }
        if (mcfBefore != null) {
            // The inserted object is mandatory, but the premet gives no ReprocessingActual, so the
            // granule is expected to fail.
            Files.writeString(m_tmp.resolve("EXAMPLE_L2#001.MCF"), w.Read("EXAMPLE_L2#001.MCF").replace(mcfBefore,
                    "    OBJECT = ReprocessingActual\n      NUM_VAL = 1\n      TYPE = \"STRING\"\n      Mandatory = \"TRUE\"\n"
                    + "    END_OBJECT = ReprocessingActual\n" + mcfBefore));
        }
        w.Run("-config", w.Config("run.cfg"));
        assertFalse(w.Exists("pdr/GRAN1.h5.PDR"));
        assertTrue(w.Read("home/logs/EXAMPLE_L2.001.log").contains(message));
    }

    @Test
    void ticksToTime()
    {
        // 3723004 ms is 3600000 + 120000 + 3000 + 4, that is 1 h, 2 min, 3 s and 4 ms.
        assertEquals("01:02:03.004", EvleRioDriver.TicksToTime(3723004));
    }

    /**
     * Runs when the class loads, so a wrong working directory fails every test at once.
     */
    static
    {
        // The tests read examples/ from the project folder
        assertTrue(Files.isDirectory(Paths.get("examples")));
    }
}
