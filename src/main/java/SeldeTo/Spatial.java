package SeldeTo;

import ObnoLin.Vector;

import java.util.ArrayList;

/**
 * 
 * Decomposed lists of coordinates useful as text output.
 * 
 * This class embeds three strings generated from a list of (Y,X) coordinates
 * (eg. lat/lon) which may be useful for generating spatial output statements.  
 * For example, the following are plausible output: 
 * <ul>
 * <li>latitude_ = (42.560171, 46.780228, 45.019901, 43.848120, 42.560171)</li>
 * <li>longitude_ = (-93.041046, -90.875916, -89.116806, -91.154193, -93.041046)</li>
 * <li>seqNums_ = (1, 2, 3, 4, 5)</li>
 * </ul>
 * This object also periodically injects line feeds to wrap output. 
 * 
 *
 */

public class Spatial {

	private final String latitude_;
	private final String longitude_;
	private final String seqNums_;
	private int pointCount_ = 0;
	
	/**
	 * Spatial constructor.
	 * 
	 * This constructor processes a list of (Y,X) coordinate points and outputs them
	 * into three individual strings.
	 * 
	 * @param points ArrayList of Vector objects
	 */
	public Spatial(ArrayList<Vector> points)
	{
		// The count is fixed at construction, from the list size.
		pointCount_ = points.size();
		StringBuilder latBuf = new StringBuilder("(");
		StringBuilder lonBuf = new StringBuilder("(");
		StringBuilder seqBuf = new StringBuilder("(");
        
		int seq = 1;
		for (Vector point:points)
		{
			// Y goes to the latitude string and X to the longitude string, in list order. Sequence
			// numbers start at 1.
			latBuf.append(point.getY()); 
			lonBuf.append(point.getX());
			seqBuf.append(seq);
			// Items are separated by ", " and ")" follows only the last one. An empty list leaves
			// each string as "(" with no closing parenthesis.
			if (seq < points.size()) {
				latBuf.append(", ");
				lonBuf.append(", ");
				seqBuf.append(", ");
				
				// A newline follows the separator after every tenth item, e.g. "1, ..., 10, \n11".
				// The last item is never followed by one.
				if (seq % 10 == 0) { // no more than 10 to a line 
					latBuf.append("\n");
					lonBuf.append("\n");
					seqBuf.append("\n");
				}
			}
			else {
				latBuf.append(")");
				lonBuf.append(")");
				seqBuf.append(")");
			}
			seq += 1;
		}	
		latitude_ = latBuf.toString();
		longitude_ = lonBuf.toString();
		seqNums_ = seqBuf.toString();	
	}
	
	/**
	 * Get the point count.
	 * 
	 * Simply initialized to the size of the list of points at
	 * construction.
	 *
	 * @return the pointCount
	 */
	public int getPointCount() {
		return pointCount_;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude_;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude_;
	}

	/**
	 * @return the seqNums_
	 */
	public String getSeqNums() {
		return seqNums_;
	}
}
