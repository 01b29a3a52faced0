/*
 * Represents one grid cell as four corner points, integer grid coordinates and two flags, data and
 * exclusion. Constructors build the corners from a point and side length, from four given points,
 * or as the bounding box of a point list; the first two round to five decimals. The segment tests
 * reject early by reading corner 0 as minimum x and maximum y, and corner 2 as maximum x and
 * minimum y. Ordering and hashing key only on grid coordinates, while equality also compares
 * corners.
 */
package ObnoLin;

import java.util.ArrayList;

public class Quad implements Comparable {

    /**
     * Rounding scale: round(v * 100000) / 100000, so 1.234567 becomes 123457 / 100000 = 1.23457.
     */
    private static final int m_precision = 100000; // 5 digits after decimal point
    private int m_X = 0, m_Y = 0;
    /**
     * The flags are set through SetData and SetExclusion; nothing in this class clears them.
     */
    private boolean m_dataQuad = false;
    private boolean m_exclusionQuad = false;
    /**
     * Corners in construction order; the edge and bounding tests read them by index 0 to 3.
     */
    private ArrayList<Vector> m_points = new ArrayList<>();

    public void SetData() {
        m_dataQuad = true;
    }

    public void SetExclusion() {
        m_exclusionQuad = true;
    }

    public int GetGridX() {
        return m_X;
    }

    public int GetGridY() {
        return m_Y;
    }

    public boolean IsData() {
        return m_dataQuad;
    }

    public boolean IsExclusion() {
        return m_exclusionQuad;
    }

    /**
     * Returns the live list, so a caller that changes it changes this quad's corners.
     */
    public ArrayList<Vector> GetPoints() {
        return m_points;
    }

    public Quad() {
    }

    /**
     * Copies coordinates and flags but assigns the same corner list, so both quads share one list.
     */
    public Quad(Quad q) {
        m_X = q.m_X;
        m_Y = q.m_Y;
        m_dataQuad = q.m_dataQuad;
        m_exclusionQuad = q.m_exclusionQuad;
        m_points = q.m_points;

    }

    /**
     * The diagonal is side times the square root of 2, so side 10 gives about 14.142. Corners come
     * from Vector.ConvertToMeters with offsets (-100,100), (100,100), (100,-100), (-100,-100) in
     * that order and are then rounded.
     */
    public Quad(Vector p, double sideLength, int x, int y) {
        float diagonal = (float) Math.sqrt((sideLength * sideLength) * 2.0);

        Vector p0 = Vector.ConvertToMeters(p, new Vector(-100.0, 100.0), diagonal);
        Vector p1 = Vector.ConvertToMeters(p, new Vector(100.0, 100.0), diagonal);
        Vector p2 = Vector.ConvertToMeters(p, new Vector(100.0, -100.0), diagonal);
        Vector p3 = Vector.ConvertToMeters(p, new Vector(-100.0, -100.0), diagonal);

        // for any line intersection routines, round these coordinates to 5 digits 
        p0.setX(Math.round(p0.getX() * m_precision) / (double) m_precision);
        p0.setY(Math.round(p0.getY() * m_precision) / (double) m_precision);
        p1.setX(Math.round(p1.getX() * m_precision) / (double) m_precision);
        p1.setY(Math.round(p1.getY() * m_precision) / (double) m_precision);
        p2.setX(Math.round(p2.getX() * m_precision) / (double) m_precision);
        p2.setY(Math.round(p2.getY() * m_precision) / (double) m_precision);
        p3.setX(Math.round(p3.getX() * m_precision) / (double) m_precision);
        p3.setY(Math.round(p3.getY() * m_precision) / (double) m_precision);

        m_points.add(p0);
        m_points.add(p1);
        m_points.add(p2);
        m_points.add(p3);

        m_X = x;
        m_Y = y;
    }

