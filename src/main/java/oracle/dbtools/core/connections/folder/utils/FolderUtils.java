package oracle.dbtools.core.connections.folder.utils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

public final class FolderUtils {
    /**
     * The name is invalid when it is exactly "." or "..", or contains "/" or "%" anywhere.
     * matches() tests the whole name, so "a.b" passes and "50%" fails.
     */
    public static final String INVALID_FOLDER_NAME_REGEX = "^(\\.|\\.\\.|.*[/%].*|.*%[0-9a-fA-F]{2}.*)$";
    private static final Pattern INVALID_FOLDER_NAME_PATTERN = Pattern.compile(INVALID_FOLDER_NAME_REGEX);

    private FolderUtils() {
    }

    /**
     * Searches for a folder within a hierarchical structure of {@link Folder} objects.
     *
     * @param currentFolder the starting folder from which to begin the search in the folder tree
     * @param path the path to the desired folder, where the path is a sequence of folder names
     *             separated by a specific delimiter
     * @return An {@link Optional} containing the desired {@link Folder} if it
     *         exists under the provided folder at the specified path; otherwise, an empty
     *         {@code Optional}
     */
    public static Optional<Folder> findFolder(Folder currentFolder, String path) {
        // A null, blank or "/" path returns the starting folder itself, which may be null.
        if (PathsUtils.isRoot(path)) {
            return Optional.ofNullable(currentFolder); // in the case root folder is requested return the provided folder
        }
        String[] segments = PathsUtils.getPathSegments(path);
        int n = segments.length;
        int i = 0;
        // The loop stops at the first missing segment. For example, "a/b/c" with no "b" under "a"
        // leaves currentFolder null and returns empty.
        while (i < n && currentFolder != null) {
            currentFolder = currentFolder.getSubFolder(segments[i++]);
        }
        return Optional.ofNullable(currentFolder);
    }

    public static Optional<Folder> findFolderByConnection(Folder root, Connections.Identifier id) {
        return findFolderByConnection(root, id, true);
    }

    /**
     * The root must not be null, because isConnectionPathFound reads its name and connections
     * directly. The result always ends with "/". For example, a root with a null name holding the
     * connection in subfolder "team" gives "/team/".
     */
    public static Optional<String> findConnectionPath(Folder root, String id) {
        StringBuilder folderPath = new StringBuilder();
        if (isConnectionPathFound(root, id, folderPath))
            return Optional.of(folderPath.toString());
        return Optional.empty();
    }

    /**
     * Search for the folder that contains the connection with the given id
     *
     * @param root Root folder to find the folder that contains the connection
     * @param id   Connection id to search for
     * @param fileSystemConnections whether to also look for the connection in the connection storage
     * @return The folder that contains the connection with the given id
     */
    public static Optional<Folder> findFolderByConnection(Folder root, Connections.Identifier id, boolean fileSystemConnections) {
        if (root == null || id == null)
            return Optional.empty();
        // The in-memory tree is searched first. The file system is only read when no folder lists
        // the id.
        Optional<Folder> folder = FolderUtils.findFirst(root, f -> f.getConnections().contains(id));
        if (folder.isPresent()) {
            return folder;
        } else {
            // connection not found in in-memory folder, search for connection in file system
            if (fileSystemConnections) {
                //check the connection in the file system
                Optional<Connections.Identifier> fsCon = ConnectionStorage.instance().listConnectionDirectories()
                        .stream()
                        .map(ConnectionStorage.instance()::loadConnection)
                        .map(ConnectionDefinition::getIdentifier)
                        .filter(x -> Objects.equals(x, id))
                        .findFirst();
                // if connection is present in file system then it's in the root folder
                if (fsCon.isPresent()) {
                    return Optional.of(root);
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Gets the first {@link Folder} that matches the given {@link Predicate} by exploring all the subfolders
     * of the given {@link Folder}.
     *
     * @param root      Root folder to start the search
     * @param condition Condition to match the folder
     * @return The first {@link Folder} that matches the given {@link Predicate} or {@link Optional#empty()} if no folder matches
     */
    public static Optional<Folder> findFirst(Folder root, Predicate<Folder> condition) {
        if (root == null)
            return Optional.empty();
        // This is a depth-first pre-order walk: a matching parent wins over matching descendants.
        // Sibling order follows the iteration order of getSubFolders().
        if (condition.test(root))
            return Optional.of(root);
        if (root.getSubFolders().isEmpty())
            return Optional.empty();
        for (Folder subFolder : root.getSubFolders().values()) {
            Optional<Folder> f = findFirst(subFolder, condition);
            if (f.isPresent()) {
                return f;
            }
        }
        return Optional.empty();
    }


    /**
     * This method finds the path to the folder that contains the connection with the given id trough a recursive search.
     * @param currentFolder Current folder to search in
     * @param id Connection id to search for
     * @param path Accumulator for the path of folders to the connection, where we are storing the path of the currentFolder and its parents
     * @return True if the connection is found in the current folder or its subfolders, false otherwise
     */
    private static boolean isConnectionPathFound(Folder currentFolder, String id, StringBuilder path) {
        // A null name (usually the root) adds only the separator, so a connection directly in the
        // root gives "/".
        path.append(currentFolder.getName() == null ? "" : currentFolder.getName()).append("/");
        if (currentFolder.getConnections().contains(ConnectionIdentifiers.createIdentifier(id))) {
            return true;
        }
        for (Folder subFolder : currentFolder.getSubFolders().values()) {
            // Record the length before descending so that a failed branch can be cut back to this
            // folder's prefix.
            final int length = path.length();
            if (isConnectionPathFound(subFolder, id, path)) {
                return true;
            }
            path.setLength(length);     //set the length of the path to the length of the current folder to avoid duplicated names
        }
        return false;
    }

    /**
     * Method that validates the name of the folder, name should not contain any forbidden characteres like %, /, special percent
     * or be named "." or ".."
     *
     * @param name Name to validate
     * @return True if the name is null or not valid, false otherwise
     */
    public static boolean isNotValidName(String name) {
        // A null name also counts as invalid.
        return name == null || INVALID_FOLDER_NAME_PATTERN.matcher(name).matches();
    }
}
