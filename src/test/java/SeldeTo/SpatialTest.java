/*
 * Spatial numbers its points from 1 and lists sequence numbers and longitudes in parentheses,
 * breaking the line after every tenth entry.
 */
package SeldeTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ObnoLin.Vector;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SpatialTest
{
    @Test
    void wrapsAfterEveryTenthPoint()
    {
        ArrayList<Vector> points = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Longitude i, latitude −i; getLongitude prints the x values.
            points.add(new Vector(i, -i));
        }
        Spatial s = new Spatial(points);
        assertEquals(11, s.getPointCount());
        // Eleven entries: the break comes after the tenth, "10, " then a newline, and "11)" closes
        // the list.
        assertEquals("(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, \n11)", s.getSeqNums());
        assertEquals("(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, \n11.0)", s.getLongitude());
    }
}
