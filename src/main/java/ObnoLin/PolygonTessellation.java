package ObnoLin;

import GarreTor.AWSFile;

import Data.Parser;

import SeldeTo.LoggerServiceImpl;
import SeldeTo.Point;
import SeldeTo.Spatial;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/****************************************************************************/
/**
 *
 *          \class PolygonTessellation
 *              The PolygonTessellation class generates a polygon from a list of points,
 *              intended to be used on geographic data with the ultimate goal of
 *              generating a geographic polygon for later use in defining a
 *              spatial search area for data bounds.
 *
 *
 *          /Parameter_definitions
 *
 *              File;                --  Location of the data file in question.
 *              directory;           --  Directory that debug files will be printed to.
 *
 *
 *          /General_Description
 *
 *              PolygonTessellation is a class intended to take a list of points representing data and
 *              and size parameters, then create a geographic polygon intended to be an encapsulation of
 *              the smallest shape possible that will fully contain the data with a minimal bounding area.
 *              Files ending in ".spo" are read as a ready-made polygon with exclusion hulls.
 *
 *              The usage of this class is to create an instance of the class, call ProcessData() and then
 *              use getPolygon().
 */
/****************************************************************************/
public class PolygonTessellation {

    /**
     * Version string.
     */
    public static final String m_Version = "2.1";

    /**
     * Every log call in this class is guarded by getLogFilename() != null, so nothing is logged
     * unless the shared logger has a log file.
     */
    private static LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

    /**
     * Accuracy mode flag, set by the file constructors.
     */
    public static boolean m_ACCURACY_MODE = false;

    private static final double m_defaultSideLength = 0;
    private static final float m_defaultAreaPercent = 0.001f;
    private static final int m_defaultMaxCellCount = 300000;
    private ArrayList<Vector> m_pointList = new ArrayList<>();
    private ArrayList<Vector> m_unreducedPolygon = new ArrayList<>();
    private ArrayList<Vector> m_polygon = new ArrayList<>();
    private ArrayList<Vector> m_exteriorPoints = new ArrayList<>();
    private final ArrayList<ArrayList<Vector>> m_exclusionList = new ArrayList<>();
    private final ArrayList<ArrayList<Vector>> m_unreducedExclusionList = new ArrayList<>();
    private Grid m_grid;
    private TreeSet<Quad> m_quadSet = new TreeSet<>();
    private ArrayList<Quad> m_unbufferedQuadList = new ArrayList<>();
    private ArrayList<Quad> m_outerQuadList = new ArrayList<>();
    private TreeSet<Quad> m_exclusionQuadSet = new TreeSet<>();
    private ArrayList<TreeSet<Quad>> m_innerQuadList = new ArrayList<>();
    /**
     * Set only for .spo input. PrintDebugFiles then writes nothing.
     */
    private boolean m_isSPO = false;

    /**
     * @return  grid used to generate this polygon.
     */
    public Grid getGrid() {
        return m_grid;
    }

    /**
     * @return  dataset quadset used to define the polygon.
     */
    public TreeSet<Quad> getDataQuadSet() {
        return m_quadSet;
    }

    /**
     * @return  dataset quadlist used to generate the buffer of the polygon.
     */
    public ArrayList<Quad> getOuterQuadList() {
        return m_outerQuadList;
    }

    /**
     * @return unbuffered quadlist.
     */
    public ArrayList<Quad> getUnbufferedQuadList() {

        return m_unbufferedQuadList;

    }

    /**
     * @return ArrayList of Vector objects representing the polygon.
     */
    public ArrayList<Vector> getPolygonList() {

        return m_polygon;

    }

    /**
     * @return ArrayList of Vector objects the unreduced representation of the polygon.
     */
    public ArrayList<Vector> getUnreducedPolygonList() {

        return m_unreducedPolygon;

    }

    /**
     * @return exterior points of the polygon.
     */
    public ArrayList<Vector> getExteriorList() {

        return m_exteriorPoints;

    }

    /**
     * @return  pointlist parsed from the file, essentially the data.
     */
    public ArrayList<Vector> getPointList() {
        return m_pointList;
    }

    /**
     * @return excludedquadset used to create the exclusion polygons.
     */
    public TreeSet<Quad> getExclusionQuadSet() {

        return m_exclusionQuadSet;

    }

    /**
     * @return exclusionhull objects ArrayList.
     */
    public ArrayList<ArrayList<Vector>> getExclusionHullList() {

        return m_exclusionList;

    }

    /**
     * @return unreduced exclusionhull objects ArrayList for debug and alteration purposes.
     */
    public ArrayList<ArrayList<Vector>> getUnreducedExclusionHullList() {

        return m_unreducedExclusionList;

    }

    /**
     * @return array of sets of quads of the exclusion polygon cells for debug and alteration purposes.
     */
    public ArrayList<TreeSet<Quad>> getInnerQuadList() {

        return m_innerQuadList;

    }

