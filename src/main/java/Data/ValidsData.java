package Data;

import GarreTor.AWSFile;

import SeldeTo.LoggerServiceImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the allowed values and numeric ranges for each field, read from a valids file. Contains
 * accepts any value for a field the file never names.
 */
public class ValidsData {
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
    
    /**
     * m_valids map of allowable values for each metadata field.
     */
    private HashMap<String,ArrayList<String>>   m_valids = new HashMap<>();

    /**
     * m_ranges map of allowable min/max ranges for metadata fields.
     */
    private HashMap<String,ArrayList<Double>>   m_ranges = new HashMap<>();

    /**
     * @return string of map m_valids.
     */
    @Override
    public String toString()
    {
        return m_valids.toString();
    }
    
    /**
     * Reads the valids file line by line and
     * stores the allowed values and ranges
     * for each field.
     * 
     * @param valids file name
     */
    public ValidsData(String file) {
        BufferedReader inputReader = null;
        String line = null;
        String currentKey = "";
        String parsedLine[] = new String[2];

        // Open the file
        try {
            // A failed open is only logged. The reader stays null, so line stays null, the loop
            // never runs, and both maps stay empty.
            inputReader = new AWSFile(file).openReader();
        } catch (IOException e) {
            logger.log("Error opening file: " + file + '\n' + "Message: " + e.getMessage()); 
            logger.logTrace(e);
        }

        // Read the first line.
        try {
            if (inputReader != null) { 
                line = inputReader.readLine();
            }
        } catch (IOException e) {
            logger.log("Error reading initial line from file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
            return;
        }

        // while there is something in the line...
        while (line != null) {

            // Key line
            if (line.contains(":")) {
                // Any line containing a colon starts a new section, and all colons are removed, so
                // "Type:" becomes key "Type". Later free-standing lines attach to this key. A
                // repeated key keeps its earlier values.
                currentKey = line.replace(":", ""); 
                if (!m_valids.containsKey(currentKey)) m_valids.put(currentKey, new ArrayList<>());
            }

            // Key-value line
            else if  (line.contains("=") && !line.contains("\t")) {
                // Only lines with '=' and no tab land here, so "Mode=fast" adds "fast" to key
                // "Mode". Text after a second '=' is dropped. Tabbed lines fall through to the
                // free-standing branch.
                parsedLine = line.split("=");
                // if the key is not on file add it
                if (!m_valids.containsKey(parsedLine[0])) m_valids.put(parsedLine[0], new ArrayList<>());
                // add the value to the array list.
                if (parsedLine.length > 1) m_valids.get(parsedLine[0]).add(parsedLine[1]);
            } 

            // Free standing value line
            else if (!currentKey.isEmpty() && !line.trim().isEmpty()) {
                
                // Range line 
                if (line.contains("Range(")) {
                    // Only the first Range line for a key counts. Low is read between the last '('
                    // and the last ','. High is read between that comma and the last ')'. So
                    // "Range(10,20)" gives 10 and 20.
                    if (!m_ranges.containsKey(currentKey)) {
                        Double low  = Double.valueOf(line.substring(line.lastIndexOf('(')+1,line.lastIndexOf(',')));
                        Double high = Double.valueOf(line.substring(line.lastIndexOf(',')+1,line.lastIndexOf(')')));
                        m_ranges.put(currentKey, new ArrayList<>());
                        m_ranges.get(currentKey).add(low);
                        m_ranges.get(currentKey).add(high);
                    }
                } 

                // Expression 
                else if (line.contains("Expression(>")) {
                    // The single bound is the number between the last ',' and the last ')', so
                    // "Expression(>,5)" stores 5. This replaces any range already stored for the
                    // key.
                    Double exp = Double.valueOf(line.substring(line.lastIndexOf(',')+1,line.lastIndexOf(')')));
                    m_ranges.put(currentKey, new ArrayList<>());
                    m_ranges.get(currentKey).add(exp);
                }

                // All others (free standing)
                else {
                    // Values are stored trimmed, so Contains matches against the trimmed text.
                    m_valids.get(currentKey).add(line.trim());
                }
            }          

            // Read next line in the file (and check for errors)...
            try {
                // A read error mid-file keeps what was parsed so far and still closes the reader.
                line = inputReader.readLine();
            } catch (IOException e) {
                logger.log("Error reading file: " + file + '\n' + "Message: " + e.getMessage());
                logger.logTrace(e);
                break;
            }
        }

        // Close the file
        try {
            if (inputReader != null) { inputReader.close();}
        } catch (IOException e) {
            logger.log("Error closing file: " + file + '\n' + "Message: " + e.getMessage());
            logger.logTrace(e);
        }
    }


    /** 
     * Contains method checks a value against the valid values
     * or range configured for a field.
     * 
     * @param field - metadata field name.
     * @param value - entry from metadata file whose valid status is to be evaluated.
     * @return boolean for valid(true) or invalid(false)
     */
    public boolean Contains(String field, String value) {
        // A non-empty value list takes precedence over any range. Range bounds are exclusive: with
        // Range(10,20), 10 and 20 fail and 15 passes. A one-bound Expression passes only values
        // strictly above it. A non-numeric value is invalid.
        if (m_valids.containsKey(field)) { 
            if (!m_valids.get(field).isEmpty()) {
                return (m_valids.get(field).contains(value));
            }
            else if (m_ranges.containsKey(field) && !m_ranges.get(field).isEmpty()) {
                Double numValue;
                try { numValue = Double.valueOf(value); } catch (NumberFormatException e) { return false; }
                if (m_ranges.get(field).size() > 1) {
                    return (numValue > m_ranges.get(field).get(0) && numValue < m_ranges.get(field).get(1));
                } else {
                    return (numValue > m_ranges.get(field).get(0));
                }
            }
        } 

        // Fields not in the file accept any value. So do listed fields that have neither values
        // nor a range.
        return true;
    }


    /**
     * checkFields ensure that the fields in the metadata file are on the list
     * of valid parameters.
     * 
     * @param fields
     * @return return true if the metadata file has a valid list of parameters.
     */ 
    public boolean CheckFields(String[] fields, String[] fieldValues) {
        // fieldValues is read at the same index as fields, so it must be at least as long. The
        // first rejected pair is logged and ends the check.
        for (int i = 0; i < fields.length; i++) {

            if (!(Contains(fields[i], fieldValues[i]))) {
                String msg = "Valid field value error:  Valids field " + fields[i] + " in Valids file does not include value " + fieldValues[i] + ", bypassing...";
                logger.log(msg);
                return false;
            }
        }
        return true;
    }

}
