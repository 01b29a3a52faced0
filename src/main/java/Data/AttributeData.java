/*
 * Loads key/value attributes from an attribute file and, optionally, a list of parsed xpaths from
 * an xpath file, both opened through AWSFile readers. Each constructor fills the map first and
 * then the xpath list. Each xpath line is split by the inner DescriptionType into a type path with
 * a final type name and, when it has a bracketed part, a description path with a description type.
 * The private lookups compare a caller's path against those parsed entries and return the type or
 * description type of the first exact match, or an empty string when none matches.
 */
package Data;

import GarreTor.AWSFile;

import SeldeTo.LoggerServiceImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * AttributeData stores the values of attributes read from an attribute file, along with the
 * description and type paths read from an xpath file
 */
public class AttributeData
{
    /**
     * Splits an xpath into its description path and type path
     */
    private class DescriptionType
    {
        private ArrayList<String> m_descriptionPath = null;
        private ArrayList<String> m_typePath = null;
        
        private String m_descriptionType = "";
        private String m_type = "";
                
        /**
         * Worked trace for "/A/B[C/D=\"x\"]/E": the leading slash is dropped; the description path
         * becomes [A, B, C, x] with description type D; the bracket is cut out to leave "A/B/E";
         * the type path becomes [A, B] with type E. Without a '[' the description path stays null
         * and the description type stays empty.
         */
        public DescriptionType(String xpath)
        {
            // Leading slashes are stripped first so that splitting on "/" does not yield an empty
            // first segment.
            while(xpath.startsWith("/"))
            {
                xpath = xpath.substring(1);
            }
            
            if(xpath.contains("["))
            {
                // Only the first '[' and the first ']' are used, so a later bracketed part stays
                // inside the type path text.
                int start = xpath.indexOf("[") + 1;
                int end = xpath.indexOf("]");

                m_descriptionPath = new ArrayList<>(Arrays.asList(xpath.substring(0, start - 1).split("/")));
                m_descriptionPath.addAll(new ArrayList<String>(Arrays.asList(xpath.substring(start, end).split("/"))));

                // The last bracketed segment must hold an '=': the text before it becomes the
                // description type and the text after it, with quotes removed, replaces that
                // segment.
                m_descriptionType = m_descriptionPath.get(m_descriptionPath.size() - 1).split("=")[0];
                m_descriptionPath.set(m_descriptionPath.size() - 1, m_descriptionPath.get(m_descriptionPath.size() - 1).split("=")[1].replace("\"", ""));

                // The bracketed part is cut out so that the type path is built only from the
                // segments outside it.
                xpath = xpath.substring(0, start - 1) + xpath.substring(end + 1, xpath.length());
                for(String s : m_descriptionPath)
                    s.replace("\"", "");
            }

            m_typePath = new ArrayList<>(Arrays.asList(xpath.split("/")));
            
            // The final segment is taken off the type path and kept as the type, so the type path
            // holds only the segments before it.
            m_type = m_typePath.remove(m_typePath.size() - 1);
        }
        
        public ArrayList<String> GetDescriptionPath()
        {
            return m_descriptionPath;
        }
        
        public ArrayList<String> GetTypePath()
        {
            return m_typePath;
        }
        
        public String GetType()
        {
            return m_type;
        }
        
        public String GetDescriptionType()
        {
            return m_descriptionType;
        }
    }
    
    /**
     * One logger instance is shared by all AttributeData objects and is used for every open, read
     * and close failure.
     */
    private static LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
    