    /**
     * Main constructor, string Filename.
     * @param file              File name of the spatial to be parsed.
     * @param accuracy          Setting of the indexer to increase the accuracy of spatial processing.
     * @throws Exception        File not found error if PolygonTessellation is passed a file that does not exist.
     */
    public PolygonTessellation(final String file, final boolean accuracy) throws Exception {

        // The existence check and the .spo detection happen in the AWSFile constructor below.
        this(new AWSFile(file), accuracy);

    }

    /**
     *
     * @param f             Filename of spatial to be parsed.
     * @param accuracy      Setting of the indexer to increase the accuracy of spatial processing.
     * @throws Exception    File not found error if PolygonTessellation is passed a file that does not exist.
     */
    public PolygonTessellation(final AWSFile f, final boolean accuracy) throws Exception {

        // m_ACCURACY_MODE is static, so this setting is shared by every instance and the last file
        // constructor to run decides it. The point-array and list constructors leave it unchanged.
        m_ACCURACY_MODE = accuracy;

        if (f.exists()) {

            if (f.getName().endsWith(".spo")) {

                m_isSPO = true;

                final ArrayList<ArrayList<Vector>> container = Parser.SpatialParser(f);

                m_polygon = new ArrayList<>(container.remove(0));
                // The outer ring of a .spo file is stored open: when the last point equals the
                // first, the first one is removed.
                if (m_polygon.size() > 1 && m_polygon.get(0).equals(m_polygon.get(m_polygon.size() - 1))) {
                    m_polygon.remove(0);
                }
                for (int i = 0; i < container.size(); i++) {
                    if (!container.get(i).isEmpty()) {
                        // Exclusion hulls drop their first point unconditionally, without the
                        // equality check used for the outer ring. Empty hulls are skipped.
                        container.get(i).remove(0);
                        m_exclusionList.add(new ArrayList<>(container.get(i)));
                    }
                }

            } else {

                // Only the first list the parser returns is used for data files; any further lists
                // are ignored.
                m_pointList = Parser.SpatialParser(f).get(0);

            }

        } else {

            // A missing file fails construction with a plain Exception naming the absolute path.
            throw(new Exception("File " + f.getAbsolutePath() + " can not be found.\n"));

        }
    }

    /**
     * Main constructor, Point[] argument.
     * @param pointArray    Array of Point objects to be processed into a PolygonTessellation object.
     */
    public PolygonTessellation(final Point[] pointArray) {

        for (final Point p : pointArray) {

            // Point coordinates arrive as text. They are trimmed and parsed, longitude as x and
            // latitude as y, and non-numeric text throws NumberFormatException.
            m_pointList.add(Vector.GeodesicClamp(new Vector(Double.valueOf(p.getLongitude().trim()), Double.valueOf(p.getLatitude().trim()))));

        }
    }

    /**
     * Main constructor, ArrayList<Vector> argument.
     * @param pointArray    List of Vector objects to be processed into a PolygonTessellation object.
     */
    public PolygonTessellation(final ArrayList<Vector> pointArray) {

        // The caller's list is stored by reference, not copied.
        m_pointList = pointArray;

    }

    /**
     * Builds the polygon and exclusion hulls using the default settings.
     *
     * @throws Exception    Improper read of the data file.
     */
    public void ProcessData() throws Exception {

        ProcessData(m_defaultSideLength, m_defaultMaxCellCount, m_defaultAreaPercent, "");

    }

    /**
     * Builds the polygon and exclusion hulls with a custom side length, using the
     * user supplied side length for the grid cells.
     *
     * @param sideLength    Side length for the grid quad cells.
     *
     * @throws Exception    Improper read of the data file.
     */
    public void ProcessData(final double sideLength) throws Exception {

        ProcessData(sideLength, m_defaultMaxCellCount, m_defaultAreaPercent, "");

    }

    /**
     * Builds the polygon and exclusion hulls with a custom maximum cell count for the grid.
     *
     * @param maxCellCount  Maximum amount of cells in the resulting grid.
     *
     * @throws Exception    Improper read of the data file.
     */
    public void ProcessData(final int maxCellCount) throws Exception {

        ProcessData(m_defaultSideLength, maxCellCount, m_defaultAreaPercent, "");

    }

