/*
 * Reads an XML-targeted premet file as flat key=value pairs and strips square brackets from keys.
 * It adds the current UTC time as the production date-time. It then replaces each value holding
 * "<name>" with the value of a key ending in that name. Results live in the key-sorted
 * m_premetMap, and the PremetNode tree holds only its root here.
 */
package Data;

import GarreTor.AWSFile;

import SeldeTo.LoggerServiceImpl;

import VelteTia.InvalidDataException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

//======================================================================
/**
 * Pre Met Data
 * <p>
 * This class is the object representation of a single data file's premet file. 
 * 
 */
public class PreMetDataXML
{
	/**
	 * Children are keyed by name, so adding a second child with the same name replaces the first.
	 */
	public class PremetNode
	{
		private String m_name;
		private String m_value;
		private PremetNode m_parent;
		private final HashMap<String, PremetNode> m_children;

		public String GetName()
		{
			return m_name;
		}
		public String GetValue()
		{
			return m_value;
		}
		public PremetNode GetParent()
		{
			return m_parent;
		}
		public void SetValue(String value)
		{
			m_value = value;
		}

		public void AddChild(PremetNode child)
		{
			m_children.put(child.GetName(), child);
		}
		public PremetNode GetChild(String name)
		{
			return m_children.get(name);
		}

		PremetNode()
		{
			m_children = new HashMap<String, PremetNode>();
		}
		PremetNode(PremetNode parent, String name)
		{
			m_children = new HashMap<String, PremetNode>();
			m_parent = parent;
			m_name   = name;
		}
		PremetNode(PremetNode parent, String name, String value)
		{
			m_children = new HashMap<String, PremetNode>();
			m_parent = parent;
			m_name   = name;
			m_value  = value;
		}
	}

	private LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

	private String m_dataFileName = "";
	private String PREMET_FILE_END = ".premet";

	/**
	 * Sorted keys make reference resolution deterministic: the first key in sorted order that ends
	 * with the target wins.
	 */
	private TreeMap<String, String> m_premetMap = new TreeMap<String, String>();
	private PremetNode m_root = new PremetNode(null, "root");

	public PreMetDataXML()
	{}

	public String GetDataFileName()
	{
		return m_dataFileName;
	}
	public PremetNode GetRoot()
	{
		return m_root;
	}

	public TreeMap<String, String> GetPremetMap()
	{
		return m_premetMap;
	}

	public PreMetDataXML(String file) throws InvalidDataException
	{
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		String[] dt = sdf.format(Calendar.getInstance().getTime()).split(" ");

		// Builds the form yyyy-MM-ddTHH:mm:ss.000Z from the formatted UTC time; milliseconds are
		// always written as 000.
		String pdt = dt[0] + "T" + dt[1] + ".000Z";
		m_dataFileName = new AWSFile(file).getName().split(PREMET_FILE_END)[0];

		HashMap<String, String> fileMap = Parser.MapParser(file);
		if (fileMap == null) throw new InvalidDataException("Could not read premet file: " + file);
		TreeMap<String, String> newMap = new TreeMap<String, String>(fileMap);
		for(String key : newMap.keySet())
		{
			// Removing brackets can make two keys equal, for example "a[1]" and "a1"; the one
			// visited later in sorted order overwrites the earlier.
			m_premetMap.put(key.replace("[", "").replace("]", ""), newMap.get(key));
		}
		m_premetMap.put("dataQualityInfo/processStep/ProductionDateTime", pdt);

		//Iterate through all values to find cross-referenced data, <##>
		for(Map.Entry<String, String> entry : m_premetMap.entrySet())
		{
			String value = entry.getValue();
			if(value.contains("<") && value.contains(">"))
			{
				// Uses the last "<" and last ">", so "x <Begin>" targets "Begin".
				String targetField = value.substring(value.lastIndexOf("<") + 1, value.lastIndexOf(">"));
				if(targetField != null && !targetField.isEmpty())
				{
					for(String key : m_premetMap.keySet())
					{
						if(key.endsWith(targetField))
						{
							//Found referenced tag
							m_premetMap.put(entry.getKey(), m_premetMap.get(key));
							break;
						}
					}
				}
			}
		}
	}
}
