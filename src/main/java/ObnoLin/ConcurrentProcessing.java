/*
 * Splits index ranges into fork/join tasks: one marks non-data grid quads as exclusions, the other
 * picks out points lying outside a polygon. Each task halves its range until the width falls below
 * a threshold. It then forks the low half, computes the high half in the calling thread, and joins
 * and merges the two results. The task classes are inner, non-static classes, so they are built
 * through an instance, which getInstance supplies. The exclusion task also flags quads in the
 * shared grid, which all of its subtasks reach through the same references.
 */
package ObnoLin;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.RecursiveTask;

public class ConcurrentProcessing {

    /**
     * Created on the first getInstance call; null until then.
     */
    private static ConcurrentProcessing m_instance = null;

    public static ConcurrentProcessing getInstance() {
        if (m_instance == null) {
            m_instance = new ConcurrentProcessing();
        }
        return (m_instance);
    }

    /**
     * Fork/join task over column indices [low, high) that collects quads it marks as exclusions.
     * The TreeSet orders and dedupes them by Quad.compareTo, that is by grid y, then x.
     */
    public class ConcurrentExclusionQuadTree extends RecursiveTask<TreeSet<Quad>> {

        /**
         * Range width below which a task scans directly. A width of 1 splits with mid equal to
         * low, so splitting stops only when the threshold is above 1.
         */
        private final int m_threshold;
        private final int m_highIndex;
        private final int m_lowIndex;
        /**
         * Inclusive bounds of the y values scanned in column i; both arrays are indexed by column
         * number.
         */
        private final int[] m_xLow;
        private final int[] m_xHigh;
        private final Grid m_grid;
        private final ArrayList<Vector> m_polygon;

        /**
         * Data quads; a previous quad found here turns collection on. TreeSet lookup uses
         * compareTo, so membership depends only on grid coordinates.
         */
        private final TreeSet<Quad> m_dataQuadSet;

        public ConcurrentExclusionQuadTree(int threshold,
                int low, int high,
                int[] xLow, int[] xHigh,
                Grid grid,
                ArrayList<Vector> polygon,
                TreeSet<Quad> dataQuadSet
        ) {
            this.m_threshold = threshold;
            this.m_highIndex = high;
            this.m_lowIndex = low;

            this.m_xLow = xLow;
            this.m_xHigh = xHigh;

            this.m_grid = grid;
            this.m_polygon = polygon;
            this.m_dataQuadSet = dataQuadSet;
        }

        @Override
        protected TreeSet<Quad> compute() {
            if (m_highIndex - m_lowIndex < m_threshold) {
                return InternalExclusionHullCollector();
            } else {
                // Example: low 0, high 10, threshold 4 gives mid 5 and halves [0,5) and [5,10).
                // Width 5 still splits, so [0,5) becomes [0,2) and [2,5), which are scanned
                // directly.
                int midIndex = ((m_highIndex - m_lowIndex) / 2 + m_lowIndex);

                ConcurrentExclusionQuadTree lowSet = new ConcurrentExclusionQuadTree(m_threshold,
                        m_lowIndex, midIndex,
                        m_xLow, m_xHigh,
                        m_grid,
                        m_polygon,
                        m_dataQuadSet
                );
                ConcurrentExclusionQuadTree highSet = new ConcurrentExclusionQuadTree(m_threshold,
                        midIndex, m_highIndex,
                        m_xLow, m_xHigh,
                        m_grid,
                        m_polygon,
                        m_dataQuadSet
                );

                // Forking the low half first lets another worker take it while this thread
                // computes the high half; join then waits for it.
                lowSet.fork();

                TreeSet<Quad> result0 = highSet.compute();
                TreeSet<Quad> result1 = lowSet.join();

                // The TreeSet merge drops any quad already present at the same grid position.
                result0.addAll(result1);
                return result0;
            }
        }

