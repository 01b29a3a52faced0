/*
 * Describes one data file by its path, size and checksum, with each subclass supplying only a type
 * label. The constructor splits the path, then takes the size either from the object's metadata,
 * reading small objects as phantom files that carry the real SIZE and an optional CKSUM, or from
 * the file length. The checksum type is copied from ChecksumUtil's current setting at
 * construction, so that setting must be made before any file is built.
 */
package FileTypes;

import GarreTor.AWSFile;

import Data.Parser;

import SeldeTo.ChecksumUtil;

import java.io.File;
import java.util.HashMap;

public abstract class GenericFile {
    public static final char EXTENSION_SEPARATOR = '.';
    
    
    public static final String CKSUM = "CKSUM";
    public static final String SIZE = "SIZE";
    /**
     * Objects whose content length is below this many bytes, so 0 to 99, are parsed as phantom
     * files.
     */
    public static final int MAXPHANTOMSIZE = 100;
    /**
     * Size of file (in bytes)
     */
    private long    m_size  = 0;
    
    /**
     * Full file name with path
     */
    private final String m_fullName;
    
    /**
     * Directory name, no file name
     */
    private final String m_directory;
    
    /**
     * File name with no path
     */
    private final String m_fileName;
    
    /**
     * CHECKSUM type
     */
    private String m_checksumType = null;
    
    /**
     * CHECKSUM value
     */
    private String m_checksumVal = null;
    
    public abstract String getFileType();

    private HashMap<String, String> m_phantomMap = new HashMap<>();
    
    public GenericFile(String name) throws Exception {
        m_fullName = name;

        // The directory keeps its trailing separator
        int sep = name.lastIndexOf(File.separator); 
        // With no separator, lastIndexOf gives -1, so the directory is empty and the file name is
        // the whole path; '/data/a.h5' gives '/data/' and 'a.h5'.
        m_directory=name.substring(0, sep+1);
        m_fileName = name.substring(sep+1);

        if (AWSFile.hasSharedBucket()) {
            m_size = generateSize();
        } else {
            m_size = (new AWSFile(name)).length();
        }
        m_checksumType = ChecksumUtil.getChecksumType();
    }
    
    private long generateSize() throws Exception {
        AWSFile newFile = new AWSFile(m_fullName);
        m_size = newFile.getAWSFile().getObjectMetadata().getContentLength();
        
        try {
            // Small files are phantom files holding the real size and checksum
            if (m_size < MAXPHANTOMSIZE) {
                m_phantomMap = Parser.MapParser(newFile);
                if (m_phantomMap.containsKey(SIZE)) {
                    // The SIZE text must be an unsigned 32-bit integer, 0 to 4294967295, or
                    // parsing throws and is rewrapped below; a 40-byte phantom whose SIZE is
                    // 1048576 reports 1048576.
                    m_size = Integer.toUnsignedLong(Integer.parseUnsignedInt(m_phantomMap.get(SIZE)));
                    if (m_phantomMap.containsKey(CKSUM))
                        m_checksumVal = m_phantomMap.get(CKSUM);
                } else {
                    throw new Exception ("File is below phantom file size threshold but did not contain SIZE key\n");
                }
            }

        } catch(Exception e) {
            // Every failure in the block, including the missing SIZE key, leaves as one Exception
            // whose message names the file.
            throw new Exception("Error opening file for parsing: " + m_fullName + '\n' 
                + "Message: " + e.getMessage());
        }
        
        return m_size;
    }
    
    public long getSize() {
        return m_size;
    }
    public String getFullName() {
        return m_fullName;
    }
    public String getDirectory() {
        return m_directory;
    }
    public String getFileName() {
        return m_fileName;
    }
    public String getChecksumType() {
        return m_checksumType;
    }
    public String getChecksumValue() {
        return m_checksumVal;
    }
    protected void setChecksumValue(String checksum) {
        m_checksumVal = checksum;
    }
}
