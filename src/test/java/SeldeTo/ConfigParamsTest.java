/*
 * Loads evlerio-test.properties from the classpath through ConfigParams.getInstance, checks a
 * lookup hit and miss, and checks that the log settings in the file are copied into system
 * properties.
 */
package SeldeTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfigParamsTest
{
    @Test
    void readsTheClasspathFileAndCopiesLogSettings()
    {
        // Cleared first, so a "false" afterwards can only have come from the file.
        System.clearProperty(ConfigParamsKeysIF.LOG_STDOUT_KEY_CF);
        ConfigParams params = ConfigParams.getInstance("evlerio-test.properties");
        assertEquals("MD5", params.getConfigParam(ConfigParamsKeysIF.CHECKSUM_TYPE));
        assertNull(params.getConfigParam("NOT_THERE"));
        assertEquals("false", System.getProperty(ConfigParamsKeysIF.LOG_STDOUT_KEY_CF));
        assertEquals("true", System.getProperty(ConfigParamsKeysIF.DEBUG_MESSAGES_KEY_CF));
    }
}
