/*
 * Computes file checksums and holds the process-wide checksum settings as static state.
 * setChecksumType or setupDefaultChecksum picks MD5 or CKSUM and the command to run, preferring a
 * non-empty command from ConfigData over the default paths. calculateChecksum then either streams
 * the object through an MD5 digest or runs that command and keeps the first word of its output.
 * verifyChecksumConfigurations runs one checksum and checks that the output's shape matches the
 * chosen type, so it belongs after setChecksumType.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;

import VelteTia.IceBridgeInitException;
import VelteTia.IceBridgeRunException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains a set of utility methods for
 * IceBridge processes to generate checksum
 */
public class ChecksumUtil {
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

    private final static String CKSUM = "CKSUM";
    private final static String MD5 = "MD5";
    private final static int RADIX = 16;
    private final static int MD5HASHTEXT_LENGTH = 32;
    private static String checksumType_ = MD5;
    /**
     * Stays null until setChecksumType or setChecksumCommand runs; calculateChecksum builds its
     * command line from it.
     */
    private static String checksumCommand_ = null;

    // Default checksum executables.
    private static String CKSUM_COMMAND = "/usr/bin/cksum";
    private static String MD5_COMMAND = "/usr/bin/md5sum";
    
    protected static int TIMEOUT = 600000;

    /**
     * Only changes the default used by later setChecksumType calls that have no configured CKSUM
     * command; a command already chosen is kept.
     */
    public static void SetCheckSum(String checksumCommand) {
        CKSUM_COMMAND = checksumCommand;
    }

    public static void SetMD5(String md5Command) {
        MD5_COMMAND = md5Command;
    }
    
    public static String GetCheckSum() {
        return CKSUM_COMMAND;
    }

    public static String GetMD5() {
        return MD5_COMMAND;
    }
    
    public static String getChecksumType() {
        return checksumType_;
    }
    
    public static String getChecksumCommand() {
        return checksumCommand_;
    }

    public static void setupDefaultChecksum() throws IceBridgeInitException {
        setChecksumType(MD5, null);
    }

    public static void setupDefaultChecksum(ConfigData config) throws IceBridgeInitException {
        setChecksumType(MD5, config);
    }

    public static void setChecksumCommand(String checksumCommand) {
        checksumCommand_ = checksumCommand;
    }

    /**
     * Only MD5 and CKSUM are accepted, matched case-sensitively; for each, a null or empty
     * ConfigData command falls back to the default path, as does a null config.
     */
    public static void setChecksumType(String checksumType, ConfigData config) throws IceBridgeInitException {
        checksumType_ = checksumType;
        if (checksumType.equals(MD5)) {
            if (config != null && config.GetMD5Command() != null && !config.GetMD5Command().equals("")) {
                checksumCommand_ = config.GetMD5Command();
            } else {
                checksumCommand_ = MD5_COMMAND;
            }
        } else if (checksumType.equals(CKSUM)) {
            if (config != null && config.GetCheckSumCommand() != null && !config.GetCheckSumCommand().equals("")) {
                checksumCommand_ = config.GetCheckSumCommand();
            } else {
                checksumCommand_ = CKSUM_COMMAND;
            }
        } else {
            throw new IceBridgeInitException("configured CHECKSUM_TYPE: " + checksumType + " is not supported.");
        }
    }
    
    public static void verifyChecksumConfigurations(String fileName) throws IceBridgeInitException, IceBridgeRunException {
        String checksum = calculateChecksum(fileName);
        String errMsg = "CHECKSUM_TYPE: " + checksumType_ + " and CHECKSUM_EXECUTABLE: " + checksumCommand_ + " do not match.";
        if (checksumType_.equals(CKSUM)) {
            // A 32-character result looks like MD5 output, so it is rejected for CKSUM before the
            // digit check.
            if (checksum.length() == MD5HASHTEXT_LENGTH) {
                throw new IceBridgeInitException(errMsg);
            } else {
                // cksum prints its checksum as a decimal number first, so the kept word must be
                // all digits; for output '3015617425 1234 f.dat' the word '3015617425' passes,
                // while one with hex letters fails.
                Matcher m = Pattern.compile("([0-9]*)").matcher(checksum);
                if (!m.matches()) {
                    throw new IceBridgeInitException(errMsg);
                }
            }
            
        } else if (checksumType_.equals(MD5)) {
            if (checksum.length() != MD5HASHTEXT_LENGTH) {
                throw new IceBridgeInitException(errMsg);
            }
        }
    }
    
    /**
     * Reads the whole object through a DigestInputStream so the digest sees every byte, and
     * returns lowercase hex.
     */
    private static String generateMD5Sum(AWSFile file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        
        try (DigestInputStream dis = new DigestInputStream(file.getAWSFile().getObjectContent(), md)) {
            while (dis.read() >= 0) {}
        }
        // Until the object is read, the file must not be finalized: that closes its content.
        java.lang.ref.Reference.reachabilityFence(file);
        
        // Signum 1 keeps the digest positive; toString drops leading zeros, so the loop pads to
        // 32, e.g. a digest starting with byte 0x0a gives 31 characters and one '0' is prepended.
        String hashtext = new BigInteger(1, md.digest()).toString(RADIX);
        while (hashtext.length() < MD5HASHTEXT_LENGTH) {
            hashtext = "0" + hashtext;
        }
        
        return hashtext;
    }

    /**
     * This method invokes checksum commands to calculate checksum for the given file.
     * 
     * @param file -- the file
     * @return checksum of the file.
     * @throws IceBridgeRunException 
     */
    public static String calculateChecksum(AWSFile file) throws IceBridgeRunException {
        String classMethod = "ChecksumUtil.calculateChecksum ";
        String fileName = file.getAbsolutePath();
        logger.log(classMethod + "Start " + fileName);

        String checksum = null;
        String msg = null;

        // A directory is refused before any command is built or object read.
        if (file.isDirectory()) {
            msg = classMethod + "failed due to file:" + fileName + " being a directory";
            throw new IceBridgeRunException(msg);
        }
        
        String command = checksumCommand_ + " " + fileName;
        // The same TIMEOUT goes to every ProcessExecutor, so changing it affects all checksum runs.
        ProcessExecutor executor = new ProcessExecutor(TIMEOUT);
        try {
            // In this mode the digest is always MD5 computed in-process, whatever checksumType_
            // holds, and the command line is not used.
            if (AWSFile.hasSharedBucket()) {
                checksum = generateMD5Sum(file);
            } else {
                // Tools such as md5sum and cksum print the checksum first, followed by a space, so
                // only the first word is kept.
                checksum = executor.execute(command).split(" ")[0];
            }
        } catch (NoSuchAlgorithmException | IOException ex) {
            msg = classMethod + "failed due to exception: " + ex.getMessage();
            logger.log(msg); logger.logTrace(ex);
            throw new IceBridgeRunException(msg);
        } catch (TimeoutException ex) {
            msg = classMethod + "failed due to timeout: " + ex.getMessage();
            logger.log(msg); logger.logTrace(ex);
            throw new IceBridgeRunException(msg);
        }

        logger.log(classMethod + "End " + fileName);

        return checksum;
    }
    
    /**
     * Wraps the name in an AWSFile and delegates, so ScienceFile and verifyChecksumConfigurations
     * share one code path.
     */
    public static String calculateChecksum(String fileName)
            throws IceBridgeRunException {
        AWSFile file = new AWSFile(fileName);
        return calculateChecksum(file);
    }
}