    /**
     * Keeps the caller's corner order but stores new rounded vectors rather than the caller's
     * objects.
     */
    public Quad(Vector p0, Vector p1, Vector p2, Vector p3, int x, int y) {
        m_points.add(new Vector(Math.round(p0.getX() * m_precision) / (double) m_precision,
                Math.round(p0.getY() * m_precision) / (double) m_precision));
        m_points.add(new Vector(Math.round(p1.getX() * m_precision) / (double) m_precision,
                Math.round(p1.getY() * m_precision) / (double) m_precision));
        m_points.add(new Vector(Math.round(p2.getX() * m_precision) / (double) m_precision,
                Math.round(p2.getY() * m_precision) / (double) m_precision));
        m_points.add(new Vector(Math.round(p3.getX() * m_precision) / (double) m_precision,
                Math.round(p3.getY() * m_precision) / (double) m_precision));

        m_X = x;
        m_Y = y;
    }

    /**
     * Builds an axis-aligned bounding box of the points, without rounding. Starting bounds are the
     * first point pushed out to whole numbers. First point (1.2, 3.7) starts x at [1, 2] and y at
     * [3, 4], and a second point (5.5, 0.5) widens this to x [1, 5.5] and y [0.5, 4]. An empty
     * list fails at get(0).
     */
    public Quad(ArrayList<Vector> pointVector, int x, int y) {
        double highest_y = (Math.ceil(pointVector.get(0).getY()));
        double highest_x = (Math.ceil(pointVector.get(0).getX()));
        double lowest_y = (Math.floor(pointVector.get(0).getY()));
        double lowest_x = (Math.floor(pointVector.get(0).getX()));

        m_X = x;
        m_Y = y;

        for (Vector p : pointVector) {
            if (p.getY() > highest_y) {
                highest_y = p.getY();
            }
            if (p.getX() > highest_x) {
                highest_x = p.getX();
            }
            if (p.getY() < lowest_y) {
                lowest_y = p.getY();
            }
            if (p.getX() < lowest_x) {
                lowest_x = p.getX();
            }
        }
        // Corners are (min x, max y), (max x, max y), (max x, min y), (min x, min y), the layout
        // the bounding tests read from corners 0 and 2.
        Vector p0 = new Vector(lowest_x, highest_y);
        Vector p1 = new Vector(highest_x, highest_y);
        Vector p2 = new Vector(highest_x, lowest_y);
        Vector p3 = new Vector(lowest_x, lowest_y);

        m_points.add(p0);
        m_points.add(p1);
        m_points.add(p2);
        m_points.add(p3);
    }

    @Override
    public String toString() {
        String quadString = new String();
        for (Vector m_point : m_points) {
            quadString += m_point.toString() + '\n';
        }
        return quadString;

    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + this.m_X;
        hash = hash * m_Y;
        return (hash);
    }

    @Override
    public boolean equals(Object o) {
        // Is Same Object
        if (o == this) {
            return true;
        }

        // Is Null And Object Are From The Same Class
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        //Object Type Casting.
        Quad v = (Quad) o;

        boolean compare0 = (this.m_X == v.m_X);
        boolean compare1 = (this.m_Y == v.m_Y);
        // One-way containment: true when each of the other quad's corners is among this quad's by
        // Vector.equals, whatever the order.
        boolean compare2 = (m_points.containsAll(v.GetPoints()));

        return (compare0 && compare1 && compare2);
    }

    @Override
    public int compareTo(Object o) {
        // Is Same Object
        if (o == this) {
            return 0;
        }

        // Is Null And Object Are From The Same Class
        if (o == null || o.getClass() != this.getClass()) {
            return 1;
        }

        //Object Type Casting.
        Quad v = (Quad) o;

        //compare with Y cordinate first
        if (this.m_Y > v.m_Y) {
            return 1;
        } else if (this.m_Y < v.m_Y) {
            return -1;
            // On the same y - continue comparing for x.
        } else if (this.m_Y == v.m_Y) {
            if (this.m_X > v.m_X) {
                return 1;
            } else if (this.m_X < v.m_X) {
                return -1;
            }
        }
        return 0;
    }