    /**
     * Builds the polygon and exclusion hulls with a custom side length, maximum cell count,
     * minimum hull area percentage and level flag.
     *
     * @param sideLength    Side length for the grid quad cells.
     * @param maxCellCount  Maximum amount of cells in the resulting grid.
     * @param areaPercent   Fraction of the grid area an exclusion hull must exceed to be kept.
     * @param levelFlag     Bounding rectangle flag ("-L0"/"-BR", "-L0N"/"-BRN", "-L0S"/"-BRS"), otherwise a full tessellation.
     *
     * @throws Exception    Improper read of the data file.
     */
    public void ProcessData(final double sideLength, final int maxCellCount, final float areaPercent, final String levelFlag) throws Exception {

        final String logMessage = "PolygonTessellation.ProcessData";

        if (logger.getLogFilename() != null){

            logger.log(logMessage + " begins...");

        }

        final long startTime = System.currentTimeMillis();
        boolean shifted = false;
        Vector shiftVector = new Vector();

        boolean boundingRectangle = false;
        boolean boundingRectangle_N = false;
        boolean boundingRectangle_S = false;

        // Flags must match exactly, including case. Any other string, including the one the short
        // overloads pass, selects the full tessellation. A null flag throws NullPointerException
        // from the switch.
        switch (levelFlag) {
            case "-L0":
            case "-BR":
                boundingRectangle = true;
                break;
            case "-L0N":
            case "-BRN":
                boundingRectangle_N = true;
                break;
            case "-L0S":
            case "-BRS":
                boundingRectangle_S = true;
                break;
            default:
                break;
        }

        // A .spo file leaves m_pointList as the empty initial list and fills m_polygon. With at
        // least three outer points, no grid is built and the parsed polygon and hulls are returned
        // as parsed: not shifted, reduced or reversed. A .spo ring of two points or fewer falls
        // through, and without a level flag it ends in the empty point list exception.
        if ((m_pointList == null || m_pointList.isEmpty()) && m_polygon != null && m_polygon.size() > 2) {

            if (logger.getLogFilename() != null) {

                logger.log("Using spatial override file for polygon...");

            }
        } else {

            // The rectangle modes skip duplicate removal, the antimeridian shift and the grid.
            // m_grid then stays null, and the quad getters return their initial empty collections.
            if (!boundingRectangle && !boundingRectangle_N && !boundingRectangle_S) {
                // A single point neither builds a grid nor throws; the single-point branch below
                // handles it.
                if (m_pointList != null && m_pointList.size() > 1) {

                    m_pointList = RemoveDuplicates(m_pointList);

                    // The shift vector is computed on every run with more than one point, but it
                    // is applied only when CheckShift finds points beyond both 179 and -179.
                    shiftVector = DetermineShiftVector(m_pointList);

                    if (CheckShift(m_pointList)) {

                        if (logger.getLogFilename() != null) {

                            logger.log("Shifting Points from 180/-180 longitude line...");

                        }

                        shifted = true;
                        m_pointList = ShiftPoints(m_pointList, shiftVector);
                    }

                    //~Create standardized-construct grids and quadsets from point data.
                    m_grid = new Grid(m_pointList, sideLength, maxCellCount);
                    m_quadSet = m_grid.TagDataQuads(m_pointList);

                } else if (m_pointList == null || m_pointList.isEmpty()) {

                    // The polygon tessellator should not get an empty polygon by the time this code is reached.
                    throw (new Exception("Empty point list found.  Spatial directory defined in configuration file may not exist."));

                }
            }

            if (boundingRectangle) {

                if (logger.getLogFilename() != null) {

                    logger.log("Creating bounding box from points...");

                }
                //Two points are taken directly as the rectangle's corners
                if (m_pointList.size() == 2) {
                    // The two input points keep file order. The check before returning requires
                    // the first one to be the northern corner.
                    m_polygon.add(m_pointList.get(0));
                    m_polygon.add(m_pointList.get(1));
                } else {
                    //Bounding rectangle when there are more than two points and/or lines
                    final Quad boundingRect = new Quad(m_pointList, 0, 0);
                    m_polygon.add(boundingRect.GetPoints().get(0));
                    m_polygon.add(boundingRect.GetPoints().get(2));
                }

            } else if (boundingRectangle_N) {

                if (logger.getLogFilename() != null) {

                    logger.log("Creating northern bounding box from points...");

                }

                // The northern and southern bands ignore the data and span all longitudes, from
                // latitude 45 to 90 and from -45 to -90. Each lists its north corner first so it
                // passes the order check below.
                m_polygon.add(new Vector(-180, 90));
                m_polygon.add(new Vector(180, 45));

            } else if (boundingRectangle_S) {

                if (logger.getLogFilename() != null) {

                    logger.log("Creating southern bounding box from points...");

                }

                m_polygon.add(new Vector(-180, -45));
                m_polygon.add(new Vector(180, -90));

            } else if (m_pointList.size() == 1) {

                if (logger.getLogFilename() != null) {

                    logger.log("Single data point found...");

                }

                m_polygon.add(m_pointList.get(0));

            } else if (m_quadSet.size() == 1) {

                if (logger.getLogFilename() != null) {

                    logger.log("All data points are within a single grid cell...");

                }

                // pollFirst empties m_quadSet here, so getDataQuadSet() is empty afterwards and
                // the debug output shows no data quads.
                m_polygon = new ArrayList<>(m_quadSet.pollFirst().GetPoints());

            } else if (m_grid.GetMaxY() >= 3 && m_grid.GetMaxX() >= 3) {

                //minimum area an exclusion hull must exceed
                final double minimumArea = m_grid.GetGridArea() * areaPercent;

                m_quadSet = m_grid.BridgeGaps(m_quadSet, m_pointList, m_grid.GetSideLength());

                // This snapshot is taken after gap bridging but before buffering. The outer quads
                // below are found on the same unbuffered set and later reach the exclusion search
                // as a TreeSet.
                m_unbufferedQuadList = new ArrayList<>(m_quadSet);

                //outer quads of the unbuffered quadset
                m_outerQuadList = PolygonTessellationProcessing.GetOuterQuads(m_grid, m_quadSet);

                m_quadSet = m_grid.SpatialBuffer(m_quadSet);

                final TreeSet<Quad> outerQuadSet = new TreeSet<>(m_outerQuadList);

                m_polygon = PolygonTessellationProcessing.GetOuterPoints(m_grid, m_quadSet);
                // Copy of the outer ring taken before PolyReduceHull replaces m_polygon at the end
                // of this branch.
                m_unreducedPolygon = new ArrayList<>(m_polygon);

                //get exclusions quadsets
                m_exclusionQuadSet = PolygonTessellationProcessing.GetExclusionQuads(m_grid, m_polygon, m_quadSet, outerQuadSet);

                // A copy is passed, so m_exclusionQuadSet keeps its content for the getter and the
                // debug output regardless of what is done with the argument.
                m_innerQuadList = PolygonTessellationProcessing.GetInnerQuadSets(m_grid, new TreeSet<>(m_exclusionQuadSet));

                for (int i = 0; i < m_innerQuadList.size(); i++) {
                    //Loop stops on first instance of hull that does not intersect the outer polygon

                    ArrayList<Vector> xHull = null;

                    //a single-quad set uses the quad's corners directly
                    if (m_innerQuadList.get(i).size() != 1) {

                        // The first attempt passes index -1 to GetInnerPoints. Each retry passes
                        // the next index.
                        int pointIndex = -1;
                        boolean pointInside;
                        boolean polyxhullIntersection;
                        ArrayList<Vector> unreducedXHull = null;

                        if (logger.getLogFilename() != null) {

                            logger.log("---------- Exclusion hull " + i + "----------");

                        }

                        do {

                            pointInside = false;
                            polyxhullIntersection = false;

                            xHull = PolygonTessellationProcessing.GetInnerPoints(m_grid, m_innerQuadList.get(i), pointIndex);

                            if (PolygonTessellationProcessing.PolygonArea(xHull) > minimumArea) {

                                // Records the candidate before points outside the polygon are
                                // pruned, and only when its area exceeds the minimum. The last
                                // such candidate across all retries is the one added to the
                                // unreduced list.
                                unreducedXHull = new ArrayList<>(xHull);

                            }

                            //remove hull points that lie outside the polygon
                            for (int j = 0; j < xHull.size(); ) {   //"j++" is in operation if point was NOT removed

                                if (!PolygonTessellationProcessing.PointInPolygon(m_polygon, xHull.get(j))) {

                                    xHull.remove(j);

                                } else {

                                    j++;

                                }
                            }

                            xHull = PolygonTessellationProcessing.ExclusionReduceHull(xHull, m_quadSet, m_grid.GetSideLength(), m_pointList);

                            //INTERSECTION DETECTION
                            for(final Vector v : m_polygon) {

                                if(PolygonTessellationProcessing.PointInPolygon(xHull, v)) {

                                    pointInside = true;
                                    break;

                                }
                            }

                            polyxhullIntersection = PolygonTessellationProcessing.PolygonIntersection(m_polygon, xHull);

                            pointIndex++;

                            // Once the index passes GetInnerPointIndex(), the candidate is emptied
                            // and the retries for this set stop.
                            if (pointIndex > m_grid.GetInnerPointIndex()) {

                                xHull.clear();
                                if (logger.getLogFilename() != null) {

                                    logger.log("No Exclusion hull found that does not intersect polygon.  Discarding hull...");

                                }

                                break;

                            } else {

                                if (polyxhullIntersection && logger.getLogFilename() != null) {

                                    logger.log("Exclusion hull + Polygon intersection detected, using alternate exclusion hull point selection method...");

                                }

                                if (pointInside && logger.getLogFilename() != null) {

                                    logger.log("Polygon point found within Exclusion Hull, using alternate exclusion hull point selection method...");

                                }

                            }

                        } while (polyxhullIntersection || pointInside);

                        // The unreduced copy is added even when the reduced hull is rejected
                        // further down. The unreduced list can therefore hold more entries than
                        // the exclusion list, and its indices need not match it.
                        if (unreducedXHull != null) {

                            getUnreducedExclusionHullList().add(unreducedXHull);

                        }

                    } else {

                        // A set of one quad skips pruning, reduction and the intersection checks,
                        // and it records no unreduced copy.
                        xHull = m_innerQuadList.get(i).first().GetPoints();

                    }

                    if (xHull.size() > 3) {
                        //if the first point is on the line, remove it
                        if (Vector.PointOnLine(xHull.get(2), xHull.get(1), xHull.get(0))) {
                            xHull.remove(0);
                        }
                        //if the last point is on the line, remove it
                        if (Vector.PointOnLine(xHull.get(xHull.size() - 3), xHull.get(xHull.size() - 2), xHull.get(xHull.size() - 1))) {
                            xHull.remove(xHull.size() - 1);
                        }
                    }

                    //keep hulls above the minimum area that do not self-intersect
                    if (PolygonTessellationProcessing.PolygonArea(xHull) > minimumArea && !PolygonTessellationProcessing.ExclusionHullIntersection(xHull)) {

                        m_exclusionList.add(xHull);
                    }

                }

                //set up for determining exterior points of bounding polygon
                final int bufferWidth = 3;
                // Starts from m_quadSet, which was already buffered once, and buffers three more
                // times. Each SpatialBuffer result replaces the set.
                TreeSet<Quad> buffer = new TreeSet<>(m_quadSet);
                for (int i = 0; i < bufferWidth; i++) {
                    buffer = m_grid.SpatialBuffer(buffer);
                }

                final TreeSet<Quad> exteriorQuads = PolygonTessellationProcessing.GetExteriorQuads(m_grid, buffer);

                // The exclusion hulls must be final before this call because they are passed in.
                // The exterior points are then taken from the reduced polygon.
                m_polygon = PolygonTessellationProcessing.PolyReduceHull(m_polygon, exteriorQuads, m_grid.GetSideLength(), m_pointList, m_exclusionList);
                m_exteriorPoints = PolygonTessellationProcessing.GetExteriorPoints(m_polygon, m_pointList);

            } else {

                if (logger.getLogFilename() != null) {

                    logger.log("All data points are within a single grid row or column...");

                }

                // Fallback for grids under 3 cells in either direction. The polygon is the grid's
                // bounding quad and no exclusion hulls are made.
                m_polygon = m_grid.GetBounds().GetPoints();

            }

            // Only the grid-based paths are cleaned and reversed. The rectangle modes keep their
            // two corners exactly as placed.
            if (!boundingRectangle && !boundingRectangle_N && !boundingRectangle_S) {
                int i = 0;
                // Points with latitude exactly 90.0 are dropped. The index advances only when
                // nothing was removed.
                while (i < m_polygon.size()) {
                    if (m_polygon.get(i).getY() == 90.0) {
                        m_polygon.remove(i);
                    } else {
                        i++;
                    }
                }

                //reverse the polygon's point order
                m_polygon = PolygonTessellationProcessing.ReversePolygon(m_polygon);

                //wrap up-remove self-intersecting edges for all polygons
                ArrayList<Vector> xhull;
                for (i = 0; i < m_exclusionList.size(); i++) {
                    xhull = m_exclusionList.get(i);
                    if (xhull.size() > 0) {
                        //get rid of funky self intersecting shapes within xhull
                        xhull = PolygonTessellationProcessing.PolygonSelfIntersectionElimination(xhull);
                        xhull = PolygonTessellationProcessing.ReversePolygon(xhull);
                        m_exclusionList.set(i, xhull);
                    }
                }
            } else {

                //If two points are entered in the spatial file, the first point in the file should be the Northwest point
                //and the second should be the Southeast point.
                if (m_polygon.get(0).getY() < m_polygon.get(1).getY()) {
                    throw (new Exception("Two-point spatial file format requires the first point in file to be the Northwest point, second to be the Southeast point."));
                }

            }

            // Only the outer polygon and the kept exclusion hulls are shifted back. m_pointList,
            // the grid, every quad set, the exterior points, the unreduced polygon and the
            // unreduced hulls all stay in shifted coordinates.
            if (shifted) {
                //shift back by the negation of the shift
                m_polygon = ShiftPoints(m_polygon, shiftVector.Negation());
                for (int i = 0; i < m_exclusionList.size(); i++) {
                    // Removing and re-inserting at the same index replaces each hull in place, so
                    // the list keeps its size and order while the loop walks it.
                    m_exclusionList.add(i, ShiftPoints(m_exclusionList.remove(i), shiftVector.Negation()));
                }
            }

        }

        final long endTime = System.currentTimeMillis();
        final String endMessage = logMessage + " completed in:  " + (endTime - startTime) + " milliseconds";

        if (logger.getLogFilename() != null) {

            logger.log(endMessage);

        }
    }

