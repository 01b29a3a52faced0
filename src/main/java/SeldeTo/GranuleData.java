/*
 * Gathers the granules for one configured product and checks the settings they need. The
 * constructor reads values from ConfigData, opens the log file, loads attribute data when no MCF
 * file is set, and checks that both output directories are writable directories. GenerateGranules
 * then picks the campaign name and reads either every premet file in the premet directory or one
 * named file, putting each into the accepted or the failed list. ValidGranule is a separate check
 * that the files a granule lists really exist.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.AttributeData;
import Data.ConfigData;
import Data.PreMetData;
import Data.ValidsData;

import VelteTia.IceBridgeInitException;
import VelteTia.IceBridgeRunException;
import VelteTia.InvalidDataException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public final class GranuleData
{
    /**
     * One shared logger; the constructor points it at this product's log file, so later log calls
     * write there.
     */
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

    /**
     * Names of the system properties for the utility home and process id; they are read only when
     * there is no shared bucket.
     */
    public String    UTILITY_HOME_KEY      = "UTILITY_HOME";
    public String    PID_KEY               = "PID";

    private String    ESDT_NAME             = null;
    private String    LOG_FILENAME          = null;

    private String    PREMET_FILE_END       = null;
    /**
     * Granules whose premet passed IsValid; m_failedGranules holds the rest, and m_totalGranules
     * counts both. All three keep growing if GenerateGranules is called again.
     */
    private ArrayList<Granule> m_granules          = new ArrayList<>();
    private ArrayList<Granule> m_failedGranules    = new ArrayList<>();
    private int       m_totalGranules       = 0;
    private int       m_processId;
    private int       m_maxCellCount        = 0;
    private double    m_sideLength          = 0;
    private float     m_areaPercentage      = 0;
    private String    m_mcfFile             = null;
    private String    m_attrTypeFile        = null;
    private String    m_xpathFile           = null;
    private String    m_lookupFile          = null;
    private String    m_pdrDir              = null;
    private String    m_metaDir             = null;
    private String    m_campaignSName       = null;
    private String    m_utilHome            = null;
    private AttributeData m_attributeTypeMap    = null;

    public ArrayList<Granule>    getGranules()           { return m_granules;        }
    public ArrayList<Granule>    getFailedGranules()     { return m_failedGranules;  }
    public int       getTotalGranules()      { return m_totalGranules;   }
    public int       getProcessID()          { return m_processId;       }
    public int       getMaxCellCount()       { return m_maxCellCount;    }
    public double    getSideLength()         { return m_sideLength;      }
    public float     getAreaPercentage()     { return m_areaPercentage;  }
    public String    getMCFFile()            { return m_mcfFile;         }
    public String    getAttributeTypeFile()  { return m_attrTypeFile;    }
    public String    getXPathFile()          { return m_xpathFile;       }
    public String    getLOOKUPFile()         { return m_lookupFile;      }
    public String    getPDRDirectory()       { return m_pdrDir;          }
    public String    getMetaDirectory()      { return m_metaDir;         }
    public String    getCampaignSName()      { return m_campaignSName;   }
    public String    getUtilHome()           { return m_utilHome;        }
    public AttributeData  getAttributeData()      { return m_attributeTypeMap;}
    /**
     * Removes from the accepted list only; m_totalGranules is not lowered.
     */
    public void      RemoveGranule(int idx)  { m_granules.remove(idx);}

    /**
     * Wraps a non-numeric PID and any init or run error in an IceBridgeInitException whose message
     * starts with "GranuleData.Constructor".
     */
    public GranuleData(ConfigData config) throws IceBridgeInitException
    {
        String classMethod = "GranuleData.Constructor" ;

        try
        {
            ESDT_NAME = config.GetShortName();
            // For example, short name "ABC" and version "001" give "ABC.001.log".
            LOG_FILENAME = ESDT_NAME + "." + config.GetVersionID() + ".log";
            PREMET_FILE_END = ".premet";

            m_processId = 0;
            m_utilHome  = "";

            // With a shared bucket the PID stays 0 and the utility home stays "", so the log path
            // becomes separator + "logs/ABC.001.log".
            if(!AWSFile.hasSharedBucket())
            {
                if(System.getProperty(PID_KEY) != null)
                {
                    // A PID that is not a number throws NumberFormatException, which the catch
                    // below turns into an init error.
                    m_processId  = Integer.parseInt(System.getProperty(PID_KEY));
                }

                if(System.getProperty(UTILITY_HOME_KEY) != null)
                {
                    m_utilHome   = System.getProperty(UTILITY_HOME_KEY);
                }
            }

            String logFileName = m_utilHome + File.separator + "logs" + File.separator + LOG_FILENAME;

            logger.initialize(logFileName);
            logger.log(ESDT_NAME + " started with PID: " + m_processId);

            m_maxCellCount   = config.GetMaxCellCount();
            m_sideLength     = config.GetSideLength();
            m_areaPercentage = config.GetAreaPercentage();

            m_mcfFile = config.GetMCFFile();

            // The attribute type and XPath files are loaded only in non-MCF mode; with an MCF file
            // set, getAttributeData returns null.
            if(m_mcfFile == null || m_mcfFile.isEmpty())
            {
                m_attrTypeFile = config.GetAttributeTypeFile();
                m_xpathFile    = config.GetXPathFile();

                m_attributeTypeMap = new AttributeData(m_attrTypeFile, m_xpathFile);
            }

            m_pdrDir    = config.GetPDROutputDirectory();
            m_metaDir   = config.GetMetOutputDirectory();

            // Sets up the default checksum before the directory check; the MCF checksum settings
            // are checked only after the directories pass.
            ChecksumUtil.setupDefaultChecksum(config);
            verifyOutputDirectory();

            if(m_mcfFile != null && !m_mcfFile.isEmpty())
            {
                ChecksumUtil.verifyChecksumConfigurations(m_mcfFile);
            }
        }
        catch (NumberFormatException | IceBridgeInitException | IceBridgeRunException e)
        {
            String errMsg = classMethod + "\nERROR: " + e.getMessage();
            logger.log(errMsg);
            logger.logTrace(e);
            throw new IceBridgeInitException(errMsg);
        }
    }

    /**
     * Sets m_campaignSName, then fills the granule lists from the premet files; a null campaign
     * argument counts as "".
     */
    public void     GenerateGranules(String campaignShortName, ConfigData config, ValidsData valids, String premetFileName) throws IceBridgeInitException
    {
        String classMethod = "GranuleData.GenerateGranules";
        logger.log(classMethod + " Start");

        if(campaignShortName == null)
        {
            campaignShortName = "";
        }

        // A non-empty configured campaign wins, so the argument is used only when the config has
        // none; the result is never null.
        if(config.GetCampaign() != null && !config.GetCampaign().isEmpty())
        {
            m_campaignSName  = config.GetCampaign(); // prefer the configured campaign over the given one
        }
        else
        {
            m_campaignSName  = campaignShortName; 
        }


        PopulateGranuleList(config, valids, premetFileName);

        logger.log(classMethod + " End");
    }

    /**
     * Checks only the first file of each list. Browse, QA and PH files are checked only when the
     * config requires them, but a data file is always required. Returns false at the first missing
     * file.
     */
    public boolean ValidGranule(Granule g, ConfigData config)
    {
        logger.log("Validating files for Premet file: " + g.getPreMet().GetDataFileName() + "...");
        System.out.println("Validating files for Premet file: " + g.getPreMet().GetDataFileName() + "...");

        if(config.GetBrowseRequired())
        {
            if(g.getBrowseFiles().isEmpty() || !new AWSFile(g.getBrowseFiles().get(0)).exists())
            {
                logger.log("Browse file required but not found...");
                return false;
            }
        }

        if(config.GetQARequired())
        {
            if(g.getQAFiles().isEmpty() || !new AWSFile(g.getQAFiles().get(0)).exists())
            {
                logger.log("QA file required but not found...");
                return false;
            }
        }

        if(config.GetPHRequired())
        {
            if(g.getPHFiles().isEmpty() || !new AWSFile(g.getPHFiles().get(0)).exists())
            {
                logger.log("PH file required but not found...");
                return false;
            }
        }
        
        logger.log("Get Data Files : "+g.getDataFiles());

        if(g.getDataFiles().isEmpty() || !new AWSFile(g.getDataFiles().get(0)).exists())
        {
            logger.log("Data file required but not found...");
            return false;
        }

        return true;
    }

    /**
     * Skips null entries and puts "\n" before each granule, so a non-empty result starts with a
     * newline and an empty list gives "".
     */
    public String   getStringForPrint(ArrayList<Granule> granules)
    {
        StringBuilder sb = new StringBuilder();

        for(Granule g : granules)
        {
            if(g != null)
            {
                sb.append("\n")
                  .append(g);
            }
        }

        return(sb.toString());
    }

    /**
     * Throws if the premet directory is missing or is not a directory. Otherwise each premet file
     * becomes a Granule in the accepted or the failed list.
     */
    private void    PopulateGranuleList(ConfigData config, ValidsData valids, String premetFileName) throws IceBridgeInitException
    {
        String premetDirectory   = config.GetPreMetDirectory();
        String classMethod = "GranuleData.populateGranuleList ";

        logger.log(classMethod + "Start, dataDirectory: " + premetDirectory);

        AWSFile dir = new AWSFile(premetDirectory);

        if(!dir.exists())
        {
            String msg = "Directory: " + premetDirectory
                    + " does not exist";
            throw new IceBridgeInitException(msg);
        }

        if(!dir.isDirectory())
        {
            String msg = "Directory: " + premetDirectory
                    + " is not a directory";
            throw new IceBridgeInitException(msg);
        }

        String[] premetFile = null;

        // An empty name means every ".premet" file in the directory; otherwise only the given name
        // is used, without a check that it ends in ".premet".
        if(premetFileName.isEmpty())
        {
            FilenameFilter dataFilter = (parentDir, name) -> name.endsWith(PREMET_FILE_END);
    
            premetFile = dir.list(dataFilter);
        }
        else
        {
            premetFile = new String[] {premetFileName};
        }

        try
        {
            PreMetData premet = null;

            for(String s : premetFile)
            {
                // The path is joined with no separator, so the premet directory must end in one:
                // "/data/premet/" + "a.premet" works, but "/data/premet" gives
                // "/data/premeta.premet".
                premet    = new PreMetData(config.GetPreMetDirectory() + s, valids, config.GetMCFFile());

                // Invalid premets are still wrapped in a Granule and counted, so callers can
                // report them from m_failedGranules.
                if(premet.IsValid())
                {
                    m_granules.add(new Granule(premet, config));
                }
                else
                {
                    m_failedGranules.add(new Granule(premet, config));
                }

                m_totalGranules++;
            }
        }
        catch(InvalidDataException e)
        {
            String msg = ", Exception caught: " + e.getMessage();
            logger.log(classMethod + msg);
            logger.logTrace(e);
            throw new IceBridgeInitException(msg);
        }
 
        // Used only for the log message; it still lists the whole directory when a single premet
        // file was named.
        FilenameFilter nonDataFilter = (parentDir, name) -> !name.endsWith(PREMET_FILE_END);
        ArrayList<String> nonDataList = new ArrayList<>(Arrays.asList(dir.list(nonDataFilter)));

        logger.log("Number of granules found: " + m_granules.size());
        logger.log("The following files do not end with " + PREMET_FILE_END + " and have been skipped: " + nonDataList);
    }

    /**
     * Checks the PDR directory and then the metadata directory, each for being a directory and
     * then for write access, and throws at the first failure. When the constructor calls it, that
     * error is re-thrown with the constructor's prefix.
     */
    public void     verifyOutputDirectory() throws IceBridgeInitException
    {
        AWSFile pdrDir  = new AWSFile(m_pdrDir);
        AWSFile metaDir = new AWSFile(m_metaDir);

        if(!pdrDir.isDirectory())
        {
            throw new IceBridgeInitException("PDR_DIR: " + m_pdrDir
                                           + " is not a directory");
        }

        if(!pdrDir.canWrite())
        {
            throw new IceBridgeInitException("Cannot write to PDR_DIR: "
                                                + m_pdrDir);
        }

        if(!metaDir.isDirectory())
        {
            throw new IceBridgeInitException("METADATA_DIR: " + m_metaDir
                                           + " is not a directory");
        }

        if(!metaDir.canWrite())
        {
            throw new IceBridgeInitException("Cannot write to METADATA_DIR: "
                                                + m_metaDir);
        }
    }
}
