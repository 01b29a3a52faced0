package ObnoLin;

/**
 * Geodesic equations on points whose x is longitude and y is latitude, in degrees.
 */
public class GeographicEquations
{
    // WGS84 ellipsoid
    private static final double m_a = 6378137.0;
    private static final double m_f = 1 / 298.257223563;
    private static final double m_b = m_a * (1 - m_f);
    private static final double m_epsilon = 1e-12;
    private static final int m_maxIterations = 200;

    /**
     * Geodesic distance in metres between two points on the WGS84 ellipsoid, by Vincenty's
     * inverse formula. One point twice gives 0.
     */
    public static double VincentyInverse(Vector p1, Vector p2)
    {
        double L = Math.toRadians(p2.getX() - p1.getX());
        double U1 = Math.atan((1 - m_f) * Math.tan(Math.toRadians(p1.getY())));
        double U2 = Math.atan((1 - m_f) * Math.tan(Math.toRadians(p2.getY())));
        double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);

        double lambda = L, lambdaP;
        double sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
        int iterations = 0;
        do
        {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda) +
                    (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0)
                return 0;
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // Both points on the equator: cosSqAlpha is 0
            cos2SigmaM = (cosSqAlpha == 0) ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            double C = m_f / 16 * cosSqAlpha * (4 + m_f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * m_f * sinAlpha *
                    (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - lambdaP) > m_epsilon && ++iterations < m_maxIterations);

        double uSq = cosSqAlpha * (m_a * m_a - m_b * m_b) / (m_b * m_b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM) -
                B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return m_b * A * (sigma - deltaSigma);
    }

    /**
     * The point where the great-circle arc p0-p1 crosses the arc q0-q1, or null when they do not
     * cross. Arcs that share an endpoint, and arcs on one great circle, give null.
     */
    public static Vector GreatArcLineIntersectionPoint(Vector p0, Vector p1, Vector q0, Vector q1)
    {
        if (SamePoint(p0, q0) || SamePoint(p0, q1) || SamePoint(p1, q0) || SamePoint(p1, q1))
            return null;

        double[] a0 = ToCartesian(p0), a1 = ToCartesian(p1);
        double[] b0 = ToCartesian(q0), b1 = ToCartesian(q1);
        double[] n1 = Cross(a0, a1);
        double[] n2 = Cross(b0, b1);
        double[] line = Cross(n1, n2);
        double length = Math.sqrt(Dot(line, line));
        // A degenerate arc, or both arcs on one great circle
        if (length <= m_epsilon * Math.sqrt(Dot(n1, n1) * Dot(n2, n2)))
            return null;

        for (int sign = 1; sign >= -1; sign -= 2)
        {
            double[] x = {sign * line[0] / length, sign * line[1] / length, sign * line[2] / length};
            if (OnArc(a0, a1, n1, x) && OnArc(b0, b1, n2, x))
                return new Vector(Math.toDegrees(Math.atan2(x[1], x[0])),
                        Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, x[2])))));
        }
        return null;
    }

    // x lies between a and b on the great circle with normal n = a x b
    private static boolean OnArc(double[] a, double[] b, double[] n, double[] x)
    {
        return Dot(Cross(a, x), n) >= 0 && Dot(Cross(x, b), n) >= 0;
    }

    private static boolean SamePoint(Vector u, Vector v)
    {
        return Math.abs(u.getX() - v.getX()) < m_epsilon && Math.abs(u.getY() - v.getY()) < m_epsilon;
    }

    private static double[] ToCartesian(Vector v)
    {
        double lon = Math.toRadians(v.getX());
        double lat = Math.toRadians(v.getY());
        return new double[] {Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
    }

    private static double[] Cross(double[] u, double[] v)
    {
        return new double[] {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    private static double Dot(double[] u, double[] v)
    {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }
}
