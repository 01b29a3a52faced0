package EvleRio;

import GarreTor.AWSFile;

import Data.ConfigData;
import Data.PushData;
import Data.ValidsData;

import SeldeTo.ConcurrencyPool;
import SeldeTo.ConcurrentGranuleProcessing;
import SeldeTo.GranuleData;
import SeldeTo.LoggerServiceImpl;
import SeldeTo.Push;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

/**
 * Driver class for program
 */
public class EvleRioDriver 
{
	// Version for the EvleRio process
	public final static String m_Version = "2.5";
	public static final int m_MAX_THREADS = 32;
	private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	private static final ConcurrencyPool concurrencyPool = ConcurrencyPool.getInstance();
	private static final ConcurrentGranuleProcessing concurrentGranuleProcessing = ConcurrentGranuleProcessing.getInstance();

	// Configuration file used when a shared AWS bucket is initialized
	private static final String S3_bucket_config = "CFG/primary.cfg";

	private static String m_utilHome = "";

	/**
	 * Get the Java version with which this was built
	 * (DataInputStream is auto closed but only if it opens successfully)
	 * @throws IOException
	 */
	private static String getJDKBuildVersion() throws IOException 
	{
		String version = "unknown";
		// The first eight bytes of a class file are the 0xCAFEBABE magic number, then the minor
		// and then the major format version. So the result is the class-file version, not a Java
		// release: major 52, minor 0 gives "52.0".
		try (DataInputStream ds = new DataInputStream(EvleRioDriver.class.getResourceAsStream("EvleRioDriver.class")))
		{
			int magic = ds.readInt();
			if (0xcafebabe != magic) {
				throw new IOException("Magic number 0xCAFEBABE not found in header...");
			}
	
			int minorVersion = ds.readUnsignedShort();
			int majorVersion = ds.readUnsignedShort();
	
			version = majorVersion + "." + minorVersion;
		}
		
		return version;
	}

