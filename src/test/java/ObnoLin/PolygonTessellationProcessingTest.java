/*
 * Tests three tessellation steps on small hand-built inputs: the outer walk around a single tagged
 * data quad, HullConnector splicing the only hull into a polygon, and ConnectPolar joining a polar
 * quad to a polygon.
 */
package ObnoLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class PolygonTessellationProcessingTest
{
    @Test
    void anIsolatedQuadEndsTheOuterWalk()
    {
        // A grid spanning (0,0) to (1,1) with the Workspace config's side length and cell count;
        // the one data point tags a single quad.
        Grid grid = new Grid(new ArrayList<>(Arrays.asList(new Vector(0, 0), new Vector(1, 1))), 2000, 10000);
        TreeSet<Quad> quads = grid.TagDataQuads(new ArrayList<>(Arrays.asList(new Vector(0.5, 0.5))));
        // The preemptive timeout turns a walk that never ends into a failure after ten seconds;
        // the walk must yield one point.
        assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> PolygonTessellationProcessing.GetOuterPoints(grid, quads)).size());
    }

    @Test
    void hullConnectorSplicesTheLastHullByProximity()
    {
        ArrayList<Vector> polygon = new ArrayList<>(Arrays.asList(new Vector(0, 0), new Vector(10, 0), new Vector(10, 10), new Vector(0, 10)));
        ArrayList<ArrayList<Vector>> hulls = new ArrayList<>();
        hulls.add(new ArrayList<>(Arrays.asList(new Vector(1, 1), new Vector(2, 1), new Vector(2, 2))));
        // The square grows from four points to six and the hull list is left empty.
        PolygonTessellationProcessing.HullConnector(polygon, hulls, 1e7);
        assertEquals(6, polygon.size());
        assertTrue(hulls.isEmpty());
    }

    @Test
    void connectPolarJoinsTheNearestQuadVertices()
    {
        // Vertex distances to the poly fall in quad order
        Quad quad = new Quad(new Vector(10, 90), new Vector(0, 90), new Vector(10, 80), new Vector(0, 80), 0, 0);
        Vector near = new Vector(-1, 78);
        ArrayList<Vector> expected = new ArrayList<>(Arrays.asList(near, new Vector(10, 90), new Vector(0, 90)));
        // The result is the nearest poly point followed by the two corners at latitude 90; the far
        // point (50,0) is dropped.
        assertEquals(expected, PolygonTessellationProcessing.ConnectPolar(quad, new ArrayList<>(Arrays.asList(new Vector(50, 0), near))));
        // A one-point list must still give the same three points.
        assertEquals(expected, PolygonTessellationProcessing.ConnectPolar(quad, new ArrayList<>(Arrays.asList(near))), "the first poly point can be the nearest");
    }
}
