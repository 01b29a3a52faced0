/*
 * Marks a GenericFile as a metadata file, reporting the METADATA type label.
 */
package FileTypes;

public class MetadataFile extends GenericFile {
    private static final String METADATA_FILE_TYPE = "METADATA";
    
    public MetadataFile(String name) throws Exception {
        super(name);
    }

    @Override
    public String getFileType() {
        return METADATA_FILE_TYPE;
    }
}