    /**
     * Maps the trimmed key to the trimmed value; when a key appears more than once, the first
     * value read is kept.
     */
    private final HashMap<String, String> m_attributes;
    /**
     * Entries are kept in file order, and both lookups return the first entry that matches.
     */
    private final ArrayList<DescriptionType> m_xpathList;
    
    
    /**
     * Method for parsing a file that contains values for attributes
     * @param file
     */
    private void ElementFileParser(String file) {
        // If opening fails, the reader stays null, no line is read, the loop is skipped and the
        // map stays as it was.
        BufferedReader inputReader = null;
        try {
            inputReader = new AWSFile(file).openReader();
        }
        catch (IOException e) {
            logger.log("Error opening file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
        }
        
        String line = null;
        String[] parsedLine = new String[2];
        
        try {
            if (inputReader != null) {
                line = inputReader.readLine();
            }
        }
        catch (IOException e) {
            logger.log("Error reading initial line from file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
            // The reader is closed before the early return, because the final close step further
            // down is never reached on this path.
            try { inputReader.close(); } catch (IOException c) { }
            return;
        }
        
        while (line != null) {
            // A line is taken only if it contains ':', but it is split at its first '=', so later
            // '=' signs stay in the value; for example, "Name:x = v=w" gives key "Name:x" and
            // value "v=w".
            if (line.contains(":")) {
                parsedLine = line.split("=", 2);
                
                if (!m_attributes.containsKey(parsedLine[0].trim())) {
                    m_attributes.put(parsedLine[0].trim(), parsedLine[1].trim());
                }
            }
            
            try {
                if (inputReader != null) {
                    line = inputReader.readLine();
                }
            }
            catch (IOException e) {
                logger.log("Error reading file: " + file + '\n' + "Message: " + e.getMessage());
                logger.logTrace(e);
                // Breaking out keeps the entries read before the failure, and the reader is still
                // closed below.
                break;
            }
        }
        
        try {
            if (inputReader != null) {
                inputReader.close();
            }
        }
        catch (IOException e) {
            logger.log("Error closing file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
        }
    } // End ElementFileParser Subroutine
    
    /**
     * Method for parsing a file that contains lines, including their descriptions/types/xpaths
     * @param file
     */
    private void XPathFileParser(String file)
    {
        BufferedReader inputReader = null;
        try {
            inputReader = new AWSFile(file).openReader();
        }
        catch (IOException e) {
            logger.log("Error opening file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
        }
        
        String line = null;
        String[] parsedLine = new String[2];
        
        try {
            if (inputReader != null) {
                line = inputReader.readLine();
            }
        }
        catch (IOException e) {
            logger.log("Error reading initial line from file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
            try { inputReader.close(); } catch (IOException c) { }
            return;
        }
        
        while (line != null) {
            // Lines starting with '#' are skipped, and every other line that contains ':' yields
            // exactly one DescriptionType.
            if (!line.startsWith("#") && line.contains(":")) {
                parsedLine = line.split("=", 2);
                // The trimmed text after the first '=' is taken as the xpath.
                m_xpathList.add(new DescriptionType(parsedLine[1].trim()));
            }
            
            try {
                if (inputReader != null) {
                    line = inputReader.readLine();
                }
            }
            catch (IOException e) {
                logger.log("Error reading file: " + file + '\n' + "Message: " + e.getMessage());
                logger.logTrace(e);
                break;
            }
        }
        
        try {
            if (inputReader != null) {
                inputReader.close();
            }
        }
        catch (IOException e) {
            logger.log("Error closing file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
        }
    }
    
    @Override
    public String toString() {
        // Only the attribute map is printed; the parsed xpaths are left out.
        return m_attributes.toString();
    }
    
    /**
     * Constructs AttributeData object, can only take one file
     * @param file - String, the path of an attribute file
     */
    public AttributeData(String file)
    {
        m_attributes = new HashMap<>();
        // With only an attribute file, the xpath list stays empty, so both path lookups return an
        // empty string.
        m_xpathList = new ArrayList<>();
        ElementFileParser(file);
    }
    
    /**
     * Constructs AttributeData object from an attribute file and an xpath file
     * @param attrFile - String, the path of an attribute file
     * @param xpathFile - String, the path of an xpath file
     */
    public AttributeData(String attrFile, String xpathFile)
    {
        m_attributes = new HashMap<>();
        m_xpathList = new ArrayList<>();
        
        // The two files are read independently, so a failure to open one still leaves the data
        // from the other.
        ElementFileParser(attrFile);
        XPathFileParser(xpathFile);
    }
    
    /**
     * Method for an external program to check if a given attribute exists in the attribute map
     * @param attribute - String
     * @return Boolean
     */
    public Boolean AttributeExists(String attribute)
    {
        // Keys were trimmed during parsing, so the argument must match a trimmed key exactly.
        return m_attributes.containsKey(attribute);
    }
    
    /**
     * The given segments must equal an entry's type path element by element and in length; for [A,
     * B], the entry from "/A/B[C/D=\"x\"]/E" matches and "E" is returned.
     */
    private String FindTypePath(String[] path)
    {
        ArrayList<String> newPath = new ArrayList<>(Arrays.asList(path));
        for(DescriptionType d : m_xpathList)
        {
            if(newPath.equals(d.GetTypePath()))
            {
                return d.GetType();
            }
        }
        return new String();
    }
    
    /**
     * Entries built without a bracket have a null description path, and equals on null returns
     * false, so such entries never match here.
     */
    private String FindDescriptionPath(String[] path)
    {
        ArrayList<String> newPath = new ArrayList<>(Arrays.asList(path));
        for(DescriptionType d : m_xpathList)
        {
            if(newPath.equals(d.GetDescriptionPath()))
            {
                return d.GetDescriptionType();
            }
        }
        return new String();
    }
    
    /**
     * Compares two ArrayLists of Strings: finds the first element of the shorter list in the longer one,
     * then checks that the following elements match position by position, where one containing the other counts as a match
     * 
     * @param firstPath
     * @param secondPath
     * @return Boolean
     */
    private Boolean ComparePaths(ArrayList<String> firstPath, ArrayList<String> secondPath) {
        // Worked trace: first [B, Cat] and second [A, B, C, D] make [B, Cat] the short path; B is
        // found at index 1, so the sublist is [B, C, D]; two positions are compared, B with B and
        // then "Cat" with "C", where "Cat" contains "C", so the result is true.
        if ((firstPath == null) || (secondPath == null) || firstPath.isEmpty() || secondPath.isEmpty()) {
            return false;
        }
        
        ArrayList<String> longPath = null;
        ArrayList<String> shortPath = null;
        ArrayList<String> sublist = null;
        
        // When both lists have the same size, the second list is treated as the short one.
        if (firstPath.size() < secondPath.size()) {
            shortPath = firstPath;
            longPath = secondPath;
        }
        else {
            shortPath = secondPath;
            longPath = firstPath;
        }
        
        // Only the first occurrence of the short path's first element is used as the starting
        // point, and if it is not found the result is false.
        for (int i = 0; i < longPath.size(); i++) {
            if (longPath.get(i).equals(shortPath.get(0))) {
                sublist = new ArrayList<>(longPath.subList(i, longPath.size()));
                break;
            }
        }
        
        if ((sublist == null) || sublist.isEmpty()) {
            return false;
        }
        
        // Comparison stops at the shorter of the sublist and the short path, so a long path that
        // ends early can still match.
        int maxSize = sublist.size() < shortPath.size() ? sublist.size() : shortPath.size();
        for (int j = 0; j < maxSize; j++) {
            if (!sublist.get(j).contains(shortPath.get(j)) && !shortPath.get(j).contains(sublist.get(j))) {
                return false;
            }
        }
        return true;
    }
}
