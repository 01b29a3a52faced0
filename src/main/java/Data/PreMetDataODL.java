/*
 * Reads an ODL-style premet file in two passes. The first pass collects flat key=value pairs,
 * fills missing required names from alternate names, and drops pairs the valids reject. The second
 * pass rereads the file line by line and gathers each "Container=" block into a per-container list
 * of field maps. The getters and setters rely on the maps built by the file constructor. m_valid
 * turns false once any container block fails to parse or validate.
 */
package Data;

import GarreTor.AWSFile;

import SeldeTo.LoggerServiceImpl;

import VelteTia.InvalidDataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//======================================================================
/**
 * Pre Met Data
 * <p>
 * This class is the object representation of a single data file's premet file. 
 * 
 */
public class PreMetDataODL
{
	/**
	 * One named container. Each AddFieldMap call records one occurrence of its block, so a block
	 * repeated in the file becomes successive list entries.
	 */
	public class Container
	{
		private String m_name;
		/**
		 * Each map sends a field name to a list of values. With the current field arrays every
		 * name is distinct, so each list holds one value.
		 */
		private final ArrayList<HashMap<String, ArrayList<String>>> m_contentMap = new ArrayList<HashMap<String, ArrayList<String>>>();

		public Container()
		{}
		public Container(String name)
		{
			m_name = name;
		}

		public String GetName()
		{
			return m_name;
		}

		public int GetFieldMapSize()
		{
			return m_contentMap.size();
		}
		public ArrayList<HashMap<String, ArrayList<String>>> GetFieldMap()
		{
			// Returns the live list, so callers' changes alter this container.
			return m_contentMap;
		}
		public HashMap<String, ArrayList<String>> GetFieldMap(int i)
		{
			return m_contentMap.get(i);
		}

		public void AddFieldMap(HashMap<String, ArrayList<String>> map)
		{
			m_contentMap.add(map);
		}
	}

	private static LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

	/**
	 * Used as a regex in split, so the dot matches any character. For "granule.premet", the split
	 * yields "granule".
	 */
	private String PREMET_FILE_END = ".premet";

	private String m_dataFileName = "";
	/**
	 * Starts true and is ANDed with each ParseAttributes result, so a single failed block leaves
	 * it false.
	 */
	private boolean m_valid = true;

	/**
	 * Filled by Parser.MapParser, which keeps every line containing "=". This includes Container
	 * lines and block field lines, with a later duplicate key replacing an earlier one.
	 */
	private HashMap<String, String> m_attributeMap = null;

	private HashMap<String, Container> m_containerMap = null;

	public PreMetDataODL()
	{}

	public void SetDataFileName(String value)
	{
		m_dataFileName = value;
	}
	/**
	 * Writes into m_attributeMap, which exists only after the file constructor has run.
	 */
	public void SetLocalVersionID(String value)
	{
		m_attributeMap.put("VersionID_local", value);
	}
	public void SetPGEVersion(String value)
	{
		m_attributeMap.put("PGE_Version", value);
	}
	public void SetInputPointer(String value)
	{
		m_attributeMap.put("Input_Pointer", value);
	}
	public void SetBeginDate(String value)
	{
		m_attributeMap.put("Begin_date", value);
	}
	public void SetEndDate(String value)
	{
		m_attributeMap.put("End_date", value);
	}
	public void SetBeginTime(String value)
	{
		m_attributeMap.put("Begin_time", value);
	}
	public void SetEndTime(String value)
	{
		m_attributeMap.put("End_time", value);
	}

	public String GetDataFileName()
	{
		return m_dataFileName;
	}
	public String GetLocalVersionID()
	{
		return m_attributeMap.get("VersionID_local");
	}
	public String GetPGEVersion()
	{
		return m_attributeMap.get("PGE_Version");
	}
	public String GetInputPointer()
	{
		return m_attributeMap.get("Input_Pointer");
	}
	public String GetBeginDate()
	{
		return m_attributeMap.get("Begin_date");
	}
	public String GetEndDate()
	{
		return m_attributeMap.get("End_date");
	}
	public String GetBeginTime()
	{
		return m_attributeMap.get("Begin_time");
	}
	public String GetEndTime()
	{
		return m_attributeMap.get("End_time");
	}
	public boolean IsValid()
	{
		return m_valid;
	}

	public HashMap<String, String> GetAttributeMap()
	{
		return m_attributeMap;
	}

	public HashMap<String, Container> GetContainerMap()
	{
		return m_containerMap;
	}
	public Container GetContainer(String name)
	{
		return m_containerMap.get(name);
	}

	@Override
	public String toString()
	{
		String containerString = "";
		// Walks the names in g_ContainerNames order. Container has no toString override, so each
		// entry prints Object's default form.
		for(String container : Fields.g_ContainerNames)
		{
			containerString += "Container:\n" + m_containerMap.get(container) + '\n';
		}

		return "\n+++++++++ PreMet File +++++++++++++++++++++++++++++++++++++++++++++++\n" +
				"Data File Name:   " + m_dataFileName + '\n' +
				"Local Version ID: " + m_attributeMap.get("VersionID_local") + '\n' +
				"PGE Version:      " + m_attributeMap.get("PGE_Version") + '\n' +
				"Input Pointer:    " + m_attributeMap.get("Input_Pointer") + '\n' +
				"Begin Date:       " + m_attributeMap.get("Begin_date") + '\n' +
				"End Date:         " + m_attributeMap.get("End_date") + '\n' +
				"Begin Time:       " + m_attributeMap.get("Begin_time") + '\n' +
				"End Time:         " + m_attributeMap.get("End_time") + '\n' +
				containerString;
	}

