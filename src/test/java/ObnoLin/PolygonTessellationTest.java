package ObnoLin;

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
        Files.createDirectories(out.resolve("examples/odl/spatial"));
        PolygonTessellation.main(new String[] {"ignored", spatial, out.toString()});

        for (String suffix : new String[] {"_grid.txt", "_dataquad.txt", "_polygon.txt"}) {
            Path file = out.resolve("examples/odl/spatial/GRAN1.h5" + suffix);
            assertTrue(Files.size(file) > 0, file.toString());
        }
    }
}
