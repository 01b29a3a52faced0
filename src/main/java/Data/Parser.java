package Data;

import GarreTor.AWSFile;

import SeldeTo.LoggerServiceImpl;

import ObnoLin.Vector;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class handles all of the file parsing for the application. The two types
 * of files parsed by this class fall into two categories, Map files and Spatial
 * files. Map files contain data relevant to the generation of the metadata. This
 * include the metadata records, Metadata Configuration File (MCF), Premet file, 
 * and the valids file. Spatial files contain only geodesic coordinates. These
 * are used to generate the file's spatial coverage for the having metadata
 * record.
 * 
 * While there are currently different 'Parsers' for different data files for
 * metadata creation, all of the parsing features needed to create these file
 * objects are provided.
 * 
 * In addition, character conversion functions are provided to perform string
 * manipulation of data fields and fields that gather many pieces of data into
 * a string and need to be split up.
 */
public class Parser
{
	private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	
	/**
	 * Splits up a string into several ArrayList of words, one for each that it
	 * discovers is a word.
	 * 
	 * @param value
	 *            Line of file for parsing into different objects
	 * @return Returns a split up ArrayList of words to be gathered for different
	 *         objects
	 */
	public static ArrayList<String> Separator(String value)
	{
		// Splits on single spaces only, so two spaces in a row give an empty word: "a  b" becomes
		// [a, , b]. String.split drops trailing empty words, and a null value throws.
		return new ArrayList<String>(Arrays.asList(value.split(" ")));
	}
	
