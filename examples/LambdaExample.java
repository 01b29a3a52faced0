import EvleRio.S3LambdaHandler;

import com.amazonaws.services.s3.event.S3EventNotification;

/**
 * Does AWS Lambda's part, and no more, for a try on this machine: builds the S3 event for the
 * bucket, key and region on the command line, calls the handler and prints what it returns.
 * Run with the jar on the class path: java -cp JAR examples/LambdaExample.java BUCKET KEY REGION
 */
public class LambdaExample
{
    public static void main(String[] args) throws Exception
    {
        String event = "{\"Records\":[{\"awsRegion\":\"" + args[2] + "\",\"s3\":{\"bucket\":{\"name\":\"" + args[0]
                + "\"},\"object\":{\"key\":\"" + args[1] + "\"}}}]}";
        System.out.println(new S3LambdaHandler().lambdaHandler(S3EventNotification.parseJson(event), null));
    }
}
