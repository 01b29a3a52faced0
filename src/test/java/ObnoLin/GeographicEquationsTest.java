/*
 * Checks geodesic helpers against known values: WGS84 distances from Vincenty's inverse formula,
 * great-arc intersections that return a point or null, Vector.GeodesicClamp wrapping and
 * truncating coordinates, and PointOfIntersection with a vertical segment. Vector takes longitude
 * first and latitude second, as the equator cases show.
 */
package ObnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class GeographicEquationsTest
{
    @Test
    void vincentyGivesTheKnownDistance()
    {
        // One degree of longitude on the equator is 6378137 m × π/180 = 111319.49 m; the same
        // point twice must give exactly zero.
        assertEquals(111319.49, GeographicEquations.VincentyInverse(new Vector(0, 0), new Vector(1, 0)), 0.01);
        assertEquals(0.0, GeographicEquations.VincentyInverse(new Vector(-50, 70), new Vector(-50, 70)));
        // One degree of latitude at the equator on WGS84
        assertEquals(110574.39, GeographicEquations.VincentyInverse(new Vector(10, 0), new Vector(10, 1)), 0.01);
    }

    @Test
    void crossingArcsMeetAtTheirIntersection()
    {
        // The arcs run along the equator and the prime meridian, so they meet at the origin.
        Vector x = GeographicEquations.GreatArcLineIntersectionPoint(new Vector(-1, 0), new Vector(1, 0), new Vector(0, -1), new Vector(0, 1));
        assertNotNull(x);
        assertEquals(0.0, x.getX(), 1e-9);
        assertEquals(0.0, x.getY(), 1e-9);

        // These are the diagonals of the 10..20 by 40..50 box; by symmetry they cross at longitude
        // 15, so only that coordinate is checked.
        Vector y = GeographicEquations.GreatArcLineIntersectionPoint(new Vector(10, 40), new Vector(20, 50), new Vector(10, 50), new Vector(20, 40));
        assertNotNull(y);
        assertEquals(15.0, y.getX(), 1e-9);
    }

    @Test
    void arcsThatDoNotCrossGiveNull()
    {
        // Share an endpoint
        assertNull(GeographicEquations.GreatArcLineIntersectionPoint(new Vector(0, 0), new Vector(1, 1), new Vector(1, 1), new Vector(2, 0)));
        // An arc with itself, on one great circle
        assertNull(GeographicEquations.GreatArcLineIntersectionPoint(new Vector(0, 0), new Vector(2, 0), new Vector(0, 0), new Vector(2, 0)));
        // Overlapping arcs on the equator give null as well.
        assertNull(GeographicEquations.GreatArcLineIntersectionPoint(new Vector(0, 0), new Vector(2, 0), new Vector(1, 0), new Vector(3, 0)));
        // Their great circles cross outside both arcs
        assertNull(GeographicEquations.GreatArcLineIntersectionPoint(new Vector(-1, 0), new Vector(1, 0), new Vector(5, 1), new Vector(5, 3)));
    }

    @Test
    void geodesicClampWrapsAndTruncates()
    {
        // 190 wraps by −360 to −170.
        assertEquals(new Vector(-170, 10), Vector.GeodesicClamp(new Vector(190, 10)));
        // Latitude 100 passes over the pole: it folds back to 80 and the longitude turns 180
        // degrees, 30 to −150.
        assertEquals(new Vector(-150, 80), Vector.GeodesicClamp(new Vector(30, 100)));
        // Truncates to five decimals toward zero: −12.3456789 becomes −12.34567, not the rounded
        // −12.34568.
        assertEquals(new Vector(-12.34567, 12.34567), Vector.GeodesicClamp(new Vector(-12.3456789, 12.3456789)));
    }

    @Test
    void aVerticalSegmentCrossesAtItsOwnLongitude()
    {
        // One segment lies on x = 1, which has no finite slope, so the meeting point is x = 1 on
        // the line y = x, that is (1, 1); both argument orders are checked.
        assertEquals(new Vector(1, 1), Vector.PointOfIntersection(new Vector(1, 0), new Vector(1, 2), new Vector(0, 0), new Vector(2, 2)));
        assertEquals(new Vector(1, 1), Vector.PointOfIntersection(new Vector(0, 0), new Vector(2, 2), new Vector(1, 0), new Vector(1, 2)));
    }
}