	/**
	 * Used to parse Yes and No into a single boolean value
	 * 
	 * @param value
	 *            String representation of a binary choice
	 * @return True if the string value in the first position is a 'Y'/'y', False
	 *         if anything else
	 */
	public static boolean BooleanPlaintextConversion(String value)
	{
		// Only the first character counts, so "yes", "Y" and "yellow" are all true; null or empty
		// gives false.
		if(value != null && !value.isEmpty()) {
			char a = value.charAt(0);
			if (a == 'Y' || a == 'y') {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans successive lines from a file and constructs a hashtable based on them.
	 * Those with more complex structured data are ignored.
	 * 
	 * @param file
	 *            Target file of operation
	 * @return Returns a hashtable of key/value pairs
	 */
	public static HashMap<String, String> MapParser(String file)
	{
		return MapParser(new AWSFile(file));
	}
	
	/**
	 * Scans successive lines from a file and constructs a hashtable based on them.
	 * Those with more complex structured data are ignored.
	 * 
	 * @param file
	 *            Target file of operation
	 * @return Returns a hashtable of key/value pairs
	 */
	public static HashMap<String, String> MapParser(AWSFile file)
	{
		//Opens file for parsing, and handles problems with the file
		BufferedReader inputReader = null;
		// Returns null, not an empty map, when the file cannot be opened or a line cannot be read,
		// so callers must test for null.
		try {
			inputReader = file.openReader();
		} catch (IOException e) {
			logger.log("Error opening file for parsing: " + file.getAbsolutePath() 
					+ '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
			return null;
		}
		String line = null;
		String parsedLine[] = new String[2];
		//Used to construct key/value pairs
		HashMap<String, String> fieldTable = new HashMap<String, String>();
		try {
			line = inputReader.readLine();
		} catch (IOException e) {
			logger.log("Error reading initial line from file: " + file.getAbsolutePath() 
					+ '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
			try { inputReader.close(); } catch (IOException c) { }
			return null;
		}
		logger.log("Reading file: " + file.getAbsolutePath() + "...");
		//Takes in each line and tries to generate a key/value pair.
		while (line != null) {
			//If there is a key/value pair to extract
			if (line.contains("=")) {
				// Splits at every '=' and keeps only the first two parts, so "A=b=c" stores b.
				// Keys and values are not trimmed, so "A = b" gives key "A " and value " b".
				parsedLine = line.split("=");
				//Ignores lines that lack values, i.e. only a Key
				if (parsedLine.length > 1) {
					// A repeated key overwrites the earlier value, so the last occurrence in the
					// file wins.
					fieldTable.put(parsedLine[0], parsedLine[1]);
				}
			}
			//Loading new line
			try {
				line = inputReader.readLine();
			} catch (IOException e) {
				logger.log("Error reading file: " + file.getAbsolutePath() + '\n'
						+ "Message: " + e.getMessage());
				logger.logTrace(e);
				try { inputReader.close(); } catch (IOException c) { }
				return null;
			}
		}
		logger.log("Completed reading " + file.getAbsolutePath());
		//Closing file gracefully
		try { inputReader.close(); } catch (IOException e) {
			logger.log("Error closing file: " + file.getAbsolutePath() + '\n'
					+ "Message: " + e.getMessage());
			logger.logTrace(e);
		}
		// Return the constructed table
		return fieldTable;
	}

	/**
	 * Spatial files contain only paired digits. They are, in order, the x any y
	 * coordinate of a single point. This parser takes each line and creates a
	 * Vector class from it and stores them in an ArrayList. A line holding a
	 * single value starts a new group of points. These Vector objects
	 * typically represent latitude and longitude coordinates for a metadata file.
	 * 
	 * @param file
	 *            Target file of operation
	 * @return Returns groups of Vector objects constructed from the spatial
	 *         file
	 */
	public static ArrayList<ArrayList<Vector>> SpatialParser(String file)
	{
		return SpatialParser(new AWSFile(file));
	}
	
	/**
	 * Spatial files contain only paired digits. They are, in order, the x any y
	 * coordinate of a single point. This parser takes each line and creates a
	 * Vector class from it and stores them in an ArrayList. A line holding a
	 * single value starts a new group of points. These Vector objects
	 * typically represent latitude and longitude coordinates for a metadata file.
	 * 
	 * @param file
	 *            Target file of operation
	 * @return Returns groups of Vector objects constructed from the spatial
	 *         file
	 */
	public static ArrayList<ArrayList<Vector>> SpatialParser(AWSFile file)
	{
		logger.log("Parsing spatial file: " + file.getAbsolutePath());
		//Creating BufferReader for use in accessing a file
		BufferedReader inputReader = null;
		
		try {
			inputReader = file.openReader();
		} catch (IOException e) {
			logger.log("Error opening file: " + file.getAbsolutePath() 
					+ '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
			return null;
		}
		String line = null;
		String parsedLine[] = new String[2];
		//An ArrayList of Vectors, representing spatial coordinates
		ArrayList<ArrayList<Vector>> pointArray = new ArrayList<ArrayList<Vector>>();
		//Starts reading the file line-by-line
		try {
			line = inputReader.readLine();
		} catch (IOException e) {
			logger.log("Error reading initial line from file: " + file.getAbsolutePath() 
					+ '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
			// Unlike MapParser, a failed first read yields an empty list; only a failed open
			// returns null.
			try { inputReader.close(); } catch (IOException c) { }
			return pointArray;
		}
		logger.log("Reading file: " + file.getAbsolutePath() + "...");
		//The main parsing, same as for MapParser but without gathering fields
		int lineCount = 0;
		while (line != null) {
			try {
				lineCount++;
				//Reads in line and separates out the x and y values
				parsedLine = line.trim().split("\\s+");
				if(parsedLine.length == 1)
				{
					pointArray.add(new ArrayList<Vector>());
				}
				else
				{
					Vector newPoint = new Vector(Double.parseDouble(parsedLine[0].trim()), //x
												 Double.parseDouble(parsedLine[1].trim())); //y
					
					// Bounds are inclusive and checked before the clamp: 180.0 passes, 180.5 does
					// not. The IOException is caught below, which stops parsing and returns the
					// groups read so far.
					if(newPoint.getX() > 180.0 || newPoint.getX() < -180.0)
					{
						throw new IOException("Found x value in " + file + " beyond valid bounds: " + newPoint.getX() + " (line " + lineCount + ")");
					}
					if(newPoint.getY() > 90.0 || newPoint.getY() < -90.0)
					{
						throw new IOException("Found y value in " + file + " beyond valid bounds: " + newPoint.getY() + " (line " + lineCount + ")");
					}
					
					// Points that come before any single-token line go into a group created here.
					if(pointArray.isEmpty())
					{
						pointArray.add(new ArrayList<Vector>());
					}
					// The stored point is the result of Vector.GeodesicClamp, not the raw parsed
					// values.
					pointArray.get(pointArray.size() - 1).add(Vector.GeodesicClamp(newPoint));
				}
				line = inputReader.readLine();
			} catch (IOException | NumberFormatException e) {
				logger.log("Error reading file: " + file.getAbsolutePath() 
						+ '\n' + "Message: " + e.getMessage());
				logger.logTrace(e);
				break;
			}
		}
		//Closes file gracefully
		try { inputReader.close(); } catch (IOException e) {
			logger.log("Error closing file: " + file.getAbsolutePath() 
					+ '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
		}
		logger.log("Completed reading " + file.getAbsolutePath());
		return pointArray;
	}
}
