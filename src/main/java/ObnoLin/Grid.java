/*
 * Divides a four-cornered bounds region into rows of Quad cells and marks the cells that a
 * sequence of points passes through. A constructor sizes the cells in CreateGrid, which builds
 * rows by stepping corners east and south with Vector.ConvertToMeters. When any bounds point has y
 * beyond ±87, CreateGrid returns 1 and CreatePolarGrid builds a lattice of fixed x and y values
 * instead. TagDataQuads then locates each point by hashing, neighbor checks and tracing, and
 * BridgeGaps and SpatialBuffer add cells between distant consecutive points and around tagged
 * cells. Both point passes run as fork/join tasks on the shared pool and write SetData flags on
 * cells in m_grid and the shared counters.
 */
package ObnoLin;

import SeldeTo.ConcurrencyPool;
import SeldeTo.LoggerServiceImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.concurrent.RecursiveTask;
import java.util.concurrent.atomic.AtomicInteger;

public class Grid {
	
	/**
	 * Process-wide logger; every log call here is skipped unless a log filename is set.
	 */
	private static LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	/**
	 * Shared pool whose fork/join executor runs the tag and bridge tasks.
	 */
	private static final ConcurrencyPool concurrencyPool = ConcurrencyPool.getInstance();
	
	/**
	 * The pole vectors are used only for their y value, as the far point of a southward step or as
	 * polar thresholds.
	 */
	private static final Vector m_NORTH_POLE = new Vector(0, 90);
	private static final Vector m_SOUTH_POLE = new Vector(0, -90);
	/**
	 * Points with y above 87 or below -87 make DetermineGridType report a polar grid.
	 */
	private static final Vector m_MAX_LAT = new Vector( 0, 87 );
	private static final Vector m_MIN_LAT = new Vector( 0, -87 );
	/**
	 * Counters for how each point was resolved in TagDataQuads; they are never reset, so repeated
	 * calls log cumulative totals.
	 */
	private final AtomicInteger m_bypass = new AtomicInteger();
	private final AtomicInteger m_hash = new AtomicInteger();
	private final AtomicInteger m_neighbor = new AtomicInteger();
	private final AtomicInteger m_trace = new AtomicInteger();
	private final AtomicInteger m_notFound = new AtomicInteger();
	/**
	 * Cells per unit of padded length and height, set at the end of grid creation and averaged by
	 * GetStepLength.
	 */
	private double m_xStep;
	private double m_yStep;
	/**
	 * Target cell side; CreateGrid may double it and CreatePolarGrid may raise it in steps of 8.
	 */
	private double m_quadSideLength;
	private double m_diagonal;
	private int m_xMax;
	private int m_yMax;
	/**
	 * Upper bound on max_x * max_y used while sizing the grid; GetMaxCellCount reports the built
	 * size instead.
	 */
	private int m_maxCellCount;
	private Vector m_origin;
	/**
	 * Starts as the caller's bounds and is replaced by the outer corners of the built grid.
	 */
	private Quad m_bounds = null;
	private final Quad m_polarQuad = null;
	private boolean m_isPolarGrid = false;
	/**
	 * Indexed m_grid.get(y).get(x); the grid coordinates stored in each Quad must match these
	 * positions, because neighbor and bridge lookups index by them.
	 */
	private final ArrayList<ArrayList<Quad>> m_grid = new ArrayList<ArrayList<Quad>>();	//	2D array (list of lists)
	
	private class PointPair {
		public int m_x;
		public int m_y;
		
		PointPair(int x, int y) { m_x = x; m_y = y; }
	}
	
	//	grid offsets (x, y) of the eight neighbors, indexed 0-7 starting at +x
	private final PointPair[] shift = new PointPair[] { new PointPair(1,0), new PointPair(1,1), new PointPair(0,1), new PointPair(-1,1),
	                                                    new PointPair(-1,0), new PointPair(-1,-1), new PointPair(0,-1), new PointPair(1,-1) };
	
    /**
     * Per neighbor direction 0-7, the corner index GetOuterTargetPoint returns.
     */
    private static int[] outerKeptPoint = new int[] { 1,1,2,2,3,3,0,0 };
    
    /**
     * Per neighbor direction 0-7, the corner index GetInnerTargetPoint returns; row 1 of
     * innerKeptPointArray holds the same values.
     */
    private static int[] innerKeptPoint = new int[] { 3,0,0,1,1,2,2,3 };
    
    /**
     * Alternate corner tables chosen by GetInnerTargetPointAlternate; the selector wraps modulo
     * the 17 rows.
     */
    private static int[][] innerKeptPointArray = new int[][] 
	   {
    	 { 1,1,2,2,2,2,3,3 },
    	 { 3,0,0,1,1,2,2,3 },
    	 { 1,0,2,2,2,2,3,3 },
    	 { 1,1,3,2,2,2,3,3 },
    	 { 1,1,2,3,2,2,3,3 },
    	 { 1,1,2,2,2,3,3,3 },
    	 { 1,0,3,2,2,2,3,3 },
    	 { 1,0,2,3,2,2,3,3 },
    	 { 1,0,2,2,2,3,3,3 },
    	 { 1,1,3,3,2,2,3,3 },
    	 { 1,1,3,2,2,3,3,3 },
    	 { 1,1,2,3,2,3,3,3 },
    	 { 1,0,3,3,2,2,3,3 },
    	 { 1,0,3,2,2,3,3,3 },
    	 { 1,1,3,3,2,3,3,3 },
    	 { 1,0,2,3,2,3,3,3 },
    	 { 1,0,3,3,2,3,3,3 }
    	};
    
    public boolean IsPolarGrid() {
    	return m_isPolarGrid;
    }
    
    public int GetMaxX() {
    	return m_xMax;
    }
    
    public int GetMaxY() {
    	return m_yMax;
    }
    
    public Quad GetBounds() {
    	return m_bounds;
    }
    
    public double GetSideLength() {
    	return m_quadSideLength;
    }
    
    /**
     * Mean of the cells-per-length ratios in x and y.
     */
    public double GetStepLength() {
    	return ( m_xStep + m_yStep ) * 0.5;
    }
    
    public double GetDiagonal() {
    	return m_diagonal;
    }
    
    public Quad GetPolarQuad() {
    	return m_polarQuad;
    }
    
