/*
 * Holds the run settings for a product: input and output directories, the MCF, valids,
 * attribute-type and xpath files, data, browse, QA and PH extensions and flags, grid parameters,
 * and checksum commands. The file constructor reads a key/value map through Parser.MapParser and
 * fails with InvalidDataException unless all eight required keys are present and non-empty. It
 * then copies the remaining keys, which may be null when absent. It also derives the short name
 * and version ID from the MCF file name, falling back to the xpath file name. The string setters
 * parse text into booleans, numbers and extension lists. AddBaseDirectory can then prefix the
 * input directories.
 */
package Data;

import VelteTia.InvalidDataException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ConfigData
{   
    //Configuration Information Fields
    private String m_premetDirectory = "";
    private String m_spatialDirectory = "";
    private String m_metOutputDirectory = "";
    private String m_pdrOutputDirectory = "";
    private String m_MCFFile = "";
    private String m_validsFile = "";
    private String m_attributeTypeFile = "";
    private String m_xpathFile = "";
    private String m_dataDirectory = "";
    private final ArrayList<String> m_dataExtension = new ArrayList<>();
    
    private boolean m_browseFileRequired = false;
    private String m_browseFileDirectory = "";
    private final ArrayList<String> m_browseExtension = new ArrayList<>();
    
    private boolean m_qaFileRequired = false;
    private String m_qaFileDirectory = "";
    private final ArrayList<String> m_qaExtension = new ArrayList<>();
    
    private boolean m_phFileRequired = false;
    private String m_phFileDirectory = "";
    private final ArrayList<String> m_phExtension = new ArrayList<>();
    
    private String m_versionID = "";
    private String m_shortName = "";
    private String m_PushFile = "";
    private String m_campaign = "";
    /**
     * These defaults hold when the default constructor is used; the file constructor overwrites
     * side length and cell count, because both keys are required.
     */
    private double m_sideLength = 128;
    private int m_maxCellCount = 300000;
    /**
     * Stored as a fraction: 0.001 corresponds to an input of "0.1" percent through
     * SetAreaPercentage.
     */
    private float m_areaPercentage = 0.001f;
    private String m_checkSumCommand = "";
    private String m_md5Command = "";
    private String m_originatingSystem = "";
    
    //Set Methods
    public void SetPreMetDirectory(String dir) { m_premetDirectory = dir; }
    /**
     * A null or empty argument leaves the previous spatial directory unchanged instead of clearing
     * it.
     */
    public void SetSpatialDirectory(String dir) {
        if ((dir != null) && !dir.equals("")) {
            m_spatialDirectory = dir;
        }
    }
    public void SetMetOutputDirectory(String dir) { m_metOutputDirectory = dir; }
    public void SetPDROutputDirectory(String dir) { m_pdrOutputDirectory = dir; }
    public void SetMCFFile(String value) { m_MCFFile = value; }
    public void SetValidsFile(String value) { m_validsFile = value; }
    public void SetAttributeFile(String value) { m_attributeTypeFile = value; }
    public void SetXPathFile(String value) { m_xpathFile = value; }
    public void SetDataDirectory(String dir) { m_dataDirectory = dir; }
    /**
     * Tokens are appended rather than replacing the list, so repeated calls accumulate; for
     * example ".hdf  .xml" adds [.hdf, .xml], while leading whitespace would add an empty first
     * token.
     */
    public void SetDataExtensions(String value) { if(value != null) m_dataExtension.addAll(Arrays.asList(value.split("\\s+"))); }
    public void SetBrowseRequired(String value) { m_browseFileRequired = Parser.BooleanPlaintextConversion(value); }
    public void SetBrowseDirectory(String dir) { m_browseFileDirectory = dir; }
    public void SetBrowseExtension(String value) { if(value != null) m_browseExtension.addAll(Arrays.asList(value.split("\\s+"))); }
    public void SetQARequired(String value) { m_qaFileRequired = Parser.BooleanPlaintextConversion(value); }
    public void SetQADirectory(String dir) { m_qaFileDirectory = dir; }
    public void SetQAExtension(String value) { if(value != null) m_qaExtension.addAll(Arrays.asList(value.split("\\s+"))); }
    public void SetPHRequired(String value) { m_phFileRequired = Parser.BooleanPlaintextConversion(value); }
    public void SetPHDirectory(String dir) { m_phFileDirectory = dir; }
    public void SetPHExtension(String value) { if(value != null) m_phExtension.addAll(Arrays.asList(value.split("\\s+"))); }
    public void SetVersionID(String value) { m_versionID = value; }
    public void SetShortName(String value) { m_shortName = value; }
    public void SetPushFile(String value) { m_PushFile = value; }
    public void SetCampaign(String value) { m_campaign = value; }
    /**
     * Non-numeric text makes Double.valueOf and Integer.valueOf throw NumberFormatException, and
     * the setter does not catch it.
     */
    public void SetSideLength(String value) { m_sideLength = Double.valueOf(value); }
    public void SetMaxCellCount(String value) { m_maxCellCount = Integer.valueOf(value); }
    public void SetAreaPercentage(String value) {
        if ((value != null) && !value.equals("")) {
            // The input is a percentage: "0.1" becomes 0.1 × 0.01 = 0.001. Null or empty input
            // keeps the current value.
            m_areaPercentage = Float.valueOf(value) * 0.01f;
        }
    }
    public void SetCheckSumCommand(String value) { m_checkSumCommand = value; }
    public void SetMD5Command(String value) { m_md5Command = value; }
    public void SetOriginatingSystem(String value) { m_originatingSystem = value; }
    
    //Get Methods
    public String GetCampaign() { return m_campaign; }
    public double GetSideLength() { return m_sideLength; }
    public int GetMaxCellCount() { return m_maxCellCount; }
    public float GetAreaPercentage() { return m_areaPercentage; }
    public String GetPreMetDirectory() { return m_premetDirectory; }
    public String GetSpatialDirectory() { return m_spatialDirectory; }
    public String GetMetOutputDirectory() { return m_metOutputDirectory; }
    public String GetPDROutputDirectory() { return m_pdrOutputDirectory; }
    public String GetMCFFile() { return m_MCFFile; }
    public String GetValidsFile() { return m_validsFile; }
    public String GetAttributeTypeFile() { return m_attributeTypeFile; }
    public String GetXPathFile() { return m_xpathFile; }
    public String GetVersionID() { return m_versionID; }
    public String GetShortName() { return m_shortName; }
    public String GetPushFile() { return m_PushFile; }
    public String GetDataDirectory() { return m_dataDirectory; }
    public String GetBrowseDirectory() { return m_browseFileDirectory; }
    public String GetQADirectory() { return m_qaFileDirectory; }
    public String GetPHDirectory() { return m_phFileDirectory; }
    public boolean GetBrowseRequired() { return m_browseFileRequired; }
    public boolean GetQARequired() { return m_qaFileRequired; }
    public boolean GetPHRequired() { return m_phFileRequired; }
    public String GetCheckSumCommand() { return m_checkSumCommand; }
    public String GetMD5Command() { return m_md5Command; }
    public String GetOriginatingSystem() { return m_originatingSystem; }
    
    /**
     * These return the stored lists themselves, so changes a caller makes to them also change this
     * configuration.
     */
    public ArrayList<String> GetDataExtension() { return m_dataExtension; }
    public ArrayList<String> GetBrowseExtension() { return m_browseExtension; }
    public ArrayList<String> GetQAExtension() { return m_qaExtension; }
    public ArrayList<String> GetPHExtension() { return m_phExtension; }
    
    //Main Constructor
    public ConfigData()
    {

    }
    
    @Override
    public String toString(){
        
        // Produces a labelled, multi-line dump of the settings; fields left null by the file
        // constructor print as "null".
        return "\n+++++++++ Config File +++++++++++++++++++++++++++++++++++++++++++++++\n"
        
        + "Premet Directory:        " + m_premetDirectory + "\n"
        + "Spatial Directory:       " + m_spatialDirectory + "\n"
        + "MET Output Directory:    " + m_metOutputDirectory + "\n"
        + "PDR Output Directory:    " + m_pdrOutputDirectory + "\n"
        + "MCF File:                " + m_MCFFile + "\n"
        + "Valids File:             " + m_validsFile + "\n"
        + "Attribute Type File:     " + m_attributeTypeFile + "\n"
        + "XPath File:              " + m_xpathFile + "\n"
        + "Data Directory:          " + m_dataDirectory + "\n" + "\n"
        
        + "Browse File Requirement: " + m_browseFileRequired + "\n"
        + "Browse File Directory:   " + m_browseFileDirectory + "\n" + "\n"
        
        + "QA File Requirement:     " + m_qaFileRequired + "\n"
        + "QA File Directory:       " + m_qaFileDirectory + "\n" + "\n"
        
        + "PH File Requirement:     " + m_phFileRequired + "\n"
        + "PH File Directory:       " + m_phFileDirectory + "\n" + "\n"
        
        + "Version ID:              " + m_versionID + "\n"
        + "Short Name:              " + m_shortName + "\n" + "\n"
        
        + "Push File:               " + m_PushFile + "\n"
        + "Campaign:                " + m_campaign + "\n"
        + "Side Length:             " + Double.toString(m_sideLength) + "\n"
        + "Max Cell Count:          " + Integer.toString(m_maxCellCount) + "\n"
        + "Area Percentage:         " + Float.toString(m_areaPercentage) + "\n" + "\n"
        
        + "Check Sum Command:       " + m_checkSumCommand + "\n"
        + "MD5 Command:             " + m_md5Command + "\n"
        + "Originating System:      " + m_originatingSystem + "\n";
    }
    
    //Config file constructor
    public ConfigData(String configFile) throws InvalidDataException
    {
        // A key absent from the map yields null from get, which is why each required key below is
        // checked for both null and empty.
        HashMap<String, String> fieldTable = Parser.MapParser(configFile);
        
        //Throw InvalidDataException If Any Absolutely Required Fields Are Missing
        String[] requiredFields = {"PreMet_Dir", "MET_Dir", "PDR_Dir", "Data_Dir", "Push_File", "Data_Ext", "SideLength", "MaxCellCount"};
        
        // All required keys are checked before any field is assigned, so a failure leaves nothing
        // half-filled.
        for (String field : requiredFields)
        {
            if(fieldTable.get(field) == null || fieldTable.get(field).isEmpty())
            {
                throw new InvalidDataException("Required configuration file data field missing or empty from configuration file: " + field);
            }
        }
        
        // Optional keys are assigned directly, so a missing one sets its field to null instead of
        // keeping the empty-string default.
        m_premetDirectory = fieldTable.get("PreMet_Dir");
        m_spatialDirectory = fieldTable.get("Spatial_Dir");
        m_metOutputDirectory = fieldTable.get("MET_Dir");
        m_pdrOutputDirectory = fieldTable.get("PDR_Dir");
        m_MCFFile = fieldTable.get("MCF_File");
        m_validsFile = fieldTable.get("Valids_File");
        m_attributeTypeFile = fieldTable.get("AttributeType_File");
        m_xpathFile = fieldTable.get("XPath_File");
        m_dataDirectory = fieldTable.get("Data_Dir");
        m_browseFileDirectory = fieldTable.get("Browse_Dir");
        m_qaFileDirectory = fieldTable.get("QA_Dir");
        m_phFileDirectory = fieldTable.get("PH_Dir");
        m_PushFile = fieldTable.get("Push_File");
        m_checkSumCommand = fieldTable.get("CheckSumCommand");
        m_md5Command = fieldTable.get("MD5Command");
        
        SetDataExtensions(fieldTable.get("Data_Ext"));
        SetBrowseExtension(fieldTable.get("Browse_Ext"));
        SetQAExtension(fieldTable.get("QA_Ext"));
        SetPHExtension(fieldTable.get("PH_Ext"));
        
        // The boolean flags are converted by Parser.BooleanPlaintextConversion, even when the key
        // is absent.
        SetBrowseRequired(fieldTable.get("Browse_Req"));
        SetQARequired(fieldTable.get("QA_Req"));
        SetPHRequired(fieldTable.get("PH_Req"));
        
        SetCampaign(fieldTable.get("Campaign"));
        SetSideLength(fieldTable.get("SideLength"));
        SetMaxCellCount(fieldTable.get("MaxCellCount"));
        // AreaPercentage is optional; when absent, the setter keeps the 0.001 default.
        SetAreaPercentage(fieldTable.get("AreaPercentage"));

        SetOriginatingSystem(fieldTable.get("OriginatingSystem"));

        int sep = 0, dot = 0;
        String[] nameParts;
        // The MCF file name takes priority; the xpath file name is used only when no MCF file is
        // configured.
        if ((m_MCFFile != null) && !m_MCFFile.isEmpty()) {
            // When the path has no separator, lastIndexOf returns -1, so sep + 1 = 0 and the whole
            // name is used.
            sep = m_MCFFile.lastIndexOf(File.separator);
            dot = m_MCFFile.lastIndexOf('.');
            if (m_MCFFile.contains("#")) {
                // Example: "dir/ABC#001.mcf" with "/" as separator gives "ABC#001", which splits
                // into [ABC, 001], so the short name is ABC and the version ID is 001.
                nameParts = m_MCFFile.substring(sep + 1, dot).split("#");
            }
            else {
                throw new InvalidDataException("MCF file name lacks '#' between the short name and version ID.");
            }
        }
        else if ((m_xpathFile != null) && !m_xpathFile.isEmpty()) {
            sep = m_xpathFile.lastIndexOf(File.separator);
            dot = m_xpathFile.lastIndexOf('.');
            if (m_xpathFile.contains("#")) {
                nameParts = m_xpathFile.substring(sep + 1, dot).split("#");
            }
            else {
                // Without '#', the eight characters after the last separator are skipped and the
                // rest up to the last dot is split on dots; for example "12345678ABC.001.xml"
                // gives [ABC, 001].
                nameParts = m_xpathFile.substring(sep + 9, dot).split("\\.");
            }
        }
        else {
            // A missing MCF file is rejected only when no xpath file is configured either.
            throw new InvalidDataException("MCF File is missing from configuration file, or not at expected location.");
        }
        // A name that yields only one part makes nameParts[1] throw
        // ArrayIndexOutOfBoundsException.
        m_shortName = nameParts[0];
        m_versionID = nameParts[1];
    } // End Configuration File Parser
    
    /**
     * Prefixes by plain concatenation, so baseDirectory needs a trailing separator if the stored
     * paths lack a leading one. Output directories and file paths are left unchanged, and a second
     * call prefixes again. A browse, QA or PH directory the file omits stays empty.
     */
    public void AddBaseDirectory(String baseDirectory){
        
        this.SetPreMetDirectory(baseDirectory + this.GetPreMetDirectory());
        this.SetSpatialDirectory(baseDirectory + this.GetSpatialDirectory());
        this.SetDataDirectory(baseDirectory + this.GetDataDirectory());
        this.SetBrowseDirectory(this.GetBrowseDirectory() == null ? "" : baseDirectory + this.GetBrowseDirectory());
        this.SetQADirectory(this.GetQADirectory() == null ? "" : baseDirectory + this.GetQADirectory());
        this.SetPHDirectory(this.GetPHDirectory() == null ? "" : baseDirectory + this.GetPHDirectory());
    }
} // End ConfigData Class
