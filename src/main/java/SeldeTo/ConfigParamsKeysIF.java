package SeldeTo;

/**
 * This interface contains the strings that key off the different configuration parameters.
 */
public interface ConfigParamsKeysIF 
{
	/**
	 * These strings must match the key names in the configuration files exactly; renaming one here
	 * stops its value from being found.
	 */
	public static final String PGM_ID_KEY_CF      			= "PGM_ID";  
	public static final String MCF_FILE             		= "MCF_FILE";
	public static final String LOOKUP_FILE     				= "LOOKUP_FILE";
	public static final String NODE_NAME           			= "NODE_NAME";	
	public static final String COTS_BIN     	    		= "COTS_BIN";
	public static final String LOG_FILE_NAME          		= "LOG_FILE_NAME";
	public static final String PDR_DIR        				= "PDR_DIR";
	public static final String METADATA_DIR		     		= "METADATA_DIR";
	public static final String SIDE_LENGTH		     		= "SIDE_LENGTH";
	public static final String MAX_CELL_COUNT        		= "MAX_CELL_COUNT";
	public static final String LOCAL_VERSIONID       		= "LOCAL_VERSIONID";
	public static final String CHECKSUM_EXECUTABLE    		= "CHECKSUM_EXECUTABLE";
	public static final String CHECKSUM_TYPE                = "CHECKSUM_TYPE";
	
	// Constants which store Command line keys and values that are put into the
    // Configuration object
    public static final String UNIT_TEST_KEY_CL      		= "UNIT_TEST";
    /**
     * Also used as system property names. ConfigParams copies the file's values for these two keys
     * into System properties.
     */
    public static final String LOG_STDOUT_KEY_CF				= "LOG_STDOUT";
    public static final String DEBUG_MESSAGES_KEY_CF			= "DEBUG_MESSAGES";
}
