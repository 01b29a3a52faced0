/*
 * Writes one granule's metadata file by reading an MCF template line by line and filling in values
 * from the granule's premet data, the configuration and the polygon tessellation. The constructor
 * gathers the identifiers and the spatial rings. buildMetadata then validates and stores the time
 * range, loads the ESDT values and premet container entries, lays the premet attribute map over
 * them and streams the template. Template groups named in Fields.g_fieldNames go to dedicated
 * handlers that read ahead through their own END_GROUP and write whole blocks. Other lines go to
 * processLine, which buffers nested groups and writes them once their values are resolved.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;
import Data.Fields;
import Data.PreMetDataODL;

import VelteTia.IceBridgeRunException;
import VelteTia.InvalidDataException;

import ObnoLin.PolygonTessellation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Holds the state for one granule. Apart from the static software version, every value that is
 * looked up or written comes from the constructor arguments or from the premet data loaded during
 * buildMetadata.
 */
public class IceBridgeMetadataBuilder
{
   /**
    * Keywords are compared with the trimmed left side of each "keyword = value" template line. The
    * match is exact and case-sensitive, so the template must spell "Mandatory" with this casing.
    */
   private static final String GROUP = "GROUP";
   private static final String END_GROUP = "END_GROUP";
   private static final String OBJECT = "OBJECT";
   private static final String END_OBJECT = "END_OBJECT";
   private static final String NUM_VAL = "NUM_VAL";
   private static final String TYPE = "TYPE";
   private static final String VALUE = "VALUE";
   private static final String CLASS = "CLASS";
   private static final String MANDATORY = "Mandatory";
   
   /**
    * Buffers one OBJECT of a nested template group while processLine reads its OBJECT, NUM_VAL,
    * TYPE, Mandatory and END_OBJECT lines. Each *Tab field keeps the source line's text up to and
    * including "= ", so the output keeps the template's indentation and keyword.
    */
   private class MetadataObject
   {
      public String m_name;
      public String m_nameTab = "";
      /**
       * Holds the whole NUM_VAL line as read. For quoted types, END_OBJECT handling rewrites its
       * count to the number of comma-separated values.
       */
      public String m_numVal;
      /**
       * Holds the text right of "=" after trimming, quotes included (for example "\"STRING\""),
       * which is why QUOTED_TYPES stores its entries with quotes.
       */
      public String m_type;
      public String m_value;
      public String m_valueTab;
      public String m_endTab = "";
      public boolean m_mandatory;

      @Override
      public String toString()
      {
         // Writes four lines: OBJECT, NUM_VAL, VALUE and END_OBJECT. Template CLASS, TYPE and
         // Mandatory lines inside the object are not part of this text. For example, a name of
         // ParameterName and a nameTab of "      OBJECT = " give "      OBJECT = ParameterName" as
         // the first line.
         return m_nameTab + m_name + "\n" +
                m_numVal + "\n" + 
                m_valueTab + m_value + "\n" +
                m_endTab + m_name + "\n";
      }
   }
   
   /**
    * Buffers a nested template group so that objects whose values turn out to be missing can be
    * dropped before anything is written.
    */
   private class MetadataGroup
   {
      public String m_name;
      public String m_nameTab = "";
      public String m_endTab = "";
      /**
       * processLine inserts each new object at index 0, so this list holds the most recently read
       * object first.
       */
      public ArrayList<MetadataObject> m_metaObjects = new ArrayList<MetadataObject>();
   
      @Override
      public String toString()
      {
         String result = "";
         // A group left with no objects yields "", which writeMetadata discards, so an optional
         // group whose objects all lacked values disappears from the output, header included.
         if(!m_metaObjects.isEmpty()) {
            result = result + m_nameTab + m_name + "\n";
            // Walks backwards to undo the index-0 insertion. Objects read as A, B, C are stored as
            // C, B, A and printed as A, B, C.
            for (int i = m_metaObjects.size()-1; i >= 0; --i) {
               result = result + m_metaObjects.get(i);
            }
            // The closing line has no trailing newline because writeMetadata appends one.
            result = result + m_endTab + m_name;
         }
         return result;
      }
   } // End MetadataGroup class

   /**
    * processLine wraps the values of objects with these types in double quotes and rewrites their
    * NUM_VAL. Objects of any other type keep the raw value and the template's count.
    */
   private static final String[] QUOTED_TYPES = {"\"STRING\"","\"DATETIME\"","\"DATE\"","\"TIME\""};
   /**
    * processLine ignores any line whose keyword is neither in this set nor CLASS, so such template
    * lines never reach the output.
    */
   private static final String[] KEYWORDS = {"GROUP", "GROUPTYPE", "OBJECT", "Mandatory", "NUM_VAL", "TYPE", "VALUE", "END_OBJECT", "END_GROUP", "END"};
   /**
    * Each builder has its own map, so one granule's values never reach another's metadata.
    */
   private final HashMap<String,String> m_objValueMap = new HashMap<String, String>();
   private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
   /**
    * While true, writeMetadata suppresses all output. processLine resets it to false at every
    * END_OBJECT.
    */
   private boolean m_skip = false;
   private double  m_sideLength = 0.0;
   private int m_maxCellCount = 0;
   private String m_shortName = null;
   private String m_versionId = null;
   private String m_campaignSName = null;
   private String m_localVersionID = null;
   private String m_localGranuleID = null;
   /**
    * Set in populateDataRelated from the current UTC clock, not from premet data.
    */
   private String m_productionDateTime = null;
   private String m_pgeVersion = null;
   private String m_inputPointer = null;
   private String m_rangeBeginningDate = null;
   private String m_rangeEndingDate = null;
   private String m_rangeBeginningTime = null;
   private String m_rangeEndingTime = null;
   private String m_mcfFileName = null;
   private String m_dataFile = null;
   private String m_metadataFile = null;
   /**
    * Exists only while buildMetadata is running. Every handler writes through writeMetadata, which
    * needs this writer to be open.
    */
   private PrintWriter m_printWriter = null;
   private PreMetDataODL m_premet = null;
   /**
    * Holds the nested group processLine is currently buffering. A GROUP line met while one is
    * buffered starts a fresh buffer in its place.
    */
   private MetadataGroup m_currentMetadataGroup = null;
   /**
    * Holds the name of the outermost group processLine has open. Its GROUP and END_GROUP lines are
    * written straight through, and GROUP lines inside it are buffered.
    */
   private String m_currentOverGroup = null;
   /**
    * GPolygon writes every ring, flagging the first with "N" and the rest with "Y".
    * BoundingRectangle and Point read only the first ring.
    */
   private ArrayList<Spatial> m_listOfSpatials = null;
   /**
    * Maps a container name to its premet entries, each a map from field name to values. The
    * constructor creates an empty list for each name in Fields.g_ContainerNames, populateESDT
    * fills them, and the handlers look up only these names.
    */
   private final HashMap<String,ArrayList<HashMap<String,ArrayList<String>>>> m_listOf = new HashMap<String, ArrayList<HashMap<String,ArrayList<String>>>>();
   private final HashSet<String> m_QUOTED_TYPES     = new HashSet<String>(Arrays.asList(QUOTED_TYPES));
   private final HashSet<String> m_KEYWORDS         = new HashSet<String>(Arrays.asList(KEYWORDS));
   /**
    * Because it is static, it holds the version passed to the most recently constructed builder.
    * processAdditionalAttributes writes it as the ParameterValue of the first attribute.
    */
   private static String m_softwareVersion;
   
