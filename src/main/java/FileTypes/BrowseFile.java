/*
 * Marks a GenericFile as a browse file; only the BROWSE type label differs.
 */
package FileTypes;

public class BrowseFile extends GenericFile {
    private static final String BROWSE_FILE_TYPE = "BROWSE";
    
    public BrowseFile(String name) throws Exception {
        super(name);
    }
    
    @Override
    public String getFileType() {
        return BROWSE_FILE_TYPE;
    }

}
