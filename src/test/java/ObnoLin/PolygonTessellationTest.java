/*
 * Tests PolygonTessellation's main, which writes grid, data-quad and polygon text files below an
 * output folder, and its constructor on a ".spo" override file, where lines after HULL form
 * exclusion zones.
 */
package ObnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PolygonTessellationTest
{
    @Test
    void mainWritesTheDebugFiles(@TempDir Path out) throws Exception
    {
        // The spatial file's path, less ".spatial", is kept below the output folder
        String spatial = "examples/odl/spatial/GRAN1.h5.spatial";
        // The spatial file's folders must already exist below the output folder, so they are
        // created first.
        Files.createDirectories(out.resolve("examples/odl/spatial"));
        // The first argument is not read in this run; the second is the spatial file and the third
        // the output folder.
        PolygonTessellation.main(new String[] {"ignored", spatial, out.toString()});

        for (String suffix : new String[] {"_grid.txt", "_dataquad.txt", "_polygon.txt"}) {
            Path file = out.resolve("examples/odl/spatial/GRAN1.h5" + suffix);
            assertTrue(Files.size(file) > 0, file.toString());
        }
    }

    @Test
    void anOverrideFileKeepsItsFirstHull(@TempDir Path dir) throws Exception
    {
        // Four corners of a square, then a HULL line followed by five points that begin at (2,2).
        Path spo = Files.writeString(dir.resolve("G.h5.spo"), "0 0\n10 0\n10 10\n0 10\nHULL\n2 2\n2 2\n4 2\n4 4\n2 4\n");
        PolygonTessellation tessellation = new PolygonTessellation(new GarreTor.AWSFile(spo.toString()), false);
        // Exactly one exclusion zone, and its first vertex is (2,2).
        assertEquals(1, tessellation.getArrayOfExclusionZones().size());
        assertEquals(new Vector(2, 2), tessellation.getArrayOfExclusionZones().get(0).get(0));
    }
}