    /**
     * Product of the built dimensions, which can differ from the m_maxCellCount cap.
     */
    public int GetMaxCellCount() {
    	return m_xMax * m_yMax;
    }
    
    /**
     * Reports the row count of the alternate corner tables, 17, which callers can use to loop over
     * every selector value.
     */
    public int GetInnerPointIndex() {
    	return Grid.innerKeptPointArray.length;
    }
    
    public ArrayList<ArrayList<Quad>> GetGrid() {
    	return m_grid;
    }
	
    
    // ConcurrentTagDataQuads
    private class ConcurrentTagDataQuads extends RecursiveTask< HashSet<Quad> > {
		/**
		 * Fork/join task that tags the cells holding points in the index range [low, high) of a
		 * shared point list and returns them as a set.
		 */
		private static final long serialVersionUID = 1L;

		private final int m_threshold;
		private final int m_highIndex;
		private final int m_lowIndex;
		private final ArrayList<Vector> m_pointList;
		
		public ConcurrentTagDataQuads(int threshold, int low, int high, ArrayList<Vector> pointList) {
			m_lowIndex = low;
			m_highIndex = high;
			m_pointList = pointList;
			m_threshold = threshold;
		}
		
		@Override
		protected HashSet<Quad> compute() {
			// Ranges shorter than the threshold are handled directly; larger ones split at the
			// midpoint.
			if ( (m_highIndex - m_lowIndex) < m_threshold ) {
				return InternalTagDataQuads();
			} else {
				int midIndex = ( (m_highIndex - m_lowIndex) / 2) + m_lowIndex;

				ConcurrentTagDataQuads lowSet = new ConcurrentTagDataQuads(m_threshold, m_lowIndex, midIndex, m_pointList);
				ConcurrentTagDataQuads highSet = new ConcurrentTagDataQuads(m_threshold, midIndex, m_highIndex, m_pointList);
				
		        // The low half runs asynchronously while this thread computes the high half, then
		        // the two sets are unioned; duplicates collapse because the results are sets.
		        lowSet.fork();
		        
		        HashSet<Quad> result0 = highSet.compute();
		        HashSet<Quad> result1 = lowSet.join();
		        result0.addAll(result1);
		        
		        return result0;
			}
		}

		/**
		 * Resolves each point to its cell in three stages (hash, the eight neighbors, then a
		 * trace) and records which stage succeeded in the shared counters.
		 */
		private HashSet<Quad> InternalTagDataQuads() {
			HashSet<Quad> dataSet = new HashSet<Quad>();
			Quad currentQuad = null;
			
			ArrayList<Vector> pointList = m_pointList;
			// The skip test below compares references with ==, so only the same Vector object
			// repeated is bypassed; at i == low it looks at the last point of the neighboring
			// range, which that range's task resolves itself.
			for (int i = m_lowIndex; i < m_highIndex; i++) {
				//	bypass test set membership when point is the same as previous
				if ( i > 0 && pointList.get(i) == pointList.get(i-1) ) {
					m_bypass.incrementAndGet();
					continue;
				}

				// A point inside the cell found for the previous point is counted as a bypass and
				// needs no lookup.
				if (currentQuad != null && currentQuad.IsPointInside(pointList.get(i))) {
					//	speed-up - bypass to next point
					m_bypass.incrementAndGet();
					continue;
				}
				
				//	for each point,
				//	first -  hash in the general location to grid space
				currentQuad = HashToQuad(pointList.get(i));
				// HashToQuad matches only on corner x and y extents, so its guess can miss for
				// skewed cells and is checked with IsPointInside.
				if ( ! currentQuad.IsPointInside(pointList.get(i)) ) {
					//	second -  if initial hash is incorrect, test neighbors
					Quad quadNeighbor = null;
					// Null neighbors lie off the grid edge and are skipped.
					for (int j = 0; j < 8; j++) {
						quadNeighbor = GetNeighbor(currentQuad, j);
						if ( quadNeighbor != null && quadNeighbor.IsPointInside(pointList.get(i)) ) {
							currentQuad = quadNeighbor;
							break;
						}
					}
					
					if (! currentQuad.IsPointInside(pointList.get(i))) {
						//	third -  if no new neighbor, trace across grid space
						currentQuad = TraceToQuad(pointList.get(i), currentQuad);
						// The trace counter is bumped before the result is known; a failed trace
						// moves the point from trace to miss below.
						m_trace.incrementAndGet();
					} else
						m_neighbor.incrementAndGet();
				} else
					m_hash.incrementAndGet();
					
				//	if the point lies in the quad,
				//	add the quad to the data set
				if ( !dataSet.contains(currentQuad) && currentQuad.IsPointInside(pointList.get(i)) ) {
					// Flags the cell in m_grid at the quad's own grid coordinates, which is the
					// same object HashToQuad and GetNeighbor return.
					m_grid.get( currentQuad.GetGridY() ).get( currentQuad.GetGridX() ).SetData();
					dataSet.add(currentQuad);
				} else if ( !currentQuad.IsPointInside(pointList.get(i)) ) {
					// A miss can only follow a trace, because the hash and neighbor stages succeed
					// only when the point is inside, so this undoes the earlier trace increment.
					m_trace.decrementAndGet();
					m_notFound.incrementAndGet();
				}
			}
			
			return dataSet;
		}
	}
    
    // ConcurrentBridgeGaps
    private class ConcurrentBridgeGaps extends RecursiveTask<ArrayList<Quad>> {
		/**
		 * Fork/join task that, for each consecutive point pair ending in [low, high), collects the
		 * grid cells crossed by a straight line between the pair's cells when the pair is far
		 * apart.
		 */
		private static final long serialVersionUID = 1L;

		int m_threshold;
		int m_lowIndex;
		int m_highIndex;
		double m_distanceThreshold;
		double m_gridThreshold;
		TreeSet<Quad> m_quadTree;
		ArrayList<Vector> m_pointList;
		
		public ConcurrentBridgeGaps(int threshold,
				int low, int high, double distanceThreshold, double gridThreshold,
				TreeSet<Quad> quadTree, ArrayList<Vector> pointList) {
			m_threshold = threshold;
			m_lowIndex = low;
			m_highIndex = high;
			m_distanceThreshold = distanceThreshold;
			m_gridThreshold = gridThreshold;
			m_quadTree = quadTree;
			m_pointList = pointList;
		}
		
