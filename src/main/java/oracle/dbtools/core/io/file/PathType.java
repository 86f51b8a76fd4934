package oracle.dbtools.core.io.file;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The {@code PathType} enum is used to represent the type of a path, either a folder or a file.
 */
public enum PathType {
    FOLDER,

    FILE;

    /**
     * Matches a given path with the {@code PathType}, returning {@code true} if they match, an
     * {@code false} if not.  A match means that the file exists and is of the {@code PathType}.
     *
     * @param path a path to the folder or file
     * @return {@code true} if the path matches the type, otherwise {@code false}
     */
    public boolean matches(Path path) {
        // Symbolic links are followed, so a link to a directory matches FOLDER. A missing path
        // matches neither type.
        switch (this) {
            case FOLDER:
                return Files.exists(path) && Files.isDirectory(path);
            default:
                return Files.exists(path) && !Files.isDirectory(path);
        }
    }
}
