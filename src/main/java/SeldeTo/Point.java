package SeldeTo;

/**
 * 
 * A latitude/longitude pair.
 * 
 * This class embodies a latitude/longitude pair which represents a spherical
 * coordinate, typically on the surface of the Earth.  Both fields are stored 
 * as Strings with six decimals (eg 42.153000) to facilitate output; longitudes
 * above 180 are shifted by -360.
 *
 */
public class Point
{
	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude_;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
			return longitude_;
	}

	private final String latitude_;
	private final String longitude_;
	
	/**
	 * Latitude is only reformatted. Longitude above 180 is shifted, e.g. "270" gives "-90.000000".
	 * Unparseable input throws NumberFormatException.
	 */
	public Point(String lat, String lon)
	{
		latitude_ = String.format("%.6f", Double.valueOf(lat));
		Double value = Double.parseDouble(lon);
		if (value > 180.0) {
			value = value - 360.0;
		}
		longitude_ = String.format("%.6f", value);
	}

	@Override
	public String toString() {
		return "Point [latitude_=" + latitude_ + ", longitude_=" + longitude_ + "]";
	}
}