        /**
         * Walks each column in y, turning collection on after a listed data quad and off when a
         * data quad follows a non-data one. Example column D, N, N, D, N: the switch turns on at
         * the first N, stays on for the second, goes off at the second D and on again at the last
         * N. All three N quads are therefore candidates. The switch is not reset between columns,
         * so its state carries into the next column, while lastQuad is cleared per column.
         */
        private TreeSet<Quad> InternalExclusionHullCollector() {
            boolean collectSwitch = false;
            TreeSet<Quad> exclusionQuadCollection = new TreeSet<>();
            Quad lastQuad = null;
            for (int i = m_lowIndex; i < m_highIndex; i++) {
                lastQuad = null;
                // Both ends of the y range are included; the grid is read as row y, column i.
                for (int y = m_xLow[i]; y <= m_xHigh[i]; y++) {

                    // use the previous quad to determine if this quad is exterior to the data
                    if (lastQuad != null) {
                        // find points that are exterior to the data and switch on collection
                        if ((lastQuad.IsData() && m_dataQuadSet.contains(lastQuad) && !exclusionQuadCollection.contains(lastQuad))) {
                            collectSwitch = true;
                            // reaching data again switches collection off
                        } else if (!lastQuad.IsData() && m_grid.GetGrid().get(y).get(i).IsData()) {
                            collectSwitch = false;
                        }
                    }

                    // The current quad becomes lastQuad before the collection test, so the next
                    // step compares against it.
                    lastQuad = m_grid.GetGrid().get(y).get(i);

                    if (collectSwitch && !lastQuad.IsData()) {
                        if (lastQuad.IsInsidePolygon(m_polygon)) {
                            // Each column index falls in exactly one leaf task's range, so each
                            // grid quad is flagged by only one task.
                            lastQuad.SetExclusion();
                            exclusionQuadCollection.add(lastQuad);
                        }
                    }
                }
            }
            return (exclusionQuadCollection);
        }
    }

    /**
     * Fork/join task returning the points of pointList in [low, high) that PointInPolygon reports
     * as outside the polygon.
     */
    public class ConcurrentExteriorPointCounter extends RecursiveTask<ArrayList<Vector>> {

        private final int m_threshold;
        private final int m_lowIndex, m_highIndex;

        private final ArrayList<Vector> m_pointList;
        private final ArrayList<Vector> m_polygon;

        public ConcurrentExteriorPointCounter(int threshold,
                int low, int high,
                ArrayList<Vector> pointList,
                ArrayList<Vector> polygon
        ) {
            this.m_threshold = threshold;
            this.m_lowIndex = low;
            this.m_highIndex = high;

            this.m_pointList = pointList;
            this.m_polygon = polygon;
        }

        @Override
        protected ArrayList<Vector> compute() {
            if (m_highIndex - m_lowIndex < m_threshold) {
                return InternalExteriorPointCounter();
            } else {
                int midIndex = ((m_highIndex - m_lowIndex) / 2 + m_lowIndex);

                ConcurrentExteriorPointCounter lowSet = new ConcurrentExteriorPointCounter(m_threshold,
                        m_lowIndex, midIndex,
                        m_pointList,
                        m_polygon
                );
                ConcurrentExteriorPointCounter highSet = new ConcurrentExteriorPointCounter(m_threshold,
                        midIndex, m_highIndex,
                        m_pointList,
                        m_polygon
                );

                lowSet.fork();

                ArrayList<Vector> result0 = highSet.compute();
                ArrayList<Vector> result1 = lowSet.join();

                // The low half is appended after the high half, so the result is not in pointList
                // order. For example, [0,4) split once lists points from [2,4) before [0,2).
                result0.addAll(result1);
                return result0;
            }
        }

        private ArrayList<Vector> InternalExteriorPointCounter() {
            ArrayList<Vector> exteriorPoints = new ArrayList<>();
            for (int i = m_lowIndex; i < m_highIndex; i++) {
                if (!PolygonTessellationProcessing.PointInPolygon(m_polygon, m_pointList.get(i))) {
                    exteriorPoints.add(m_pointList.get(i));
                }
            }
            return (exteriorPoints);
        }
    }
}