    public boolean IsPointInside(Vector point) {
        // True when the point is not left of any directed edge 0-1, 1-2, 2-3, 3-0, taken in stored
        // corner order.
        return (!Vector.IsLeft(m_points.get(0), m_points.get(1), point)
                && !Vector.IsLeft(m_points.get(1), m_points.get(2), point)
                && !Vector.IsLeft(m_points.get(2), m_points.get(3), point)
                && !Vector.IsLeft(m_points.get(3), m_points.get(0), point));
    }

    public Vector CenterPoint() {
        // Corners 1 and 3 are diagonal opposites in the bounding-box layout, so their midpoint is
        // the center there.
        return (Vector.MidPoint(m_points.get(1), m_points.get(3)));
    }

    /**
     * Walks the eight neighbor directions of q, not of this quad, and reports whether any non-null
     * neighbor equals this one.
     */
    public boolean IsAdjacent(Grid grid, Quad q) {
        Quad neighbor = null;

        for (int i = 0; i < 8; i++) {
            neighbor = grid.GetNeighbor(q, i);
            if (neighbor != null && neighbor.equals(this)) {
                return true;
            }
        }
        return false;
    }

    // true if all vertices are left of v0 -> v1
    public boolean IsLeft(Vector v0, Vector v1) {
        for (Vector p : m_points) {
            if (Vector.IsRight(v0, v1, p)) {
                return (false);
            }
        }
        return (true);
    }

    // true if all vertices are right of v0 -> v1
    public boolean IsRight(Vector v0, Vector v1) {
        for (Vector p : m_points) {
            if (Vector.IsLeft(v0, v1, p)) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Tests a segment in three steps, stopping at the first hit: bounding-box rejection, each of
     * the four edges, then whether any corner lies on the segment.
     */
    public boolean LineIntersection(Vector p0, Vector p1) {
        double min_X = Math.min(p0.getX(), p1.getX());
        double min_Y = Math.min(p0.getY(), p1.getY());
        double max_X = Math.max(p0.getX(), p1.getX());
        double max_Y = Math.max(p0.getY(), p1.getY());

        // check for failure by the point list's bounding values
        if (min_X > GetPoints().get(2).getX()) {
            return (false);
        }
        if (max_X < GetPoints().get(0).getX()) {
            return (false);
        }
        if (min_Y > GetPoints().get(0).getY()) {
            return (false);
        }
        if (max_Y < GetPoints().get(2).getY()) {
            return (false);
        }

        // check all of the lines in the quadrature for an intersection
        if (Vector.IntersectionTest(m_points.get(3), m_points.get(0), p0, p1)) {
            return (true);
        }
        if (Vector.IntersectionTest(m_points.get(0), m_points.get(1), p0, p1)) {
            return (true);
        }
        if (Vector.IntersectionTest(m_points.get(1), m_points.get(2), p0, p1)) {
            return (true);
        }
        if (Vector.IntersectionTest(m_points.get(2), m_points.get(3), p0, p1)) {
            return (true);
        }

        // most likely an edge case if a q-point lies on the p-line
        if (Vector.PointOnLine(p0, p1, m_points.get(0))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(1))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(2))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(3))) {
            return (true);
        }

