/*
 * Splits a list of granules by index across fork/join tasks. For each granule not yet done, it
 * builds a tessellation, a metadata file and a PDR, and it returns how many succeeded.
 * GranuleProcessor halves its range until the range is no wider than the threshold, then processes
 * that slice in order. All tasks share one processed-name set, one GranuleData with its failed
 * list, the config, the push data and the processed-granules file. A name already in the set is
 * skipped, and each success adds its name to the set and appends it to the file. GranuleProcessor
 * is an inner class, so tasks are built from an outer instance, which getInstance creates once.
 */
package SeldeTo;

import Data.ConfigData;
import Data.PushData;

import ObnoLin.PolygonTessellation;

import java.util.HashSet;
import java.util.concurrent.RecursiveTask;

public class ConcurrentGranuleProcessing 
{
	private static ConcurrentGranuleProcessing m_instance = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ConcurrentGranuleProcessing getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new ConcurrentGranuleProcessing();
		}
		
		return m_instance;						
	}
	
	private static final LoggerServiceImpl logger	= LoggerServiceImpl.getInstance();
	                  
		public class GranuleProcessor extends RecursiveTask<Integer> 
		{
			private static final long serialVersionUID = 1L;
			private boolean m_debug = false;
			private boolean m_accuracy = false;
			/**
			 * Largest range width a task handles itself. It must be at least 1: with 0, a width-1
			 * range splits into an empty half and an identical half, and the splitting never ends.
			 */
			private final int m_threshold;
			private final int m_highIndex;
			private final int m_lowIndex;
			private final String m_version;
			private final String m_levelFlag;
			private final String m_tmpDir = "/tmp/SIPSEvleRio_" + System.getProperty("user.name");
			/**
			 * The one set passed down to every subtask; each read or write of it below holds its
			 * lock.
			 */
			private final HashSet<String> m_processedGranules;
			private final GranuleData m_granuleData;
			private final ConfigData m_configData;
			private final PushData m_pushData;
			private final String m_processedGranulesFile;
			
			
			public GranuleProcessor(int threshold, int low, int high, String version, String levelFlag, HashSet<String> processedGranules, GranuleData granuleData, ConfigData configData, PushData pushData, String processedGranulesFile, boolean debug, boolean accuracy)
			{
				this.m_debug = debug;
				this.m_accuracy = accuracy;
				this.m_threshold = threshold;
				this.m_lowIndex = low;
				this.m_highIndex = high;
				this.m_version = version;
				this.m_levelFlag = levelFlag;
				this.m_processedGranules = processedGranules;
				this.m_granuleData = granuleData;
				this.m_configData = configData;
				this.m_pushData = pushData;
				this.m_processedGranulesFile = processedGranulesFile;
			}
			
			@Override
			protected Integer compute() 
			{
				
				if((this.m_highIndex - this.m_lowIndex) <= this.m_threshold) 
				{
					return InternalGranuleProcessing();
				}
				else 
				{
					// The midpoint comes from the width. For example, with low=0, high=10 and
					// threshold=3, the width 10 is greater than 3, so mid=5, giving [0,5) and
					// [5,10); [0,5) then splits into [0,2) and [2,5). Ranges are half-open, so
					// each index reaches exactly one leaf.
					int midIndex = ((this.m_highIndex - this.m_lowIndex) / 2) + this.m_lowIndex;
				    GranuleProcessor lowSet = new GranuleProcessor(this.m_threshold, this.m_lowIndex, midIndex, this.m_version, this.m_levelFlag, this.m_processedGranules, this.m_granuleData, this.m_configData, this.m_pushData, this.m_processedGranulesFile, this.m_debug, this.m_accuracy);
				    GranuleProcessor highSet = new GranuleProcessor(this.m_threshold, midIndex, this.m_highIndex, this.m_version, this.m_levelFlag, this.m_processedGranules, this.m_granuleData, this.m_configData, this.m_pushData, this.m_processedGranulesFile, this.m_debug, this.m_accuracy);
				    // The low half is queued for another worker while this thread runs the high
				    // half, and join then waits for the low half's count.
				    lowSet.fork();
				    // If one half throws, the count from the other half is still returned.
				    int result = 0;
				    try 
				    {
				    	result = highSet.compute();
				    }
				    catch(Exception e)
				    {
				    	e.printStackTrace();
				    	logger.logTrace(e);
				    }
				    try 
				    {
				    	result += lowSet.join();
				    }
				    catch(Exception e)
				    {
				    	e.printStackTrace();
				    	logger.logTrace(e);
				    }
				    
				    return result;	
				}
			}
			
			/**
			 * Returns only the number of granules that reached the processed set. Bypassed,
			 * invalid and failing granules add nothing, and the last two go to the shared failed
			 * list.
			 */
			private Integer InternalGranuleProcessing()
			{
				PolygonTessellation pgObject = null;
				IceBridgeODLMetadataBuilder metaBuilder = null;
				IceBridgeXMLMetadataBuilder xmlBuilder = null;
				PDRBuilder pdrBuilder = null;
				
				// Counts every granule visited, bypassed ones included, so the logged ordinal is
				// granuleCount + m_lowIndex; for range [5,8) the first line reads Granule 6 out of
				// the whole list size.
				int granuleCount = 1;
				int granuleTotal = this.m_granuleData.getGranules().size();
				Integer successfulGranules = 0;
				
				long granuleStartTime = 0; 
				long granuleEndTime = 0;
				float divisor = 0.0009765625F;
				
				for(int i = this.m_lowIndex; i < this.m_highIndex; i++)
				{
					granuleStartTime = System.currentTimeMillis();
					
					logger.log(" Free Memory - " + (Runtime.getRuntime().freeMemory() * divisor * divisor));
					logger.log("  Max Memory - " + (Runtime.getRuntime().maxMemory() * divisor * divisor));
					logger.log("Total Memory - " + (Runtime.getRuntime().totalMemory() * divisor * divisor));
					
					Granule g = this.m_granuleData.getGranules().get(i);
					logger.log("");
					logger.log("************************************************************");
					logger.log("Granule " + (granuleCount + this.m_lowIndex) + " out of " + granuleTotal);
					logger.log("************************************************************");
					System.out.println("Granule " + (granuleCount + this.m_lowIndex) + " out of " + granuleTotal);
					
					granuleCount++;
					
					// The key is the premet data file name. Names added below by any subtask, or
					// already present in the set when it was passed in, are skipped. The subtasks
					// share the set and the failed list, so each use holds its lock.
					boolean processed;
					synchronized(this.m_processedGranules)
					{
						processed = this.m_processedGranules.contains(g.getPreMet().GetDataFileName());
					}
					if(processed)
					{
						logger.log("Bypassing granule: " + g.getPreMet().GetDataFileName() + "; has been processed already...");
						System.out.println("Bypassing granule: " + g.getPreMet().GetDataFileName() + "; has been processed already...");
					}
					else if(!this.m_granuleData.ValidGranule(g, this.m_configData))
					{
						logger.log("Failed to process granule: " + g.getPreMet().GetDataFileName());
						System.out.println("Failed to process granule: " + g.getPreMet().GetDataFileName());
						logger.log("Bypassing granule due to lack of required file.");
						synchronized(this.m_granuleData.getFailedGranules())
						{
							this.m_granuleData.getFailedGranules().add(g);
						}
					}
					else 
					{		
						try
						{
							logger.log("Spatial Algorithm Version " + PolygonTessellation.m_Version);
							// Opens the .spo or .spatial input chosen by Granule.ProcessGranule,
							// then tessellates using the side length, maximum cell count and area
							// fraction held in GranuleData.
							pgObject = g.ProcessGranule(this.m_configData, this.m_levelFlag, this.m_accuracy);
							pgObject.ProcessData(this.m_granuleData.getSideLength(), this.m_granuleData.getMaxCellCount(), this.m_granuleData.getAreaPercentage(), this.m_levelFlag);
							logger.log("-- Overview --");
							logger.log("            Area Percentage = " + (this.m_granuleData.getAreaPercentage() * 100));
							if(pgObject.getGrid() != null)
							{
								logger.log("                  Grid Area = " + pgObject.getGrid().GetGridArea());
								// The area percentage is a fraction: 0.25 is logged as 25 above
								// and here multiplies the grid area by 0.25.
								logger.log("Minimum Exclusion Hull Area = " + (pgObject.getGrid().GetGridArea() * this.m_granuleData.getAreaPercentage()));
								logger.log("         Actual Side length = " + pgObject.getGrid().GetSideLength());
								logger.log("      Actual Max cell count = " + pgObject.getGrid().GetMaxCellCount());
							}
							logger.log("--------------");
							                                      
							String metadataFile = "";
							
							// An MCF file name ending in XMCF selects the XML builder and any
							// other name selects the ODL builder; either one returns the metadata
							// file name that the PDR builder needs.
							if(this.m_configData.GetMCFFile().endsWith("XMCF"))
							{
								xmlBuilder = new IceBridgeXMLMetadataBuilder(this.m_configData, this.m_granuleData, g, pgObject, this.m_version);
								metadataFile = xmlBuilder.buildMetadata();
							}
							else
							{
								metaBuilder = new IceBridgeODLMetadataBuilder(this.m_configData, this.m_granuleData, g, pgObject, this.m_version);
								metadataFile = metaBuilder.buildMetadata();
							}
							
							pdrBuilder = new PDRBuilder(this.m_configData, this.m_granuleData, g, metadataFile);
							pdrBuilder.buildPDR(this.m_pushData);                                           			
							logger.log("Successfully generated metadata file: " + metadataFile + ", PDR file: " + pdrBuilder.getPdrFile());
							
							// A granule is recorded only after its metadata and PDR succeed, and
							// the set update and the file append share one lock, so appends from
							// different subtasks do not interleave.
							synchronized(this.m_processedGranules)
							{
								this.m_processedGranules.add(g.getPreMet().GetDataFileName());
								Push.SetLineToFile(this.m_processedGranulesFile, g.getPreMet().GetDataFileName());
							}
							successfulGranules++;
							
							// This runs after the granule is already recorded and counted, so an
							// exception here is only logged.
							if(this.m_debug)
							{
								try
								{
									// The debug directory is per user and is created only when
									// debug output is on.
									new java.io.File(this.m_tmpDir).mkdirs();
									pgObject.PrintDebugFiles(this.m_tmpDir, g.getPreMet().GetDataFileName());
								}
								catch (Exception e)
								{
									logger.log("Could not write debug files: " + e.getMessage());
									logger.logTrace(e);
								}
							}
							
							logger.log("Granule " + g.getPreMet().GetDataFileName() + " has finished successfully");	
						} //end of try block
						catch (Exception e) 
						{
							// Exceptions from tessellation, metadata or PDR building put the
							// granule on the shared failed list, under that list's lock.
							synchronized(this.m_granuleData.getFailedGranules())
							{
								this.m_granuleData.getFailedGranules().add(g);
							}
							logger.log("Failed to process granule: " + g.getPreMet().GetDataFileName());
							logger.log("Caught exception: " + e.getMessage());
							logger.logTrace(e); 
						}
						
						// Releases the granule's lists and premet once its name is no longer
						// needed; bypassed and invalid granules skip this step.
						g.Clear();
						
						granuleEndTime = System.currentTimeMillis();
						logger.log("Granule processing completed in:  " + (granuleEndTime - granuleStartTime) + " milliseconds");
					} //end of else
				} //end of for loop
				
				return successfulGranules;	
			}
		}
	}
