/*
 * Checks how ValidsData matches values against the lists, ranges and expressions given for each
 * field.
 */
package Data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidsDataTest
{
    @Test
    void valuesRangesAndExpressions(@TempDir Path tmp) throws Exception
    {
        // "Name:" followed by lines lists values, "Name=value" gives one value, and the indented
        // Passed still matches after trimming.
        Path file = Files.writeString(tmp.resolve("v.valids"),
                "Flag:\n  Passed\nMode=fast\nBlank=\nPercent:\nRange(10,20)\nCount:\nExpression(>,5)\nEmpty:\n");
        ValidsData valids = new ValidsData(file.toString());
        assertTrue(valids.Contains("Flag", "Passed"));
        assertFalse(valids.Contains("Flag", "Failed"));
        assertTrue(valids.Contains("Mode", "fast"));
        assertTrue(valids.Contains("Percent", "15"));
        // Range bounds are exclusive: 10 and 20 fail, 15 passes, and a non-number fails.
        assertFalse(valids.Contains("Percent", "20"));
        assertFalse(valids.Contains("Percent", "10"));
        assertFalse(valids.Contains("Percent", "high"));
        assertTrue(valids.Contains("Blank", "anything"));
        // Expression(>,5) accepts only values above 5, so 5 itself fails.
        assertTrue(valids.Contains("Count", "6"));
        assertFalse(valids.Contains("Count", "5"));
        // A blank value, a field with no values, or a field not listed at all accepts any value.
        assertTrue(valids.Contains("Empty", "anything"));
        assertTrue(valids.Contains("Unlisted", "anything"));
        // Names and values are paired by position, and one failing pair, Flag with Failed, fails
        // the whole check.
        assertFalse(valids.CheckFields(new String[] {"Mode", "Flag"}, new String[] {"fast", "Failed"}));
    }
}