    /**
     * @return  ArrayList of points for the outer polygon.
     */
    public ArrayList<Vector> getOuterPolygonPoints() {

        return m_polygon;

    }

    /**
     * @return  Array of ArrayList of points for all the exclusion zones.
     */
    public ArrayList<ArrayList<Vector>> getArrayOfExclusionZones() {

        return m_exclusionList;

    }

    /**
     *
     * @return  array of Spatial objects representing the complete polygon.
     */
    public ArrayList<Spatial> getPolygon() {
        final ArrayList<Spatial> spatialList = new ArrayList<>();
        // The outer polygon is always first, followed by one Spatial per exclusion hull in list
        // order.
        spatialList.add(new Spatial(m_polygon));
        for (final ArrayList<Vector> v : m_exclusionList) {
            spatialList.add(new Spatial(v));
        }
        return spatialList;
    }

    /**
     * Removes consecutive duplicate points from a set of points, keeping the first of each run.
     * The last point of the set is always kept.
     *
     * @param points
     * @return
     */
    public static ArrayList<Vector> RemoveDuplicates(final ArrayList<Vector> points)

    {
        // The starting vector is never compared, because the test only applies once newPoints has
        // an element. The first input point is therefore always kept.
        Vector prevInsertedPoint = new Vector();

        ArrayList<Vector> newPoints = new ArrayList<>();

        for (final Vector newPoint : points) {
            // Only consecutive repeats with exactly equal x and y are dropped. The same point seen
            // again later is kept.
            if (!newPoints.isEmpty() && (newPoint.getX() == prevInsertedPoint.getX() && newPoint.getY() == prevInsertedPoint.getY())) {
                continue;
            }
            newPoints.add(newPoint);

            prevInsertedPoint = newPoint;
        }

        // Protects the last point of the point set
        // when pathological duplication happens to the points in the set.
        if (!newPoints.get(newPoints.size() - 1).equals(points.get(points.size() - 1))) {
            newPoints.add(points.get(points.size() - 1));

        }
        return newPoints;
    }

