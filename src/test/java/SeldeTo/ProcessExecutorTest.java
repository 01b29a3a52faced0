/*
 * ProcessExecutor takes a timeout in milliseconds; execute runs a shell command and returns its
 * output on one line, or throws TimeoutException once the timeout passes.
 */
package SeldeTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class ProcessExecutorTest
{
    @Test
    void executeReturnsTheOutputOnOneLine() throws Exception
    {
        // printf prints "a", a newline, " b" and a newline, which comes back as "a b".
        assertEquals("a b", new ProcessExecutor(5000).execute("printf a\\n\\x20b\\n"));
        // seq prints 9 + 180 + 2700 + 36000 + 450000 + 6 = 488895 digits, so the length counts the
        // digits alone with no line breaks, and the output is far larger than a pipe's buffer.
        assertEquals(488895, new ProcessExecutor(5000).execute("seq 100000").length(), "more output than a pipe holds");
    }

    @Test
    void aCommandPastItsTimeoutThrows()
    {
        // A 200 ms limit against a five-second sleep.
        assertThrows(TimeoutException.class, () -> new ProcessExecutor(200).execute("sleep 5"));
    }
}