   /**
    * The premet ODL must be read first, because m_dataFile is derived from its data file name and
    * constructMetadataName builds the output path from m_dataFile.
    */
   public IceBridgeMetadataBuilder(ConfigData config, GranuleData granuleData, Granule g, PolygonTessellation pgObject, String version)
   {
      m_softwareVersion = version;
      m_premet = g.getPreMet().GetODL();

      m_shortName = config.GetShortName();
      m_versionId = config.GetVersionID();
      m_campaignSName = granuleData.getCampaignSName();
      
      m_mcfFileName = granuleData.getMCFFile();
      // Keeps the text after the last separator. With "/" as the separator, "dir/sub/g.h5" becomes
      // "g.h5". A name without a separator makes lastIndexOf return -1, so the whole name is kept.
      m_dataFile = m_premet.GetDataFileName().substring(m_premet.GetDataFileName().lastIndexOf(File.separator) + 1);

      m_sideLength = granuleData.getSideLength();
      m_maxCellCount = granuleData.getMaxCellCount();
      // Must come after m_dataFile is set, since the output file name is built from it.
      m_metadataFile = constructMetadataName(granuleData.getMetaDirectory());

      // Unlike m_dataFile, this keeps any directory part of the name.
      m_localGranuleID =  m_premet.GetDataFileName(); // LocalGranuleID must equal the Data Granule Name
      m_pgeVersion = m_premet.GetPGEVersion();
      m_inputPointer = m_premet.GetInputPointer();
      m_localVersionID = m_premet.GetLocalVersionID();
      m_listOfSpatials = pgObject.getPolygon();
      // The ratio of exterior points to all points: 5 exterior out of 200 points gives "0.025".
      // With no points, the double division gives "NaN" or "Infinity". A premet attribute with the
      // same key replaces this value in buildMetadata. MeasuredParameter output takes its value
      // from the premet entry instead.
      m_objValueMap.put("QAPercentOutofBoundsData",Double.toString((double)pgObject.getExteriorList().size()/(double)pgObject.getPointList().size()));
      
      // Creating every list up front means a lookup for a listed name never returns null, and an
      // empty list means the premet data had no entries for that container.
      for (String g_ContainerName : Fields.g_ContainerNames) {
         m_listOf.put(g_ContainerName, new ArrayList<HashMap<String,ArrayList<String>>>());
      }
   }
  
   /**
    * Appends ".met" to the data file's base name and prefixes the directory without adding a
    * separator. For example, "out/" and "g.h5" give "out/g.h5.met", while "out" would give
    * "outg.h5.met". A null directory leaves just the file name.
    */
   private String constructMetadataName(String metadataDirectory)
   {
      String metadataFile = m_dataFile + ".met";
      if(metadataDirectory != null) {
         metadataFile = metadataDirectory + metadataFile;
      }
      logger.log("Constructing: " + metadataFile);
      return metadataFile;
   }
   
   /**
    * Returns the path of the written file. Time values are validated and stored first, then
    * identifiers and container entries are loaded. The premet attribute map is laid over both, so
    * a premet key such as VersionID replaces the configuration's value. The template is then
    * streamed into the output file.
    */
   public String buildMetadata() throws InvalidDataException, IceBridgeRunException
   {
      final String classMethod = "IceBridgeMetadataBuilder.buildMetadata ";
      logger.log(classMethod + "Start");
      
      populateDataRelated();
      populateESDT();

      // Comes after both populate steps so that premet attributes take priority over every value
      // set so far.
      m_objValueMap.putAll(m_premet.GetAttributeMap());

      logger.log(classMethod + "Open metadata file " + m_metadataFile);
      // The output file is opened before the template is read. A failure to open it becomes
      // InvalidDataException, and nothing is written.
      AWSFile metFile = new AWSFile(m_metadataFile);
      try {
         m_printWriter = new PrintWriter(metFile.openWriter());
      } catch (IOException e) {
         String msg = "Could not open file: " + m_metadataFile + ", caught exception " + e;
         logger.log(msg);
         throw new InvalidDataException(msg);
      }

      logger.log(classMethod + "Open MCF file " + m_mcfFileName);
      BufferedReader reader = null;
      String[] pair = {"",""};
      String currLine = "";
      String keyword = "";
      String value = "";
      try {
         AWSFile containerFile = new AWSFile(m_mcfFileName);
         reader = containerFile.openReader();

         currLine = reader.readLine();

         // Each handler reads its own group to the end from the shared reader, so after a handler
         // returns, the next readLine continues with the line after that group.
         for(;currLine != null; currLine = reader.readLine()) 
         {
            // The limit of 2 keeps any later "=" inside the value. For example, "VALUE = a=b"
            // splits into "VALUE " and " a=b".
            pair = currLine.trim().split("=",2);
            if(pair.length == 2) 
            {
               keyword = pair[0].trim();
               value = pair[1].trim();
               if(keyword.equals(GROUP)) 
               {
                  // Only group names listed in Fields.g_fieldNames get a dedicated handler. Any
                  // other GROUP line is handled by processLine like an ordinary template line.
                  if(Fields.g_fieldNames.containsKey(value))
                  {
                     switch (value) {
                     case "MeasuredParameter":
                        processMeasuredParameter(reader);
                        break;
                     case "SpatialDomainContainer":
                        processSpatialDomainContainer(reader);
                        break;
                     case "AdditionalAttributes":
                        processAdditionalAttributes(reader);
                        break;
                     default:
                        // Groups without special layout are written from premet entries, with no
                        // extra indentation at the top level.
                        processContainer(reader,value,"");
                        break;
                     }
                  }
                  else {
                     processLine(currLine);
                  }
               }
               else {
                  processLine(currLine);
               }
            }
            else {
               // Lines with no "=", such as blank lines or a bare END, also go through
               // processLine, which drops the blank ones.
               processLine(currLine);
            }
         }
      }
      catch (FileNotFoundException e) {
         // This catch must come before the IOException catch, because Java rejects a catch for a
         // subclass placed after one for its superclass.
         String msg = "buildMetadata: Could not open input file: " + m_mcfFileName + ", caught execption " + e;
         logger.log(msg);
         throw new InvalidDataException(msg);
      }
      catch (IOException e) {
         String msg = "buildMetadata: Could not read input file: " + m_mcfFileName + ", caught execption " + e;
         logger.log(msg);
         throw new InvalidDataException(msg);
      }
      finally {
         if(reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               logger.log("Failed to close reader, caught exception: " + e);
               logger.logTrace(e);
            }
         }
         // Closing the PrintWriter flushes its buffered lines before the underlying AWSFile is
         // closed.
         m_printWriter.close();
         try {
            metFile.close();
         } catch (IOException e) {
            logger.log("Could not close metFile:  " + e);
            throw new InvalidDataException("Could not close metFile:  " + e);
         }
      }

