/*
 * Builds a PDR for the example granule with output into a temp folder. With Browse_Req=Y and no
 * GRAN1.h5.jpg in the empty Browse_Dir, no PDR may appear; after SetBrowseRequired("N") the same
 * builder inputs write one whose FILE_ID is the granule name.
 */
package SeldeTo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.ConfigData;
import Data.PreMetData;
import Data.PushData;
import Data.ValidsData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDRBuilderTest
{
    @Test
    void aRequiredBrowseFileMissingWritesNoPdr(@TempDir Path tmp) throws Exception
    {
        // Browse_Dir and the MET and PDR folders are the empty temp folder, so the .jpg browse
        // file is absent.
        Path cfg = Files.writeString(tmp.resolve("c.cfg"), "PreMet_Dir=examples/odl/premet/\nMET_Dir=" + tmp + "/\nPDR_Dir=" + tmp
                + "/\nData_Dir=examples/odl/data/\nData_Ext=.h5\nPush_File=examples/odl/example.push\nSideLength=2000\nMaxCellCount=10000\n"
                + "MCF_File=examples/odl/EXAMPLE_L2#001.MCF\nBrowse_Req=Y\nBrowse_Dir=" + tmp + "/\nBrowse_Ext=.jpg\n");
        ConfigData config = new ConfigData(cfg.toString());
        // As the driver does
        config.AddBaseDirectory("");
        GranuleData granuleData = new GranuleData(config);
        Granule g = new Granule(new PreMetData("examples/odl/premet/GRAN1.h5.premet", new ValidsData("examples/odl/example.valids"), config.GetMCFFile()), config);
        PushData push = new PushData("examples/odl/example.push");

        new PDRBuilder(config, granuleData, g, config.GetMCFFile()).buildPDR(push);
        assertFalse(Files.exists(tmp.resolve("GRAN1.h5.PDR")));

        // The config, granule data, granule and push data are reused; only the browse requirement
        // changes.
        config.SetBrowseRequired("N");
        new PDRBuilder(config, granuleData, g, config.GetMCFFile()).buildPDR(push);
        assertTrue(Files.readString(tmp.resolve("GRAN1.h5.PDR")).contains("FILE_ID = GRAN1.h5;"));
    }
}
