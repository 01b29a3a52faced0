/*
 * Gathers, for one premet record, the data, browse, QA and PH files whose names contain the
 * granule name and end with a configured extension, and later opens the spatial input for
 * tessellation. The constructor trims the data file name's last extension, lists each configured
 * directory with one shared filter and keeps absolute paths per category. ProcessGranule picks
 * between an override file and a regular spatial file, and Clear drops the references once
 * processing ends.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;
import Data.PreMetData;

import ObnoLin.PolygonTessellation;
import ObnoLin.Vector;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Granule 
{
	// LoggerServiceImpl singleton
	private static final LoggerServiceImpl logger	= LoggerServiceImpl.getInstance();
	
	private ArrayList<String> m_dataFiles = new ArrayList<String>();
	public ArrayList<String> getDataFiles() { return this.m_dataFiles; }
	
	private ArrayList<String> m_browseFiles = new ArrayList<String>();
	public ArrayList<String> getBrowseFiles() { return this.m_browseFiles; }
	
	private ArrayList<String> m_QAFiles = new ArrayList<String>();
	public ArrayList<String> getQAFiles() { return this.m_QAFiles; }
	
	private ArrayList<String> m_PHFiles = new ArrayList<String>();
	public ArrayList<String> getPHFiles() { return this.m_PHFiles; }
	
	private PreMetData m_premet = null;
	public PreMetData getPreMet() { return this.m_premet; }
	
	private ArrayList<Vector> m_points = null;
	public ArrayList<Vector> getPoints() { return this.m_points; }
	
	@Override
	public String toString()
	{
		return "[ Premet Data File: " + this.m_premet.GetDataFileName() + ", Data File: " + this.m_dataFiles + ", Browse File: " + this.m_browseFiles + ", QA File: " + this.m_QAFiles + ", PH File: " + this.m_PHFiles + " ]";
	}
	
	public Granule(PreMetData premet, ConfigData config)
	{
		AWSFile dataDirectory = new AWSFile(config.GetDataDirectory());
		AWSFile browseDirectory = new AWSFile(config.GetBrowseDirectory());
		AWSFile qaDirectory = new AWSFile(config.GetQADirectory());
		AWSFile phDirectory = new AWSFile(config.GetPHDirectory());
	
	    String granuleName = premet.GetDataFileName();
	   
		// Trim off the last extension of the data file name
		if(granuleName.contains("."))
	    {
			// Only the last extension is removed: abc.h5 becomes abc and a.b.h5 becomes a.b, while
			// a name with no dot is kept whole.
			granuleName = premet.GetDataFileName().substring(0, premet.GetDataFileName().lastIndexOf("."));
	    }
		
	    // Below is our filter which grabs all files whose names contain the granule name
		String finalName = granuleName;
	    // A name matches if it contains the granule name anywhere, with no letter or digit on
	    // either side. A granule "G1" therefore picks up "G1.h5" but not "G10.h5".
	    FilenameFilter dataFilter = (dir, name) -> name.matches("(.*[^A-Za-z0-9])?" + Pattern.quote(finalName) + "([^A-Za-z0-9].*)?");
	
	    logger.log("GranuleName:       " + granuleName);
	    logger.log("");
	    logger.log("****************************************");
	    logger.log("DataDirectory =    " + config.GetDataDirectory());
	    logger.log("Browse Directory = " + config.GetBrowseDirectory());
	    logger.log("QA Directory =     " + config.GetQADirectory());
	    logger.log("PH Directory =     " + config.GetPHDirectory());
	    logger.log("");

	    AWSFile[] dataFiles = dataDirectory.listFiles(dataFilter);
	    AWSFile[] browseFiles = browseDirectory.listFiles(dataFilter);
	    AWSFile[] qaFiles = qaDirectory.listFiles(dataFilter);
	    AWSFile[] phFiles = phDirectory.listFiles(dataFilter);
	    
	    // A null listing leaves that category empty instead of failing.
	    if(dataFiles != null)
	    {
		    for(AWSFile f : dataFiles)
		    {
				// Each configured extension is tested separately, so a file whose name ends with
				// two listed extensions is added twice.
				for(String s : config.GetDataExtension())
		    	{
					if(f.getName().endsWith(s)) this.m_dataFiles.add(f.getAbsolutePath());
		    	}
		    }
	    }
	    
	    if(browseFiles != null)
	    {
	    	for(AWSFile f : browseFiles)
	    	{
				for(String s : config.GetBrowseExtension())
		    	{
					if(f.getName().endsWith(s)) this.m_browseFiles.add(f.getAbsolutePath());
		    	}
	    	}
	    }
	    
	    if(qaFiles != null)
	    {
	    	for(AWSFile f : qaFiles)
	    	{
				for(String s : config.GetQAExtension())
		    	{
					if(f.getName().endsWith(s)) this.m_QAFiles.add(f.getAbsolutePath());
		    	}
	    	}
	    }
	    
	    if(phFiles != null)
	    {
	    	for(AWSFile f : phFiles)
	    	{
				for(String s : config.GetPHExtension())
		    	{
					if(f.getName().endsWith(s)) this.m_PHFiles.add(f.getAbsolutePath());
		    	}
	    	}
	    }
	  
	    this.m_premet = premet;
	}
	
	public PolygonTessellation ProcessGranule(ConfigData config, String levelFlag, boolean accuracy) throws Exception
	{
		// The path is the spatial directory string joined directly to the full data file name,
		// extension included, with no separator added.
		AWSFile spatialFile = new AWSFile(config.GetSpatialDirectory() + this.m_premet.GetDataFileName() + ".spatial");
		AWSFile overrideFile = new AWSFile(config.GetSpatialDirectory() + this.m_premet.GetDataFileName() + ".spo");

		// The .spo override is used only if it exists and the level flag contains neither L0 nor
		// BR. For flag L1B with an .spo present, the override wins; for L0, the .spatial file is
		// used even then.
		if(overrideFile.exists() && !levelFlag.contains("L0") && !levelFlag.contains("BR"))
		{
			return new PolygonTessellation(overrideFile.getAbsolutePath(), accuracy);
		}
		else
		{
			return new PolygonTessellation(spatialFile.getAbsolutePath(), accuracy);
		}
	}
	
	/**
	 * After Clear, the getters return null and toString throws, so Clear must come after the last
	 * use of the granule.
	 */
	public void Clear()                                                                                                                                                        
	{
		this.m_dataFiles = null;
		this.m_browseFiles = null;
		this.m_QAFiles = null;
		this.m_PHFiles = null;
		this.m_premet = null;
		
		if(this.m_points != null)
		{
			this.m_points.clear();
		}
	}
}
