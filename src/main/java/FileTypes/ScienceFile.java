/*
 * Science data file whose checksum, unlike the other file types here, can be computed on demand
 * with the current ChecksumUtil settings.
 */
package FileTypes;

import SeldeTo.ChecksumUtil;
import SeldeTo.LoggerServiceImpl;

import VelteTia.IceBridgeRunException;

public class ScienceFile extends GenericFile {
    private static final String SCIENCE_FILE_TYPE = "SCIENCE";
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

    public ScienceFile(String name) throws Exception {
        super(name);
    }

    @Override
    public String getFileType() {
        return SCIENCE_FILE_TYPE;
    }
    
    public void populateChecksum() throws IceBridgeRunException {
        String classMethod = "ScienceFile.populateChecksum ";
        logger.log(classMethod + "Start " + getFullName());
        // Overwrites any CKSUM value read from a phantom file with a fresh checksum of the full
        // path; failures propagate as IceBridgeRunException.
        setChecksumValue(ChecksumUtil.calculateChecksum(getFullName()));
        logger.log(classMethod + "End " + getFullName());
    }
}
