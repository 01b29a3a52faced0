package ObnoLin;

import SeldeTo.ConcurrencyPool;
import SeldeTo.LoggerServiceImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Purpose:         This class encapsulates all polygon geometry methods
 */
public class PolygonTessellationProcessing
{
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
    private static final ConcurrentProcessing concurrentProcessing = ConcurrentProcessing.getInstance();
    private static final ConcurrencyPool concurrencyPool = ConcurrencyPool.getInstance();
    
    /**
     * Multiplies the caller's distance to give the point-reduction window. ExclusionReduceHull
     * uses half of it.
     */
    private static final float DISTANCE_FACTOR = 25.0f;
    
    /**
     * Retrieves a list of Quads on the outer edge of the polygon boundary
     * @param grid
     * @param quadList
     * @return 
     */
    public static ArrayList<Quad> GetOuterQuads(Grid grid, TreeSet<Quad> quadList) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetOuterQuads";
        // Messages are written only when the logger has a filename. Elapsed time is measured in
        // wall-clock milliseconds.
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Iterate through quad list looking for quads with
        // all adjacent points containing data
        boolean remove = false;
        Quad holderQuad = null;
        // Works on a copy, so the caller's set is unchanged. A quad is dropped only when all eight
        // neighbors exist and hold data, so any off-grid or empty neighbor keeps it as an outer
        // quad.
        ArrayList<Quad> outerQuadList = new ArrayList<Quad>(quadList);
        for (int i = 0; i < outerQuadList.size(); ) {
            remove = true;
            for (int j = 0; j < 8; j++) {
                holderQuad = grid.GetNeighbor(outerQuadList.get(i), j);
                if (holderQuad == null || !holderQuad.IsData()) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                // The index stays put after a removal because the next element shifts into
                // position i.
                outerQuadList.remove(i);
            } else {
                i++;
            }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        // Return result
        return outerQuadList;
    }
    
