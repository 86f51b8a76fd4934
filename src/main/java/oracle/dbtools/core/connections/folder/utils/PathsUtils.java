package oracle.dbtools.core.connections.folder.utils;

import java.util.Objects;
import java.util.regex.Pattern;

public final class PathsUtils {
    public static final String PATH_SEPARATOR = "/";

    private PathsUtils() {
    }

    /**
     * Gets the last element of the path
     * If the path is the root folder, returns the root folder
     *
     * @param path The path to get the last element from
     * @return The last element of the path
     */
    public static String getLastElement(String path) {
        Objects.requireNonNull(path, "provided path is null");
        if (isRoot(path))
            return PATH_SEPARATOR;

        // normalizePath trims, then strips at most one leading and one trailing "/". For example,
        // "/a/b/" becomes "a/b" and the result is "b".
        path = normalizePath(path);
        String[] elements = path.split(Pattern.quote(PATH_SEPARATOR));
        return elements[elements.length - 1];
    }

    /**
     * Gets the parent path of the provided path.
     * If the path is the root folder or a top folder, returns the root folder
     *
     * @param path The path to get the parent from
     * @return The parent path of the provided path
     */
    public static String getParentPath(String path) {
        Objects.requireNonNull(path, "provided path is null");
        path = normalizePath(path);
        String[] elements = path.split(Pattern.quote(PATH_SEPARATOR));
        // A single segment is a top-level folder, whose parent is root. For example, "/a/" gives
        // "/".
        if (elements.length < 2)
            return PATH_SEPARATOR;

        // The result has no leading separator. For example, "/a/b/c" gives "a/b".
        return path.substring(0, path.lastIndexOf(PATH_SEPARATOR));
    }

    /**
     * Checks if the provided path is the root folder
     *
     * @param path The path to check
     * @return True if the path is the root folder, false otherwise
     */
    public static boolean isRoot(String path) {
        // Null and whitespace-only paths are treated as root.
        return path == null || path.isBlank() || path.equals(PATH_SEPARATOR);
    }

    /**
     * Gets the elements of the provided path as an array
     * If the path is the root folder, returns an array with the root folder
     *
     * @param path The path to get the elements from
     * @return The elements of the provided path as an array
     */
    public static String[] getPathSegments(String path) {
        if (isRoot(path))
            return new String[]{PATH_SEPARATOR};
        path = normalizePath(path);
        // Doubled separators give empty segments. For example, "a//b" splits to ["a", "", "b"].
        return path.split(Pattern.quote(PATH_SEPARATOR));
    }

    /**
     * Normalize the path to remove the first and last "/", what is needed for the next operations
     *
     * @param path Path to normalize
     * @return The normalized path, without the first and last "/" and trimmed
     */
    private static String normalizePath(String path) {
        final int FIRST_SEPARATOR_POSITION = 1;

        if (path == null)
            return null;
        path = path.trim();
        // Trimming happens first, so " /a/ " normalizes to "a".
        if (path.startsWith(PATH_SEPARATOR))
            path = path.substring(FIRST_SEPARATOR_POSITION);
        if (path.endsWith(PATH_SEPARATOR))
            path = path.substring(0, path.lastIndexOf(PATH_SEPARATOR));
        return path;
    }
}