	public PreMetDataODL(String file, ValidsData valids) throws InvalidDataException
	{
		//------------------------------------------------------------------
		//Pre-Met File Attribute constructor
		//------------------------------------------------------------------
		m_attributeMap = Parser.MapParser(file);
		// MapParser returns null when the file cannot be opened or read.
		if (m_attributeMap == null) throw new InvalidDataException("Could not read premet file: " + file);

		// The two arrays pair by index. An alternate value is copied only when the required key is
		// absent or empty and the alternate is non-empty, so a file with RangeBeginningDate=X and
		// no Begin_date gets Begin_date=X.
		String requiredFields[] =      {"Begin_date", "End_date", "Begin_time", "End_time", "PGE_Version",   "Input_Pointer", "VersionID_local"};
		String altFields[] =           {"RangeBeginningDate", "RangeEndingDate", "RangeBeginningTime", "RangeEndingTime", "PGEVersion",   "InputPointer", "LocalVersionID"};
		for(int i = 0; i < requiredFields.length; i++)
		{
			if ((m_attributeMap.get(requiredFields[i]) == null || m_attributeMap.get(requiredFields[i]).isEmpty()) && 
				m_attributeMap.get(altFields[i]) != null && !m_attributeMap.get(altFields[i]).isEmpty()) {
				m_attributeMap.put(requiredFields[i], m_attributeMap.get(altFields[i]));
			}
		}


		// Keys are collected first and removed afterwards, because removing from a HashMap while
		// iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> removedKeys = new ArrayList<String>();
		for(String key : m_attributeMap.keySet())
		{
			String value = m_attributeMap.get(key);
			if(!valids.Contains(key, value))
			{
				removedKeys.add(key);
				logger.log("Invalid entry '" + value + "' for field '" + key + "', bypassing...");
			}
		}
		for(String key : removedKeys)
		{
			m_attributeMap.remove(key);
		}

		//------------------------------------------------------------------
		//Premet Attribute Containers constructor
		//------------------------------------------------------------------

		m_dataFileName = new AWSFile(file).getName().split(PREMET_FILE_END)[0];

		//Container Definitions
		//Constructing the container fields

		m_containerMap = new HashMap<String, Container>();
		// Every listed name gets an empty container up front, so GetContainer returns a container
		// for these names even if the file never mentions them.
		for (String containerName : Fields.g_ContainerNames) {
			m_containerMap.put(containerName, new Container(containerName));
		}

		BufferedReader inputReader = null;
		try {
			inputReader = new AWSFile(file).openReader();
		} catch (IOException e) {
			logger.log("Error opening file: " + file + '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
		}
		try
		{
			String line = inputReader.readLine();
			String parsedLine[] = new String[2];

			while (line != null)
			{
				if (line.contains("="))
				{
					parsedLine = line.split("=");

					// Only lines whose key is exactly "Container" start a block. The block's field
					// lines are consumed inside ParseAttributes, not here.
					if (parsedLine[0].equals("Container"))
					{
						if (Fields.g_fieldNames.containsKey(parsedLine[1]))
						{
							// ParseAttributes reads from the same reader, so the outer loop
							// resumes at the line after the block.
							m_valid &= ParseAttributes(inputReader, valids, parsedLine[1]);
						}
						else
						{
							logger.log("Unidentified attribute container: " + parsedLine[1] + ", bypassing...");
						}
					}
				}

				line = inputReader.readLine();
			}
		}
		catch (IOException e) {
			logger.log("Error reading file: " + file + '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
		}
		try {
			if (inputReader != null) {
				inputReader.close();
			}
		} catch (IOException e) {
			logger.log("Error closing file: " + file + '\n' + "Message: " + e.getMessage());
			logger.logTrace(e);
		}
	}

	//------------------------------------------------------------------
	//Function that reads Attribute values for Container values
	//------------------------------------------------------------------
	private boolean ParseAttributes(BufferedReader inputReader, ValidsData valids, String attribute)
	{
		// Reads exactly fields.length lines and keeps the piece after the first "="; for
		// "Name=a=b" the stored value is "a". A key with nothing after "=" stores an empty string.
		boolean result = true;
		String fields[] = Fields.g_fieldNames.get(attribute);
		String fieldValues[] = new String[fields.length];

		String parsedLine[] = new String[2];

		try {
			for (int i = 0; i < fields.length; i++) {
				// At end of file readLine returns null, and the resulting exception is caught
				// below, so the block returns false.
				parsedLine = inputReader.readLine().split("=");
				if (parsedLine.length == 1) {
					//Handles fields that are defined, but not fed values.
					fieldValues[i] = "";
				} else {
					fieldValues[i] = parsedLine[1];
				}
			}

			HashMap<String, ArrayList<String>> valueMap = new HashMap<String, ArrayList<String>>();
			for (int i = 0; i < fields.length; i++) {
				if (!valueMap.containsKey(fields[i])) {
					valueMap.put(fields[i], new ArrayList<String>());
				}
				valueMap.get(fields[i]).add(fieldValues[i]);
			}
			// Validation is all-or-nothing: the whole block is stored, or the whole block is
			// dropped and logged.
			if(valids.CheckFields(fields, fieldValues))
			{
				m_containerMap.get(attribute).AddFieldMap(valueMap);
			}
			else
			{
				result = false;
				logger.log("***********************************************************************");
				logger.log("Bypassing following set of container data due to invalid data.");
				logger.log("valueMap: " + valueMap);
				logger.log("***********************************************************************\n");
			}
		} catch (Exception e) {
			logger.log("Error: " + "\n" + "Message: " + e.getMessage());
			logger.logTrace(e);
			result = false;
		}
		return result;
	}
}
