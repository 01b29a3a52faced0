/*
 * Public string constants, each equal to the metadata attribute name it stands for, covering the
 * GRing polygon fields, product and granule identifiers, time ranges, PGE version and input
 * pointer; the class has no state or behaviour.
 */
package SeldeTo;

public class IceBridgeOBJ
{
    /**
     * The four GRing constants name the exclusion flag and the latitude, longitude and
     * sequence-number fields of a ring of points.
     */
    public final static String EXCLUSIONGRINGFLAG       = "ExclusionGRingFlag";
    public final static String GRINGPOINTLATITUDE       = "GRingPointLatitude";
    public final static String GRINGPOINTLONGITUDE      = "GRingPointLongitude";
    public final static String GRINGPOINTSEQUENCENO     = "GRingPointSequenceNo";
    public final static String SHORTNAME                = "ShortName";
    public final static String VERSIONID                = "VersionID";
    public final static String CAMPAIGNSHORTNAME        = "CampaignShortName";
    public final static String LOCALGRANULEID           = "LocalGranuleID";
    public final static String PRODUCTIONDATETIME       = "ProductionDateTime";
    public final static String LOCALVERSIONID           = "LocalVersionID";
    public final static String RANGEBEGINNINGDATE       = "RangeBeginningDate";
    public final static String RANGEENDINGDATE          = "RangeEndingDate";
    public final static String RANGEBEGINNINGTIME       = "RangeBeginningTime";
    public final static String RANGEENDINGTIME          = "RangeEndingTime";
    public final static String CALENDARDATE             = "CalendarDate";
    public final static String TIMEOFDAY                = "TimeofDay";
    public final static String PGEVERSION               = "PGEVersion";
    public final static String INPUTPOINTER             = "InputPointer";
}
