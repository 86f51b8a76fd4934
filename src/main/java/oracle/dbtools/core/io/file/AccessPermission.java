/*
 * Contract for creating a path with given access rights, applying those rights again, or checking
 * them.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Path;

public interface AccessPermission {
    Path create(Path path) throws IOException;

    Path configure(Path path) throws IOException;

    boolean verify(Path path) throws IOException;
}
