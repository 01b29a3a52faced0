package ObnoLin;

/**
 * Plain 2D vector. Arithmetic helpers return new instances and only the setters mutate. The
 * geodesic helpers treat x as longitude and y as latitude in degrees.
 */
public class Vector implements Comparable
{
    /**
     * Five decimal places for GeodesicClamp's rounding.
     */
    private static final int m_precision = 100000;
    private double m_x;
    private double m_y;

    public Vector()
    {
        m_x = 0;
        m_y = 0;
    }

    public Vector(double x, double y)
    {
        m_x = x;
        m_y = y;
    }

    public Vector(Vector v)
    {
        m_x = v.m_x;
        m_y = v.m_y;
    }

    public double getX()
    {
        return m_x;
    }

    public double getY()
    {
        return m_y;
    }

    public void setX(double x)
    {
        m_x = x;
    }

    public void setY(double y)
    {
        m_y = y;
    }

    public String toString()
    {
        return Double.toString(m_x) + '\t' + Double.toString(m_y);
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return true;
        }
        if(o == null || o.getClass() != this.getClass())
        {
            return false;
        }
        Vector v = (Vector) o;
        int compare0 = Double.compare(m_x,v.m_x);
        int compare1 = Double.compare(m_y, v.m_y);
        return compare0 == 0 && compare1 == 0;
    }

    /**
     * Equal vectors always hash alike because only the truncated product x*y is used. (2.5,3)
     * gives 17*37+7 = 636, and (1,6) collides with (2,3).
     */
    public int hashCode()
    {
        int hash = 17;
        return hash*37 + (int)(this.m_x * this.m_y);
    }

    /**
     * Orders by direction only, so (1,0) and (2,0) compare as 0 even though equals returns false.
     * A zero vector normalises to NaN components, fails every comparison below, and falls through
     * to 0.
     */
    public int compareTo(Object o)
    {
        if(this == o)
        {
            return 0;
        }
        if(o == null)
        {
            return 1;
        }

        Vector v = (Vector)o;
        Vector u0 = Vector.UnitVector(this);
        Vector u1 = Vector.UnitVector(v);

        //Order by the polar angle of each vector's direction.
        double angle0 = Math.atan2(u0.getY(),u0.getX());
        double angle1 = Math.atan2(u1.getY(),u1.getX());

        if(angle0 == angle1)
            return 0;
        if(angle0 < angle1)
            return -1;
        if(angle0 > angle1)
            return 1;
        return 0;
    }

    public final static Vector add(Vector u, Vector v)
    {
        return new Vector((v.getX() + u.getX()), (v.getY() + u.getY()));
    }

    public final static Vector sub(Vector u, Vector v)
    {
        return new Vector(u.getX() - v.getX(), u.getY() - v.getY());
    }

    /**
     * Component-wise, not a dot or cross product.
     */
    public final static Vector multiply(Vector u, Vector v)
    {
        return new Vector(u.getX() * v.getX(), u.getY() * v.getY());
    }

    public final static Vector divide(Vector u, Vector v)
    {
        return new Vector(u.getX() / v.getX(), u.getY() / v.getY());
    }

    public Vector addScalar(double v)
    {
        return new Vector(this.m_x + v, this.m_y + v);
    }

    public Vector subScalar(double v)
    {
        return new Vector(this.m_x - v, this.m_y - v);
    }

    public Vector multiplyScalar(double v)
    {
        return new Vector(this.m_x * v, this.m_y * v);
    }

    public Vector divideScalar(double v)
    {
        return new Vector(this.m_x / v, this.m_y / v);
    }

    /**
     * Rotates a quarter turn clockwise: (1,0) becomes (0,-1).
     */
    public Vector NormalVector()
    {
        return new Vector(this.m_y, -this.m_x);
    }

    public Vector Negation()
    {
        return new Vector(-this.m_x, -this.m_y);
    }

    public static double Distance2d(Vector v1, Vector v2)
    {
        return GeographicEquations.VincentyInverse(v1, v2);
    }

    public static double GridDistance(Vector v1, Vector v2)
    {
        return Math.sqrt((v1.getX() - v2.getX()) * (v1.getX() - v2.getX()) +
                (v1.getY() - v2.getY()) * (v1.getY() - v2.getY()));
    }

    /**
     * The projection factor t is computed in planar coordinates, but every returned distance comes
     * from Distance2d. A zero-length segment falls back to the nearer endpoint.
     */
    public static double PointLineDistance(Vector startPos, Vector endPos, Vector queryPos)
    {
        double length = Vector.Length(Vector.sub(endPos, startPos));
        double lengthSquared = Math.abs(length * length);
        if (lengthSquared == 0)
            return Math.min(Vector.Distance2d(endPos, queryPos), Vector.Distance2d(startPos, queryPos));
        // t is the projection of queryPos onto the segment: 0 at startPos, 1 at endPos. Outside
        // [0,1] the nearest endpoint is used.
        double t = ((queryPos.getX() - startPos.getX()) * (endPos.getX() - startPos.getX()) + (queryPos.getY() - startPos.getY()) * (endPos.getY() - startPos.getY())) / lengthSquared;
        if (t <= 0)
            return Vector.Distance2d(queryPos, startPos);
        if (t >= 1)
            return Vector.Distance2d(queryPos, endPos);
        return Vector.Distance2d(queryPos, Vector.Lerp(startPos, endPos, t));
    }

    /**
     * Same clamping as PointLineDistance but measured entirely with planar Euclidean distance.
     */
    public static double GridPointLineDistance(Vector startPos, Vector endPos, Vector queryPos)
    {
        double length = Vector.Length(Vector.sub(endPos, startPos));
        double lengthSquared = Math.abs(length * length);
        double distance = 0;
        if (lengthSquared == 0)
            distance = Math.min(Vector.GridDistance(endPos, queryPos), Vector.GridDistance(startPos, queryPos));
        else
        {
            double t = ((queryPos.getX() - startPos.getX()) * (endPos.getX() - startPos.getX()) + (queryPos.getY() - startPos.getY()) * (endPos.getY() - startPos.getY())) / lengthSquared;
            if (t < 0)
                distance = Vector.GridDistance(queryPos, startPos);
            else if (t > 1)
                distance = Vector.GridDistance(queryPos, endPos);
            else
                distance = Vector.GridDistance(queryPos, Vector.Lerp(startPos, endPos, t));
        }
        return distance;
    }

    public static double DotProduct(Vector v1, Vector v2)
    {
        return (v1.getX() * v2.getX() + v1.getY() * v2.getY());
    }

    public static Vector CreateVector(Vector startPoint, Vector endPoint)
    {
        return new Vector(endPoint.getX() - startPoint.getX(),endPoint.getY()-startPoint.getY());
    }

    public static Vector UnitVector(Vector v)
    {
        return new Vector(v.multiplyScalar(1.0/Length(v)));
    }

    public static double Length(Vector v)
    {
        return Math.sqrt(DotProduct(v,v));
    }

    public static boolean ProximityTest(Vector startPoint, Vector endPoint, Vector queryPoint, double distance)
    {
        return (Vector.PointLineDistance(startPoint, endPoint, queryPoint) < distance);
    }

    /**
     * Sign of the 2D cross product. Collinear points give zero, so they are neither right nor
     * left.
     */
    public static boolean IsRight(Vector startPoint, Vector endPoint, Vector queryPoint)
    {
        return (((queryPoint.getX()-startPoint.getX())*(endPoint.getY()-startPoint.getY()))-
                ((endPoint.getX()-startPoint.getX())*(queryPoint.getY()-startPoint.getY()))) > 0;
    }

    public static boolean IsLeft(Vector startPoint, Vector endPoint, Vector queryPoint)
    {
        return (((queryPoint.getX()-startPoint.getX())*(endPoint.getY()-startPoint.getY()))-
                ((endPoint.getX()-startPoint.getX())*(queryPoint.getY()-startPoint.getY()))) < 0;
    }

    public static Vector MidPoint(Vector v0, Vector v1)
    {
       return new Vector((v0.getX()+v1.getX())*0.5,(v0.getY()+v1.getY())*0.5);
    }

    /**
     * Uses slope-intercept form. A vertical segment meets the other line at its own x. Parallel
     * lines divide by zero, so the result then holds infinite or NaN components.
     */
    public static Vector PointOfIntersection(Vector v0, Vector v1, Vector u0, Vector u1)
    {
        //Get the line equations
        double m0 = (v1.getY() - v0.getY()) / (v1.getX() - v0.getX());
        double m1 = (u1.getY() - u0.getY()) / (u1.getX() - u0.getX());
        //Y-intercepts
        double b0 = v0.getY() - m0 * v0.getX();
        double b1 = u0.getY() - m1 * u0.getX();
        if(v1.getX() == v0.getX() && u1.getX() != u0.getX()) return new Vector(v0.getX(), m1 * v0.getX() + b1);
        if(u1.getX() == u0.getX() && v1.getX() != v0.getX()) return new Vector(u0.getX(), m0 * u0.getX() + b0);
        double x = (b1 - b0) / (m0 - m1);
        double y = m0 * x + b0;
        return new Vector(x,y);
    }

    /**
     * Counts only proper crossings. Touching endpoints or collinear overlap give a zero cross
     * product, fail every IsLeft/IsRight test and return false.
     */
    public static boolean IntersectionTest(Vector startPoint1, Vector endPoint1, Vector startPoint2, Vector endPoint2)
    {
        // In accuracy mode the planar test is bypassed entirely.
        if(PolygonTessellation.m_ACCURACY_MODE) return GeodesicIntersectionTest(startPoint1,endPoint1,startPoint2,endPoint2);

        boolean posInter = false;
        boolean sameSide = false;

        //Suppose we take the cross product of a segments endpoints with a point from another segment.
        //If the result is positive, then the point is to the Left of the segment.
        //If the result is negative, then the point is to the Right of the segment.
        //If the result is zero, then the point is coplanar to the segment.
        //Due to this type of calculation, it is possible for more than one cross product case to satisfy
        //the intersection condition.

        //Both ends of one segment lie on the same side of the other segment: no intersection
        if(!sameSide) sameSide = IsLeft(startPoint1, endPoint1, startPoint2) && IsLeft(startPoint1, endPoint1, endPoint2);
        if(!sameSide) sameSide = IsRight(startPoint1, endPoint1, startPoint2) && IsRight(startPoint1, endPoint1, endPoint2);
        if(!sameSide) sameSide = IsLeft(startPoint2, endPoint2, startPoint1) && IsLeft(startPoint2, endPoint2, endPoint1);
        if(!sameSide) sameSide = IsRight(startPoint2, endPoint2, startPoint1) && IsRight(startPoint2, endPoint2, endPoint1);

        if(!sameSide)
        {
            //One point of a segment is on the left side of the other segment whilst the other segment's
            //cross product results in negative, this means that the other segment is on the right side of the first.
            if (!posInter)
                posInter = IsLeft(startPoint1, endPoint1, startPoint2) && IsRight(startPoint1, endPoint1, endPoint2) &&
                        IsLeft(startPoint2, endPoint2, startPoint1) && IsRight(startPoint2, endPoint2, endPoint1);

            if (!posInter)
                posInter = IsRight(startPoint1, endPoint1, startPoint2) && IsLeft(startPoint1, endPoint1, endPoint2) &&
                        IsRight(startPoint2, endPoint2, startPoint1) && IsLeft(startPoint2, endPoint2, endPoint1);

            //One point of a segment is on the left side of the other segment whilst the other segment's
            //cross product results in positive, this means that the other segment is on the left side of the first.
            if (!posInter)
                posInter = IsRight(startPoint1, endPoint1, startPoint2) && IsLeft(startPoint1, endPoint1, endPoint2) &&
                        IsLeft(startPoint2, endPoint2, startPoint1) && IsRight(startPoint2, endPoint2, endPoint1);

            if (!posInter)
                posInter = IsRight(startPoint1, endPoint1, endPoint2) && IsRight(startPoint2, endPoint2, startPoint1)
                        && IsLeft(startPoint1, endPoint1, startPoint2) && IsLeft(startPoint2, endPoint2, endPoint1);
        }
        return posInter;
    }

    public static boolean GeodesicIntersectionTest(Vector startPoint1, Vector endPoint1, Vector startPoint2, Vector endPoint2)
    {
          return (GeographicEquations.GreatArcLineIntersectionPoint(startPoint1, endPoint1, startPoint2, endPoint2)!= null);
    }

    /**
     * Shifted by pi into (0, 2pi]: (1,0) gives pi, and (-1,0) gives 2pi.
     */
    public static double GetAngleFromVector(Vector v)
    {
        Vector u = UnitVector(v);
        return Math.atan2(u.getY(),u.getX()) + Math.PI;
    }

    /**
     * d = 0 returns u and d = 1 returns v. Values outside [0,1] extrapolate along the same line.
     */
    public static Vector Lerp(Vector u, Vector v, double d)
    {
        return add(u,(sub(v,u)).multiplyScalar(d));
    }

    //Wraps longitude/latitude into range and rounds them to five decimal places
    public static Vector GeodesicClamp(Vector v)
    {
        // Only one 360 step is applied, so a longitude of 190 becomes -170 but 600 stays outside
        // the range.
        double longitude = v.getX();
        double latitude = v.getY();

        if(longitude > 180)
        {
            longitude = longitude - 360;
        }
        else if(longitude < -180)
        {
            longitude = longitude + 360;
        }

        // Reflects across the pole onto the opposite meridian, so (30, 100) becomes (-150, 80).
        if(latitude > 90) //If local latitude over 90 degrees, then decrement circularly from 90
        {
            longitude = longitude > 0 ? longitude - 180 : longitude + 180;
            latitude = 90 - (latitude - 90);
        }
        else if(latitude < -90) //If local latitude less than -90 degrees, then increment circularly from -90
        {
            longitude = longitude > 0 ? longitude - 180 : longitude + 180;
            latitude = -90 - (latitude + 90);
        }

        // The int cast truncates toward zero, so 12.3456789 becomes 1234567 and then 12.34567,
        // and -12.3456789 becomes -12.34567.
        longitude = ((int)(longitude * m_precision))/(double)m_precision;
        latitude = ((int)(latitude * m_precision))/(double)m_precision;

        return new Vector(longitude,latitude);
    }

    //Catmull-Rom spline interpolation between start and end
    public static Vector Catmull_Rom(double t, Vector before, Vector start, Vector end, Vector after)
    {
        double x = ((2.0 * start.getX())
                + (-before.getX() + end.getX()) * t
                + (2.0 * before.getX() - (5.0 * start.getX()) + (4.0 * end.getX()) - after.getX()) * (t * t)
                + (-before.getX() + (3.0 * start.getX()) - (3.0 * end.getX()) + after.getX()) * (t * t * t))
                * 0.5;
        double y = ((2.0 * start.getY())
                + (-before.getY() + end.getY()) * t
                + (2.0 * before.getY() - (5.0 * start.getY()) + (4.0 * end.getY()) - after.getY()) * (t * t)
                + (-before.getY() + (3.0 * start.getY()) - (3.0 * end.getY()) + after.getY()) * (t * t * t))* 0.5;

        return new Vector(x,y);
    }

    /**
     * The offset becomes a lerp factor along centerPoint to point. An offset of 250 over a
     * distance of 1000 gives 0.25. If point clamps onto centerPoint, the factor is infinite or
     * NaN.
     */
    public static Vector ConvertToMeters(Vector centerPoint, Vector point, double offsetDistance)
    {
        double modifiedDistance = offsetDistance/Distance2d(centerPoint,GeodesicClamp(point));
        return GeodesicClamp(Lerp(centerPoint,point,modifiedDistance));
    }

    /**
     * Compares |cos| of the angle, so opposite directions also count as collinear. With epsilon
     * 0.01, angles within about 8 degrees of either direction pass. A zero vector yields NaN and
     * false.
     */
    public static boolean Collinear(Vector u, Vector v, double epsilon)
    {
        double value =Math.abs(Vector.DotProduct(u,v)/(Vector.Length(u)*Vector.Length(v)));
        return (value > (1 - epsilon));
    }

    public static boolean Collinear(Vector u0, Vector u1, Vector v0, Vector v1, double epsilon)
    {
        Vector u = UnitVector(CreateVector(u0,u1));
        Vector v = UnitVector(CreateVector(v0,v1));
        return Collinear(u,v,epsilon);
    }

    public static boolean PointOnLine(Vector startPoint, Vector endPoint, Vector queryPoint)
    {
        // The tolerance is absolute, in y units, and the float literal widens to slightly above
        // 0.001.
        double epsilon = 1.0e-3f;
        double x_diff = (endPoint.getX() - startPoint.getX());
        // A vertical line holds the query points at its x, within the same tolerance.
        if(x_diff == 0) return Math.abs(queryPoint.getX() - startPoint.getX()) <= epsilon;//Avoid division by zero exception.
        double m = (endPoint.getY() - startPoint.getY()) / x_diff;
        //Convert to y = mx + b form
        double b = startPoint.getY() - (m * startPoint.getX());
        double result = Math.abs(queryPoint.getY() - ((m * queryPoint.getX()) + b));
        return (result <= epsilon);
    }

    public static boolean PointOnLineSegment(Vector startPoint, Vector endPoint, Vector queryPoint)
    {
        // After the line test, the point must also fall inside the segment's bounding box, with
        // the bounds inclusive.
        if(Vector.PointOnLine(startPoint, endPoint, queryPoint))
        {
            double xMin = endPoint.getX();
            double xMax = startPoint.getX();
            double yMin = endPoint.getY();
            double yMax = startPoint.getY();
            if(startPoint.getX() < endPoint.getX())
            {
                xMin = startPoint.getX();
                xMax = endPoint.getX();
            }
            if (startPoint.getY() < endPoint.getY())
            {
                yMin = startPoint.getY();
                yMax = endPoint.getY();
            }
            return (xMin <= queryPoint.getX() && xMax >= queryPoint.getX() &&
                    yMin <= queryPoint.getY() && yMax >= queryPoint.getY());
        }
        return false;
    }
}
