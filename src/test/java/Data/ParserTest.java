/*
 * Runs Parser's map reader and spatial reader on small files written into a temporary folder.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ObnoLin.Vector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserTest
{
    @TempDir
    Path m_tmp;

    @Test
    void mapParserKeepsTheSecondPartAndTheLastValue() throws Exception
    {
        // Each line is split on '='. A=b=c keeps b, a repeated key keeps its last value, and an
        // empty value or a line with no '=' adds nothing, which leaves two entries.
        Path file = Files.writeString(m_tmp.resolve("map.cfg"), "A=b=c\nKeyOnly=\nB=1\nB=2\nno pair here\n");
        HashMap<String, String> map = Parser.MapParser(file.toString());
        assertEquals("b", map.get("A"));
        assertEquals("2", map.get("B"));
        assertEquals(2, map.size());
        // A path with no file behind it gives null rather than an exception.
        assertNull(Parser.MapParser(m_tmp.resolve("missing.cfg").toString()));
    }

    @Test
    void spatialParserGroupsPointsAndStopsAtAPointOutOfBounds() throws Exception
    {
        // The HULL line starts a new group. Longitude 190.5 is out of range, so reading stops
        // there and the second group stays empty even though "5 6" follows.
        Path file = Files.writeString(m_tmp.resolve("x.spatial"), "1 2\n3 4\nHULL\n190.5 5\n 5 6\n");
        ArrayList<ArrayList<Vector>> groups = Parser.SpatialParser(file.toString());
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).size());
        assertEquals(new Vector(3, 4), groups.get(0).get(1));
        assertEquals(0, groups.get(1).size());

        // Latitude -90.5 is out of range as well, so only the first point of this file is kept.
        Path latitude = Files.writeString(m_tmp.resolve("y.spatial"), "1 2\n3 -90.5\n");
        assertEquals(1, Parser.SpatialParser(latitude.toString()).get(0).size());
    }
}