	/**
	 * Main method for the java based metadata generation utility 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Determine base directory
		// Set up log
		if(System.getProperty("UTILITY_HOME") != null && !System.getProperty("UTILITY_HOME").isEmpty())
			m_utilHome = System.getProperty("UTILITY_HOME") + File.separator;
		// The log is opened first so that every later error, including a failed version read, is
		// written to UTILITY_HOME/logs, or to ./logs when the property is unset or empty.
		logger.initialize(m_utilHome + "logs" + File.separator + "SIPSEvleRio.log");

		String logMessage = "SIPSEvleRio";
		System.out.println("\n\n" + logMessage + " begins...");

		try
		{
			System.out.println("Built with Java version " + getJDKBuildVersion());
		} catch (IOException e)
		{
			System.out.println("Error getting Java build versionMessage: " + e.getMessage());
			
			logger.log("Error getting Java build versionMessage: " + e.getMessage());
			logger.logTrace(e);
		}
			
		long startTime = System.currentTimeMillis();
		
		// set up variables that are either set externally or have a default value
		int successfulGranules = 0;
		String logString =				""; //Starting below is a list of command line arguments. Each of these is set here at the default value.
		String configFile =				"";
		String configList =				""; //File containing the configuration file locations
		String campaignShortName =		"";
		String baseDirectory =			"";
		String levelFlag =				"";
		String bucket =					""; //for AWS
		String premetFile =				""; //for AWS
		String regionName =				""; //for AWS
		String gThreads =				"1";//The numbers here are the defaults if not specified at the command line.
		boolean push =					false;
		boolean process =				true;
		boolean debug =					false;
		boolean accuracy =				false; //hidden feature
		
		System.out.println(Arrays.toString(args));

		// Iterate over the command line arguments and either validate or
		//  set the parameter from this argument.
		int i;
		for (i = 0; i < args.length; i++)
		{
			logString +=			'\n' + "args[" + i + "] = " + args[i];

			switch(args[i].trim())
			{
				case "-accuracy"	:
					accuracy = true;
					break;
				case "-BR"			:
					levelFlag = "-BR";
					break;
				case "-BRN"			:
					levelFlag = "-BRN";
					break;
				case "-BRS"			:
					levelFlag = "-BRS";
					break;
				case "-Lambda"		:
					// This reads three values in a fixed order: premet file, bucket, region.
					// S3LambdaHandler builds its argument array in the same order.
					premetFile = args[i+1];
					i++;
					bucket = args[i+1];
					i++;
					regionName = args[i+1];
					i++;
					break;
				case "-config"		:
					configFile = args[i+1];
					i++;
					break;
				case "-configList"		:
					configList = args[i+1];
					i++;
					break;
				case "-C"			:
					campaignShortName = args[i+1];
					i++;
					break;
				case "-d"			:
					baseDirectory = args[i+1];
					i++;
					break;
				case "-debug"		:
					debug = true;
					break;
				case "-gThreads"	:
					gThreads = args[i+1];
					i++;
					break;
				case "-L0"			:
					levelFlag = "-L0";
					break;
				case "-L0N"			:
					levelFlag = "-L0N";
					break;
				case "-L0S"			:
					levelFlag = "-L0S";
					break;
				case "-P"			:
					push = true;
					break;
				case "-PO"			:
					push = true;
					process = false;
					break;
				default				:
					System.out.println("Unknown argument '"+args[i]+"', ignoring...");
			}// end switch
		}// end for

		// This must run before the config list is opened and before hasSharedBucket() is checked,
		// because both depend on whether a bucket was initialized.
		if(!bucket.isEmpty())
			AWSFile.InitializeAWS(bucket,regionName);
		
		// A value that is not an integer throws here, before any config file is read, and ends
		// main. Only the upper bound of m_MAX_THREADS is enforced.
		if(Integer.parseInt(gThreads) > m_MAX_THREADS)
			gThreads = String.valueOf(m_MAX_THREADS);

		// Now unpack the configuration file
		// Then check / set the values passed in
		// Then process it, then push it
		ConfigData configData = null;		// GENERAL, TRUTH
		PushData pushData = null;			// PUSH
		ValidsData validsData = null;		// VALIDS
		GranuleData granuleData = null;		//
		String processedDir = null;		    // create .pgf file from this name
		HashSet<String> processedGranules = new HashSet<>(); // read .pgf file to list
		ArrayList<String> configFileList = new ArrayList<>(); // list of configFiles to process
		
		// If we aren't reading configurations from a list, simply add the config file given
		//  to the configFileList and operate from there.
		if(!configFile.isEmpty())
			configFileList.add(configFile);
		// If a shared bucket was initialized, use the config file indicated by the
		// config credentials list.
		else if (AWSFile.hasSharedBucket())
			configFileList.add(S3_bucket_config);
		else // Otherwise, read a list of file locations to generate multiple campaigns
		{
			BufferedReader inputReader = null;
			try
			{
				// Opens as an AWS file if an aws bucket has been initialized,
				//  	or as a File otherwise
				inputReader = new AWSFile(configList).openReader();
				
				String line = "";
				do
				{
					// Attempt to read the next line and if it exists, add it to the
					//  configuration files list
					try
					{
						line = inputReader.readLine();
					}
					catch(IOException e)
					{
						logger.log("Error reading line from file: " + configList + '\n' + "Message: " + e.getMessage());
						logger.logTrace(e);
						line = null;
					}
					// Add a line to the list if it is not an empty line.
					if(line != null && !line.equals(""))
						configFileList.add(line);
				// Repeat until we are unable to read any more lines			
				}while(line != null);
			}
			catch(IOException e)
			{
				logger.log("Error opening file: " + configList + '\n' + "Message: " + e.getMessage());
				logger.logTrace(e);
			}
			
			try
			{
				if(inputReader != null)
					inputReader.close();
			}
			catch(IOException e)
			{
				logger.log("Error closing file: " + configList + '\n' + "Message: " + e.getMessage());
				logger.logTrace(e);
			}
		}
			
		
		// Loop over each configuration file nestled inside a try catch
		for(String cFile : configFileList)
		{
			// A config file that fails before its GranuleData is built reports no counts, and no
			// config uses the valids of the one before it.
			granuleData = null;
			validsData = null;
			successfulGranules = 0;
			try
			{
				// Each config file gets its own try block, so an exception in one is logged and
				// the loop moves on to the next.
				configData = new ConfigData(cFile);
				granuleData = new GranuleData(configData);
				
				
				// Now log that then parse individual arguments
				if(logger.getLogFilename() != null)
				{
					logger.log(logMessage + " begins...");
					logger.log("\nEvleRio.Start with parameters: " + logString + '\n');
				}
	
				// Add the base directory to the configuration, if it is specified.
				configData.AddBaseDirectory(baseDirectory);
	
				// Create Push Data object from configuration
				pushData = new PushData(configData.GetPushFile());
	
				// Load and parse valids file if listed
				if((configData.GetValidsFile() != null) && (!configData.GetValidsFile() .isEmpty()))
				{
					logger.log("Valids File: " + configData.GetValidsFile() );
					validsData = new ValidsData(configData.GetValidsFile() );
				}
	
				// If we are generating no-spatial extent (-L0) BB or BRs, the debug fork must not be taken...
				if(levelFlag.contains("L0") || levelFlag.contains("BR"))
					debug = false;
	
				// If there is a MCF File, that BR flags are used...
				if(configData.GetMCFFile() != null)
				{
					AWSFile mcfFile = new AWSFile(configData.GetMCFFile());
	
					// Validate that MCFFile is a valid file
					if(mcfFile.isFile())
					{
						// Determine what type of flag is specified (BR, GP) if any...
						String type = "";
						// Only the first BoundingRectangle or GPolygon GROUP line counts. If
						// neither appears, type stays empty.
						try(Scanner mcf = new Scanner(mcfFile.openReader()))
						{
							String newLine;
							while(mcf.hasNextLine())
							{
								newLine = mcf.nextLine().trim();
								if(newLine.equalsIgnoreCase("GROUP = BoundingRectangle"))
								{
									type = "BR";
									break;
								}
								else if(newLine.equalsIgnoreCase("GROUP = GPolygon"))
								{
									type = "GP";
									break;
								}
							}
						}
	
						// Now we verify that parameters match on BR usage,
						if((levelFlag.contains("L0") || levelFlag.contains("BR")) && (!type.equals("BR") ) )
							throw new Exception("Bounding rectangle flag used without bounding rectangle data being defined in MCF\n");
						else if((!levelFlag.contains("L0") && !levelFlag.contains("BR") ) && (type.equals("BR") ) )
							throw new Exception("Bounding rectangle data defined in MCF without use of bounding rectangle flags ( -BR[N,S] )\n");
						else if((!levelFlag.contains("N") && !levelFlag.contains("S") ) && (type.equals("BR") ) )
						{
							// Non-hemispheral bounding rectangles need the spatial directory and
							//  its spatial files, otherwise throw error.
							AWSFile spatialDir = new AWSFile(configData.GetSpatialDirectory());
	
							// Verify that spatial directory exists
							if(!spatialDir.exists())
								throw new Exception("Non-hemispheral bounding rectangle flag used without" +
													"valid spatial directory being defined in configuration file.\n" +
													"Check that the spatial directory provided exists.");
							else
							{
								// Verify that there exist spatial files in that directory
								if(spatialDir.list((dir, name) -> name.endsWith(".spatial")).length == 0)
									throw new Exception("No spatial files found in directory provided as spatial directory in configuration file.\n" +
											"Check that the spatial directory provided is the one intended.");
							}
						}
					}
				}
	
				// Load existing pgf or create it.
				processedDir = m_utilHome + "logs" +File.separator+ configData.GetShortName();
				// The set is loaded per config from logs/<short name>.pgf. The same set and path
				// go to the processor and to the push step.
				processedGranules = Push.FileToSet(processedDir + ".pgf");

				if(process)
				{
					// Set the campaign to the passed in campaign if it exists; otherwise use the configuration's campaign
					if(campaignShortName == null)
						campaignShortName = configData.GetCampaign();
	
					// Generate the list if granules from the given file listing
					granuleData.GenerateGranules(campaignShortName, configData, validsData, premetFile);

					logger.log("Target Side length    = " + granuleData.getSideLength() );
					logger.log("Target Max cell count = " + granuleData.getMaxCellCount());
					// This splits the granules evenly across threads and never goes below the
					// processor count. Example: 100 granules and 4 threads give 25. 10 granules
					// and 4 threads give 2, which is raised to 8 on an 8-processor host. A
					// gThreads value of 0 throws ArithmeticException here, which is caught below.
					int threshold = granuleData.getGranules().size() / Integer.parseInt(gThreads);
					// No threshold should be less than the number of available processors
					if(threshold < Runtime.getRuntime().availableProcessors())
						threshold = Runtime.getRuntime().availableProcessors();

					logger.log("\n"+gThreads+" threads, "+granuleData.getGranules().size()+" granules.\n");

					ConcurrentGranuleProcessing.GranuleProcessor granuleProcessor = concurrentGranuleProcessing.new GranuleProcessor(threshold, 0, granuleData.getGranules().size(), m_Version, levelFlag, processedGranules, granuleData, configData, pushData, processedDir+".pgf", debug, accuracy);
		            // invoke the thread at do work
					
					try
					{
						successfulGranules = concurrencyPool.GetThreadPool().invoke(granuleProcessor);
					}
					catch(OutOfMemoryError e)
					{
						// OutOfMemoryError is an Error, not an Exception. Wrapping it lets the
						// catch below log it and the loop continue.
						throw new Exception(e);
					}
				}

				// This runs even when process is false, which is the -PO case, and pushes whatever
				// the .pgf set holds.
				if(push)
					Push.UploadToDAAC(pushData, configData, processedGranules);
			}
			catch(Exception e)
			{
				logger.log("IceBridge.main caught exception: " + e.getMessage());
				logger.logTrace(e);
			}

			if(granuleData != null)
			{
				logger.log("");
				logger.log("Total Number of granules:      " + granuleData.getTotalGranules());
				logger.log("++++++++++++++++++++++++++++++++++++++++");
				logger.log("Number of granules successful: " + successfulGranules);
				logger.log("Number of granules failed:     " + granuleData.getFailedGranules().size());
				System.out.println("Number of granules failed:     " + granuleData.getFailedGranules().size());
			}
		}
		
		logger.log("------------------------------------");
		// The elapsed time covers every config file in the list.
		String endMessage = "SIPSEvleRio completed in (hours:minutes:seconds.milliseconds):  " + TicksToTime(System.currentTimeMillis() - startTime);
		if(logger.getLogFilename() != null)
			logger.log(endMessage);
		logger.log("\n\n");
	}// end main

	/**
	 * Takes a given number of ticks and converts it into a time string
	 * @return String of time value for ticks in HH:MM:SS.SSS
	 */
	public static String TicksToTime(long ticks)
	{
		// Return HH:MM:SS.SSS
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int milliseconds = 0;

		int remainder = 0;

		// Determine the whole number of each temporal portion
		// Reduce ticks by what is found and get next smallest elm.
		hours = (int)(ticks/3600000);				//   3,600,000 ticks in hour
		// Example: 3,723,004 ticks gives 1 hour, a remainder of 123,004, then 2 minutes, 3 seconds
		// and 4 ms, which formats as "01:02:03.004".
		remainder = (int)(ticks % 3600000);

		minutes = remainder / 60000;				//      60,000 ticks in minute
		remainder = remainder % 60000;

		seconds = remainder / 1000;					//       1,000 ticks in second
		remainder = remainder % 1000;

		milliseconds = remainder;					// remaining ticks are our ms.

		//  If hours, minutes, or seconds dropped below the whole units, reset them to 0 (securing against garbage)
		if(hours < 0) hours = 0;
		if(minutes < 0) minutes = 0;
		if(seconds < 0) seconds = 0;
		if(milliseconds < 0) milliseconds = 0;

		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);
	}
}// end EvleRioDriver