		@Override
		protected ArrayList<Quad> compute() {
			// Same split as the tag task; the result lists are concatenated and may hold the same
			// cell more than once.
			if ( (m_highIndex - m_lowIndex) < m_threshold ) {
				return InternalBridgeGaps();
			} else {
				int midIndex = ( (m_highIndex - m_lowIndex) / 2) + m_lowIndex;

				ConcurrentBridgeGaps lowSet = new ConcurrentBridgeGaps(m_threshold, m_lowIndex, midIndex,
						m_distanceThreshold, m_gridThreshold,
						m_quadTree, m_pointList);
				ConcurrentBridgeGaps highSet = new ConcurrentBridgeGaps(m_threshold, midIndex, m_highIndex,
						m_distanceThreshold, m_gridThreshold,
						m_quadTree, m_pointList);
				
		        lowSet.fork();
		        
		        ArrayList<Quad> result0 = highSet.compute();
		        ArrayList<Quad> result1 = lowSet.join();
		        result0.addAll(result1);
		        
		        return result0;
			}
		}

		/**
		 * Scans pairs (i-1, i), so the lowest index must be at least 1; BridgeGaps starts the
		 * range at 1.
		 */
		private ArrayList<Quad> InternalBridgeGaps() {
			int xMin = 0; int xMax = 0;
			int yMin = 0; int yMax = 0;
			Quad q0 = null;
			Quad q1 = null;
			Vector p0 = null;
			Vector p1 = null;
			Vector c0 = null;
			Vector c1 = null;
			
			ArrayList<Quad> returnList = new ArrayList<Quad>();
			
			for ( int i = m_lowIndex; i < m_highIndex; i++ ) {
				//	get points to process
				p0 = m_pointList.get(i-1);
				// A pair needs bridging when either its 2D distance exceeds the caller's threshold
				// or its GridDistance exceeds that of one cell edge.
				p1 = m_pointList.get(i);
				
				//	test for bridge condition
				if ( Vector.Distance2d( p0, p1 ) > m_distanceThreshold || Vector.GridDistance( p0, p1 ) > m_gridThreshold ) {
					// Cells come straight from HashToQuad without the IsPointInside recheck used
					// when tagging.
					q0 = HashToQuad(p0);
					q1 = HashToQuad(p1);
					if ( !q0.equals(q1) ) {
						c0 = q0.CenterPoint();
						c1 = q1.CenterPoint();
						
						//	bounds used to get affected quads in grid
						xMin = (q1.GetGridX() < q0.GetGridX() ) ? q1.GetGridX() : q0.GetGridX();
						// The rectangle spanned by the two cells' grid coordinates; for cells at
						// (2,3) and (5,1) it covers x 2 to 5 and y 1 to 3, so 12 cells are tested.
						xMax = (q1.GetGridX() > q0.GetGridX() ) ? q1.GetGridX() : q0.GetGridX();
						yMin = (q1.GetGridY() < q0.GetGridY() ) ? q1.GetGridY() : q0.GetGridY();
						yMax = (q1.GetGridY() > q0.GetGridY() ) ? q1.GetGridY() : q0.GetGridY();

						//	intersection test for line segment between two quad centers against
						//	quads within bounds
						for ( int y = yMin; y <= yMax; y++ ) {
							for ( int x = xMin; x <= xMax; x++ ) {
								// A cell is bridged when the segment between the two cell centers
								// crosses it.
								if ( m_grid.get( y ).get( x ).LineIntersection(c0, c1) ) {
									m_grid.get( y ).get( x ).SetData();
									returnList.add( m_grid.get( y ).get( x ) );
								}
							}
						}
					}
				}
			}
			
			return returnList;
		}
		
	}
    
    // public
	
	public Grid() { }
	
	/**
	 * Uses a default side length of 128 and a cap of 300000 cells; if CreateGrid reports a polar
	 * region the polar lattice is built from the same bounds instead.
	 */
	public Grid(Quad bounds) {
		m_bounds = bounds;
		m_quadSideLength = 128.0;
		m_maxCellCount = 300000;
		// Side times the square root of 2, stored through a float; 128 gives about 181.02. It is
		// recomputed after sizing changes the side.
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);
		
