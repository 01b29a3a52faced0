/*
 * Holds the fixed tables that drive premet container parsing: the names of every container a
 * premet object creates, and, for some containers, the ordered field names of that container's
 * block. PreMetDataODL makes one empty container per entry of g_ContainerNames. When a
 * "Container=" line names a key of g_fieldNames, it reads that many following lines as the block's
 * values.
 */
package Data;

import java.util.HashMap;

public class Fields
{
	/**
	 * PreMetDataODL creates one container per entry here and prints them in this order. A name
	 * without a g_fieldNames key is logged as unidentified when it appears in a file, and its
	 * container stays empty.
	 */
	public static final String g_ContainerNames[] = {
		"AdditionalAttributes",
		"AncillaryInputGranule",
		"AssociatedPlatformInstrumentSensor",
		"Circle",
		"GranuleLocality",
		"InputGranule",
		"MeasuredParameter",
		"OrbitCalculatedSpatialDomain",
		"OrbitParametersGranule",
		"Point",
		"ProcessingQA",
		"Review",
		"SensorCharacteristic",
		"StorageMediumClass",
		"VerticalSpatialDomain"
	};

	/**
	 * Field order matters. ParseAttributes takes the value after "=" from each successive line and
	 * pairs it with the field at the same index, ignoring the key written in the file. Reordering
	 * an array therefore moves values under different names.
	 */
	private static final String g_additionalAttributesFields[]          = {"AdditionalAttributeName", "ParameterValue"};
	private static final String g_ancillaryInputGranuleFields[]         = {"AncillaryInputType", "AncillaryInputPointer"};
	private static final String g_associatedPlatformInstrumentSensorFields[] = {"AssociatedPlatformShortName", "AssociatedInstrumentShortName", 
		"AssociatedSensorShortName"};
	private static final String g_circleFields[]                        = {"CenterLatitude", "CenterLongitude", "RadiusValue", "RadiusUnits"};
	private static final String g_granuleLocalityFields[]               = {"LocalityValue"};
	private static final String g_inputGranuleFields[]                  = {"InputPointer"};
	/**
	 * Eleven names, so a MeasuredParameter block consumes exactly the next eleven lines after its
	 * Container line.
	 */
	private static final String g_measuredParameterFields[]             = {
		"AutomaticQualityFlag", 
		"AutomaticQualityFlagExplanation", 
		"OperationalQualityFlag", 
		"OperationalQualityFlagExplanation",
		"ParameterName",
		"ScienceQualityFlag",
		"ScienceQualityFlagExplanation",
		"QAPercentInterpolatedData",
		"QAPercentMissingData",
		"QAPercentOutofBoundsData",
		"QAPercentCloudCover"
	};
	private static final String g_orbitCalculatedSpatialDomainFields[]  = {"EquatorCrossingLongitude", "EquatorCrossingTime", 
		"EquatorCrossingDate", "OrbitalModelName", "OrbitNumber", "StartOrbitNumber", "StopOrbitNumber"};
	private static final String g_orbitParametersGranule[]              = {"OrbitParametersPointer"};
	private static final String g_pointFields[]                         = {"PointLatitude", "PointLongitude"};
	private static final String g_processingQAFields[]                  = {"ProcessingQADescription", "ProcessingQAAttribute"};
	private static final String g_reviewFields[]                        = {"FutureReviewDate", "ScienceReviewDate", "ScienceReviewStatus"};
	private static final String g_sensorCharacteristicFields[]          = {
		"InstrumentShortName", 
		"PlatformShortName",
		"SensorShortName",
		"SensorCharacteristicName",
		"SensorCharacteristicValue"
	};
	private static final String g_storageFields[]                       = {"StorageMedium"};
	private static final String g_verticalSpatialDomainFields[]         = {"VerticalSpatialDomainType", "VerticalSpatialDomainValue"};

	/**
	 * Public and mutable. Presence of a key is what ParseAttributes callers test, and the mapped
	 * array sets how many lines are read.
	 */
	public static HashMap<String, String []> g_fieldNames = new HashMap<String, String []>();

	/**
	 * Runs once when the class loads, so the map is filled before any premet file is parsed.
	 */
	static
	{
		// Map the parsed containers to their field names
		g_fieldNames.put("AdditionalAttributes", g_additionalAttributesFields);
		g_fieldNames.put("AncillaryInputGranule", g_ancillaryInputGranuleFields);
		g_fieldNames.put("AssociatedPlatformInstrumentSensor", g_associatedPlatformInstrumentSensorFields);
		g_fieldNames.put("MeasuredParameter", g_measuredParameterFields);
		g_fieldNames.put("OrbitCalculatedSpatialDomain", g_orbitCalculatedSpatialDomainFields);
		g_fieldNames.put("Review", g_reviewFields);
		g_fieldNames.put("SensorCharacteristic", g_sensorCharacteristicFields);
		g_fieldNames.put("SpatialDomainContainer", null);
		g_fieldNames.put("VerticalSpatialDomain", g_verticalSpatialDomainFields);
	}
}
