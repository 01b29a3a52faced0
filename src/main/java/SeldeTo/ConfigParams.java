package SeldeTo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A singleton class that reads and stores configuration parameters.
 * The local host's configuration file must be included with the Jar file.
 * The configuration file is read when you first get an instance of this class.
 * A variation of the singleton pattern is used to ensure that this class
 * is already created when retrieving an instance.
 */
public class ConfigParams 
{

	/**
	 * Once set, later getInstance calls ignore their file name argument.
	 */
	private static ConfigParams instance_;
	
	private Properties configParams_ = null;
	
	
	/**
	 * Returns the singleton instance, creating it from the given
	 * configuration file on the first call.
	 */
	public static ConfigParams getInstance(String configFileName)
	{
		// The first caller's file name decides which configuration is loaded.
		if (instance_ == null)
			instance_ = new ConfigParams(configFileName);
			
		return instance_;
	}

	/**
	 * If the instance is already created, this method returns it.
	 * Otherwise, a null is returned.
	 */
	public static ConfigParams getAlreadyInitializedInstance()
	{
		return instance_;
	}
	
	
	/**
	 * Constructor.  Load the properties from a configuration file.
	 * If an exception is thrown, it is converted to a Runtime exception.
	 */
	private ConfigParams(String configFileName) 
	{
		try 
		{
			// Load properties from the configuration file contained in the jar file
			InputStream in = this.getClass().getClassLoader().getResourceAsStream(configFileName);
			
			// The name is resolved as a classpath resource, not a file system path. A missing
			// resource fails construction with IllegalStateException.
			if (in == null)
				throw new IllegalStateException("ConfigParams.ctor() ERROR Could not find configuration file: " + configFileName);
			
			configParams_ = new Properties();
			configParams_.load(in);
			in.close();
		} 
		catch (IOException ex) 
		{
			String errMessage = "ConfigParams.ctor() ERROR Could not load configuration file: " + configFileName + ex.getMessage();
			throw new IllegalStateException(errMessage);
		}

		// Copy the LOG_STDOUT value from the configuration file into the system properties
		String loggerToStdOut = configParams_.getProperty(ConfigParamsKeysIF.LOG_STDOUT_KEY_CF);

		// Copied only when present in the file. Otherwise any existing system property of that
		// name is left as it is.
		if(loggerToStdOut != null)
		{
			System.setProperty(ConfigParamsKeysIF.LOG_STDOUT_KEY_CF, loggerToStdOut);
		}
		
		// Copy the DEBUG_MESSAGES value from the configuration file into the system properties
		String debugMessages = configParams_.getProperty(ConfigParamsKeysIF.DEBUG_MESSAGES_KEY_CF);

		// Same rule as LOG_STDOUT: only a value found in the file overwrites the system property.
		if(debugMessages != null)
		{
			System.setProperty(ConfigParamsKeysIF.DEBUG_MESSAGES_KEY_CF, debugMessages);
		}
	}


	/**
	 * Retrieve the value for a configuration parameter.
	 * If the parameter doesn't exist, a null is returned.
	 */
	public String getConfigParam(String keyword)
	{
		// Returns null for a key absent from the file and not set through setConfigParam.
		return configParams_.getProperty(keyword);
	}

	
	/**
	 * Store a key-value pair in the configuration parameters
	 */
	public void setConfigParam(String key, String value)
	{
		configParams_.setProperty(key, value);
	}
	
	
	/**
	 * Convert the configuration file data to a nicely formatted string.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer("Configuration parameters: \n");
		
		// Keys come out in hash table order, not in file order.
		Enumeration keys = configParams_.keys();
		
		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = configParams_.getProperty(key);
			ret.append(key + " = " + value + "\n");
		}
		
		return ret.toString();
	}

}
