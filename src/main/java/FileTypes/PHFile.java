/*
 * Marks a GenericFile as a PH file; all size and checksum handling is inherited.
 */
package FileTypes;

public class PHFile extends GenericFile {
    private static final String PH_FILE_TYPE = "PH";
    
    public PHFile(String name) throws Exception {
        super(name);
    }
    
    @Override
    public String getFileType() {
        return PH_FILE_TYPE;
    }

}
