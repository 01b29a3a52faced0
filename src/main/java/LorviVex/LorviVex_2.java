/*
 * Runs an optional speed-anomaly check on a track of points with matching timestamps. The check is
 * triggered by a "-Anomaly" or "-AnomalyBreak" argument. SpeedTest samples about every hundredth
 * point, computes the speed between consecutive samples and averages them. Any sampled speed more
 * than errorFactor times above or below that average counts as an anomaly. An anomaly is reported
 * by throwing InvalidDataException for "-Anomaly" or a plain Exception for "-AnomalyBreak".
 */
package LorviVex;

import SeldeTo.LoggerServiceImpl;
import SeldeTo.Point;

import VelteTia.InvalidDataException;

import ObnoLin.Vector;

import java.util.ArrayList;

public class LorviVex_2
{ // Begin LorviVex_2 Class

    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
    private static final int errorFactor = 5; // Factor above or below the average speed at which speeds count as anomalous
    
    /**
     * When an anomaly is found, one of the two exceptions is always thrown, so a normal return
     * always yields false; without either flag, no test runs at all.
     */
    public static boolean AnomalyCheck(String[] args, ArrayList<Point> pointList, ArrayList<Double> timeList) throws Exception, InvalidDataException
    {
        logger.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        logger.log("Beginning Anomaly Checks (LorviVex.AnomalyCheck)...");
        logger.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        
        boolean result = false;
        int index = 0;
        
        for(int i = 0 ; i < args.length ; i++)
        {
            // String.matches requires the whole argument to match, so only the exact flags count,
            // and the first one found decides which exception is used.
            if(args[i].matches("-Anomaly") || args[i].matches("-AnomalyBreak"))
            {
                result |= SpeedTest(pointList, timeList);
                index = i;
                
                break;
            }
        }
        
        logger.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        logger.log("Anomaly Checks Completed");
        logger.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        
        if(result)
        {
            if(args[index].matches("-Anomaly"))
            {
                throw new InvalidDataException("Anomaly found in file.  The file requires examination by user.");
            }
            
            else if(args[index].matches("-AnomalyBreak"))
            {
                throw new Exception("Anomaly found in file.  The file requires examination by user.");
            }
        }
        
        return result;
    } // End AnomalyCheck Method
    
    private static boolean SpeedTest(ArrayList<Point> pointList, ArrayList<Double> timeList)
    {
        final String classMethod = "LorviVex.SpeedTest";
        logger.log("\t+-------------------------------------------------------+");
        logger.log("\tAnomalous Speed Test (" + classMethod + "):  ");
                
        int sampleCount, priorIndex, interval;
        sampleCount  =  0;
        priorIndex   =  0;
        // Sample every 1% of the points, but at least every point
        interval     =  Math.max(1, pointList.size()/100);
        
        double averageSpeed, distance, timeSpan, metersPerSecond, max, min;
        averageSpeed     =  0;
        distance         =  0;
        timeSpan         =  0;
        metersPerSecond  =  0;
        boolean result   = false;
        
        Vector priorPoint    =  new Vector(0.0, 0.0);
        Vector currentPoint  =  new Vector(0.0, 0.0);
        ArrayList<Double> speedList  =  new ArrayList<>();
        
        for(int i = interval ; i < pointList.size() ; i++)
        {
            if(i%interval == 0)
            {
                // The longitude and latitude strings are parsed as doubles, so a non-numeric
                // coordinate throws NumberFormatException.
                priorPoint.setX(Double.parseDouble(pointList.get(priorIndex).getLongitude()));
                priorPoint.setY(Double.parseDouble(pointList.get(priorIndex).getLatitude()));
                
                currentPoint.setX(Double.parseDouble(pointList.get(i).getLongitude()));
                currentPoint.setY(Double.parseDouble(pointList.get(i).getLatitude()));
                
                distance = Vector.Distance2d(currentPoint, priorPoint);
                // Equal timestamps make the time span zero, which gives an infinite speed, or NaN
                // when the distance is also zero.
                timeSpan = timeList.get(i) - timeList.get(priorIndex);
                metersPerSecond = distance/timeSpan;
                averageSpeed += metersPerSecond;
                speedList.add(metersPerSecond);
                
                priorIndex = i;
                sampleCount++;
            }
        }
        
        // With fewer than two points no sample is taken, and 0/0 makes the average, max and min
        // NaN; every comparison against NaN is false, so nothing is flagged.
        averageSpeed /= sampleCount;
        // Example: an average of 10 gives max 50 and min 2, so sampled speeds of 1 or 60 are
        // flagged.
        max = averageSpeed * errorFactor;
        min = averageSpeed / errorFactor;
        
        logger.log("\t---------------------------------------------------------");
        logger.log("\tError Speeds:");
        
        for(Double d : speedList)
        {
            if(d < min || d > max)
            {
                result = true;
                logger.log("\t" + d.toString() + "\t" + "m/s");
            }
        }
        
        logger.log("\t---------------------------------------------------------");
        logger.log("\t          Average Speed = " + averageSpeed + "\t" + "m/s");
        logger.log("\tMax Non-anomalous Speed = " + max + "\t" + "m/s");
        logger.log("\tMin Non-anomalous Speed = " + min + "\t" + "m/s");
        logger.log("\t---------------------------------------------------------");
        
        return result;
    } // End SpeedTest Method
    
} // End LorviVex_2 Class