		int result = CreateGrid(m_bounds);
		if (result != 0) {
			CreatePolarGrid(m_bounds.GetPoints());
		}
	}
	
	public Grid(Quad bounds, double gridSideLength) {
		m_bounds = bounds;
		m_quadSideLength = gridSideLength;
		m_maxCellCount = 300000;
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);
		
		int result = CreateGrid(m_bounds);
		if (result != 0) {
			CreatePolarGrid(m_bounds.GetPoints());
		}
	}
	
	public Grid(Quad bounds, double gridSideLength, int maxCellCount) {
		m_bounds = bounds;
		m_quadSideLength = gridSideLength;
		m_maxCellCount = maxCellCount;
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);

		int result = CreateGrid(m_bounds);
		if (result != 0) {
			CreatePolarGrid(m_bounds.GetPoints());
		}
	}
	
	/**
	 * Builds its bounds as a Quad from the point list, then sizes and builds the grid like the
	 * other constructors.
	 */
	public Grid(ArrayList<Vector> pointList, double gridSideLength, int maxCellCount) {
		m_bounds = new Quad(pointList, 0, 0);
		m_quadSideLength = gridSideLength;
		m_maxCellCount = maxCellCount;
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);
		
		int result = CreateGrid(m_bounds);
		if (result != 0) {
			CreatePolarGrid(m_bounds.GetPoints());
		}
	}
	
	/**
	 * Outlines the grid as one quad per row followed by one quad per column, each spanning from
	 * its first to its last cell; a grid whose first row has one cell prints only the bounds.
	 */
	@Override
	public String toString() {
		String gridString = new String();
		Quad newQuad = null;
		
		if (m_grid.get(0).size() == 1) {
			//	stringify bounds
			gridString += m_bounds.toString() + '\n';
		} else {
			//	stringify verticals
			for (ArrayList<Quad> qArray : m_grid) {
				// Assumes every row holds m_xMax cells.
				newQuad = new Quad(qArray.get(0).GetPoints().get(0), qArray.get(m_xMax-1).GetPoints().get(1),
						qArray.get(m_xMax-1).GetPoints().get(2), qArray.get(0).GetPoints().get(3), 0, 0);
				gridString += newQuad.toString() + '\n';
			}
			
			//	stringify horizontals
			for (int i = 0; i < m_grid.get(0).size(); i++) {
				newQuad = new Quad(m_grid.get(0).get(i).GetPoints().get(0), m_grid.get(0).get(i).GetPoints().get(1),
						m_grid.get(m_yMax-1).get(i).GetPoints().get(2), m_grid.get(m_yMax-1).get(i).GetPoints().get(3), 0, 0);
				gridString += newQuad.toString() + '\n';
			}
		}
		
		return gridString;
	}
	
	/**
	 * Linear scan of row y for the first cell whose top-edge x span (corners 0 and 1) contains the
	 * point's x, accepting either corner order.
	 */
	public int HashToX(Vector point, int y) {
		double p = 0.0;
		double q = 0.0;
		
		for (int i = 0; i < m_xMax; i++) {
			p = m_grid.get(y).get(i).GetPoints().get(0).getX();
			q = m_grid.get(y).get(i).GetPoints().get(1).getX();
			if (( p <= point.getX() && point.getX() <= q ) || (q <= point.getX() && point.getX() <= p))
				return i;
		}
		
		// Falls back to column 0 when no span matches, so a cell is always returned for a
		// non-empty grid.
		return 0;
	}
	
	/**
	 * Linear scan down column x for the first cell whose left-edge y span (corners 0 and 3)
	 * contains the point's y; returns row 0 when none matches.
	 */
	public int HashToY(Vector point, int x) {
		double p = 0.0;
		double q = 0.0;
		
		for (int i = 0; i < m_yMax; i++) {
			p = m_grid.get(i).get(x).GetPoints().get(0).getY();
			q = m_grid.get(i).get(x).GetPoints().get(3).getY();
			if (( p <= point.getY() && point.getY() <= q ) || (q <= point.getY() && point.getY() <= p))
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Finds the row from column 0 first and then the column within that row, so the result is
	 * approximate for skewed cells and callers confirm it with IsPointInside.
	 */
	public Quad HashToQuad(Vector point) {
		int row = HashToY(point, 0);
		int column = HashToX(point, row);
		return m_grid.get( row ).get( column );
	}
	
	//	Private
	
	private int CreateGrid(Quad bounds) {
		// Sizes and builds a non-polar grid row by row; returns 1 without building any cells when
		// the bounds are near a pole, 0 otherwise.
		String logMessage = "Grid.CreateGrid";
		if ( logger.getLogFilename() != null ) {
			logger.log(logMessage + " begins...");
		}
		
		long startTime= System.currentTimeMillis();
		
		// Uses the longer of each pair of opposite bounds edges.
		double length0 = Vector.Distance2d(bounds.GetPoints().get(0), bounds.GetPoints().get(1));
		double length1 = Vector.Distance2d(bounds.GetPoints().get(2), bounds.GetPoints().get(3));
		double height0 = Vector.Distance2d(bounds.GetPoints().get(0), bounds.GetPoints().get(3));
		double height1 = Vector.Distance2d(bounds.GetPoints().get(1), bounds.GetPoints().get(2));
		//	pad the bounds
		double length = (length0 > length1) ? length0 * 1.25 : length1 * 1.25;
		// Pads length by 25% and height by 5%; for edges 1000/800 and 500/600 this gives 1250 by
		// 630.
		double height = (height0 > height1) ? height0 * 1.05 : height1 * 1.05;
		
		// Keeps both extents at least one cell wide.
		if ( m_quadSideLength > length )
			length = m_quadSideLength;
		if ( m_quadSideLength > height )
			height = m_quadSideLength;
		
		//	defaults
		int max_x = 0;
		int max_y = 0;
		// Sides of 2 or more keep their size and are doubled only while the cell count reaches the
		// cap.
		if ( ! (m_quadSideLength < 2.0) ) {
			// With the sizes above and side 128 this gives 10 by 5 cells.
			max_x = (int) Math.ceil(length / m_quadSideLength);
			max_y = (int) Math.ceil(height / m_quadSideLength);
			// The negative test catches int overflow of the product. Example: padded extents of
			// 1,000,000 each need 7813 by 7813 cells at 128, and doubling reaches 2048 with 489 by
			// 489 = 239121 cells, under 300000.
			while ( (max_x * max_y) >= m_maxCellCount || (max_x * max_y) < 0 ) {
				m_quadSideLength = m_quadSideLength * 2;
				
				max_x = (int) Math.ceil(length / m_quadSideLength);
				max_y = (int) Math.ceil(height / m_quadSideLength);
			}
		} else {
			//	size the grid so its shape follows the ratio of length to height
			double ratio_x = length / ( length + height );
			// For sides below 2, tries sides 8, 16, 24 and so on until the x share of the cell
			// counts reaches the x share of the extents; the two conditions are complements, so
			// they pass together.
			double ratio_y = height / ( length + height );
			
			int maxTotal = 0;
			int testY = 0;
			int testX = 0;
			double testRatioX = 0.0;
			double testRatioY = 0.0;
			double test_quadSideLength = 0.0;
			do {
				test_quadSideLength += 8.0;
				testY = (int) Math.ceil(height / test_quadSideLength);
				// The count divided by testY is an int division, so the ceil has no effect.
				// Example: height 1000, side 8, cap 300000 gives testY 125 and testX 2400, x share
				// about 0.95, which passes for a square region on the first try.
				testX = (int) Math.ceil(m_maxCellCount / testY);
				maxTotal = testY + testX;
				testRatioX = testX / (double)maxTotal;
				testRatioY = testY / (double)maxTotal;
			} while ( testRatioX < ratio_x || testRatioY > ratio_y );

			max_y = testY;
			max_x = testX;
			
			m_yMax = testY;
			m_xMax = testX;
			m_quadSideLength = test_quadSideLength;
		}

		// Leaves the cell list empty for polar bounds; the constructor then calls CreatePolarGrid,
		// which starts from the side length reached here.
		int result = DetermineGridType(bounds.GetPoints());
		if ( result != 0 ) {
			return 1;
		}
		
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);

		Vector unitX = new Vector(1,0);
		// Rows are built downward, so corners are ordered 0 top-left, 1 top-right, 2 bottom-right,
		// 3 bottom-left.
		Vector unitY = new Vector(0,-1);
		Vector p0 = null, p1 = null, p2 = null, p3 = null;
		boolean lowerThanMinY = true;

		// max_y can shrink inside the loop, which ends row creation early.
		for (int i = 0; i < max_y; i++) {
			//	clone bounds to grid
			m_grid.add(new ArrayList<Quad>());
			for (int j = 0; j < max_x; j++) {
				//	generate next points
				
				if (i == 0 && j == 0) {
					//	bounds will be general case quad
					p0 = bounds.GetPoints().get(0);
					// A single column or row reuses the bounds corner instead of stepping.
					if (max_x == 1)
						p1 = bounds.GetPoints().get(1);
					else
						p1 = Vector.ConvertToMeters(p0, Vector.add(p0, unitX), m_quadSideLength);
					if (max_y == 1)
						p3 = bounds.GetPoints().get(3);
					else
						p3 = Vector.ConvertToMeters(p0, Vector.add(p0, unitY), m_quadSideLength);
					
					//	bounds allows for a parallelogram solution - check for shortest case
					Vector p2_0 = Vector.ConvertToMeters(p3, Vector.add(p3, unitX), m_quadSideLength);
					Vector p2_1 = Vector.ConvertToMeters(p1, Vector.add(p1, unitY), m_quadSideLength);
					// Of the two candidate bottom-right corners, the one nearer to corner 0 is
					// kept.
					p2 = (Vector.Distance2d(p0, p2_0) < Vector.Distance2d(p0, p2_1) ) ? p2_0 : p2_1;
				} else if (j == 0) {
					//	first column - extend down from the quad above
					p0 = m_grid.get(i-1).get(j).GetPoints().get(3);
					p1 = m_grid.get(i-1).get(j).GetPoints().get(2);
					Vector p0_0 = new Vector(p0.getX(), m_SOUTH_POLE.getY());
					Vector p1_0 = new Vector(p1.getX(), m_SOUTH_POLE.getY());
					p2 = Vector.ConvertToMeters(p1, p1_0, m_quadSideLength);
					p3 = Vector.ConvertToMeters(p0, p0_0, m_quadSideLength);
				} else if (i == 0) {
					//	first row - extend right from the quad to the left
					p0 = m_grid.get(i).get(j-1).GetPoints().get(1);
					p3 = m_grid.get(i).get(j-1).GetPoints().get(2);
					p1 = Vector.ConvertToMeters(p0, Vector.add(p0, unitX), m_quadSideLength);
					p2 = Vector.ConvertToMeters(p3, Vector.add(p3, unitX), m_quadSideLength);
				} else {
					//	interior - average the right and down extensions
					p0 = m_grid.get(i-1).get(j-1).GetPoints().get(2);
					p1 = m_grid.get(i-1).get(j).GetPoints().get(2);
					p3 = m_grid.get(i).get(j-1).GetPoints().get(2);
					
					Vector p1_0 = new Vector(p1.getX(), m_SOUTH_POLE.getY());
					
					// The free corner is the midpoint of stepping the left cell's corner east and
					// the upper cell's corner south.
					p2 = Vector.add(
							Vector.ConvertToMeters(p3, Vector.add(p3, unitX), m_quadSideLength),
							Vector.ConvertToMeters(p1, p1_0, m_quadSideLength) ).multiplyScalar(0.5);
				}
				
				// Every corner is passed through GeodesicClamp before the cell is stored.
				p0 = Vector.GeodesicClamp(p0);
				p1 = Vector.GeodesicClamp(p1);
				p2 = Vector.GeodesicClamp(p2);
				p3 = Vector.GeodesicClamp(p3);
					
				//	add point set to grid
				m_grid.get(i).add(new Quad(p0, p1, p2, p3, j, i));
			}
			
			//	stop adding rows once the whole row lies beyond the lower bounds edge
			lowerThanMinY = true;
			// The check uses the bounds' bottom edge, from corner 3 to corner 2.
			for ( int k = 0; k < max_x; k++ ) {
				lowerThanMinY &= m_grid.get(i).get(k).IsRight( bounds.GetPoints().get(3), bounds.GetPoints().get(2) );
			}
			
			// Setting max_y to i ends the loop after this row, which is kept, and the reduced
			// max_y is what m_yStep is computed from.
			if ( lowerThanMinY ) {
				max_y = i;
			}
		}

		//	update boundary to the extent of the grid
        m_origin = new Vector(bounds.GetPoints().get(0));
        // Sizes are taken from the built lists, since row creation may have stopped early.
        m_xMax = m_grid.get(0).size();
        m_yMax = m_grid.size();
        m_xStep = max_x / length;
        m_yStep = max_y / height;
        
        // Bounds now cover the outer corners of the grid rather than the caller's region.
        m_bounds = new Quad(GetGrid().get(0).get(0).GetPoints().get(0),
				GetGrid().get(0).get(m_xMax-1).GetPoints().get(1),
				GetGrid().get(m_yMax-1).get(m_xMax-1).GetPoints().get(2),
				GetGrid().get(m_yMax-1).get(0).GetPoints().get(3), 0, 0);

		long endTime= System.currentTimeMillis();	
		String endMessage = "\t\tcompleted in:  " + ( endTime - startTime ) + " milliseconds";
		if ( logger.getLogFilename() != null ) {
			logger.log(endMessage);
		}
        
		return 0;
	}
	
	/**
	 * Builds the polar lattice: measures the bounds, picks a side and cell counts whose
	 * proportions follow those extents, then delegates to NorthernGrid or SouthernGrid.
	 */
	private void CreatePolarGrid(ArrayList<Vector> pointList) {
		String logMessage = "Grid.CreatePolarGrid";
		// Reached only after CreateGrid saw polar points, so the type is 1 or -1; a type other
		// than 1 is logged as southern.
		int gridType = DetermineGridType(pointList);
		if ( gridType == 1 ) {
			logMessage += " - Northern Pole";
		} else {
			logMessage += " - Southern Pole";
		}
		
		m_isPolarGrid = true;
		if ( logger.getLogFilename() != null ) {
			logger.log(logMessage + " begins...");
		}
		
		long startTime= System.currentTimeMillis();
		
        Quad bounds = new Quad(pointList, 0, 0);
		
		Vector halfPoint = null;
		int westIndex = 0;
		int eastIndex = 1;
		// Length is measured along the bottom edge (corners 3 to 2) for the north and the top edge
		// (corners 0 to 1) for the south.
		if (gridType == 1) {
			westIndex = 3;
			eastIndex = 2;
		}
		
        // The midpoint takes the average x and the east corner's y, and length is the sum of the
        // two half legs.
        halfPoint = new Vector(
        		(bounds.GetPoints().get(eastIndex).getX() + bounds.GetPoints().get(westIndex).getX()) * 0.5,
        		bounds.GetPoints().get(eastIndex).getY() );
        
        double length =
            Vector.Distance2d(bounds.GetPoints().get(westIndex), halfPoint) +
            Vector.Distance2d(halfPoint, bounds.GetPoints().get(eastIndex));
        double height =Vector.Distance2d(bounds.GetPoints().get(0), bounds.GetPoints().get(3));
        
        //	size the grid so its shape follows the ratio of length to height
        double ratio_x = length / ( length + height );
		double ratio_y = height / ( length + height );
		
		int maxTotal = 0;
		int testY = 0;
		int testX = 0;
		double testRatioX = 0.0;
		double testRatioY = 0.0;
		// Starting one step back means the first side tried is the current one; 128 gives 120, and
		// the loop tries 128 first.
		double test_quadSideLength = m_quadSideLength - 8.0;
		if ( test_quadSideLength < 0 ) {
			test_quadSideLength = 0.0;
		}
		
		do {
			test_quadSideLength += 8.0;
			testY = (int) Math.ceil(height / test_quadSideLength);
			// Same int division as in CreateGrid; the loop stops once testX / (testX + testY)
			// reaches length / (length + height).
			testX = (int) Math.ceil(m_maxCellCount / testY);
			maxTotal = testY + testX;
			testRatioX = testX / (double)maxTotal;
			testRatioY = testY / (double)maxTotal;
		} while ( testRatioX < ratio_x || testRatioY > ratio_y );
	
		// The chosen side and counts are stored before building because NorthernGrid and
		// SouthernGrid read them.
		m_quadSideLength = test_quadSideLength;
		m_diagonal = (float) Math.sqrt(m_quadSideLength * m_quadSideLength * 2.0);
		m_yMax = testY;
		m_xMax = testX;
		
		if ( gridType == 1 ) {
			NorthernGrid(bounds);
		}
		if ( gridType == -1 ) {
			SouthernGrid(bounds);
		}
		
        //	update boundary to the extent of the grid
        m_origin = new Vector(bounds.GetPoints().get(0));
        // Recomputed from the lists because NorthernGrid can stop rows early and SouthernGrid
        // fills rows through a TreeSet.
        m_xMax = m_grid.get(0).size();
        m_yMax = m_grid.size();
        m_xStep = m_xMax / length;
        m_yStep = m_yMax / height;
        
        m_bounds = new Quad(GetGrid().get(0).get(0).GetPoints().get(0),
				GetGrid().get(0).get(GetMaxX()-1).GetPoints().get(1),
				GetGrid().get(GetMaxY()-1).get(GetMaxX()-1).GetPoints().get(2),
				GetGrid().get(GetMaxY()-1).get(0).GetPoints().get(3), 0, 0);
        
		long endTime= System.currentTimeMillis();	
		String endMessage = "\t\tcompleted in:  " + ( endTime - startTime ) + " milliseconds";
		if ( logger.getLogFilename() != null ) {
			logger.log(endMessage);
		}
	}
	
	/**
	 * Lays out a lattice from bounds corner 0 with columns of equal x width eastward and rows
	 * stepped south by the side length, so each row's cells share a y pair.
	 */
	private void NorthernGrid(Quad bounds) {
		//	Northern Grid
		
		//	Vector declarations
		Vector p0 = null;
		Vector p1 = null;
		Vector p2 = null;
		Vector p3 = null;

		Vector unitY = new Vector(0, -1);
		boolean lowerThanMinY = true;
		
		//	variable definitions
		double lateralBase = Math.abs( bounds.GetPoints().get(1).getX() - bounds.GetPoints().get(0).getX() ) / m_xMax;
		
		//	X coordinates
		double[] xValues = new double[ m_xMax + 1 ];
		//	Y coordinates
		double[] yValues = new double[ m_yMax + 1 ];
		
		//	SeedValues
		for (int i = 0; i <= m_xMax; i++) {
			// lateralBase divides the corner 0 to corner 1 x span equally; a span of 360 over 360
			// columns gives a width of 1.
			xValues[i] = bounds.GetPoints().get(0).getX() + lateralBase * i;
		}
		//	Y coordinates stepped by side length from the first bounds point
		for ( int i = 0; i <= m_yMax; i++ ) {
			// Row i's top y is the y of the point i sides south of corner 0.
			yValues[i] = Vector.ConvertToMeters(bounds.GetPoints().get(0), Vector.add(bounds.GetPoints().get(0), unitY), m_quadSideLength * i).getY();
		}
		
		for ( int i = 0; i < m_yMax; i++ ) {
			// Cells are gathered in a TreeSet, so their order in the row follows Quad's natural
			// ordering rather than build order.
			TreeSet<Quad> xList = new TreeSet<Quad>();
			for ( int j = 0; j < m_xMax; j++ ) {
				p0 = new Vector(xValues[j],yValues[i]);
				p1 = new Vector(xValues[j+1],yValues[i]);
				p2 = new Vector(xValues[j+1],yValues[i+1]);
				p3 = new Vector(xValues[j],yValues[i+1]);
				
				p0 = Vector.GeodesicClamp(p0);
				p1 = Vector.GeodesicClamp(p1);
				p2 = Vector.GeodesicClamp(p2);
				p3 = Vector.GeodesicClamp(p3);
				
				xList.add( new Quad(p0,p1,p2,p3,j,i) );
			}
			m_grid.add(new ArrayList<Quad>(xList));
			
			//	stop adding rows once the whole row lies beyond the lower bounds edge
			lowerThanMinY = true;
			for ( int k = 0; k < m_xMax; k++ ) {
				lowerThanMinY &= m_grid.get(i).get(k).IsRight( bounds.GetPoints().get(3), bounds.GetPoints().get(2) );
			}
			
			// Setting m_yMax to i ends the loop after this row; CreatePolarGrid later resets
			// m_yMax from the list size.
			if ( lowerThanMinY ) {
				//	we're done with the grid
				m_yMax = i;
			}
		}
	}
	
	/**
	 * Mirrors NorthernGrid from bounds corner 2, stepping x westward and y northward, so the rows
	 * are built from the south edge up.
	 */
	private void SouthernGrid(Quad bounds) {
		//	Southern Grid
		
		//	Vector declarations
		Vector p0 = null;
		Vector p1 = null;
		Vector p2 = null;
		Vector p3 = null;

		Vector unitY = new Vector( 0, 1 );
		
		//	variable definitions
		double lateralBase = Math.abs( bounds.GetPoints().get(2).getX() - bounds.GetPoints().get(3).getX() ) / m_xMax;
		
		//	X coordinates
		double[] xValues = new double[ m_xMax + 1 ];
		//	Y coordinates
		double[] yValues = new double[ m_yMax + 1 ];
		
		//	SeedValues
		for (int i = 0; i <= m_xMax; i++) {
			// x values decrease with j, so j 0 is the east edge and receives the highest column
			// index.
			xValues[i] = bounds.GetPoints().get(2).getX() - lateralBase * i;
		}
		//	Y coordinates stepped by side length from the third bounds point
		for ( int i = 0; i <= m_yMax; i++ ) {
			yValues[i] = Vector.ConvertToMeters(bounds.GetPoints().get(2), Vector.add(bounds.GetPoints().get(2), unitY), m_quadSideLength * i).getY();
		}
		
		for ( int i = 0; i < m_yMax; i++ ) {
			TreeSet<Quad> xList = new TreeSet<Quad>();
			for ( int j = 0; j < m_xMax; j++ ) {
				// With x[j+1] west of x[j] and y[i+1] north of y[i], corners keep the order 0
				// north-west, 1 north-east, 2 south-east, 3 south-west.
				p0 = new Vector(xValues[j+1],yValues[i+1]);
				p1 = new Vector(xValues[j],yValues[i+1]);
				p2 = new Vector(xValues[j],yValues[i]);
				p3 = new Vector(xValues[j+1],yValues[i]);
				
				p0 = Vector.GeodesicClamp(p0);
				p1 = Vector.GeodesicClamp(p1);
				p2 = Vector.GeodesicClamp(p2);
				p3 = Vector.GeodesicClamp(p3);
				
				// Grid coordinates are reversed so that x grows eastward and y grows southward
				// like the other layouts.
				xList.add( new Quad(p0,p1,p2,p3,m_xMax - j - 1,m_yMax - i - 1) );
			}
			// Inserting each row at the front places the first-built, southernmost row last, at
			// index m_yMax - 1, matching its y coordinate.
			m_grid.add(0, new ArrayList<Quad>(xList));
		}
	}

	/**
	 * Runs ConcurrentTagDataQuads over all points, logs the resolution counters when logging is
	 * on, and returns the tagged cells as a sorted set.
	 */
	public TreeSet<Quad> TagDataQuads(ArrayList<Vector> pointList) {
		String logMessage = "Grid.TagDataQuads";
		if ( logger.getLogFilename() != null ) {
			logger.log(logMessage + " begins...");
		}
		
		long startTime= System.currentTimeMillis();
        
		HashSet<Quad> dataSet = new HashSet<Quad>();
		
		// Splits the points about evenly across processors, with a floor of one processor count.
		// Example: 100000 points on 8 processors give 12500; a 12500 range still splits, so 16
		// ranges of 6250 run.
		int threshold = pointList.size() / Runtime.getRuntime().availableProcessors();
		if (threshold < Runtime.getRuntime().availableProcessors())
			threshold = Runtime.getRuntime().availableProcessors();
				
		ConcurrentTagDataQuads tagDataQuads = new ConcurrentTagDataQuads(threshold, 0, pointList.size(), pointList);
		dataSet = concurrencyPool.GetThreadPool().invoke(tagDataQuads);
		
		if ( logger.getLogFilename() != null ) {
			//	gather performance stats
			logger.log("    bypass count = " + m_bypass);
			logger.log("      hash count = " + m_hash);
			logger.log("  neighbor count = " + m_neighbor);
			logger.log("     trace count = " + m_trace);
			logger.log("      miss count = " + m_notFound);
			logger.log("     point count = " + pointList.size());
			logger.log("");
			logger.log("    bypass ratio = " + ( m_bypass.doubleValue() / pointList.size() ));
			logger.log("      hash ratio = " + ( m_hash.doubleValue() / pointList.size() ));
			logger.log("  neighbor ratio = " + ( m_neighbor.doubleValue() / pointList.size() ));
			logger.log("     trace ratio = " + ( m_trace.doubleValue() / pointList.size() ));
			logger.log("      miss ratio = " + ( m_notFound.doubleValue() / pointList.size() ));
		}

		long endTime= System.currentTimeMillis();	
		String endMessage = "\t\tcompleted in:  " + ( endTime - startTime ) + " milliseconds";
		if ( logger.getLogFilename() != null ) {
			logger.log(endMessage);
		}
		
		// Copying into a TreeSet orders the cells by Quad's natural ordering.
		return new TreeSet<Quad>(dataSet);
	}
	
	/**
	 * Walks cell to cell from initialQuad toward the point, each time moving to a queued neighbor
	 * that the segment from the current center to the point crosses.
	 */
	public Quad TraceToQuad(Vector point, Quad initialQuad) {
		//	walk from the initial quad toward the point along neighbors crossed by the line to it
	    Vector centroid = null;
		Quad neighbor = null;
		Quad currentQuad = initialQuad;
		ArrayDeque<Quad> openList = new ArrayDeque<Quad>();
		HashSet<Quad> closedSet = new HashSet<Quad>();
	    
	    // Each pass closes the current cell and queues its unvisited in-grid neighbors; cells
	    // queued earlier stay queued for later passes.
	    while ( ! currentQuad.IsPointInside(point) ) {
	    	//	current quad is added to the closed set
	    	closedSet.add(currentQuad);
	    	
	    	centroid = currentQuad.CenterPoint();
	    	
	    	for ( int i = 0; i < 8; i++ ) {
	    		neighbor = GetNeighbor(currentQuad, i);
	    		// The null check runs last, but the set and deque contains calls only return false
	    		// for null.
	    		if ( !closedSet.contains( neighbor ) && !openList.contains(neighbor) && neighbor != null ) {
					openList.add(neighbor);
				}
	    	}
			
	    	while ( !openList.isEmpty() ) {
	    		neighbor = openList.poll();
	    		// Neighbors not crossed by the segment are closed so they are never queued again.
	    		if ( neighbor.LineIntersection(centroid, point) ) {
	    			currentQuad = neighbor;
	    			break;
	    		} else {
	    			closedSet.add(neighbor);
	    		}
	    	}
	    	
	    	// Stops when no queued cell is crossed, and also when the crossed cell was the last
	    	// one queued, so the result may not contain the point; InternalTagDataQuads rechecks
	    	// it.
	    	if ( openList.isEmpty() ) {
	    		break;
	    	}
		}
	    
	    return currentQuad;
	}
	
	/**
	 * Adds bridging cells between far-apart consecutive points to quadList, updating and returning
	 * the caller's set; duplicates from the tasks collapse in it.
	 */
	public TreeSet<Quad> BridgeGaps(TreeSet<Quad> quadList, ArrayList<Vector> pointList, double distanceThreshold) {
		String logMessage = "Grid.BridgeGaps";
		if ( logger.getLogFilename() != null ) {
			logger.log(logMessage + " begins...");
		}
		
		long startTime= System.currentTimeMillis();
		
		// Per-pair jump limit taken from the top edge of cell (0,0).
		double gridThreshold = Vector.GridDistance(m_grid.get(0).get(0).GetPoints().get(0), 
				m_grid.get(0).get(0).GetPoints().get(1));
		// Fixed leaf size; tasks split until a range holds fewer than 5000 pairs.
		int threshold = 5000;
		ConcurrentBridgeGaps bridgeGaps = new ConcurrentBridgeGaps(threshold,
				1, pointList.size(), distanceThreshold, gridThreshold, quadList, pointList);
		quadList.addAll( ( concurrencyPool.GetThreadPool().invoke(bridgeGaps) ) );
		
		long endTime= System.currentTimeMillis();	
		String endMessage = "\t\tcompleted in:  " + ( endTime - startTime ) + " milliseconds";
		if ( logger.getLogFilename() != null ) {
			logger.log(endMessage);
		}
		
		return quadList;
	}
	
	/**
	 * Adds every in-grid neighbor of each cell in dataSet, a one-cell ring, flags it with SetData
	 * and returns the same set; one interior cell grows to 9, cell (0,0) to 4.
	 */
	public TreeSet<Quad> SpatialBuffer(TreeSet<Quad> dataSet) {
		TreeSet<Quad> bufferQuads = new TreeSet<Quad>();
		// Iterates a copy, and the ring is merged only after the loop, so the new cells are not
		// expanded again.
		ArrayList<Quad> dataList = new ArrayList<Quad>(dataSet);
		Quad currentQuad = null;
		
		for (Quad q : dataList) {
			for ( int j = 0; j < 8; j++ ) {
				currentQuad = GetNeighbor( q, j );
				if ( currentQuad != null && !bufferQuads.contains(currentQuad) && !dataSet.contains(currentQuad) ) {
					m_grid.get(currentQuad.GetGridY()).get(currentQuad.GetGridX()).SetData();
					bufferQuads.add(currentQuad);
				}
			}
		}
		
		dataSet.addAll(bufferQuads);
		return dataSet;
	}
	
	/**
	 * Returns the neighbor in direction neighbor using shift, or null off the grid. The index
	 * wraps, so -1 selects 7, the (1,-1) offset.
	 */
	public Quad GetNeighbor(Quad q, int neighbor) {
		int index = ( neighbor % shift.length + shift.length ) % shift.length;
		int x = q.GetGridX() + shift[index].m_x;
		int y = q.GetGridY() + shift[index].m_y;
	
		// Edges are checked against m_xMax and m_yMax, so every row is assumed to hold m_xMax
		// cells.
		if ( x < 0 || y < 0 || x >= m_xMax || y >= m_yMax ) {
			return null;
		}
		
		return m_grid.get(y).get(x);
	}
	
	public Vector GetInnerTargetPoint(Quad q, int neighbor) {
		int index = ( neighbor % shift.length + shift.length ) % shift.length;
		return q.GetPoints().get( innerKeptPoint[index] );
	}
	
	/**
	 * Both the direction and the table selector wrap, so pointArray 17 selects row 0.
	 */
	public Vector GetInnerTargetPointAlternate(Quad q, int neighbor, int pointArray) {
		int index = ( neighbor % shift.length + shift.length ) % shift.length;
		int pointIndex = ( pointArray % innerKeptPointArray.length + innerKeptPointArray.length ) % innerKeptPointArray.length;
		return q.GetPoints().get( innerKeptPointArray[pointIndex][index] );
	}
	
	public Vector GetOuterTargetPoint(Quad q, int neighbor) {
		int index = ( neighbor % shift.length + shift.length ) % shift.length;
		return q.GetPoints().get( outerKeptPoint[index] );
	}
	
	/**
	 * Approximates the area as the mean of the top and bottom edge lengths times the mean of the
	 * left and right edge lengths of the current bounds.
	 */
	public double GetGridArea() {
		double length = ( Vector.Distance2d(GetBounds().GetPoints().get(0), GetBounds().GetPoints().get(1)) +
				Vector.Distance2d(GetBounds().GetPoints().get(3), GetBounds().GetPoints().get(2)) ) * 0.5;
		double height = ( Vector.Distance2d(GetBounds().GetPoints().get(0), GetBounds().GetPoints().get(3)) +
				Vector.Distance2d(GetBounds().GetPoints().get(1), GetBounds().GetPoints().get(2)) ) * 0.5;
		
		return  length * height;
	}
	
	/**
	 * Counts the points with y above 87 and below -87 to classify the grid.
	 */
	public int DetermineGridType(ArrayList<Vector> pointList) {
		int closeToNorthPoleCount = 0;
		int closeToSouthPoleCount = 0;
		
		for (Vector p : pointList) {
			if ( p.getY() > m_MAX_LAT.getY() ) {
				closeToNorthPoleCount++;
			}
			
			if ( p.getY() < m_MIN_LAT.getY() ) {
				closeToSouthPoleCount++;
			}
		}

		//	result is 0 for non-polar grids, 1 for northern polar, -1 for southern polar
		int result = 0;
		// The later checks override this one, so points near both poles give -1.
		if ( (closeToNorthPoleCount != 0 && closeToSouthPoleCount != 0) )
			result = 0;
		if ( closeToNorthPoleCount != 0 )
			result = 1;
		if ( closeToSouthPoleCount != 0 )
			result = -1;
		
		if ( logger.getLogFilename() != null ) {
			logger.log("DetermineGridType = " + result);
		}

		return result;
	}
}
