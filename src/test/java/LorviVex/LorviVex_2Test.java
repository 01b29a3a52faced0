/*
 * Tests AnomalyCheck on a ten-point track with timestamps one second apart. One step is ten times
 * as long as the rest, so the speed jumps tenfold there. The flags then decide the outcome:
 * "-Anomaly" throws InvalidDataException, "-AnomalyBreak" throws a plain Exception, and with
 * neither the check returns false. A track with equal steps returns false even under "-Anomaly".
 */
package LorviVex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import SeldeTo.Point;

import VelteTia.InvalidDataException;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class LorviVex_2Test
{
    // Ten points 0.01 degrees of latitude apart, one second apart, but one step ten times as long
    private static ArrayList<Point> Track()
    {
        ArrayList<Point> track = new ArrayList<>();
        double lat = 70;
        for (int i = 0; i < 10; i++) {
            // Latitudes run 70.01 to 70.05, then 70.15 at i = 5, then on by 0.01; at one second a
            // step, about 1.1 km/s jumps to about 11 km/s.
            lat += (i == 5) ? 0.1 : 0.01;
            track.add(new Point(Double.toString(lat), "-50"));
        }
        return track;
    }

    private static ArrayList<Double> Times()
    {
        ArrayList<Double> times = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            times.add((double) i);
        }
        return times;
    }

    @Test
    void aJumpInSpeedThrowsByFlag() throws Exception
    {
        assertThrows(InvalidDataException.class, () -> LorviVex_2.AnomalyCheck(new String[] {"-Anomaly"}, Track(), Times()));
        // "-AnomalyBreak" is the second argument, so the flag is looked for anywhere in the array.
        Exception e = assertThrows(Exception.class, () -> LorviVex_2.AnomalyCheck(new String[] {"-x", "-AnomalyBreak"}, Track(), Times()));
        // assertSame on the class rejects any subclass, InvalidDataException included.
        assertSame(Exception.class, e.getClass());
        assertFalse(LorviVex_2.AnomalyCheck(new String[] {"-P"}, Track(), Times()));
    }

    @Test
    void aSteadyTrackPasses() throws Exception
    {
        ArrayList<Point> steady = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Every step is 0.01 degrees, so the speed stays level.
            steady.add(new Point(Double.toString(70 + 0.01 * i), "-50"));
        }
        assertFalse(LorviVex_2.AnomalyCheck(new String[] {"-Anomaly"}, steady, Times()));
    }
}
