package SeldeTo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

/**
 * 
 * Utility to execute a command line in a separate process.
 * 
 * This is a general utility to wrap process execution and deal with timeouts
 * and interruptions.  The process result and errors are returned as a string 
 * response.
 *
 */

public class ProcessExecutor
{
	/**
	 * desired process timeout in milliseconds
	 */
	private long timeout_ = Long.MAX_VALUE;
	
	protected LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	
	/**
	 * default constructor with no timeout 
	 */
	public ProcessExecutor()
	{
		super();	
	}
	
	
	/**
	 * constructor with timeout
	 */
	public ProcessExecutor(long timeout)
	{
		super();
		timeout_ = timeout;
	}
	
	/**
	 * Method: execute a command
	 *
	 * @throws: IOException, TimeoutException
	 */
	public String execute(final String command) throws IOException, TimeoutException
	{
		// Returns stdout, trimmed, with line breaks removed. Stderr is only logged, and the exit
		// code does not affect the result.
		String classMethod = "ProcessExecutor.execute ";
		logger.log(classMethod+"Start command: "+command+
				", timeout="+timeout_);
		
		Runtime runtime = Runtime.getRuntime();
		// Runtime.exec(String) splits the command on whitespace and runs it without a shell, so
		// pipes and quoting are not interpreted.
		Process process = runtime.exec(command);

		BufferedReader brIn = new BufferedReader(
		 new InputStreamReader(process.getInputStream()));
		BufferedReader brErr = new BufferedReader(
		 new InputStreamReader(process.getErrorStream()));
		
		StringBuilder errorBuffer = new StringBuilder();
		StringBuilder outputBuffer = new StringBuilder();
		// Both streams are read while the process runs, so a full pipe never blocks it.
		Thread errReader = new Thread(() -> readLines(brErr, errorBuffer));
		Thread outReader = new Thread(() -> readLines(brIn, outputBuffer));
		errReader.start();
		outReader.start();
		 
		// use worker thread to wrap join command for timeout
		Worker worker = new Worker(process);
		// waitFor runs in the worker so this thread can bound its wait with join. The default of
		// Long.MAX_VALUE waits indefinitely.
		try {
			worker.start();
			worker.join(timeout_);
			
			// A null exit means the worker has not finished within the timeout. The finally block
			// then destroys the process.
			if (worker.exit == null) {
				logger.log(classMethod+"process timed out after "+
						timeout_ / 1000L + " seconds");
				throw new TimeoutException();
			}
			
			logger.log(classMethod+
					"process returned exit code: "+worker.exit);
			
			errReader.join();
			outReader.join();

		}
		catch (InterruptedException ex) {
			logger.log(classMethod+"execution interrupted.");
			// The worker is interrupted so its waitFor ends. This thread's interrupt flag is
			// restored for callers.
			worker.interrupt();
			Thread.currentThread().interrupt();
			throw new TimeoutException(classMethod+"execution interrupted.");
		}
		
		finally {
			// Runs on every path, including timeout and interruption.
			process.getInputStream().close();
			process.getOutputStream().close();
			process.getErrorStream().close();
			process.destroy();
		}

		if (errorBuffer.length() != 0) {
			logger.log(classMethod+"error encountered:"+errorBuffer.toString());
		}

		String result = outputBuffer.toString().trim();
		logger.log(classMethod+"result: "+result);
		
		return result;		
	}

	/**
	 * Lines are concatenated with no separator, so output "a\nb" becomes "ab". Reading ends
	 * when the stream ends or is closed.
	 */
	private static void readLines(BufferedReader reader, StringBuilder buffer)
	{
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		}
		catch (IOException ignore) {
			return;
		}
	}

	/**
	 * 
	 * Private subclass of Thread to allow timeout join.
	 *
	 */
	private static class Worker extends Thread
	{
		private final Process process;
		/**
		 * Stays null if waitFor was interrupted. execute treats that the same as a timeout.
		 */
		private Integer exit;

		private Worker(Process process)
		{
			this.process = process;
		}

		@Override
		public void run()
		{
			try {
				exit = process.waitFor();
			}
			catch (InterruptedException ignore) {
				return;
			}
		}
	}

	/**
	 * 
	 * Test this class.
	 * 
	 * @param args none
	 */
	public static void main(String[] args)
	{
		LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
		
	    try {
			logger.initialize("/tmp/SIPSEvleRio_"+
					System.getProperty("user.name")+"/ProcessExecutor.log");
		}
		catch (Exception e) {
			System.out.println("Unable to open log file, caught exception: "+
		                       e.getMessage());
			e.printStackTrace();
		}

		ProcessExecutor r = new ProcessExecutor(3000);
        try {
			System.out.println(r.execute("grep java"));
		}
		catch (IOException | TimeoutException e) {
			e.printStackTrace();
		}
        
        System.out.println("Exit");
	}	
}
