/*
 * Builds PreMetDataODL from premet and valids files written into a temporary folder. The checks
 * cover how fields are filled from alternative names, how values the valids reject are dropped,
 * and what containers are kept.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreMetDataODLTest
{
    @Test
    void alternativeNamesFillRequiredFieldsAndInvalidContainersAreBypassed(@TempDir Path tmp) throws Exception
    {
        Path valids = Files.writeString(tmp.resolve("v.valids"), "VerticalSpatialDomainType:\nAltitude\nPGE_Version:\n2.0\n");
        // Begin_time is blank, so RangeBeginningTime supplies the begin time. PGE_Version 1.0 is
        // not among the valids, which list only 2.0.
        Path premet = Files.writeString(tmp.resolve("G.h5.premet"), "RangeBeginningDate=2019-04-01\nBegin_time=\nRangeBeginningTime=01:00:00\n"
                + "PGE_Version=1.0\nContainer=VerticalSpatialDomain\nVerticalSpatialDomainType=Depth\nVerticalSpatialDomainValue=3\n"
                + "Container=VerticalSpatialDomain\nVerticalSpatialDomainType=Altitude\nVerticalSpatialDomainValue=4\nContainer=Unknown\n");
        PreMetDataODL data = new PreMetDataODL(premet.toString(), new ValidsData(valids.toString()));

        // The data file name is the premet file name without its .premet suffix.
        assertEquals("G.h5", data.GetDataFileName());
        assertEquals("2019-04-01", data.GetBeginDate());
        assertEquals("01:00:00", data.GetBeginTime());
        assertNull(data.GetPGEVersion(), "a value the valids reject is dropped");
        // With rejected values in the file, the record as a whole reports invalid.
        assertFalse(data.IsValid());
        // Of the two VerticalSpatialDomain containers, the Depth one fails the valids and is
        // dropped. Only the Altitude one is left, with value 4.
        assertEquals(1, data.GetContainer("VerticalSpatialDomain").GetFieldMapSize());
        assertEquals("4", data.GetContainer("VerticalSpatialDomain").GetFieldMap(0).get("VerticalSpatialDomainValue").get(0));
        // A container name that never appears gives an empty field map rather than null.
        assertTrue(data.GetContainer("Circle").GetFieldMap().isEmpty());
    }

    @Test
    void unreadablePremetIsReported(@TempDir Path tmp) throws Exception
    {
        ValidsData valids = new ValidsData(Files.writeString(tmp.resolve("v.valids"), "").toString());
        // A premet path with no file behind it makes the constructor throw InvalidDataException.
        assertThrows(VelteTia.InvalidDataException.class, () -> new PreMetDataODL(tmp.resolve("missing.premet").toString(), valids));
    }
}
