/*
 * Builds a PDR text file for one granule, made of "KEY = value;" lines that describe a metadata
 * file and the granule's science, browse, QA and PH files. The constructor copies file lists and
 * required flags from the config and granule and derives the output path. buildPDR wraps each file
 * name in a typed file object and skips the granule, writing nothing, when data or a required file
 * is missing. It then hands the list to writePDR, which writes the header and calls writeFile once
 * per entry through the shared m_printWriter.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;
import Data.PushData;

import FileTypes.BrowseFile;
import FileTypes.GenericFile;
import FileTypes.MetadataFile;
import FileTypes.PHFile;
import FileTypes.QAFile;
import FileTypes.ScienceFile;

import VelteTia.IceBridgeRunException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PDRBuilder {

	static final String ORIGINATING_SYSTEM 	   = "ORIGINATING_SYSTEM = ";
	static final String TOTAL_FILE_COUNT 	   = "TOTAL_FILE_COUNT = ";
	static final String FILE_GROUP_OBJ_LINE    = "OBJECT = FILE_GROUP";
	static final String FILE_GROUP_ENDOBJ_LINE = "END_OBJECT = FILE_GROUP";
	static final String DATA_TYPE 	   		   = "  DATA_TYPE = ";
	static final String DATA_VERSION 	   	   = "  DATA_VERSION = ";
	static final String NODE_NAME        	   = "  NODE_NAME = ";
	static final String FILE_SPEC_OBJ_LINE	   = "  OBJECT = FILE_SPEC";
	static final String FILE_SPEC_ENDOBJ_LINE  = "  END_OBJECT = FILE_SPEC";
	static final String DIRECTORY_ID     	   = "    DIRECTORY_ID = ";
	static final String FILE_ID	         	   = "    FILE_ID = ";
	static final String FILE_TYPE        	   = "    FILE_TYPE = ";
	static final String FILE_SIZE        	   = "    FILE_SIZE = ";
	static final String FILE_CKSUM_TYPE  	   = "    FILE_CKSUM_TYPE = ";
	static final String FILE_CKSUM_VALUE 	   = "    FILE_CKSUM_VALUE = ";
	/**
	 * Every line written ends with this terminator, so a header line comes out as
	 * "ORIGINATING_SYSTEM = ICEBRIDGE;" followed by a newline. The leading spaces in the keys
	 * above mark nesting: two inside FILE_GROUP, four inside FILE_SPEC.
	 */
	static final String LINE_TERMINATOR        = ";\n";
		
	/**
	 * Used when the configured originating system is null or empty.
	 */
	static final String IceBridge_ORIGINATING_SYSTEM = "ICEBRIDGE";
	
	private String m_shortName = null;
	private String m_versionID = null;
	
	private ArrayList <String> m_dataFiles = new ArrayList<String>();
	
	private boolean m_browseReq = false;
	private ArrayList <String> m_browseFiles = new ArrayList<String>();
	
	private boolean m_qaReq = false;
	private ArrayList <String> m_qaFiles = new ArrayList<String>();

	private boolean m_phReq = false;
	private ArrayList <String> m_phFiles = new ArrayList<String>();

	private String m_metadataFile = null;
	private String m_pdrFile = null;
	private String m_nodeName = null;
	private String m_originatingSystem = null;
	/**
	 * Set only by writePDR and then used by writeFile, so writeFile must not run before writePDR
	 * has opened the writer.
	 */
	private PrintWriter m_printWriter = null;
	
	private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	
	public PDRBuilder(ConfigData config, GranuleData granuleData, Granule g, String metadata) {
		
		m_shortName        = config.GetShortName();
		m_versionID        = config.GetVersionID();
		m_dataFiles        = g.getDataFiles();
		m_browseFiles      = g.getBrowseFiles();
		m_qaFiles          = g.getQAFiles();
		m_phFiles          = g.getPHFiles();
		m_browseReq        = config.GetBrowseRequired();
		m_qaReq            = config.GetQARequired();
		m_phReq            = config.GetPHRequired();
		m_originatingSystem= config.GetOriginatingSystem();
		if (m_originatingSystem == null || m_originatingSystem.isEmpty()) {
			m_originatingSystem = IceBridge_ORIGINATING_SYSTEM;
		}
		m_metadataFile     = metadata;
		// The PDR directory is joined with no separator added, so it must already end with one.
		// For example, "/out/pdr/" plus data file "/in/G1.h5" gives "/out/pdr/G1.h5.PDR". A name
		// with no separator gives lastIndexOf -1, so substring(0) keeps the whole name.
		m_pdrFile          = granuleData.getPDRDirectory() + 
				             g.getPreMet().GetDataFileName().substring(g.getPreMet().GetDataFileName().
				             lastIndexOf(File.separator) + 1) + ".PDR";
	}
	public String getPdrFile() {
		return m_pdrFile;
	}  
	/**
	 * Returns without writing anything, and without an error, when there are no data files or when
	 * a required browse, QA or PH list is empty. An exception raised while building a file entry
	 * fails the build, and no PDR is written.
	 */
	public void buildPDR(PushData push) throws IOException, IceBridgeRunException {	
		String classMethod = "PDRBuilder.buildPDR ";
		logger.log(classMethod+"Start");

		ArrayList<GenericFile> allFiles = new ArrayList<GenericFile>();

		try {
			// The metadata entry is always first in the list and is counted in TOTAL_FILE_COUNT,
			// but no checksum is populated for it here.
			allFiles.add(new MetadataFile(m_metadataFile));
		}
		catch (Exception ex) {
			logger.log(ex);
			throw new IceBridgeRunException(classMethod + "failed due to exception: " + ex.getMessage());
		}
		
		// Read before the lists are checked, so the header's NODE_NAME comes from the same
		// PushData that later supplies each DIRECTORY_ID.
		m_nodeName = push.GetNodeName();

		// Process all granule data files

		if (!m_dataFiles.isEmpty()) { 
			
			try {
				for (String data : m_dataFiles) {
					ScienceFile dataFile = new ScienceFile(data);
					// Only science files get a checksum computed here. writeFile emits checksum
					// lines only for entries whose checksum value is not null.
					dataFile.populateChecksum();
					allFiles.add(dataFile);
				}
			}
			catch (Exception ex) {
				logger.log(ex);
				throw new IceBridgeRunException(classMethod + "failed due to exception: " + ex.getMessage());
			}
			
			// Process the Browse data file, if present
		
			if (!m_browseFiles.isEmpty()) {
				try {
					for (String browse : m_browseFiles) {
						allFiles.add(new BrowseFile(browse));
					}
				}
				catch (Exception ex) {
					logger.log(ex);
					throw new IceBridgeRunException(classMethod + "failed due to exception: " + ex.getMessage());
				}					
			}
			else if (m_browseReq == true) {
				String msg = "Browse file missing for granule requiring " +
						"browse file.  Bypassing...";
				logger.log(msg);
				logger.log(classMethod+"End");
				return;				
			}
			
			// Process the QA data file, if present
		
			if (!m_qaFiles.isEmpty()) {
				try {
					for (String qa : m_qaFiles) {
						allFiles.add(new QAFile(qa));
					}
				}
				catch (Exception ex) {
					logger.log(ex);
					throw new IceBridgeRunException(classMethod + "failed due to exception: " + ex.getMessage());
				}	
			}
			else if (m_qaReq == true) {
				String msg = "QA file missing for granule requiring " +
						"QA file.  Bypassing...";
				logger.log(msg);
				logger.log(classMethod+"End");
				return;					
			}
			// Process the PH data file, if present
		
			if (!m_phFiles.isEmpty()) {
				try {
					for (String ph : m_phFiles) {
						allFiles.add(new PHFile(ph));
					}
				}
				catch (Exception ex) {
					logger.log(ex);
					throw new IceBridgeRunException(classMethod + "failed due to exception: " + ex.getMessage());
				}	
			}
			else if (m_phReq == true) {
				String msg = "PH file missing for granule requiring " +
						"PH file.  Bypassing...";
				logger.log(msg);
				logger.log(classMethod+"End");
				return;					
			}
			// Reached only after every required list was found non-empty. Entries are written in
			// list order: metadata, science, browse, QA, PH.
			writePDR(allFiles,push);
			
			logger.log(classMethod+"End");
		} 
		else {
			String msg = "No required data files found.  Bypassing granule...";
			logger.log(msg);
			logger.log(classMethod+"End");
			return;
		}
	}
	
	private void writePDR(ArrayList <GenericFile> allFiles,PushData push) 
	throws IOException {
		
		String classMethod = "PDRBuilder.writePDR ";
		logger.log(classMethod+"Start");
		
		logger.log(classMethod+"Open PDR file "+m_pdrFile);
		AWSFile pdrFile = new AWSFile(m_pdrFile);
		
		try {  
			m_printWriter = new PrintWriter(pdrFile.openWriter());
		}
		catch (IOException e) {
			String msg = "Could not open file: " + m_pdrFile + 
					", caught execption " + e;
			logger.log(msg);
			// The new exception's message carries the path and the original exception's text, and
			// the caller sees only the IOException.
			throw new IOException(msg);	
		}
		
		m_printWriter.write(ORIGINATING_SYSTEM + m_originatingSystem + 
				LINE_TERMINATOR);
		// The count covers every entry, including the metadata file. For example, metadata plus
		// two science files and one browse file gives "TOTAL_FILE_COUNT = 4;".
		m_printWriter.write(TOTAL_FILE_COUNT + allFiles.size() + 
				LINE_TERMINATOR);
		m_printWriter.write(FILE_GROUP_OBJ_LINE + LINE_TERMINATOR);
		m_printWriter.write(DATA_TYPE + m_shortName + LINE_TERMINATOR);
		m_printWriter.write(DATA_VERSION + m_versionID + LINE_TERMINATOR);
		m_printWriter.write(NODE_NAME + m_nodeName + LINE_TERMINATOR);
		for (GenericFile f : allFiles) {
			this.writeFile(f,push);
		}
		m_printWriter.write(FILE_GROUP_ENDOBJ_LINE + LINE_TERMINATOR);
		
		// The writer is closed before the AWSFile. A failed write fails the build; a failure
		// closing the AWSFile is only printed and does not.
		m_printWriter.close();
		// PrintWriter does not throw on write errors; checkError reports whether any write or the
		// close failed, so this is the only place a failed write surfaces.
		if (m_printWriter.checkError()) {
			throw new IOException("Could not write PDR file: " + m_pdrFile);
		}
		try {
			pdrFile.close();
		}
		catch (IOException e) {
			System.out.println("Could not close pdrFile");
		}
		
		logger.log(classMethod+"successfully generated PDR file: " + 
				m_pdrFile);
		logger.log(classMethod+"End");
	}
	
	private void writeFile(GenericFile f, PushData push) {
		m_printWriter.write(FILE_SPEC_OBJ_LINE + LINE_TERMINATOR);
		// Every FILE_SPEC gets the same DIRECTORY_ID, the push target's polling directory, not the
		// file's local directory.
		m_printWriter.write(DIRECTORY_ID + push.GetPollingDirectory() + 
				LINE_TERMINATOR);
		m_printWriter.write(FILE_ID + f.getFileName() + LINE_TERMINATOR);
		m_printWriter.write(FILE_TYPE + f.getFileType() + LINE_TERMINATOR);
		m_printWriter.write(FILE_SIZE + f.getSize() + LINE_TERMINATOR);
		// An entry with no checksum gets neither checksum line, so its FILE_SPEC has only the
		// directory, id, type and size keys.
		if (f.getChecksumValue() != null) {
		  m_printWriter.write(FILE_CKSUM_TYPE + f.getChecksumType() + LINE_TERMINATOR);
		  m_printWriter.write(FILE_CKSUM_VALUE + f.getChecksumValue() + LINE_TERMINATOR);		
		}
		m_printWriter.write(FILE_SPEC_ENDOBJ_LINE + LINE_TERMINATOR);
	}
}
