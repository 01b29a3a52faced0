package SeldeTo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The process-wide log. One instance, from getInstance(). Lines go to the file opened by
 * initialize, or to standard output while no file is open, and to standard output as well when
 * the system property LOG_STDOUT is "true". Every method is synchronized so that lines written
 * by many threads at once do not interleave.
 */
public class LoggerServiceImpl
{
	private static final LoggerServiceImpl m_instance = new LoggerServiceImpl();

	private PrintWriter m_writer = null;
	private String m_logFilename = null;

	public static LoggerServiceImpl getInstance()
	{
		return m_instance;
	}

	private LoggerServiceImpl()
	{
	}

	/**
	 * Closes the file opened before, if any, then opens the given file for appending, creating
	 * missing parent folders. A file that cannot be opened is reported on standard output and
	 * leaves no file open.
	 */
	public synchronized void initialize(String file)
	{
		if(m_writer != null)
		{
			m_writer.close();
			m_writer = null;
		}
		m_logFilename = null;

		File logFile = new File(file);
		File parent = logFile.getAbsoluteFile().getParentFile();
		if(parent != null)
		{
			parent.mkdirs();
		}

		try
		{
			m_writer = new PrintWriter(new FileWriter(logFile, true), true);
			m_logFilename = file;
		}
		catch(IOException e)
		{
			System.out.println("Unable to open log file: " + file + ", message: " + e.getMessage());
		}
	}

	public synchronized String getLogFilename()
	{
		return m_logFilename;
	}

	public synchronized void log(Object message)
	{
		String line = String.valueOf(message);
		if(m_writer == null || Boolean.parseBoolean(System.getProperty(ConfigParamsKeysIF.LOG_STDOUT_KEY_CF)))
		{
			System.out.println(line);
		}
		if(m_writer != null)
		{
			m_writer.println(line);
		}
	}

	public synchronized void logTrace(Throwable t)
	{
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		log(trace.toString().trim());
	}
}