    /**
     * CheckShift returns true if the shift is needed, that is if the points
     * lie on both sides of the ±180º longitude boundary (beyond 179º and
     * beyond -179º).
     *
     * @param list
     * @return
     */
    public static boolean CheckShift(final ArrayList<Vector> list) {
        int positiveCounter = 0, negativeCounter = 0;
        for (final Vector v : list) {
            // The thresholds are strict, so points at exactly 179 or -179 do not count. At least
            // one point on each side is needed.
            if (v.getX() > 179) {
                positiveCounter++;
            }
            if (v.getX() < -179) {
                negativeCounter++;
            }
            if (positiveCounter > 0 && negativeCounter > 0) {
                break;
            }
        }
        return (positiveCounter > 0 && negativeCounter > 0);
    }   // end method CheckShift

    /**
     * This function returns an ArrayList copy of the given points, each
     * shifted by the shift vector and geodesically clamped.
     *
     * @param list
     * @param shiftVector
     * @return
     */
    public static ArrayList<Vector> ShiftPoints(final ArrayList<Vector> list, final Vector shiftVector) {
        // Builds a new list; the input list itself is not modified here.
        final ArrayList<Vector> newList = new ArrayList<>();
        for (final Vector v : list) {
            newList.add(Vector.GeodesicClamp(Vector.add(v, shiftVector)));
        }
        return newList;
    }

