/*
 * Checks that an attribute named in both the attribute file and the XPath file is reported as
 * existing, while one named only in the attribute file is not.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttributeDataTest
{
    @Test
    void attributeExistsAfterReadingTheFiles(@TempDir Path tmp) throws Exception
    {
        Path attributes = Files.writeString(tmp.resolve("attr.txt"), "gmd:title = Example\nplain = skipped\n");
        Path xpaths = Files.writeString(tmp.resolve("xpath.txt"), "gmd:title = /A/B[C/D=\"x\"]/E\n");
        AttributeData data = new AttributeData(attributes.toString(), xpaths.toString());
        assertTrue(data.AttributeExists("gmd:title"));
        // "plain" appears in the attribute file but has no line in the XPath file.
        assertFalse(data.AttributeExists("plain"));
    }
}
