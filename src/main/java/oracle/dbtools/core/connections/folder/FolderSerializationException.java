/*
 * An unchecked IllegalStateException that wraps either a descriptive message or an underlying
 * cause.
 */
package oracle.dbtools.core.connections.folder;

public class FolderSerializationException extends IllegalStateException {
    public FolderSerializationException(final String s) {
        super(s);
    }

    public FolderSerializationException(final Throwable cause){
        super(cause);
    }
}