    /**
     * DetermineShiftVector sorts the x values of the points in the system
     * and determines a shift vector based off of the largest gap between any
     * two x values (previous value and current value). The assumption is that
     * the largest gap is in the area of the +/-180 degree longitude line.
     *
     * @param list
     * @return
     */
    public static Vector DetermineShiftVector(final ArrayList<Vector> list) {
        final TreeSet<Double> xList = new TreeSet<>();
        for (final Vector v : list) {
            xList.add(v.getX());
        }
        double prev = Double.POSITIVE_INFINITY, testDifference = 0, difference = 0, lastHighest = 0;
        for (final Double x : xList) {
            if (prev != Double.POSITIVE_INFINITY) {
                testDifference = x - prev;
                if (testDifference > difference) {
                    difference = testDifference;
                    lastHighest = x;
                }
            }
            prev = x;
        }
        // Moves the middle of the widest gap between neighbouring distinct x values onto the 180
        // line. Example: x values -179.5, -170, 170, 179.5 give gaps 9.5, 340 and 9.5. The widest
        // is 340, ending at 170, so shiftX = 180 - (170 - 340 * 0.5) = 180. Only gaps between
        // sorted neighbours are measured, not the wrap from the largest x back to the smallest.
        // Ties keep the lowest gap because the test is strict. With a single distinct x the gap
        // stays 0 and shiftX is 180.
        final double shiftX = (180 - (lastHighest - (difference * 0.5)));
        return Vector.GeodesicClamp(new Vector(shiftX, 0));
    }

