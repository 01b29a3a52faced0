package Data;

import VelteTia.InvalidDataException;

import java.util.HashMap;

/***************************
 * class PushData
 * 
 * Defines an ICPush configuration file object.
 * 
 **************************/

public class PushData { 

    /**
     * Required fields start empty. Only the file constructor fills them, and it rejects any field
     * that is absent or empty.
     */
    private String              m_userID           = "";       ///< Log on to sftp site name
    private String              m_password         = "";       ///< Password to log on to sftp site name
    private String              m_pushHost         = "";       ///< Push site host name
    private String              m_dataDirectory    = "";       ///< Local directory where data files get stored.
    private String              m_pdrDirectory     = "";       ///< Push site directory where PDR files get stored
    private String              m_pollingDirectory = "";       ///< Push site directory to check for push start acknowledgement
    private String              m_nodeName         = "";       ///< Node name within the AWS configuration file to indicate what configuration should be used.
    /**
     * These optional settings keep their defaults unless the file names the key.
     */
    private String              m_knownHosts       = "~/.ssh/known_hosts";            ///< Path to the ssh known hosts file
    private String              m_privateKeyFile   = "~/.ssh/id_rsa";       ///< Path to the ssh private key file

    ////////////////////////////////////////////////////////
    // Getters
    ////////////////////////////////////////////

    public String   GetUserID()           { return m_userID;           }   
    public String   GetPassword()         { return m_password;         }
    public String   GetPushHost()         { return m_pushHost;         }
    public String   GetKnownHosts()       { return m_knownHosts;       }
    public String   GetDataDirectory()    { return m_dataDirectory;    }  
    public String   GetPDRDirectory()     { return m_pdrDirectory;     }
    public String   GetPollingDirectory() { return m_pollingDirectory; }
    public String   GetNodeName()         { return m_nodeName;         }
    public String   GetPrivateKeyFile()   { return m_privateKeyFile;   }

    //////////////////////////////////////////////////////////
    // Constructor(s)
    //////////////////////////////////////////////////

    /**
     * Default Constructor
     */
    public PushData() {   
    }


    /**
     * ToString method
     * 
     * Dump data members to a string.  Typically for display.
     */
    @Override
    public String toString() {
        return "\n+++++++++ Push File +++++++++++++++++++++++++++++++++++++++++++++++\n"
                + "User ID:                    " + m_userID           + "\n"
                + "Password:                   " + (m_password.isEmpty() ? "" : "********") + "\n"
                + "Push Host:                  " + m_pushHost         + "\n"
                + "Known Hosts:                " + m_knownHosts       + "\n"
                + "Data Directory:             " + m_dataDirectory    + "\n"
                + "PDR Directory:              " + m_pdrDirectory     + "\n"
                + "Polling Directory:          " + m_pollingDirectory + "\n"
                + "Node Name:                  " + m_nodeName         + "\n"
                + "Private Key File:           " + m_privateKeyFile   + "\n"
                ;

    } 


    /**
     * Constructor Using File Name
     * 
     * @param file - Name of the Push configuration file used for this run.
     * 
     * @throws InvalidDataException
     * 
     */

    public PushData(String file) throws InvalidDataException {

        ///////////////////////////
        // Parse the configuration file...
        //////////////////////////////////////////////////////

        HashMap<String,String>  fieldTable = Parser.MapParser(file);


        //  Check that all of the required fields are filled...
        String requiredFields[] = {"User_ID", "Password", "Push_Host", "Data_Dir", "PDR_Dir", "Polling_Dir", "NodeName"}; 

        // Every listed key must map to a non-empty value. The first one that fails stops
        // construction with an InvalidDataException naming that key, for example "NodeName".
        for (String requiredField : requiredFields) {
            if (fieldTable.get(requiredField) == null || fieldTable.get(requiredField).isEmpty()) 
                throw new InvalidDataException ("Required configuration file data field missing or empty: " + requiredField); 
        }

        // Get the required data from data table
        m_userID           = fieldTable.get("User_ID");
        // After the check above, each of these values is non-null and non-empty.
        m_password         = fieldTable.get("Password");
        m_pushHost         = fieldTable.get("Push_Host");
        m_dataDirectory    = fieldTable.get("Data_Dir");
        m_pdrDirectory     = fieldTable.get("PDR_Dir");
        m_pollingDirectory = fieldTable.get("Polling_Dir");
        m_nodeName         = fieldTable.get("NodeName");

        // Get the optional data from data table
        if (fieldTable.containsKey("Known_Hosts")) {
            // The key only needs to be present. A present but empty value replaces the default
            // with an empty string.
            m_knownHosts = fieldTable.get("Known_Hosts");
        }

        // Use the PrivateKeyFile if it is in the file, else keep the default ~/.ssh/id_rsa
        if (fieldTable.containsKey("PrivateKeyFile")) {
            // Same rule as Known_Hosts: presence alone overrides the default, even when the value
            // is empty.
            m_privateKeyFile = fieldTable.get("PrivateKeyFile");
        }

    }

}
