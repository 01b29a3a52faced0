/*
 * Marks a GenericFile as a QA file; only the type label differs.
 */
package FileTypes;

public class QAFile extends GenericFile {
    private static final String QA_FILE_TYPE = "QA";

    public QAFile(String name) throws Exception {
        super(name);
    }

    @Override
    public String getFileType() {
        return QA_FILE_TYPE;
    }
}