    /**
     * Prints the grid, quads, polygons and hulls to debug files named after
     * directory + "/" + granuleFile.  The data quad, exclusion quad and inner
     * quad sets are emptied while printing.
     *
     * @param directory
     * @param granuleFile
     */
    public void PrintDebugFiles(final String directory, final String granuleFile) {

        final String logMessage = "PolygonTessellation Debug Files";

        PrintWriter gridPrintWriter, dataquadPrintWriter, unbufferedquadPrintWriter, exteriorPrintWriter,
                    exclusionquadPrintWriter, outerPrintWriter, polygonPrintWriter, unreducedPolygonPrintWriter;

        // An instance built from a .spo file writes no debug files at all.
        if(m_isSPO) {

            final String message = "\n/**********************************************************************/\n" +
                    "SPO file is used, so there is no polygon information to generate.\n" +
                    "/**********************************************************************/\n";

            if (logger.getLogFilename() != null){

                logger.log(message);

            }

            System.out.println(message);

            return;
        }

        // granuleFile is appended as given, so any path components in it stay in the output names.
        final String baseFileName = directory + "/" + granuleFile;

        System.out.println("");
        System.out.println("/**********************************************************************/");
        System.out.println(baseFileName);
        System.out.println("/**********************************************************************/");

        System.out.print(logMessage + ":  printing grid to file...");
        long gridStartTime = System.currentTimeMillis();

        gridPrintWriter = null;

        // A file that cannot be opened is reported on standard output and skipped; the remaining
        // files are still written.
        try {
            gridPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_grid.txt").openWriter());
        } catch (IOException e) {
            System.out.println("Error creating file: " + baseFileName + "_grid.txt");
            e.printStackTrace();
        }

        if (gridPrintWriter != null) {

            if (getGrid() != null) {
                gridPrintWriter.println(getGrid().toString());
            }
            gridPrintWriter.close();

        }

        long gridEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (gridEndTime - gridStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing dataquad to file...");
        long dataquadStartTime = System.currentTimeMillis();

        if (!getDataQuadSet().isEmpty()) {

            dataquadPrintWriter = null;

            try {
                dataquadPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_dataquad.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_dataquad.txt");
                e.printStackTrace();
            }

            if (dataquadPrintWriter != null) {

                // Writing drains the data quad set with pollFirst. getDataQuadSet() is empty
                // afterwards, and a second call prints nothing for it.
                while (!getDataQuadSet().isEmpty()) {

                    dataquadPrintWriter.println(getDataQuadSet().pollFirst().toString() + '\n');

                }
                dataquadPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        long dataquadEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (dataquadEndTime - dataquadStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing unbufferedquad to file...");
        long unbufferedquadStartTime = System.currentTimeMillis();

        if (!getUnbufferedQuadList().isEmpty()) {

            unbufferedquadPrintWriter = null;

            try {
                unbufferedquadPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_unbuffered.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_unbuffered.txt");
                e.printStackTrace();
            }

            if (unbufferedquadPrintWriter != null) {

                for (final Quad q : getUnbufferedQuadList()) {

                    unbufferedquadPrintWriter.println(q.toString() + '\n');

                }

                unbufferedquadPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        long unbufferedquadEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (unbufferedquadEndTime - unbufferedquadStartTime) + " milliseconds");

        if (!getOuterQuadList().isEmpty()) {

            outerPrintWriter = null;

            try{
                outerPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_outer.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_outer.txt");
                e.printStackTrace();
            }

            if (outerPrintWriter != null) {

                for (final Quad q : getOuterQuadList()) {

                    outerPrintWriter.println(q.toString());

                }

                outerPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        if (!getPolygonList().isEmpty()) {

            polygonPrintWriter = null;

            try {
                polygonPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_polygon.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_polygon.txt");
                e.printStackTrace();
            }

            if (polygonPrintWriter != null) {

                for (int i = 0; i < getPolygonList().size(); i++) {

                    polygonPrintWriter.println(getPolygonList().get(i));

                }
                polygonPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        if (!getUnreducedPolygonList().isEmpty()) {

            unreducedPolygonPrintWriter = null;

            try {
                unreducedPolygonPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_unreducedPolygon.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_unreducedPolygon.txt");
                e.printStackTrace();
            }

            if (unreducedPolygonPrintWriter != null) {

                for (int i = 0; i < getUnreducedPolygonList().size(); i++) {

                    unreducedPolygonPrintWriter.println(getUnreducedPolygonList().get(i));

                }
                unreducedPolygonPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        System.out.print(logMessage + ":  printing exterior to file...");
        long exteriorStartTime = System.currentTimeMillis();

        if (!getExteriorList().isEmpty()) {

            exteriorPrintWriter = null;

            try{
                exteriorPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_exterior.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_exterior.txt");
                e.printStackTrace();
            }

            if (exteriorPrintWriter != null) {

                for (int i = 0; i < getExteriorList().size(); i++) {

                    exteriorPrintWriter.println(getExteriorList().get(i));

                }
                exteriorPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        long exteriorEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (exteriorEndTime - exteriorStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing exclusionquad to file...");
        long exclusionquadStartTime = System.currentTimeMillis();

        if (!getExclusionQuadSet().isEmpty()) {

            exclusionquadPrintWriter = null;

            try {
                exclusionquadPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_exclusionquad.txt").openWriter());
            } catch (IOException e) {
                System.out.println("Error creating file: " + baseFileName + "_exclusionquad.txt");
                e.printStackTrace();
            }

            if (exclusionquadPrintWriter != null) {

                // Drains the exclusion quad set, leaving getExclusionQuadSet() empty afterwards.
                while (!getExclusionQuadSet().isEmpty()) {

                    exclusionquadPrintWriter.println(getExclusionQuadSet().pollFirst().toString() + '\n');

                }

                exclusionquadPrintWriter.close();
            }
        } else {

            System.out.println("nothing to print...");

        }

        long exclusionquadEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (exclusionquadEndTime - exclusionquadStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing exclusionHull to file...");
        long exclusionHullStartTime = System.currentTimeMillis();

        if (!getExclusionHullList().isEmpty()) {

            for (int i = 0; i < getExclusionHullList().size(); i++) {

                PrintWriter exclusionHullPrintWriter = null;

                try {
                    exclusionHullPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_exclusionHull" + i + ".txt").openWriter());
                } catch (IOException e) {
                    System.out.println("Error creating file: " + baseFileName + "_exclusionHull" + i + ".txt");
                    e.printStackTrace();
                }

                if (exclusionHullPrintWriter != null) {

                    for (int j = 0; j < getExclusionHullList().get(i).size(); j++) {

                        exclusionHullPrintWriter.println(getExclusionHullList().get(i).get(j));

                    }

                    exclusionHullPrintWriter.close();

                }

            }

        } else {

            System.out.println("nothing to print...");

        }

        long exclusionHullEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (exclusionHullEndTime - exclusionHullStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing unreducedExclusionHull to file...");
        long unreducedExclusionHullStartTime = System.currentTimeMillis();

        if (!getUnreducedExclusionHullList().isEmpty()) {

            for (int i = 0; i < getUnreducedExclusionHullList().size(); i++) {

                PrintWriter unreducedExclusionHullPrintWriter = null;

                try {
                    unreducedExclusionHullPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_unreducedExclusionHull" + i + ".txt").openWriter());
                } catch (IOException e) {
                    System.out.println("Error creating file: " + baseFileName + "_unreducedExclusionHull" + i + ".txt");
                    e.printStackTrace();
                }

                if (unreducedExclusionHullPrintWriter != null) {

                    for (int j = 0; j < getUnreducedExclusionHullList().get(i).size(); j++) {

                        unreducedExclusionHullPrintWriter.println(getUnreducedExclusionHullList().get(i).get(j));

                    }

                    unreducedExclusionHullPrintWriter.close();

                }

            }

        } else {

            System.out.println("nothing to print...");

        }

        long unreducedExclusionHullEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (unreducedExclusionHullEndTime - unreducedExclusionHullStartTime) + " milliseconds");
        System.out.print(logMessage + ":  printing innerQuadList to file...");
        long innerQuadListStartTime = System.currentTimeMillis();

        if (!getInnerQuadList().isEmpty()) {

            for (int i = 0; i < getInnerQuadList().size(); i++) {

                PrintWriter innerQuadListPrintWriter = null;

                try {
                    innerQuadListPrintWriter = new PrintWriter(new AWSFile(baseFileName + "_innerQuads" + i + ".txt").openWriter());
                } catch (IOException e) {
                    System.out.println("Error creating file: " + baseFileName + "_innerQuads" + i + ".txt");
                    e.printStackTrace();
                }

                if (innerQuadListPrintWriter != null) {

                    // Drains each inner quad set, leaving the sets in getInnerQuadList() empty
                    // afterwards.
                    while (!getInnerQuadList().get(i).isEmpty()) {

                        innerQuadListPrintWriter.println(getInnerQuadList().get(i).pollFirst().toString() + '\n');

                    }

                    innerQuadListPrintWriter.close();

                }

            }

        } else {

            System.out.println("nothing to print...");

        }

        long innerQuadListEndTime = System.currentTimeMillis();
        System.out.println("Print to file completed in:  " + (innerQuadListEndTime - innerQuadListStartTime) + " milliseconds");
        System.out.println("/**********************************************************************/");

    }

    public static void main(final String[] args) {

        final String file;
        final String outputDirectory;
        final boolean accuracy;
        PolygonTessellation p;

        // args[0] is not read. The input file is args[1] and the output directory is args[2].
        // Fewer than three arguments throw before the try block.
        file = args[1];
        outputDirectory = args[2];
        accuracy = false;

        final AWSFile spatialFile = new AWSFile(file);

        try {

            p = new PolygonTessellation(spatialFile, accuracy);

            p.ProcessData(m_defaultSideLength, m_defaultMaxCellCount, m_defaultAreaPercent, "");

            // replace removes every occurrence of ".spatial" in the path, not only a trailing
            // extension.
            p.PrintDebugFiles(outputDirectory, file.replace(".spatial", ""));

        } catch (final Exception e) {

            System.out.println("Error opening file: " + file + '\n' + "Message: " + e.getMessage());
            System.out.println(Arrays.toString(e.getStackTrace()));

        }

    }

}   // end class PolygonTessellation