      logger.log(classMethod + "successfully generated metadata file: " + m_metadataFile);
      logger.log(classMethod + "End");
      return m_metadataFile;
   }
   
   /**
    * Stores the ESDT identifiers and copies each premet container's field maps into m_listOf.
    * GetContainer must return a container for every name in Fields.g_ContainerNames.
    */
   private void populateESDT()
   {
      m_objValueMap.put("VersionID", m_versionId);
      m_objValueMap.put("ShortName", m_shortName);

      // Only add the campaign short name when one is set
      if (m_campaignSName != null && !m_campaignSName.trim().equals("")) {
         m_objValueMap.put("CampaignShortName", m_campaignSName);
      }
      
      m_objValueMap.put("LocalVersionID", m_localVersionID);
      m_objValueMap.put("LocalGranuleID", m_localGranuleID);
      m_objValueMap.put("PGEVersion", m_pgeVersion);
      m_objValueMap.put("InputPointer", m_inputPointer);
      
      // Entries are appended in premet index order, so CLASS numbers in the output follow that
      // order.
      for(String attrib : Fields.g_ContainerNames) {
         for(int i = 0; i < m_premet.GetContainer(attrib).GetFieldMapSize(); i++) {
            m_listOf.get(attrib).add(m_premet.GetContainer(attrib).GetFieldMap(i));
         }
      }
   }
   
   /**
    * Stores the production time and the granule's time range in m_objValueMap, converting
    * second-count times to clock form and rejecting badly formed dates or times with
    * InvalidDataException.
    */
   private void populateDataRelated() throws InvalidDataException
   {
      // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" in UTC, then split on the space so the
      // date and time can be joined with "T".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      String[] dt = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime()).split(" ");
      
      // Milliseconds are always written as ".000", since the pattern formats whole seconds only.
      m_productionDateTime = dt[0] + "T" + dt[1] + ".000Z";
      m_rangeBeginningTime = m_premet.GetBeginTime();
      m_rangeEndingTime = m_premet.GetEndTime();
      m_rangeBeginningDate = m_premet.GetBeginDate();
      m_rangeEndingDate = m_premet.GetEndDate();
      // All four range values must be present and non-empty for the full beginning-and-ending
      // check. Otherwise only the beginning values are checked, as a single CalendarDate and
      // TimeofDay.
      if (m_rangeBeginningTime != null
          && m_rangeEndingTime != null
          && m_rangeBeginningDate != null
          && m_rangeEndingDate != null
          && !m_rangeBeginningTime.isEmpty()
          && !m_rangeEndingTime.isEmpty()
          && !m_rangeBeginningDate.isEmpty()
          && !m_rangeEndingDate.isEmpty())
      {
         // A time without ":" is taken as a count of seconds, such as "3725.5", and is converted
         // by reformatTime before validation.
         if (!m_rangeBeginningTime.contains(":"))
            m_rangeBeginningTime = reformatTime(m_rangeBeginningTime);
         if (!m_rangeEndingTime.contains(":"))
            m_rangeEndingTime = reformatTime(m_rangeEndingTime);
         //Check for a valid date format, if not, throw an exception
         if (!validDate(m_rangeBeginningDate) || !validDate(m_rangeEndingDate))
         {
            String msg = "In premet file " + m_dataFile + ".premet file, the date format for either the \n"
                           +"range beginning or ending date is incorrect.\n"
                           +"Range Beginning Date:  "+m_rangeBeginningDate+"\n"
                           +"Range Ending Date:     "+m_rangeEndingDate+"\n";
            throw new InvalidDataException(msg);
         }
         //Check for a valid time format, if not, throw an exception
         if (!validTime(m_rangeBeginningTime) || !validTime(m_rangeEndingTime))
         {
            String msg = "In premet file " + m_dataFile + ".premet file, the date format for either the \n"
                           +"range beginning or ending time is incorrect.\n"
                           +"Range Beginning Time:  "+m_rangeBeginningTime+"\n"
                           +"Range Ending Time:     "+m_rangeEndingTime+"\n";
            throw new InvalidDataException(msg);
         }
      }
      else
      {             
         // In this branch the beginning time must be non-null, because contains is called on it. A
         // null beginning date makes validDate return false, which raises InvalidDataException.
         // Ending values are stored as found, possibly null or empty.
         if (!m_rangeBeginningTime.contains(":"))
            m_rangeBeginningTime = reformatTime(m_rangeBeginningTime);

         //Check for a valid date uses CalendarDate, if not, throw an exception
         if (!validDate(m_rangeBeginningDate))
         {
            String msg = "In premet file " + m_dataFile + ".premet file, the date format for the \n"
                           +"CalendarDate is incorrect.\n"
                           +"CalendarDate:  "+m_rangeBeginningDate+"\n";
            throw new InvalidDataException(msg);
         }
         // Check for valid time uses TimeofDay, if not, throw an exception
         if (!validTime(m_rangeBeginningTime))
         {
            String msg = "In premet file " + m_dataFile + ".premet file, the date format for the \n"
                           +"TimeofDay is incorrect.\n"
                           +"TimeofDay:  "+m_rangeBeginningTime+"\n";
            throw new InvalidDataException(msg);
         }
      }
        
      // These keys are what processLine and the spatial handlers look up by object name.
      m_objValueMap.put("ProductionDateTime", m_productionDateTime);
      m_objValueMap.put("RangeBeginningDate", m_rangeBeginningDate);
      m_objValueMap.put("RangeEndingDate", m_rangeEndingDate);
      m_objValueMap.put("RangeBeginningTime", m_rangeBeginningTime);
      m_objValueMap.put("RangeEndingTime", m_rangeEndingTime);
      // TimeofDay and CalendarDate always repeat the beginning time and date.
      m_objValueMap.put("TimeofDay",m_rangeBeginningTime);
      m_objValueMap.put("CalendarDate",m_rangeBeginningDate);
      
   }
   
   // Converts "seconds.fraction" into "HH:MM:SS.fractionZ"
   private String reformatTime(String time)
   {
      // Example: "3725.5" gives 1 h, 2 min, 5 s, so the result is "01:02:05.5Z"; whole seconds
      // such as "3725" give "01:02:05.0Z".
      String [] rt = time.split("[.]");
      // Integer.parseInt throws NumberFormatException for non-digit input, which is unchecked and
      // propagates out of buildMetadata.
      int rt_seconds = Integer.parseInt(rt[0]);
      // Hours are not wrapped at 24. For example, 90000 seconds gives "25:00:00.0Z", which
      // validTime then rejects because its parser is not lenient.
      int rt_HH = rt_seconds/3600;
      int rt_MM = (rt_seconds-(rt_HH*3600))/60;
      int rt_SS = ((rt_seconds-(rt_HH*3600))-(rt_MM*60));
      String rt_firstpart = null;
      if (rt_HH<10)
         rt_firstpart = "0"+Integer.toString(rt_HH)+":";
      else
         rt_firstpart = Integer.toString(rt_HH)+":";
      if (rt_MM<10)
         rt_firstpart = rt_firstpart+"0"+Integer.toString(rt_MM)+":";
      else 
         rt_firstpart = rt_firstpart + Integer.toString(rt_MM)+":";
      if (rt_SS<10)
         rt_firstpart = rt_firstpart + "0"+Integer.toString(rt_SS);
      else 
         rt_firstpart = rt_firstpart + Integer.toString(rt_SS);
      // The fraction is copied as written, so "3725.50" ends in ".50Z" rather than ".5Z".
      String rt_secondpart = "."+(rt.length > 1 ? rt[1] : "0")+"Z";
      return(rt_firstpart+rt_secondpart);
   }
   
   /**
    * Accepts only yyyy-MM-dd strings whose whole trimmed text is parsed. For a null date, the
    * NullPointerException from trim is caught and false is returned.
    */
   private boolean validDate(String date)
   {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // With leniency off, an out-of-range day or month is rejected instead of rolling into the
      // next month.
      format.setLenient(false);
      ParsePosition p = new ParsePosition(0);
      try {
        // The index check rejects trailing text: a date followed by "T00" parses but leaves
        // characters unread, so it fails. The caller stores the untrimmed string.
        Date newDate = format.parse(date.trim(), p);
        return newDate != null && (p.getIndex() == date.trim().length());
     } catch (NullPointerException ex) {
         return false;
     }
   }
   
   /**
    * Checks only the length of the fraction after the first ".", not its characters, then requires
    * the part before it to be a complete HH:mm:ss. For example, "01:02:05.5Z" passes.
    */
   private boolean validTime(String time)
   {
      String [] parsedTime = time.split("[.]");
      SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
      format.setLenient(false); 
      // The fractional part may have at most 8 characters, or at most 7 when it lacks a trailing "Z"
      if (((parsedTime.length != 1) && (parsedTime[1].length() >= 9)) 
            || ((parsedTime.length != 1) && (parsedTime[1].length() >= 8)
               && !parsedTime[1].endsWith("Z") && !parsedTime[1].endsWith("z")))
      {
         return false;
      }
      ParsePosition p = new ParsePosition(0);
      try {
        // The "Z" is only allowed inside the fraction. "12:00:00Z" fails, because the parser stops
        // before the "Z" and the index check sees one unread character.
        Date newDate = format.parse(parsedTime[0], p);
        return newDate != null && (p.getIndex() == parsedTime[0].length());
      } catch (NullPointerException ex) {
          return false;
      }
   }
   
   /**
    * Reads the template's field list for the group, writes one container object per premet entry
    * holding only the fields that are both in the template and filled, then skips the rest of the
    * group. The indent is "" at top level and "   " inside SpatialDomainContainer.
    */
   private void processContainer(BufferedReader reader, String groupName, String indent) throws InvalidDataException, IOException
   {
      boolean writeFlag = false;
      int count = 0;
      String containerName = groupName + "Container";
      String currLine = "";
      String[] pair = {"",""};
      String name = "";
      String keyword = "";
      ArrayList<String> writeString = new ArrayList<String>();
      HashSet<String> objectSet = new HashSet<String>();
      
      //process big object container
      try {
         // Collects the OBJECT names declared in the template up to the exact line "END_OBJECT =
         // <group>Container". Every line in that span must contain "=", because pair[1] is read
         // unconditionally.
         do {
            currLine = reader.readLine();
            pair = currLine.trim().split("=",2);
            keyword = pair[0].trim();
            name = pair[1].trim();
            if(keyword.equals(OBJECT)) {
               objectSet.add(name);
            }
         } while(!currLine.trim().equals(END_OBJECT + " = " + containerName));
      }
      catch (IOException e) {
         throw e;
      }
      
      // groupName must be one of Fields.g_ContainerNames. Lines are gathered in writeString first
      // so that the whole block can be dropped if nothing qualifies.
      if(!m_listOf.get(groupName).isEmpty()) {
         String value = "";
         //normal object
         writeString.add(indent + "   " + GROUP + " = " + groupName);
         for(HashMap<String,ArrayList<String>> map : m_listOf.get(groupName)) {
            count++;
            writeString.add(indent + "      " + OBJECT + " = " + groupName + "Container");
            writeString.add(indent + "         " + CLASS + " = \"" + count + "\"");
            // Fields are written in Fields.g_fieldNames order, not template order. Each listed
            // field that the template declares must be present in the entry's map.
            for(String fieldName : Fields.g_fieldNames.get(groupName)) {
               if(objectSet.contains(fieldName) && !map.get(fieldName).isEmpty()) {
                  // Several values become a parenthesised list of quoted strings. For example,
                  // ["a","b"] gives ("a", "b"), and ["a"] gives "a".
                  if(map.get(fieldName).size() > 1)
                     value += "(";
                  for(int i = 0; i < map.get(fieldName).size(); ++i) {
                     if(i !=0) {
                        value += ", ";
                     }
                     value += "\"" + map.get(fieldName).get(i) + "\"";
                  }
                  if(map.get(fieldName).size() > 1)
                     value += ")";
                  if(!value.isEmpty()) {
                     writeString.add(indent + "         " + OBJECT + " = " + fieldName);
                     writeString.add(indent + "           " + CLASS + " = \"" + count + "\"");
                     writeString.add(indent + "           " + NUM_VAL + " = " + map.get(fieldName).size());
                     writeString.add(indent + "           " + VALUE + " = " + value);
                     writeString.add(indent + "         " + END_OBJECT + " = " + fieldName);
                     value = "";
                     writeFlag = true;
                  }
               }
            }
            // If an entry contributed no field, its OBJECT and CLASS lines are removed and count
            // is decremented, so CLASS numbers stay consecutive. For entries A, B and C where only
            // B has no fields, A gets "1" and C gets "2".
            if(writeFlag) {
               writeString.add(indent + "      " + END_OBJECT + " = " + groupName + "Container");
            }
            else {
               count--;
               writeString.remove(writeString.size()-1);
               writeString.remove(writeString.size()-1);
            }
            writeFlag = false;
         }
         // The closing line is always appended, but the guard below writes nothing, GROUP and
         // END_GROUP included, unless at least one entry produced a field.
         writeString.add(indent + "   " + END_GROUP + " = " + groupName);
      }
      
      if(count>0) {
         for(String s : writeString) {
            writeMetadata(s);
         }
      }
      
      try {
         // Consumes the template from after the container's END_OBJECT through the group's
         // END_GROUP. Its Mandatory check tests only whether m_listOf has entries, so a group
         // whose entries all lacked template fields passes yet writes nothing.
         ContainerResolver(reader, groupName);
      } catch (InvalidDataException e) {
         throw e;
      }
   }
   
   /**
    * Writes a fixed layout for each premet entry without reading the template's object list. Each
    * entry map must hold a value for ParameterName, all six quality flag keys and all four QAStats
    * keys.
    */
   private void processMeasuredParameter(BufferedReader reader) throws InvalidDataException
   {
      int count = 0;
      String groupName = "MeasuredParameter";
      // With no entries nothing is written, and ContainerResolver then decides whether that is an
      // error.
      if(!m_listOf.get(groupName).isEmpty()) {

         writeMetadata("   " + GROUP + " = " + groupName);
         for(HashMap<String,ArrayList<String>> map : m_listOf.get(groupName)) {
            count++;
            writeMetadata("      " + OBJECT + " = " + groupName + "Container");
            writeMetadata("         " + CLASS + " = \"" + count + "\"");
            writeMetadata("         " + OBJECT + " = ParameterName");
            writeMetadata("            " + CLASS + " = \"" + count + "\"");
            writeMetadata("            " + NUM_VAL + " = 1");
            // Only the first value of each key is written, so further values in the entry are
            // ignored.
            writeMetadata("            " + VALUE + " = \"" + map.get("ParameterName").get(0) + "\"");
            writeMetadata("         " + END_OBJECT + " = ParameterName");
            /**
             *   GROUP = QAFlags
             *      CLASS = "1"
             *      OBJECT = AutomaticQualityFlag
             *        CLASS = "1"
             *        NUM_VAL = 1
             *        VALUE = "Passed"
             *      END_OBJECT = AutomaticQualityFlag
             *        :
             *        :
             *    END_GROUP = QAFlags
             */
            writeMetadata("         " + GROUP + " = QAFlags");
            writeMetadata("            " + CLASS + " = \"" + count + "\"");
            writeMetadata("            " + OBJECT + " = AutomaticQualityFlag");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("AutomaticQualityFlag").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = AutomaticQualityFlag");
            writeMetadata("            " + OBJECT + " = AutomaticQualityFlagExplanation");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("AutomaticQualityFlagExplanation").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = AutomaticQualityFlagExplanation");
            writeMetadata("            " + OBJECT + " = OperationalQualityFlag");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("OperationalQualityFlag").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = OperationalQualityFlag");
            writeMetadata("            " + OBJECT + " = OperationalQualityFlagExplanation");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("OperationalQualityFlagExplanation").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = OperationalQualityFlagExplanation");
            writeMetadata("            " + OBJECT + " = ScienceQualityFlag");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("ScienceQualityFlag").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = ScienceQualityFlag");
            writeMetadata("            " + OBJECT + " = ScienceQualityFlagExplanation");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("ScienceQualityFlagExplanation").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = ScienceQualityFlagExplanation");
            writeMetadata("         " + END_GROUP + " = QAFlags");
            /**
             *   GROUP = QAStats
             *      OBJECT = QAPercentInterpolatedData
             *        CLASS = "1"
             *        NUM_VAL = 1
             *        VALUE = "0.00"
             *      END_OBJECT = QAPercentInterpolatedData
             *        :
             *        :
             *    END_GROUP = QAStats
             */
            writeMetadata("         " + GROUP + " = QAStats");
            writeMetadata("            " + OBJECT + " = QAPercentInterpolatedData");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("QAPercentInterpolatedData").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = QAPercentInterpolatedData");
            writeMetadata("            " + OBJECT + " = QAPercentMissingData");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("QAPercentMissingData").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = QAPercentMissingData");
            writeMetadata("            " + OBJECT + " = QAPercentOutofBoundsData");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            // This value comes from the premet entry, not from the exterior-point ratio computed
            // in the constructor.
            writeMetadata("               " + VALUE + " =  \"" + map.get("QAPercentOutofBoundsData").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = QAPercentOutofBoundsData");
            writeMetadata("            " + OBJECT + " = QAPercentCloudCover");
            writeMetadata("               " + CLASS + " = \"" + count + "\"");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " =  \"" + map.get("QAPercentCloudCover").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = QAPercentCloudCover");
            writeMetadata("         " + END_GROUP + " = QAStats");
            writeMetadata("      " + END_OBJECT + " = " + groupName +"Container");

         }
         writeMetadata("   " + END_GROUP + " = " + groupName);
      }
      
      try {
         ContainerResolver(reader, groupName);
      } catch (InvalidDataException e) {
         throw e;
      }
   }
   
   /**
    * The GROUP and END_GROUP wrapper is always written, even if no nested group adds anything.
    * Inside the loop, only GROUP lines act. All other lines at this level are read and not
    * written.
    */
   private void processSpatialDomainContainer(BufferedReader reader) throws InvalidDataException, IOException
   {
      String[] pair = {"",""};
      String currLine = "";
      String keyword = "";
      String groupName = "SpatialDomainContainer";
      String caseName = "";
      String name = "";
      
      writeMetadata("   " + GROUP + " = " + groupName);
      
      try {
         // The empty starting keyword and name let the first line be read. The loop ends at the
         // END_GROUP line naming the container.
         while (!(keyword.equals(END_GROUP) && name.equals(groupName))) {
            currLine = reader.readLine();
            pair = currLine.trim().split("=",2);
            keyword = pair[0].trim();
            name = pair[1].trim();
            
            if(keyword.equals(GROUP)) {
               caseName = name;
               switch(caseName) {
                  case "GranuleLocality":
                     /*
                      *      GROUP = GranuleLocality
                      *         OBJECT = LocalityValue
                      *             CLASS = 1
                      *             NUM_VAL = 1
                      *             VALUE = "Zaptop Antarctica"
                      *         END_OBJECT = LocalityValue
                      *      END_GROUP = GranuleLocality
                      */
                     if (getObjectValue("Locality") != null && !getObjectValue("Locality").isEmpty()) {
                        // Locality not mandatory, so only add if value exists
                        writeMetadata("      " + GROUP + " = " + caseName);
                        // The Locality value is written exactly as stored, with no quotes added,
                        // under the fixed CLASS 1.
                        writeMetadata("         " + OBJECT + " = LocalityValue");
                        writeMetadata("            " + CLASS + " = 1");
                        writeMetadata("            " + NUM_VAL + " = 1");
                        writeMetadata("            " + VALUE + " = " + getObjectValue("Locality"));
                        writeMetadata("         " + END_OBJECT + " = LocalityValue");
                        writeMetadata("      " + END_GROUP + " = " + caseName);
                     }
                     // The template's GranuleLocality body is skipped whether or not anything was
                     // written. m_listOf is consulted only if the group is marked Mandatory, so a
                     // group outside Fields.g_ContainerNames passes as long as it is not
                     // Mandatory.
                     ContainerResolver(reader, caseName);
                     break;
               // The inner loop dispatches on the value side of each line only, so "GROUP =
               // GPolygon" triggers the polygon output. Each branch's ContainerResolver consumes
               // through the matching END_GROUP, so the loop never sees that group's inner lines.
               case "HorizontalSpatialDomainContainer":
                     writeMetadata("      " + GROUP + " = " + caseName);
                     while(!(keyword.equals(END_GROUP) && name.equals(caseName))) {
                        currLine = reader.readLine();
                        pair = currLine.trim().split("=",2);
                        keyword = pair[0].trim();
                        name = pair[1].trim();
                        switch (name) {
                        case "GPolygon":
                           // Output comes entirely from the tessellation rings. The template's
                           // GPolygon body only supplies the Mandatory check.
                           GPolygon(reader);
                           ContainerResolver(reader, name);
                           break;
                        case "Point":
                           Point(reader);
                           ContainerResolver(reader, name);
                           break;
                        case "BoundingRectangle":
                           BoundingRectangle(reader);
                           ContainerResolver(reader, name);
                           break;
                        case "ZoneIdentifierClass":
                            /**
                             *   GROUP = ZoneIdentifierClass
                             *       OBJECT = ZoneIdentifier
                             *           CLASS = 1
                             *           NUM_VAL = 1
                             *           VALUE = "WGS84"
                             *       END_OBJECT = ZoneIdentifier
                             *   END_GROUP = ZoneIdentifierClass
                             */
                           if (getObjectValue("ZoneIdentifier") != null && !getObjectValue("ZoneIdentifier").isEmpty()) {
                              // ZoneIdentifier not mandatory, so only add if value exists
                              writeMetadata("      " + GROUP + " = " + name);
                              writeMetadata("         " + OBJECT + " = ZoneIdentifier");
                              writeMetadata("            " + CLASS + " = 1");
                              writeMetadata("            " + NUM_VAL + " = 1");
                              writeMetadata("            " + VALUE + " = " + getObjectValue("ZoneIdentifier"));
                              writeMetadata("         " + END_OBJECT + " = ZoneIdentifier");
                              writeMetadata("      " + END_GROUP + " = " + name);
                           }
                           // ZoneIdentifier, like Locality, is written unquoted and only when a
                           // non-empty value exists.
                           ContainerResolver(reader, name);
                           break;
                        default:
                           break;
                        } // End switch

                     } // End while
                     writeMetadata("      " + END_GROUP +" = " + caseName);
                     break;
               default:
                  // Any other nested group is written from premet entries one indent level deeper,
                  // so its name must be one of the container names.
                  processContainer(reader,caseName,"   ");
                  break;
               }
            }
         }
      } catch (IOException e) {
         throw e;
      }
      writeMetadata("   " + END_GROUP + " = " + groupName);
   }

   /**
    *    GROUP = GPolygon
    *       OBJECT = GPolygonContainer
    *           CLASS = "1"
    *           GROUP = GRing
    *              CLASS = "1"
    *              OBJECT = ExclusionGRingFlag
    *                 NUM_VAL = 1
    *                 CLASS = "1"
    *                 VALUE = "N"
    *               END_OBJECT = ExclusionGRingFlag
    *           END_GROUP = GRing
    *           GROUP = GRingPoint
    *              CLASS = "1"
    *              OBJECT = GRingPointLongitude
    *                 NUM_VAL = 4
    *                 CLASS = "1"
    *                 VALUE = -175.000, 175.000, 175.000, -175.000
    *               END_OBJECT = GRingPointLongitude
    *               OBJECT = GRingPointLatitude
    *                  NUM_VAL = 4
    *                  CLASS = "1"
    *                  VALUE = -75.000, -75.000, -80.000 -80.000
    *               END_OBJECT = GRingPointLatitude
    *               OBJECT = GRingPointSequenceNo
    *                  NUM_VAL = 4
    *                  CLASS = "1"
    *                  VALUE = 1, 2, 3, 4
    *               END_OBJECT = GRingPointSequenceNo
    *          END_GROUP = GRingPoint
    *       END_OBJECT = GPolygonContainer
    *    END_GROUP = GPolygon
    */
   private void GPolygon(BufferedReader reader)
   {
      // count is the 1-based ring number used for every CLASS. The first ring gets
      // ExclusionGRingFlag "N" and later rings get "Y", so three rings give "N", "Y", "Y" with
      // CLASS "1", "2", "3".
      int count = 0;
      int pointCount = 0;
      int totalPointCount = 0;
      String exclusion = "N";
      
      // The log reports exclusion rings, that is, every ring after the first.
      if(m_listOfSpatials.size() == 2) {
         logger.log("Exclusion zone found in : " + m_dataFile);
      }
      else if (m_listOfSpatials.size() > 2) {
         logger.log("Exclusion zones found in : " + m_dataFile);
      }
      
      writeMetadata("         " + GROUP + " = GPolygon");
      for(Spatial spatial : m_listOfSpatials) {
         count++;
         pointCount = spatial.getPointCount();
         // The logged total adds each ring's points: rings of 5 and 4 points give 9.
         totalPointCount += pointCount;
         logger.log("Polygon " + Integer.toString(count) + " has " + Integer.toString(pointCount) + " points ");
         exclusion = (count > 1) ? "Y" : "N";
         
         writeMetadata("            " + OBJECT + " = GPolygonContainer");
         writeMetadata("               " + CLASS + " = \"" + count + "\"");
         writeMetadata("               " + GROUP + " = GRing");
         writeMetadata("                  " + CLASS + " = \"" + count + "\"");
         writeMetadata("                  " + OBJECT + " = ExclusionGRingFlag");
         writeMetadata("                     " + NUM_VAL + " = 1");
         writeMetadata("                     " + CLASS + " = \"" + count + "\"");
         writeMetadata("                     " + VALUE + " = \"" + exclusion + "\"");
         writeMetadata("                  " + END_OBJECT + " = ExclusionGRingFlag");
         writeMetadata("               " + END_GROUP + " = GRing");
         writeMetadata("               " + GROUP + " = GRingPoint");
         writeMetadata("                  " + CLASS + " = \"" + count + "\"");
         writeMetadata("                  " + OBJECT + " = GRingPointLongitude");
         writeMetadata("                     " + NUM_VAL + " = " + Integer.toString(pointCount));
         writeMetadata("                     " + CLASS + " = \"" + count + "\"");
         // The coordinate and sequence strings are written as Spatial returns them. The three
         // NUM_VAL lines all use getPointCount, which must match the number of values in those
         // strings.
         writeMetadata("                     " + VALUE + " = " + spatial.getLongitude());
         writeMetadata("                  " + END_OBJECT + " = GRingPointLongitude");
         writeMetadata("                  " + OBJECT + " = GRingPointLatitude");
         writeMetadata("                     " + NUM_VAL + " = " + Integer.toString(pointCount));
         writeMetadata("                     " + CLASS + " = \"" + count + "\"");
         writeMetadata("                     " + VALUE + " = " + spatial.getLatitude());
         writeMetadata("                  " + END_OBJECT + " = GRingPointLatitude");
         writeMetadata("                  " + OBJECT + " = GRingPointSequenceNo");
         writeMetadata("                     " + NUM_VAL + " = " + Integer.toString(pointCount));
         writeMetadata("                     " + CLASS + " = \"" + count + "\"");
         writeMetadata("                      " + VALUE + " = " + spatial.getSeqNums());
         writeMetadata("                  " + END_OBJECT + " = GRingPointSequenceNo");
         writeMetadata("               " + END_GROUP + " = GRingPoint");
         writeMetadata("            " + END_OBJECT + " = GPolygonContainer");
      }
      writeMetadata("         " + END_GROUP + " = GPolygon");
      logger.log("The total number of points for all the polygons: " + Integer.toString(totalPointCount));
   }
   
   /**Process BoundingRectangle Group
    *      GROUP = BoundingRectangle 
    *         OBJECT = WestBoundingCoordinate
    *            CLASS = "1"
    *            NUM_VAL = 1
    *            VALUE = -180.000000
    *         END_OBJECT = WestBoundingCoordinate
    *        
    *         OBJECT = NorthBoundingCoordinate
    *            CLASS = "1"
    *            NUM_VAL = 1
    *            VALUE = 90.000000
    *         END_OBJECT = NorthBoundingCoordinate
    *        
    *         OBJECT = EastBoundingCoordinate
    *            CLASS = "1"
    *            NUM_VAL = 1
    *            VALUE = 180.000000
    *         END_OBJECT = EastBoundingCoordinate
    *        
    *         OBJECT = SouthBoundingCoordinate
    *            CLASS = "1"
    *            NUM_VAL = 1
    *            VALUE = -63.000000
    *         END_OBJECT = SouthBoundingCoordinate
    *      END_GROUP = BoundingRectangle
    *              
    * @param reader
    * @throws InvalidDataException
    */
   private void BoundingRectangle(BufferedReader reader) throws InvalidDataException
   {
      // The rectangle is written once, so CLASS is always "1".
      int count = 1;
      String groupName = "BoundingRectangle";

      // Commas and parentheses are stripped so that the string splits on spaces. A latitude string
      // "(10.0, 20.0)" becomes "10.0 20.0", giving north "10.0" and south "20.0". West and east
      // come from the first two longitudes in the same way.
      String lats = m_listOfSpatials.get(0).getLatitude().replace(",", "").replace("(", "").replace(")", "");
      String lons = m_listOfSpatials.get(0).getLongitude().replace(",", "").replace("(", "").replace(")", "");
      
      String north = lats.split(" ")[0];
      String south = lats.split(" ")[1];
      String east = lons.split(" ")[1];
      String west = lons.split(" ")[0];
      
      // A coordinate key present in m_objValueMap, for example from premet attributes, replaces
      // the value derived from the ring.
      if (m_objValueMap.containsKey("NorthBoundingCoordinate")) {
         north = getObjectValue("NorthBoundingCoordinate");
      }
      if (m_objValueMap.containsKey("SouthBoundingCoordinate")) {
         south = getObjectValue("SouthBoundingCoordinate");
      }
      if (m_objValueMap.containsKey("EastBoundingCoordinate")) {
         east = getObjectValue("EastBoundingCoordinate");
      }
      if (m_objValueMap.containsKey("WestBoundingCoordinate")) {
         west = getObjectValue("WestBoundingCoordinate");
      }
      
      writeMetadata("         " + GROUP + " = " + groupName);
      writeMetadata("            " + OBJECT + " = WestBoundingCoordinate");
      writeMetadata("               " + CLASS + " = \"" + count + "\"");
      writeMetadata("               " + NUM_VAL + " = 1");
      writeMetadata("               " + VALUE + " = " + west);
      writeMetadata("            " + END_OBJECT + " = WestBoundingCoordinate");
      writeMetadata("            " + OBJECT + " = NorthBoundingCoordinate");
      writeMetadata("               " + CLASS + " = \"" + count + "\"");
      writeMetadata("               " + NUM_VAL + " = 1");
      writeMetadata("               " + VALUE + " = " + north);
      writeMetadata("            " + END_OBJECT + " = NorthBoundingCoordinate");
      writeMetadata("            " + OBJECT + " = EastBoundingCoordinate");
      writeMetadata("               " + CLASS + " = \"" + count + "\"");
      writeMetadata("               " + NUM_VAL + " = 1");
      writeMetadata("               " + VALUE + " = " + east);
      writeMetadata("            " + END_OBJECT + " = EastBoundingCoordinate");
      writeMetadata("            " + OBJECT + " = SouthBoundingCoordinate");
      writeMetadata("               " + CLASS + " = \"" + count + "\"");
      writeMetadata("               " + NUM_VAL + " = 1");
      writeMetadata("               " + VALUE + " = " + south);
      writeMetadata("            " + END_OBJECT + " = SouthBoundingCoordinate");
      writeMetadata("         " + END_GROUP + " = " + groupName);
   }
   
   /**
    *  PointLatitude and PointLongitude hold a single value, written without parentheses.
    *  
    *      GROUP = Point
    *         OBJECT = PointLatitude
    *            NUM_VAL = 1
    *            VALUE = 32.963300
    *         END_OBJECT = PointLatitude
    *         OBJECT = PointLongitude
    *            NUM_VAL = 1
    *            VALUE = -115.254500
    *         END_OBJECT = PointLongitude
    *      END_GROUP = Point
    *          
    * @param reader
    */
   private void Point(BufferedReader reader)
   {
      // Only the first coordinate of the first ring is used, after the same stripping that
      // BoundingRectangle applies.
      String lat = m_listOfSpatials.get(0).getLatitude().replace(",", "").replace("(", "").replace(")", "").split(" ")[0];
      String lon = m_listOfSpatials.get(0).getLongitude().replace(",", "").replace("(", "").replace(")", "").split(" ")[0];      

      writeMetadata("       " + GROUP + " = Point");
      writeMetadata("          " + OBJECT + " = PointLatitude");
      writeMetadata("             " + NUM_VAL + " = 1");
      writeMetadata("             " + VALUE + " = " + lat);
      writeMetadata("          " + END_OBJECT + " = PointLatitude");
      writeMetadata("          " + OBJECT + " = PointLongitude");
      writeMetadata("             " + NUM_VAL + " = 1");
      writeMetadata("             " + VALUE + " = " + lon);
      writeMetadata("          " + END_OBJECT + " = PointLongitude");
      writeMetadata("       " + END_GROUP + " = Point");
   }
   
   /*
    *   GROUP = AdditionalAttributes
    *      OBJECT = AdditionalAttributesContainer
    *         CLASS = "1"
    *         OBJECT = AdditionalAttributeName
    *            CLASS = "1"
    *            NUM_VAL = 1
    *            VALUE = "SIPSEvleRioVersion"
    *         END_OBJECT = AdditionalAttributeName
    *         GROUP = InformationContent
    *            CLASS = "1"
    *            OBJECT = ParameterValue
    *               NUM_VAL = 1
    *               VALUE = "3.5"
    *            END_OBJECT = ParameterValue
    *         END_GROUP = InformationContent
    *      END_OBJECT = AdditionalAttributesContainer
    *   END_GROUP = AdditionalAttributes
    */
   private void processAdditionalAttributes(BufferedReader reader) throws InvalidDataException
   {
      // The SIPSEvleRioVersion attribute is always written first, as CLASS "1"; premet attributes
      // follow from "2".
      int count = 1;
      String groupName = "AdditionalAttributes";
               
      // Add SIPSEvleRio Attribute
      writeMetadata("   " + GROUP + " = " + groupName);
      writeMetadata("      " + OBJECT + " = " + groupName + "Container");
      writeMetadata("         " + CLASS + " = \"" + count + "\"");
      writeMetadata("         " + OBJECT + " = AdditionalAttributeName");
      writeMetadata("            " + CLASS + " = \"" + count + "\"");
      writeMetadata("            " + NUM_VAL + " = 1");
      writeMetadata("            " + VALUE + " = \"" + "SIPSEvleRioVersion" + "\"");
      writeMetadata("         " + END_OBJECT + " = AdditionalAttributeName");
      writeMetadata("         " + GROUP + " = InformationContent");
      writeMetadata("            " + CLASS + " = \"" + count + "\"");
      writeMetadata("            " + OBJECT + " = ParameterValue");
      writeMetadata("               " + NUM_VAL + " = 1");
      writeMetadata("               " + VALUE + " = \"" + m_softwareVersion + "\"");
      writeMetadata("            " + END_OBJECT + " = ParameterValue");
      writeMetadata("         " + END_GROUP + " = InformationContent");
      writeMetadata("      " + END_OBJECT + " = " + groupName + "Container");

      // Each premet entry must supply at least one AdditionalAttributeName and one ParameterValue.
      // Only the first of each is written.
      if(!m_listOf.get(groupName).isEmpty()) {
         for(HashMap<String,ArrayList<String>> map : m_listOf.get(groupName)) {
            // One AdditionalAttributesContainer object per premet attribute
            count++;
            writeMetadata("      " + OBJECT + " = " + groupName + "Container");
            writeMetadata("         " + CLASS + " = \"" + count + "\"");
            writeMetadata("         " + OBJECT + " = AdditionalAttributeName");
            writeMetadata("            " + CLASS + " = \"" + count + "\"");
            writeMetadata("            " + NUM_VAL + " = 1");
            writeMetadata("            " + VALUE + " = \"" + map.get("AdditionalAttributeName").get(0) + "\"");
            writeMetadata("         " + END_OBJECT + " = AdditionalAttributeName");
            writeMetadata("         " + GROUP + " = InformationContent");
            writeMetadata("            " + CLASS + " = \"" + count + "\"");
            writeMetadata("            " + OBJECT + " = ParameterValue");
            writeMetadata("               " + NUM_VAL + " = 1");
            writeMetadata("               " + VALUE + " = \"" + map.get("ParameterValue").get(0) + "\"");
            writeMetadata("            " + END_OBJECT + " = ParameterValue");
            writeMetadata("         " + END_GROUP + " = InformationContent");
            writeMetadata("      " + END_OBJECT + " = " + groupName + "Container");
         }
      }
      writeMetadata("   " + END_GROUP + " = " + groupName);
      
      try {
         ContainerResolver(reader, groupName);
      } catch (InvalidDataException e) {
         throw e;
      }

   }

   // Skips the MCF lines up to the end of the group, noting whether it is marked Mandatory
   private void ContainerResolver(BufferedReader reader, String groupName) throws InvalidDataException
   {
      // The starting pair of empty strings fails the END_GROUP test, so at least one line is
      // always read. The template must contain the matching END_GROUP.
      String[] pair = {"",""};
      boolean mandatory = false;
      
      try {
         // A nested group with a different name passes through, because both the keyword and the
         // name must match after trimming.
         while(!(pair[0].trim().equals(END_GROUP) && pair[1].trim().equals(groupName))) {
            pair = reader.readLine().trim().split("=",2);
            // Unlike processLine, which looks for "TRUE" anywhere in the value, this needs an
            // exact match. Any such line in the skipped span, including one on an inner object,
            // marks the whole group Mandatory.
            if(pair[0].trim().equals(MANDATORY) && pair[1].trim().equals("TRUE")) {
               mandatory = true;
            }
         }
      } catch (IOException e) {
         String msg = "process" + groupName + ": Could not read file: " + m_mcfFileName + ", caught execption " + e;
         logger.log(msg);
         throw new InvalidDataException(msg);
      }
      // Only premet entries count here. Content this class writes on its own, such as the
      // SIPSEvleRioVersion attribute, does not satisfy a Mandatory group.
      if(mandatory && m_listOf.get(groupName).isEmpty()) {
         String msg = "Group container " + groupName + " is documented in " + m_mcfFileName + " as 'Mandatory' but lacks entries in " + m_dataFile + ".premet file";
         logger.log(msg);
         throw new InvalidDataException(msg);
      }
   }
  
   /**
    * Handles one template line outside the dedicated handlers. CLASS lines and plain keywords are
    * written at once. Nested groups and their objects are buffered until END_GROUP, so missing
    * optional values can be dropped.
    */
   private void processLine(String currLine) throws InvalidDataException
   {
      String[] pair = currLine.trim().split("=",2);
      String keyword = pair[0].trim();
      if(keyword.isEmpty()) {
         // ignore empty lines
      }
      else if(keyword.equals(CLASS)) {
         // Every CLASS line is written at once with its value replaced by "1". For example, '
         // CLASS = "M"' becomes '      CLASS = "1"'.
         writeMetadata(currLine.split("=",2)[0] + "= \"1\"");
      }
      else if(m_KEYWORDS.contains(keyword)){ // Not a container and not at the beginning
         switch(keyword) {
            case GROUP:
               // The first GROUP with no outer group open becomes the outer group and is written
               // straight through. Later GROUP lines start a buffered MetadataGroup, which OBJECT
               // and the following keywords require to exist.
               if(m_currentOverGroup == null) {
                  m_currentOverGroup = currLine.trim().split("=",2)[1].trim();
                  writeMetadata(currLine);
               }
               else {
                  m_currentMetadataGroup = new MetadataGroup();
                  m_currentMetadataGroup.m_name = currLine.trim().split("=",2)[1].trim();
                  m_currentMetadataGroup.m_nameTab = currLine.split("=",2)[0] + "= ";
               }
               break;
            case OBJECT:
               // Inserting at index 0 keeps the object being read at get(0), which every later
               // case relies on.
               m_currentMetadataGroup.m_metaObjects.add(0, new MetadataObject());
               m_currentMetadataGroup.m_metaObjects.get(0).m_name = currLine.trim().split("=",2)[1].trim();
               m_currentMetadataGroup.m_metaObjects.get(0).m_nameTab = currLine.split("=",2)[0] + "= ";
               break;
            case NUM_VAL:
               m_currentMetadataGroup.m_metaObjects.get(0).m_numVal = currLine;
               // The value is looked up by object name when NUM_VAL is seen. An object with no
               // NUM_VAL line keeps a null value and is dropped or rejected at END_OBJECT.
               m_currentMetadataGroup.m_metaObjects.get(0).m_value = getObjectValue(m_currentMetadataGroup.m_metaObjects.get(0).m_name);
               // The VALUE line reuses the NUM_VAL line's indentation: "         NUM_VAL = 1"
               // gives the prefix "         VALUE = ".
               m_currentMetadataGroup.m_metaObjects.get(0).m_valueTab = currLine.split("=",2)[0].replaceFirst(NUM_VAL, VALUE) + "= ";
               break;
            case TYPE:
               m_currentMetadataGroup.m_metaObjects.get(0).m_type = currLine.split("=",2)[1].trim();
               break;
            case MANDATORY:
               // Any value containing "TRUE" marks the object Mandatory.
               m_currentMetadataGroup.m_metaObjects.get(0).m_mandatory = currLine.trim().split("=",2)[1].trim().contains("TRUE");
               break;
            case END_OBJECT:
               {
                  String value = m_currentMetadataGroup.m_metaObjects.get(0).m_value;
                  m_currentMetadataGroup.m_metaObjects.get(0).m_endTab = currLine.split("=",2)[0] +"= ";
                  // A stored string "null" is treated the same as a missing value.
                  if(value != null && !value.equals("null")) {
                     if(m_QUOTED_TYPES.contains(m_currentMetadataGroup.m_metaObjects.get(0).m_type)) {
                        String values[] = value.split(",");
                        // The count is replaced after the first " = ", so the NUM_VAL line must
                        // use that exact spacing. For example, "   NUM_VAL = 1" with the value "a,
                        // b, c" becomes "   NUM_VAL = 3".
                        m_currentMetadataGroup.m_metaObjects.get(0).m_numVal = m_currentMetadataGroup.m_metaObjects.get(0).m_numVal.split(" = ")[0] + " = " + values.length;
                        // Each part is trimmed and quoted, so "a, b" becomes ("a", "b"), while a
                        // single value "a" becomes "a".
                        if(values.length > 1) {
                           String concatValue = "";
                           String newValue = "";
                           for(int i = 0; i < values.length; ++i) {
                              newValue = "\"" + values[i].trim() + "\"";
                              if(i < (values.length -1)) {
                                 newValue += ", ";
                              }
                              concatValue += newValue;
                           }
                           m_currentMetadataGroup.m_metaObjects.get(0).m_value = "(" + concatValue + ")";
                        }
                        else {
                           m_currentMetadataGroup.m_metaObjects.get(0).m_value = "\"" + m_currentMetadataGroup.m_metaObjects.get(0).m_value + "\"";
                        }
                     }
                  }
                  else {
                     // A missing Mandatory value stops the whole build. The message includes the
                     // entire value map to help trace the missing key.
                     if(m_currentMetadataGroup.m_metaObjects.get(0).m_mandatory) {
                        String msg = "Object '" + m_currentMetadataGroup.m_metaObjects.get(0).m_name + "' is documented in " + m_mcfFileName + " as 'Mandatory' but lacks an entry in " + m_dataFile + ".premet file" + "\n" + m_objValueMap;
                        logger.log(msg);
                        throw new InvalidDataException(msg);
                     }
                     else {
                        // A missing optional object is removed, so it never appears in the group's
                        // output.
                        m_currentMetadataGroup.m_metaObjects.remove(0);
                     }
                  }
               }
               // Clears any suppression so that output resumes after each object.
               m_skip = false;
               break;
            case END_GROUP:
               // An outer group must be open here, since its name is compared with the line's
               // value. A match writes the closing line and allows the next GROUP to become a new
               // outer group.
               if(m_currentOverGroup.equals(currLine.trim().split("=",2)[1].trim())) {
                  writeMetadata(currLine);
                  m_currentOverGroup = null;
               }
               else {
                  // Writes the buffered group with its surviving objects, then clears the buffer
                  // so the same instance can hold the next nested group.
                  m_currentMetadataGroup.m_endTab = currLine.split("=",2)[0] +"= ";
                  writeMetadata(m_currentMetadataGroup.toString());
                  m_currentMetadataGroup.m_name = "";
                  m_currentMetadataGroup.m_nameTab = "";
                  m_currentMetadataGroup.m_endTab = "";
                  m_currentMetadataGroup.m_metaObjects.clear();
               }
               break;
            default:
               // GROUPTYPE, VALUE and END lines land here and are written unchanged at once.
               writeMetadata(currLine);
               break;
         }
      }
   }
   
   private void writeMetadata(String line) 
   {
      // Skips empty strings, which is how empty MetadataGroup output is dropped, and appends the
      // newline that each line and group string relies on.
      if(!m_skip && !line.equals(""))
         m_printWriter.write(line + "\n");
   }
   
   private String getObjectValue(String currObjName)
   {
      // Returns null for an absent key. processLine treats that as missing, and the spatial
      // handlers then skip their optional groups.
      return m_objValueMap.get(currObjName);
   }
}
