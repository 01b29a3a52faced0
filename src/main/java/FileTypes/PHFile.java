package FileTypes;

/**
 * Type label "PH"; all name, size and checksum handling is inherited.
 */
public class PHFile extends GenericFile {
    private static final String METADATA_FILE_TYPE = "PH";
    
    public PHFile(String name) throws Exception {
        super(name);
    }
    
    @Override
    public String getFileType() {
        return METADATA_FILE_TYPE;
    }

}
