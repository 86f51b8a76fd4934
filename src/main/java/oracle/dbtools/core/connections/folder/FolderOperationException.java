/*
 * An unchecked IllegalStateException that carries either an underlying cause or a message.
 */
package oracle.dbtools.core.connections.folder;

public class FolderOperationException extends IllegalStateException {

    public FolderOperationException(final Throwable cause){
        super(cause);
    }

    public FolderOperationException(final String s) {
        super(s);
    }
}