    /**
     * Retrieves a list of the outer points of the polygon boundary as a simple point list
     * @param grid
     * @param quadList
     * @return 
     */
    public static ArrayList<Vector> GetOuterPoints(Grid grid, TreeSet<Quad> quadList) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetOuterPoints";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        int index = 0;
        Vector point = null;
        // quadList must not be empty, since first() on an empty TreeSet throws
        // NoSuchElementException. The walk ends when it comes back to this same quad instance.
        Quad testQuad = null, prevQuad = null, thisQuad = quadList.first();
        ArrayList<Vector> poly = new ArrayList<Vector>();
        ArrayList<Quad> closedList = new ArrayList<Quad>();
        poly.add(thisQuad.GetPoints().get(0));
        // Walk quad open boundary
        do {
            // A quad is recorded the first time the walk reaches it. On a revisit the walk stops
            // only when every neighbor position is off the grid or already visited.
            if (!closedList.contains(thisQuad)) { closedList.add(thisQuad); }
            else if (IsDeadEnd(closedList, grid, thisQuad)) { break; }

            // Select counter clockwise neighbor quad that contains data
            // Then select the outer vertex of this quad as a target point in this polygon
            for (; index < 0; index += 8);
            // Each of the eight directions is tried once. A quad with no data neighbor ends the
            // walk.
            int tries = 0;
            do {
                testQuad = grid.GetNeighbor(thisQuad, index);
                // Test if neighbor quad contains data
                if (testQuad != null && testQuad.IsData()) {
                    // Target outer vertex of quad and add poly dart
                    point = grid.GetOuterTargetPoint(thisQuad, index);
                    // On the first step prevQuad is null, so no point is added here; the start
                    // point was added before the loop. Points that are corners of the previous
                    // quad are skipped so a vertex is not doubled.
                    if (prevQuad != null && !prevQuad.GetPoints().contains(point)) { poly.add(point); }
                    // With the second decrement below, the next search begins two directions
                    // before the one that just found data, counted from the new quad.
                    index--;
                    prevQuad = thisQuad;
                    thisQuad = testQuad;
                    index--;
                    break;
                }
                index++;
            } while (++tries < 8);
        } while(thisQuad != closedList.get(0));
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return poly;
    }
    
    /**
     * Retrieves a list of discrete Quad sets found within the hole bound
     * @param grid
     * @param exclusionQuadSet
     * @return 
     */
    public static ArrayList<TreeSet<Quad>> GetInnerQuadSets(Grid grid, TreeSet<Quad> exclusionQuadSet) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetInnerQuadSets";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        int i = 0, j = 0;
        Quad holderQuad = null;
        Quad currentQuad = null;
        ArrayList<TreeSet<Quad>> innerQuadSetList = new ArrayList<TreeSet<Quad>>();
        HashSet<Quad> closedSet = new HashSet<Quad>();
        ArrayList<Quad> openList = new ArrayList<Quad>();
        
        // Flood-fills the exclusion quads into connected groups. The caller's set is consumed:
        // every quad is polled or removed, so the set is empty on return.
        while (!exclusionQuadSet.isEmpty()) {
            // Seed open list with the next exclusion quad
            openList.add(exclusionQuadSet.pollFirst());
            
            // Iterate through the open list and search for non-repeated exclusion quads
            for (i = 0; i < openList.size(); i++) {
                // openList grows while this loop runs, so quads are visited in the order found
                // until the group has no new neighbors.
                currentQuad = openList.get(i);
                for (j = 0; j < 8; j++) {
                    holderQuad = grid.GetNeighbor(currentQuad, j);
                    // Off-grid neighbors and neighbors holding data are not part of a group, so
                    // they block the fill.
                    if (holderQuad == null || holderQuad.IsData()) { continue; }
                    // Removing the quad from exclusionQuadSet means it joins only one group. A
                    // quad already taken by an earlier group fails the contains test.
                    if (!closedSet.contains(holderQuad) && exclusionQuadSet.contains(holderQuad)) {
                        openList.add(holderQuad);
                        closedSet.add(holderQuad);
                        exclusionQuadSet.remove(holderQuad);
                    }
                }
            }
            
            // Add inner Quad set to inner quad set list
            innerQuadSetList.add(new TreeSet<Quad>(openList));
            // Cleared so the next seed starts a new group. The TreeSet added above is a separate
            // copy.
            openList.clear();
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return innerQuadSetList;
    }
    
    /**
     * Retrieves a list of the inner points of the exclusion quad boundary
     * @param grid
     * @param exclusionQuadList
     * @return 
     */
    public static ArrayList<Vector> GetInnerPoints(Grid grid, TreeSet<Quad> exclusionQuadList, int pointIndex) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetInnerPoints";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        boolean skip = false;
        int index = 0;
        Vector point = null;
        Quad testQuad = null;
        Quad prevQuad = null;
        // exclusionQuadList must not be empty. The walk ends when it returns to this first quad by
        // reference.
        Quad thisQuad = exclusionQuadList.first();
        Quad firstQuad = exclusionQuadList.first();
        ArrayList<Vector> exclusionHull = new ArrayList<Vector>();
        exclusionHull.add(thisQuad.GetPoints().get(0));
        // Walk quad open boundary
        do {
            // Select counter clockwise neighbor quad that contains no data
            boolean stepFound = false;
            for (int i = 8; i >= 0; i--) {
                // Retrieve neighbor
                testQuad = grid.GetNeighbor(thisQuad, index);
                // Test if neighbor exists
                if (testQuad != null) {
                    // Test if previous quad was a duplicate quad on previous walk
                    if (testQuad == prevQuad) {
                        // When the neighbor is the quad just left and that quad is the start quad,
                        // the walk steps onto it once, moves the direction back by one and
                        // re-reads the neighbor. The skip flag lets this happen only once before
                        // it resets.
                        if (prevQuad == firstQuad && !skip) {
                            skip = true;
                            prevQuad = thisQuad;
                            thisQuad = testQuad;
                            index--;
                            testQuad = grid.GetNeighbor(thisQuad, index);
                        } else { skip = false; }
                    }
                    // Neighbors holding data, or without exactly four points, are passed over by
                    // trying the next direction.
                    if (testQuad == null || testQuad.IsData() || testQuad.GetPoints().size() != 4) {
                        index++;
                        continue;
                    }
                                        
                    // Target inner or outer vertex of quad and add dart
                    if (pointIndex >= 0) {
                        point = grid.GetInnerTargetPointAlternate(thisQuad, index, pointIndex);
                    } else {
                        point = grid.GetOuterTargetPoint(thisQuad, index);
                    }
                    // A point is added only when it is not a corner of the previous quad, the
                    // neighbor is in the exclusion set and the hull does not already hold it, so
                    // the hull has no repeated points.
                    if (prevQuad != null && !prevQuad.GetPoints().contains(point) && exclusionQuadList.contains(testQuad) && !exclusionHull.contains(point)) {
                        exclusionHull.add(point);
                    }
                    index--;
                    stepFound = true;
                    break;
                }
                index++;
            }
            // A search that found no quad to step onto ends the walk
            if (!stepFound) { break; }
            // Select new current quad in hole boundary and re-test
            prevQuad = thisQuad;
            // The step is taken with the neighbor the search found. The direction moves back one
            // so the next search starts just before the direction used.
            thisQuad = testQuad;
            index--;
        } while(thisQuad != firstQuad);
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return exclusionHull;
    }
    
    /**
     * Returns a list of the exterior vertices of a complex polygon as a simple point list
     * @param polygon
     * @param pointList
     * @return 
     */
    public static ArrayList<Vector> GetExteriorPoints(ArrayList<Vector> polygon, ArrayList<Vector> pointList) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetExteriorPoints";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Initialize the concurrent processing sequence
        int threshold = pointList.size() / Runtime.getRuntime().availableProcessors();
        // Raised to at least the processor count. 1000 points on 8 processors give 125, but 20
        // points give 2, which becomes 8.
        if (threshold < Runtime.getRuntime().availableProcessors()) { threshold = Runtime.getRuntime().availableProcessors(); }
        ConcurrentProcessing.ConcurrentExteriorPointCounter exteriorPointCounter = concurrentProcessing.new ConcurrentExteriorPointCounter(threshold, 0, (int)pointList.size(), pointList, polygon);
        ArrayList<Vector> exteriorPoints = concurrencyPool.GetThreadPool().invoke(exteriorPointCounter);
        
        // Double-check exterior points list to ensure no inner points are included
        for (int i = 0; i < exteriorPoints.size(); ) {
            // Points the parallel pass kept as exterior are re-tested with the vertex-on-ray
            // count, and any it reports as inside are dropped. The index advances only when
            // nothing is removed, since a removal shifts the list.
            if (PointInPolygonConfirm(polygon, exteriorPoints.get(i))) {
                exteriorPoints.remove(i);
            } else { i++; }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return exteriorPoints;
    }
        
    /**
     * Retrieves a list of boundary Quads surrounding the input Quad set
     * @param grid
     * @param quadSet
     * @return 
     */
    public static TreeSet<Quad> GetExteriorQuads(Grid grid, TreeSet<Quad> quadSet) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetExteriorQuads";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Collect all neighbors of the quad set that are not part of it
        Quad holderQuad = null;
        TreeSet<Quad> exteriorQuadList = new TreeSet<Quad>();
        for (Quad q : quadSet) {
            for (int j = 0; j < 8; j++) {
                holderQuad = grid.GetNeighbor(q, j);
                // Collects every neighbor outside the set, with or without data. The TreeSet drops
                // duplicates reached from several quads, and off-grid positions are skipped.
                if (holderQuad != null && !quadSet.contains(holderQuad)) {
                    exteriorQuadList.add(holderQuad);
                }
            }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return exteriorQuadList;
    }
    
    /**
     * Determines the set of Quads inside the polygon that lie outside the Grid data boundary
     * @param grid
     * @param polygon
     * @param dataQuadSet
     * @param outerQuadList
     * @return 
     */
    public static TreeSet<Quad> GetExclusionQuads(Grid grid, ArrayList<Vector> polygon, final TreeSet<Quad> dataQuadSet, final TreeSet<Quad> outerQuadList) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.GetExclusionQuads";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        int i, index = 0, hold = 0, indexMax = (int)grid.GetMaxX();
        // One slot per grid column, with -1 meaning no outer quad seen yet. Every GetGridX of an
        // outer quad must be below (int)grid.GetMaxX().
        int[] xLow = new int[(int)grid.GetMaxX()], xHigh = new int[(int)grid.GetMaxX()];
        for (i = 0; i < xLow.length; i++) {
            xLow[i] = -1;
            xHigh[i] = -1;
        }
        // Fill arrays
        for (Quad q : outerQuadList) {
            index = q.GetGridX();
            // The first quad in a column sets both bounds. Later quads widen them to the lowest
            // and highest GetGridY seen.
            if (xLow[index] == -1 && xHigh[index] == -1) {
                xLow[index] = q.GetGridY();
                xHigh[index] = q.GetGridY();
            } else if (xLow[index] == -1) { xLow[index] = q.GetGridY(); }
            else if (xHigh[index] == -1) { xHigh[index] = q.GetGridY(); }
            else {
                xLow[index] = (xLow[index] > q.GetGridY() ? q.GetGridY() : xLow[index]);
                xHigh[index] = (xHigh[index] < q.GetGridY() ? q.GetGridY() : xHigh[index]);
            }
            // Keeps xLow at or below xHigh in each column.
            if (xLow[index] > xHigh[index]) {
                hold = xLow[index];
                xLow[index] = xHigh[index];
                xHigh[index] = hold;
            }
        }
        
        // Determine X bounds
        for (i = 0; i < xLow.length; i++) {
            // Only columns from 0 up to the first column with no outer quad are processed. If
            // columns 0 to 4 are filled and 5 is empty, indexMax is 5. With no gap it stays at the
            // column count.
            if (xLow[i] == -1) {
                indexMax = i;
                break;
            }
        }
        
        // Initialize the concurrent processing sequence
        int threshold = indexMax / Runtime.getRuntime().availableProcessors();
        // Same floor as for exterior points: the column threshold is never below the processor
        // count.
        if (threshold < Runtime.getRuntime().availableProcessors()) { threshold = Runtime.getRuntime().availableProcessors(); }
        ConcurrentProcessing.ConcurrentExclusionQuadTree exclusionQuadTree = concurrentProcessing.new ConcurrentExclusionQuadTree(threshold, 0, indexMax, xLow, xHigh, grid, polygon, dataQuadSet);
        TreeSet<Quad> exclusionQuadCollection = concurrencyPool.GetThreadPool().invoke(exclusionQuadTree);
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return exclusionQuadCollection;
    }

    /**
     * Determines whether a point lies within a polygon by counting ray crossings
     * @param polygon
     * @param point
     * @return
     */
    public static boolean PointInPolygon(final ArrayList<Vector> polygon, final Vector point) {
        // Create very distant ray endpoint
        Vector farPoint = Vector.add(point, new Vector(1.0, Double.MAX_VALUE));
        
        // Initialize odd/even flip-flop
        boolean inPoly = false;
        
        // Test first and last side of polygon
        if ((polygon.get(polygon.size() - 1).getY() > point.getY() || polygon.get(0).getY() > point.getY()) && !Vector.PointOnLine(polygon.get(polygon.size() - 1), polygon.get(0), point)) {
            // Odd-even ray test. The ray runs from the point toward a far point offset by 1.0 in x
            // and Double.MAX_VALUE in y. A side counts only when one end lies above the point and
            // the point is not on it. Each crossing flips inPoly, so an odd count means inside.
            // The closing side from last to first is tested here, and the rest in the loop below.
            if (Vector.IntersectionTest(polygon.get(polygon.size() - 1), polygon.get(0), point, farPoint)) {
                inPoly = !inPoly;
            }
        }
        
        // Iterate through the remaining polygon sides
        for (int i = 0; i < polygon.size() - 1; i++) {
            if ((polygon.get(i).getY() > point.getY() || polygon.get(i + 1).getY() > point.getY()) && !Vector.PointOnLine(polygon.get(i), polygon.get(i + 1), point)) {
                if (Vector.IntersectionTest(polygon.get(i), polygon.get(i + 1), point, farPoint)) {
                    inPoly = !inPoly;
                }
            }
        }
        
        return inPoly;
    }
    
    /**
     * Double-checks whether a point is truly outside the polygon boundary
     * @param polygon
     * @param point
     * @return 
     */
    public static boolean PointInPolygonConfirm(final ArrayList<Vector> polygon, final Vector point) {
        boolean inPoly = false;
        // This ray is exactly vertical, with no x offset, unlike the one in PointInPolygon.
        Vector farPoint = Vector.add(point, new Vector(0.0, Double.MAX_VALUE));
        for (Vector p : polygon) {
            // Only polygon vertices lying on the ray are counted, not side crossings. An odd
            // number of such vertices returns true.
            if (Vector.PointOnLine(point, farPoint, p)) {
                inPoly = !inPoly;
            }
        }
        
        return inPoly;
    }
    
    /**
     * Remove collinear points from the polygon or hole hull ring used as line segment or quad boundaries
     * @param polygon
     * @param quadSet
     * @param points
     * @param distance
     * @return 
     */
    public static ArrayList<Vector> CollinearPointReducer(ArrayList<Vector> polygon, TreeSet<Quad> quadSet, ArrayList<Vector> points, double distance) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.CollinearPointReducer";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        boolean change = true, remove = false;
        // The removal window is 25 times distance, so a distance of 0.5 gives 12.5.
        double maxDistance = distance * PolygonTessellationProcessing.DISTANCE_FACTOR;
        while(change) {
            change = false;
            // The first and last points are never removed. A middle point goes when its two
            // neighbors are closer than maxDistance and it lies on the segment between them.
            // Passes repeat until one removes nothing. The list is changed in place and also
            // returned.
            for (int j = 1; j < polygon.size() - 1; ) {
                remove = false;
                // Test distance between adjacent points
                if (Vector.Distance2d(polygon.get(j - 1), polygon.get(j + 1)) < maxDistance) {
                    if (Vector.PointOnLineSegment(polygon.get(j - 1), polygon.get(j + 1), polygon.get(j))) { remove = true; }
                }
                // Remove unecessary points
                if (remove) {
                    polygon.remove(j);
                    change = true;
                } else { j++; }
            }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return polygon;
    }
    
    /**
     * Remove collinear points from the polygon or hole hull ring used as line segment or quad boundaries
     * @param hull
     * @param outerQuadSet
     * @param distance
     * @param points
     * @return 
     */
    public static ArrayList<Vector> ExclusionReduceHull(ArrayList<Vector> hull, TreeSet<Quad> outerQuadSet, double distance, ArrayList<Vector> points) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.ExclusionReduceHull";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Perform collinear reduction
        hull = PolygonTessellationProcessing.CollinearPointReducer(hull, outerQuadSet, points, distance);
        
        // Preprocessing to remove elementary segment errors on line generalization
        boolean remove = false;
        // Half the collinear window, so a distance of 0.5 gives 6.25.
        double maxDistance = distance * PolygonTessellationProcessing.DISTANCE_FACTOR * 0.5;
        // A point is removed if its neighbors are within maxDistance, unless the shortcut between
        // them crosses a segment joining consecutive entries of points. This is a single pass, and
        // the first point and the last two are never removed.
        for (int i = 1; i < hull.size() - 2; ) {
            remove = (Vector.Distance2d(hull.get(i - 1), hull.get(i + 1)) < maxDistance);
            if (remove) {
                // Test intersections in extremely close proximity against point collection
                for(int j = 1; j < points.size(); j++) {
                    if(Vector.IntersectionTest(hull.get(i - 1), hull.get(i + 1), points.get(j - 1), points.get(j))) {
                        remove = false;
                        break;
                    }
                }
            }
            if (remove) { hull.remove(i); }
            else { i++; }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return hull;
    }
    
    /**
     * Remove non-essential points from the outer boundary of the polygon.
     * @param hull
     * @param outerQuadSet
     * @param distance
     * @param points
     * @return 
     */
    public static ArrayList<Vector> PolyReduceHull(ArrayList<Vector> hull, TreeSet<Quad> outerQuadSet, double distance, ArrayList<Vector> points, ArrayList<ArrayList<Vector>> exclusionList) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.PolygonReduceHull";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Preprocessing
        boolean remove = false;
        double maxDistance = distance * PolygonTessellationProcessing.DISTANCE_FACTOR;
        hull = PolygonTessellationProcessing.CollinearPointReducer(hull, outerQuadSet, points, distance);
        // Tests run from cheapest to costliest, and the first failure keeps the point: neighbor
        // distance, outer quad crossings, crossings with points, self-crossings, then exclusion
        // hulls. The first point and the last two are never removed.
        for (int i = 1; i < hull.size() - 2;) {
            // Test distance between points
            if (Vector.Distance2d(hull.get(i - 1), hull.get(i + 1)) > maxDistance) { remove = false; }
            else {
                // Test if line segment crosses quad boundary
                remove = true;
                for (Quad q : outerQuadSet) {
                    if (q.LineIntersection(hull.get(i - 1), hull.get(i + 1))) {
                        remove = false;
                        break;
                    }
                }
                if (!remove) { i++; continue; }
                
                // Test intersections in extremely close proximity against point collection
                for(int j = 1; j < points.size(); j++) {
                    if(Vector.IntersectionTest(hull.get(i - 1), hull.get(i + 1), points.get(j - 1), points.get(j))) {
                        remove = false;
                        break;
                    }
                }
                if (!remove) { i++; continue; }

                // Test intersections against self (include geodesic-based test)
                for (int j = 1; j < hull.size(); j++) {
                    // Skips the sides ending at j from i-1 to i+2. Each of these touches point
                    // i-1, i or i+1.
                    if (j >= i - 1 && j - 1 <= i + 1) { continue; }
                    if (Vector.IntersectionTest(hull.get(i - 1), hull.get(i + 1), hull.get(j - 1), hull.get(j))) {
                        remove = false;
                        break;
                    }
                    // Each side gets both the planar and the geodesic test, and a hit from either
                    // keeps the point.
                    if (Vector.GeodesicIntersectionTest(hull.get(i - 1), hull.get(i + 1), hull.get(j - 1), hull.get(j))) {
                        remove = false;
                        break;
                    }
                }
                if (!remove) { i++; continue; }
                
                // Test intersections against exclusion hull polygons
                for (ArrayList<Vector> xhull : exclusionList) {
                    if (PolygonIntersection(xhull, hull.get(i - 1), hull.get(i + 1))) {
                        remove = false;
                        break;
                    }
                }
            }
            if (remove) { hull.remove(i); }
            else { i++; }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return hull;
    }
    
    /**
     * Connects internal hull rings to the nearest point found on the outer hull
     * @param polygon
     * @param exclusionList
     * @param sideLength
     */
    public static void HullConnector(ArrayList<Vector> polygon, ArrayList<ArrayList<Vector>> exclusionList, double sideLength) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.HullConnector";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        // Connect exclusion hulls to outer hull
        boolean contact = false, found = false;
        for (int i = 0; i < exclusionList.size(); i++) {
            for (int j = 0; j < polygon.size() && i < exclusionList.size(); j++) {
                // A hull is spliced in at the first outer point it shares, or else at the first
                // outer point within sideLength of one of its vertices.
                if (!exclusionList.get(i).contains(polygon.get(j))) {
                    for (int k = 0; k < exclusionList.get(i).size(); k++) {
                        if (Vector.Distance2d(polygon.get(j), exclusionList.get(i).get(k)) < sideLength) {
                            found = true;
                            break;
                        }
                    }
                } else { contact = true; found = true; }
                if (found) {
                    found = false;
                    // The matched outer point is replaced by the hull's full point list and the
                    // hull leaves exclusionList, so the hull now at index i is a different one.
                    polygon.remove(j);
                    polygon.addAll(j, exclusionList.get(i));
                    exclusionList.remove(i);
                    // After a shared-point splice, i steps back and the scan restarts, so the hull
                    // that moved into index i is checked from the first outer point. Otherwise the
                    // scan goes on at j + 1 against that hull, among the points just spliced in.
                    if (contact) {
                        contact = false;
                        i--;
                        break;
                    }
                }
                // Diagnostic only. The bounds checks are needed because the splice and removal
                // above change the sizes of both lists. Unlike the timing messages, this logs
                // without checking for a log filename.
                if (i < exclusionList.size() && j < polygon.size() &&  PointInPolygon(exclusionList.get(i), polygon.get(j))) {
                    logger.log("Exclusion hull " + i + ", poly point " + polygon.get(j));
                }
            }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
    }
    
    /**
     * Tests whether an exclusion hull intersects its own boundary
     * @param xhull
     * @return 
     */
    public static boolean ExclusionHullIntersection(ArrayList<Vector> xhull) {
        // Iterate loop to check for internal intersections
        for (int i = 1; i < xhull.size(); i++) {
            // j starts at i + 2 so the two sides compared share no vertex.
            for (int j = i + 2; j < xhull.size(); j++) {
                if (Vector.IntersectionTest(xhull.get(j - 1), xhull.get(j), xhull.get(i - 1), xhull.get(i))) {
                    return true;
                }
            }
        }
        
        // Check for final segment intersection
        for (int i = 1; i < xhull.size(); i++) {
            // The closing side from last to first is tested against every other side, including
            // the two that share its ends.
            if (Vector.IntersectionTest(xhull.get(xhull.size() - 1), xhull.get(0), xhull.get(i - 1), xhull.get(i))) {
                return true;
            }
        }
        
        // Return result
        return false;
    }
    
    /**
     * Estimates area of simple polygon using Gauss's area formula
     * @param poly
     * @return 
     */
    public static double PolygonArea(final ArrayList<Vector> poly) {
        double area = 0.0;
        // Determine if this poly is a triangle
        if (poly.size() == 3) {
            // A triangle uses Heron's formula. Sides 3, 4 and 5 give p = 6 and an area of
            // sqrt(6·3·2·1) = 6.
            double a = Vector.Distance2d(poly.get(0), poly.get(1));
            double b = Vector.Distance2d(poly.get(1), poly.get(2));
            double c = Vector.Distance2d(poly.get(2), poly.get(0));
            double p = (a + b + c) * 0.5;
            area = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        } else {
            int i = 0, prev = poly.size() - 1, size = (int)poly.size();
            double xSign = 0.0, ySign = 0.0;
            double[] xList = new double[size], yList = new double[size];
            // Calculate polar x and y distances for each point
            for (i = 0; i < poly.size(); i++) {
                // Each coordinate is rebuilt from a Distance2d magnitude with its sign reapplied.
                xSign = (poly.get(i).getX() < 0 ? -1.0 : 1.0);
                ySign = (poly.get(i).getY() < 0 ? -1.0 : 1.0);
                xList[i] = Vector.Distance2d(new Vector(0.0, poly.get(i).getY()), poly.get(i)) * xSign;
                yList[i] = Vector.Distance2d(new Vector(poly.get(i).getX(), 0.0), poly.get(i)) * ySign;
            }
            // Calculate total area
            for (i = 0; i < poly.size(); i++) {
                // Trapezoid form of the shoelace sum, starting with the side from the last point
                // to the first. For xList {0,1,1,0} and yList {0,0,1,1} the terms are 0, 0, -2, 0,
                // giving |-2 × 0.5| = 1. The sign depends on winding and is dropped by Math.abs.
                area += (xList[prev] + xList[i]) * (yList[prev] - yList[i]);
                prev = i;
            }
            area *= 0.5;
        }
        
        // Return result
        return Math.abs(area);
    }

    /**
     * Reverses polar-crossing polygons for proper processing
     * @param poly
     * @return 
     */
    public static ArrayList<Vector> ReversePolygon(ArrayList<Vector> poly) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.ReversePolygon";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        ArrayList<Vector> newPoly = new ArrayList<Vector>();
        Vector north = new Vector(180.0, 89.99999237060547), south = new Vector(180.0, -89.99999237060547);
        // Tests each side from a point to the next, not the closing side, against the
        // north-to-south segment at x = 180. The first geodesic crossing triggers reversal.
        for (int i = 1; i < poly.size(); i++) {
            if (Vector.GeodesicIntersectionTest(poly.get(i - 1), poly.get(i), north, south)) {
                for (int j = poly.size() - 1; j >= 0; j--) {
                    newPoly.add(poly.get(j));
                }
                break;
            }
        }
        if (newPoly.isEmpty()) {
            if (logger.getLogFilename() != null) {
                logger.log("\tReversal not needed.  Using original polygon...");
            }
            // With no crossing the same list object is returned, not a copy. A crossing returns a
            // new reversed list.
            newPoly = poly;
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return newPoly;
    }
    
    /**
     * Moves polygon points from polar quads to connect to outer boundary polygon
     * @param polarQuad
     * @param poly
     * @return 
     */
    public static ArrayList<Vector> ConnectPolar(Quad polarQuad, ArrayList<Vector> poly) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.ConnectPolar";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
        
        ArrayList<Vector> newPoly = new ArrayList<Vector>();
        int i, j;
        // The arrays hold four entries, so the polar quad must have at most four points.
        // closestIndex[j] holds the poly index nearest quad vertex j.
        int[] closestIndex = { 0, 0, 0, 0 };
        double[] distances = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
        double testLength = 0.0;
        // Find index of closest point in the original poly for each vertex in the polar quad
        for (i = 0; i < poly.size(); i++) {
            for (j = 0; j < polarQuad.GetPoints().size(); j++) {
                testLength = Vector.Distance2d(polarQuad.GetPoints().get(j), poly.get(i));
                // Strict less-than keeps the earliest poly index on ties.
                if (testLength < distances[j]) {
                    closestIndex[j] = i;
                    distances[j] = testLength;
                }
            }
        }
        // Determine interval of the closest points in the original poly
        int[] interval = { -1, -1 };
        for (i = 0; i < distances.length; i++) {
            // interval[0] takes a vertex whenever it is nearer than the current first choice, and
            // the first choice moves to interval[1]. Otherwise the vertex competes for interval[1].
            if (interval[0] == -1 || distances[i] < distances[interval[0]]) {
                interval[1] = interval[0];
                interval[0] = i;
            } else if (interval[1] == -1 || distances[i] < distances[interval[1]]) {
                interval[1] = i;
            }
        }
        // Reverse points if vertex out of clockwise order
        if (closestIndex[interval[1]] < closestIndex[interval[0]]) {
            int a = interval[1];
            interval[1] = interval[0];
            interval[0] = a;
        }
        
        // Connect closest points of poly and polar quad
        if ((interval[0] == 2 && interval[1] == 3) || (interval[0] == 3 && interval[1] == 2)) {
            for (i = closestIndex[interval[1]]; i < poly.size(); i++) { newPoly.add(poly.get(i)); }
        } else if ((interval[0] == 0 && interval[1] == 1) || (interval[0] == 1 && interval[1] == 0)) {
            for (i = closestIndex[interval[1]]; i < poly.size(); i++) { newPoly.add(poly.get(i)); }
            for (i = 0; i <= closestIndex[interval[0]]; i++) { newPoly.add(poly.get(i)); }
        }
        // Add remaining quad points
        for (i = 0; i < polarQuad.GetPoints().size(); i++) {
            // Quad vertices already joined to poly are skipped, and the others follow in quad
            // order.
            if (i == interval[0] || i == interval[1]) { continue; }
            newPoly.add(polarQuad.GetPoints().get(i));
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return newPoly;
    }
    
    /**
     * Tests whether two polygons intersect
     * @param firstPolygon
     * @param secondPolygon
     * @return 
     */
    public static boolean PolygonIntersection(ArrayList<Vector> firstPolygon, ArrayList<Vector> secondPolygon) {
        // Test intersection of first and last sides of each hull
        if (Vector.GeodesicIntersectionTest(firstPolygon.get(firstPolygon.size() - 1), firstPolygon.get(0), secondPolygon.get(secondPolygon.size() - 1), secondPolygon.get(0))) {
            return true;
        }
        
        // Test intersection of first and last sides of each hull against all other sides
        for (int i = 1; i < firstPolygon.size(); i++) {
            if (Vector.GeodesicIntersectionTest(firstPolygon.get(i - 1), firstPolygon.get(i), secondPolygon.get(secondPolygon.size() - 1), secondPolygon.get(0))) {
                return true;
            }
        }
        for (int j = 1; j < secondPolygon.size(); j++) {
            if (Vector.GeodesicIntersectionTest(firstPolygon.get(firstPolygon.size() - 1), firstPolygon.get(0), secondPolygon.get(j - 1), secondPolygon.get(j))) {
                return true;
            }
        }
        
        // Test intersection of all sides in firstPolygon against all sides in secondPolygon
        for (int i = 1; i < firstPolygon.size(); i++) {
            // Together with the checks above, every side of each polygon, closing sides included,
            // is tested against every side of the other with the geodesic test. The first hit
            // returns true.
            for (int j = 1; j < secondPolygon.size(); j++) {
                if (Vector.GeodesicIntersectionTest(firstPolygon.get(i - 1), firstPolygon.get(i), secondPolygon.get(j - 1), secondPolygon.get(j))) {
                    return true;
                }
            }
        }
        
        // Return result
        return false;
    }
    
    /**
     * Tests whether a line intersects any side of a polygon
     * @param poly
     * @param p0
     * @param p1
     * @return 
     */
    public static boolean PolygonIntersection(ArrayList<Vector> poly, Vector p0, Vector p1) {
        // Test intersection of segment against final side of the polygon
        if (Vector.IntersectionTest(poly.get(poly.size() - 1), poly.get(0), p0, p1)) {
            return true;
        }
        
        // Iterate loop to test intersection against remaining polygon sides
        for (int i = 1; i < poly.size(); i++) {
            // Uses the planar IntersectionTest, while the polygon-to-polygon overload uses the
            // geodesic test.
            if (Vector.IntersectionTest(poly.get(i - 1), poly.get(i), p0, p1)) {
                return true;
            }
        }
        
        // Return result
        return false;
    }
    
    /**
     * Tests whether a polygon intersects itself
     * @param poly 
     * @return 
     */
    public static boolean PolygonSelfIntersection(ArrayList<Vector> poly) {
        // Iterate loop to check for internal intersections
        for (int i = 1; i < poly.size(); i++) {
            // j starts at i, so each side is also paired with itself and with its next side. The
            // result depends on GreatArcLineIntersectionPoint returning null for those pairs.
            for (int j = i; j < poly.size(); j++) {
                if (GeographicEquations.GreatArcLineIntersectionPoint(poly.get(i - 1), poly.get(i), poly.get(j - 1), poly.get(j)) != null) {
                    return true;
                }
            }
        }
        
        // Return result
        return false;
    }

    /**
     * Eliminates self-intersection from a polygon
     * @param poly
     * @return 
     */
    public static ArrayList<Vector> PolygonSelfIntersectionElimination(ArrayList<Vector> poly) {
        // Log start of method execution
        String logMessage = "PolygonTessellationProcessing.PolygonSelfIntersectionElimination";
        if (logger.getLogFilename() != null) {
            logger.log(logMessage + " begins...");
        }
        // Set start time
        long startTime = System.currentTimeMillis();
                
        ArrayList<Vector> containerPoly = new ArrayList<Vector>();
        Vector test = null;
        boolean intersectionFound = true;
        
        while (intersectionFound) {
            intersectionFound = false;
            // Iterate loop to check for internal intersections
            for (int i = 1; i < poly.size(); i++) {
                for (int j = i + 2; j < poly.size(); j++) {
                    // Only non-adjacent sides are compared, since j starts at i + 2. On the first
                    // crossing the ring is rebuilt as points 0 to i-1, then points j-1 down to i,
                    // then the crossing point, then j onward. With seven points, i = 2 and j = 5
                    // give p0 p1 p4 p3 p2 X p5 p6.
                    test = GeographicEquations.GreatArcLineIntersectionPoint(poly.get(i - 1), poly.get(i), poly.get(j - 1), poly.get(j));
                    if (test != null) {
                        for (int a = 0; a < i; a++) { containerPoly.add(poly.get(a)); }                     // Up to array[i - 1] - inclusive
                        for (int a = j - 1; a > i - 1; a--) { containerPoly.add(poly.get(a)); }             // Reverse array[j - 1] to array[i]
                        containerPoly.add(test);
                        for (int a = j; a < poly.size(); a++) { containerPoly.add(poly.get(a)); }           // Add from array[j]
                        intersectionFound = true;
                        // The scan restarts from the beginning after every rebuild and stops only
                        // when a full pass finds no crossing. Each rebuild adds one point. The
                        // caller's list is not modified; after a rebuild a new list is returned.
                        poly = new ArrayList<Vector>(containerPoly);
                        containerPoly.clear();
                        break;
                    }
                }
                if (intersectionFound) { break; }
            }
        }
        
        // Log completion time
        long endTime = System.currentTimeMillis();
        String endMessage = "\t\tcompleted in:  " + (endTime - startTime) + " milliseconds";
        if (logger.getLogFilename() != null) {
            logger.log(endMessage);
        }
        
        return poly;
    }
    
    /**
     * Tests if a boundary Quad is surrounded by other boundary Quads that are listed in its search sequence
     * @param quadList
     * @param grid
     * @param center
     * @return 
     */
    private static boolean IsDeadEnd(ArrayList<Quad> quadList, Grid grid, Quad center) {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            Quad q = grid.GetNeighbor(center, i);
            // Off-grid positions count as blocked, so a quad on the grid edge is a dead end once
            // all its in-grid neighbors are visited.
            if (q == null || quadList.contains(q)) { count++; }
        }
        return (count == 8);
    }
}
