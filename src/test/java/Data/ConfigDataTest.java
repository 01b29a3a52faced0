/*
 * Reads config files written into a temporary folder and checks the derived values and the errors
 * that bad input raises.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import VelteTia.InvalidDataException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigDataTest
{
    /**
     * Holds every field a config needs except MCF_File, which each test appends so that its name
     * can vary.
     */
    private static final String REQUIRED = "PreMet_Dir=p/\nMET_Dir=m/\nPDR_Dir=d/\nData_Dir=x/\nPush_File=push\nData_Ext=.h5 .nc\nSideLength=500\nMaxCellCount=100\n";

    @TempDir
    Path m_tmp;

    private ConfigData Read(String text) throws Exception
    {
        return new ConfigData(Files.writeString(m_tmp.resolve("c.cfg"), text).toString());
    }

    @Test
    void namesComeFromTheMcfFileName() throws Exception
    {
        // The short name and version are split at '#' from the MCF file's base name, with the
        // extension dropped: SHORT_NAME#003.MCF gives SHORT_NAME and 003.
        ConfigData config = Read(REQUIRED + "MCF_File=/a/b/SHORT_NAME#003.MCF\nAreaPercentage=0.5\n");
        assertEquals("SHORT_NAME", config.GetShortName());
        assertEquals("003", config.GetVersionID());
        // The configured 0.5 comes back as 0.005, so the percentage is returned as a fraction.
        assertEquals(0.005f, config.GetAreaPercentage(), 1e-9);
        assertEquals(2, config.GetDataExtension().size());
        // The base directory is prefixed to set folders, so /base/ plus x/ gives /base/x/; the
        // browse folder, never set, still reads as empty.
        config.AddBaseDirectory("/base/");
        assertEquals("/base/x/", config.GetDataDirectory());
        assertEquals("", config.GetBrowseDirectory());
    }

    @Test
    void requiredFieldsAndMcfNameAreChecked() throws Exception
    {
        // Dropping one required field names that field in the message. An MCF name without a '#'
        // version, and a config with no MCF_File, are rejected too.
        InvalidDataException missing = assertThrows(InvalidDataException.class, () -> Read(REQUIRED.replace("Push_File=push\n", "") + "MCF_File=S#1.MCF\n"));
        assertEquals("Required configuration file data field missing or empty from configuration file: Push_File", missing.getMessage());
        assertThrows(InvalidDataException.class, () -> Read(REQUIRED + "MCF_File=NoVersion.MCF\n"));
        assertThrows(InvalidDataException.class, () -> Read(REQUIRED));
    }
}
