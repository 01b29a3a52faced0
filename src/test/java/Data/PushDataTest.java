/*
 * Checks that PushData's toString, built from a full push file, does not contain the password
 * value.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PushDataTest
{
    @Test
    void toStringHidesThePassword(@TempDir Path tmp) throws Exception
    {
        Path file = Files.writeString(tmp.resolve("p.push"), "User_ID=u\nPassword=s3cret\nPush_Host=h\nData_Dir=d/\nPDR_Dir=p/\nPolling_Dir=q/\nNodeName=N\n");
        assertFalse(new PushData(file.toString()).toString().contains("s3cret"));
    }
}
