/*
 * Tests ChecksumUtil's checksum type setting, which is shared static state. MD5 output must equal
 * Java's MessageDigest result, CKSUM output is decimal, a type that disagrees with the configured
 * command fails verification, and SHA1 is refused. The AfterEach hook resets the default so later
 * tests start from it.
 */
package SeldeTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Data.ConfigData;

import VelteTia.IceBridgeInitException;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksumUtilTest
{
    @TempDir
    Path m_tmp;

    @AfterEach
    void restoreDefault() throws Exception
    {
        ChecksumUtil.setupDefaultChecksum();
    }

    @Test
    void md5AndCksumCommands() throws Exception
    {
        Path file = Files.writeString(m_tmp.resolve("data.h5"), "checksum me\n");
        ChecksumUtil.setChecksumType("MD5", null);
        // %032x left-pads to 32 hex digits so leading zero bytes of the digest are kept.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))));
        assertEquals(md5, ChecksumUtil.calculateChecksum(file.toString()));

        ChecksumUtil.setChecksumType("CKSUM", null);
        String cksum = ChecksumUtil.calculateChecksum(file.toString());
        // CKSUM gives decimal digits only, and a length other than 32 tells it apart from an MD5
        // hex string.
        assertTrue(cksum.matches("[0-9]+") && cksum.length() != 32, cksum);
        ChecksumUtil.verifyChecksumConfigurations(file.toString());
    }

    @Test
    void typeAndCommandMustAgree() throws Exception
    {
        Path file = Files.writeString(m_tmp.resolve("data.h5"), "checksum me\n");
        ConfigData config = new ConfigData();
        // The config names the cksum program as its MD5 command, so the type and the executable
        // disagree.
        config.SetMD5Command("/usr/bin/cksum");
        ChecksumUtil.setChecksumType("MD5", config);
        IceBridgeInitException e = assertThrows(IceBridgeInitException.class, () -> ChecksumUtil.verifyChecksumConfigurations(file.toString()));
        assertEquals("CHECKSUM_TYPE: MD5 and CHECKSUM_EXECUTABLE: /usr/bin/cksum do not match.", e.getMessage());
        // An unsupported type is refused when it is set, before any checksum runs.
        assertThrows(IceBridgeInitException.class, () -> ChecksumUtil.setChecksumType("SHA1", null));
    }
}