        return (false);
    }

    /**
     * Same steps as LineIntersection, but the four edge checks use
     * Vector.GeodesicIntersectionTest.
     */
    public boolean GeodesicLineIntersection(Vector p0, Vector p1) {
        double min_X = Math.min(p0.getX(), p1.getX());
        double min_Y = Math.min(p0.getY(), p1.getY());
        double max_X = Math.max(p0.getX(), p1.getX());
        double max_Y = Math.max(p0.getY(), p1.getY());

        // check for failure by the point list's bounding values
        if (min_X > GetPoints().get(2).getX()) {
            return (false);
        }
        if (max_X < GetPoints().get(0).getX()) {
            return (false);
        }
        if (min_Y > GetPoints().get(0).getY()) {
            return (false);
        }
        if (max_Y < GetPoints().get(2).getY()) {
            return (false);
        }

        // check all of the lines in the quadrature for an intersection
        if (Vector.GeodesicIntersectionTest(m_points.get(3), m_points.get(0), p0, p1)) {
            return (true);
        }
        if (Vector.GeodesicIntersectionTest(m_points.get(0), m_points.get(1), p0, p1)) {
            return (true);
        }
        if (Vector.GeodesicIntersectionTest(m_points.get(1), m_points.get(2), p0, p1)) {
            return (true);
        }
        if (Vector.GeodesicIntersectionTest(m_points.get(2), m_points.get(3), p0, p1)) {
            return (true);
        }

        // most likely an edge case if a q-point lies on the p-line
        if (Vector.PointOnLine(p0, p1, m_points.get(0))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(1))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(2))) {
            return (true);
        }
        if (Vector.PointOnLine(p0, p1, m_points.get(3))) {
            return (true);
        }

        return (false);
    }

    /**
     * Checks the closing edge from the last vertex to the first, then the consecutive edges,
     * stopping at the first edge that meets the quad. An empty polygon fails at get(size - 1), and
     * a single vertex becomes a zero-length edge.
     */
    public boolean PolygonIntersection(ArrayList<Vector> polygon) {
        if (LineIntersection(polygon.get(polygon.size() - 1), polygon.get(0))) {
            return (true);
        }

        for (int i = 0; i < polygon.size() - 1; i++) {
            if (LineIntersection(polygon.get(i), polygon.get(i + 1))) {
                return (true);
            }
        }

        return (false);
    }

    // inside when no polygon edge crosses the quad and all of its corners lie in the polygon
    public boolean IsInsidePolygon(ArrayList<Vector> polygon) {
        // The edge test comes first, so a polygon edge passing through the quad rejects it even
        // when all four corners test inside, as with a notch cut into the quad.
        if (PolygonIntersection(polygon) == false) {
            for (Vector p : m_points) {
                if (!PolygonTessellationProcessing.PointInPolygon(polygon, p)) {
                    return (false);
                }
            }
            return (true);
        }
        return (false);
    }

    /**
     * Handles only axis-aligned segments: the mean pairwise x spread of p0, p1 and q decides
     * vertical, and the y spread horizontal. A slanted segment returns false.
     */
    public static boolean PointOnQuadLine(Vector p0, Vector p1, Vector q) {
        // if the difference is less than the epsilon, then accept it as a point on the line
        final double epsilon = 0.0001f;

        // Example: p0 (1,0), p1 (1,5), q (1,2) give x_ep 0, so the segment counts as vertical.
        // Since q's y of 2 lies between 0 and 5, the result is true.
        double x_ep = (Math.abs(p0.getX() - p1.getX())
                + Math.abs(q.getX() - p1.getX())
                + Math.abs(p0.getX() - q.getX())) / 3.0f;
        double y_ep = (Math.abs(p0.getY() - p1.getY())
                + Math.abs(q.getY() - p1.getY())
                + Math.abs(p0.getY() - q.getY())) / 3.0f;

        // min polygon restriction - we have horizontal or vertical lines only
        if (epsilon >= x_ep) {
            // The paired checks accept p0 and p1 in either order along the segment.
            if (p0.getY() <= q.getY() && q.getY() <= p1.getY()) {
                return (true);
            }
            if (p0.getY() >= q.getY() && q.getY() >= p1.getY()) {
                return (true);
            }
        } else if (epsilon >= y_ep) {
            if (p0.getX() <= q.getX() && q.getX() <= p1.getX()) {
                return (true);
            }
            if (p0.getX() >= q.getX() && q.getX() >= p1.getX()) {
                return (true);
            }
        }

        return (false);
    }
}
