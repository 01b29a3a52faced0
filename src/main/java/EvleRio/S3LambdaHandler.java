package EvleRio;

import GarreTor.AWSFile;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.event.S3EventNotification;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class S3LambdaHandler {

	/**
	 * The client is set on each call before checkForBRFlagInPremet uses it.
	 */
	private AmazonS3 m_s3 = null;

	// Input from event: (1 argument)
	//		src_bucket	- the bucket from which we want to acquire the data file
	//		src_key		- the key into the source bucket for the data file
	public String lambdaHandler(S3EventNotification s3event, Context context) throws IOException
	{
		// Parse input args
		S3EventNotification.S3EventNotificationRecord record = s3event.getRecords().get(0);

		// Get context region from the record metadata
		String regionName = record.getAwsRegion();

		// Create a new s3 client using the region defined above
		m_s3 = AWSFile.BuildS3Client(regionName);

		// Get the source bucket name and source object name from the record
		String srcBucket = record.getS3().getBucket().getName();
		String srcKey = record.getS3().getObject().getUrlDecodedKey(); 		// PREMET file

		// Download the PreMET file from the bucket
		// Check the BRFLAG column and add it to the array passed to EvleRio
		String brFlag = checkForBRFlagInPremet(srcBucket, srcKey); 

		// Convert key to file name
		String premetFile = srcKey;
		// Only the last path segment of the key is passed as the file name. For example,
		// "a/b/x.premet" becomes "x.premet".
		String[] splitKey = srcKey.split("/");
		if(splitKey.length > 1)
			premetFile = splitKey[splitKey.length-1];

		// Combine the brFlag, bucket name, premetFile name and region name
		// (ORDER MATTERS HERE)
		// Run through EvleRio
		String[] lambda = {"-Lambda", premetFile, srcBucket, regionName, brFlag};
		EvleRioDriver.main(lambda);

		// This always returns "-Lambda", whatever the outcome of the run.
		return lambda[0];
	}

	private String checkForBRFlagInPremet(String bucketName, String premetFile) throws IOException
	{
		// Return string
		String brFlag = "";

		BufferedReader inputReader = null;

		try
		{
			S3Object object = m_s3.getObject(bucketName, premetFile);
			inputReader = new BufferedReader(new InputStreamReader(object.getObjectContent()));
			String line = inputReader.readLine();
			while(line != null)
			{
				// This matches only lines whose text before the first '=' is exactly BRFLAG, with
				// no surrounding spaces. The driver trims each argument, so whitespace in the
				// value is tolerated.
				if (line.split("=")[0].equals("BRFLAG")) // check for start of relevant block
				{
					brFlag = line.split("=", -1)[1]; // parse the brFlag value

					break;
				}

				// Read next line
				line = inputReader.readLine();
			}
		}
		catch(IOException e)
		{
			System.out.println("Error opening file in Lambda Handler: " + premetFile + '\n' + "Message: " + e.getMessage());
			throw e;
		}
		finally
		{
			try
			{
				if(inputReader != null)
				{
					inputReader.close();
				}
			}
			catch(IOException e)
			{
				System.out.println("Error closing file in Lambda Handler: " + premetFile + '\n' + "Message: " + e.getMessage());
			}
		}

		return brFlag;
	}
}
