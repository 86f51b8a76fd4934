/*
 * Maps connection identifiers to directories under one root folder, and reads, writes, copies,
 * renames and deletes the files kept there. Each connection lives in its own subdirectory. A
 * subdirectory is recognised by its dbtools.properties file, whose display name is what rename and
 * delete match on. Instances come from a lazily built singleton, from an alternate home, or from a
 * legacy location. Building one creates the root with secure permissions and does not throw on a
 * storage failure; it yields an error-state instance with no root instead. In that state listing
 * and loading return empty or null results, and the writing methods throw an exception carrying
 * the recorded error text.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.PropertyNames.DBTOOLS_PROPERTIES;
import static oracle.dbtools.core.connections.storage.PropertyNames.DISPLAY_NAME_KEY;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.util.ConnectionManagementUtil;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.io.file.StandardAccessPermissions;

/**
 * Storage for connection definitions. This class is responsible for mapping connections to their
 * respective storage locations.
 */
public final class ConnectionStorage {
    static final Logger LOGGER = Logger.getLogger(ConnectionStorage.class.getName());

    private static final String STORE_DIRECTORY_NAME = "connections";
    /**
     * Used only to build the legacy layout <oldRoot>/DBTools/connections in getPriorStorage.
     */
    private static final String CONFIG_DIRECTORY_WINDOWS = "DBTools";

    /**
     * Set once, either by configureDBToolsHome or by the first directory lookup, which falls back
     * to the system home.
     */
    private static HomeFolder dbtoolsHome;

    /**
     * Root holding one subdirectory per connection; null marks an instance whose root could not be
     * prepared.
     */
    final Path store;
    /**
     * String form of the failure that left store null, reused as the message of
     * UnsupportedStorageOperation; null when store is usable.
     */
    private final String errorState;

    /**
     * Receives each failing entry in duplicateConnection so the copy can go on with the rest; only
     * an unchecked exception thrown from it stops the walk.
     */
    interface CopyErrorHandler {
        void handleCopyError(IOException error);
    }

    /**
     * Writes data to a stream that storeObject opens beforehand and closes afterwards.
     */
    public interface StoreAction<T> {
        void store(T data, OutputStream out) throws IOException;
    }

    /**
     * Thrown by duplicateConnection, resolve, storeObject, storeDefinition and createSubdirectory
     * when the instance is in error state.
     */
    private static class UnsupportedStorageOperation extends StoreException {
        private UnsupportedStorageOperation(String msg) {
            super(msg);
        }

        static UnsupportedStorageOperation create(String msg) {
            return new UnsupportedStorageOperation(msg);
        }
    }

    /**
     * Holder idiom: JVM class initialization builds INSTANCE once, thread-safely, on the first
     * instance() call, so a custom home must be configured before that call.
     */
    private static final class Holder {
        private static final ConnectionStorage INSTANCE;

        static {
            Path store = getConnectionStorageDirectory();
            INSTANCE = createConnectionStorage(store);
        }
    }

    /**
     * Accepts one home for the whole process. It must run before the first instance() or
     * getPriorStorage call, because those fill in the system home, and any later call then throws
     * IllegalStateException.
     */
    public static void configureDBToolsHome(HomeFolder dbtoolsHome) {
        if (ConnectionStorage.dbtoolsHome != null) {
            throw new IllegalStateException("ConnectionStorage home already set");
        }
        ConnectionStorage.dbtoolsHome = dbtoolsHome;
    }

    private ConnectionStorage(Path store) {
        this.store = store;
        this.errorState = null;
    }
    
    /**
     * Keeps only the string form of the failure, not the Throwable itself.
     */
    private ConnectionStorage(Throwable errorState) {
        this.store = null;
        this.errorState = errorState.toString();
    }
    
    /**
     * Builds a separate storage on another home's connections path, neither reading nor setting
     * the shared home or the singleton.
     */
    public static ConnectionStorage of(HomeFolder alternateHome) {
        return createConnectionStorage(alternateHome.connectionsPath());
    }
    
    public static ConnectionStorage instance() {
        return Holder.INSTANCE;
    }
    
/**
 * Get the connection storage directory
 *
 * @return the directory that will store connection data
 */
    private static Path getConnectionStorageDirectory() {
        // Fills in the system home on first use, after which configureDBToolsHome can no longer
        // succeed.
        if (dbtoolsHome == null) {
            configureDBToolsHome(HomeFolder.ofSystem());
        }
        return dbtoolsHome.connectionsPath();
    }

    /**
     * Returns null when oldRoot is null, when <oldRoot>/DBTools/connections equals the current
     * root under Path.compareTo (a lexical comparison that does not touch the file system), or
     * when that path is not an existing directory.
     */
    public static ConnectionStorage getPriorStorage(Path oldRoot) {
        ConnectionStorage storage = null;
        Path store = null;
        if (oldRoot != null) {
            Path config = oldRoot.resolve(CONFIG_DIRECTORY_WINDOWS);
            store = config.resolve(STORE_DIRECTORY_NAME);
        }
        if (store != null && store.compareTo(getConnectionStorageDirectory()) != 0) {
            if (Files.isDirectory(store)) {
                storage = createConnectionStorage(store);
            }
        }
        return storage;
    }

    /**
     * A missing directory is created with secure folder permissions. An existing directory is
     * accepted as is, whatever its permissions, and an existing non-directory is rejected with
     * ERROR_BAD_PATH.
     */
    private static void verifyAndCreateDirectory(Path path) throws StoreException {
        if (!Files.exists(path)) {
            try {
                StandardAccessPermissions.SECURE_FOLDER.create(path);
            } catch (IOException e) {
                throw new StoreException(ConnectionsResources.getString("ERROR_CREATING_DIRECTORY"), e);
            }
        } else if (!(Files.isDirectory(path))) {
            throw new StoreException(ConnectionsResources.format("ERROR_BAD_PATH", path));
        }
    }
    
    /**
     * Converts StoreException into an error-state instance. The error text comes from the cause
     * when one exists, such as the IOException from directory creation; otherwise it comes from
     * the StoreException itself, as in the bad-path case, which has no cause.
     */
    private static ConnectionStorage createConnectionStorage(Path store) {
        ConnectionStorage storage;
        try {
            verifyAndCreateDirectory(store);
            storage = new ConnectionStorage(store);
        } catch (StoreException e) {
            Throwable cause = e.getCause();
            storage = new ConnectionStorage(cause != null ?
                    cause : e);
        }
        return storage;
    }

    /**
     * A subdirectory counts as a connection only when it holds dbtools.properties.
     */
    private static boolean hasPropertiesFile(Path dir) {
        return Files.exists(dir.resolve(DBTOOLS_PROPERTIES));
    }

    /**
     * Returns false both when permissions differ and when checking them fails, so loadConnection
     * then tries to reapply them.
     */
    private static boolean validatePermissions(Path dir) {
        try {
            return StandardAccessPermissions.SECURE_FOLDER.verify(dir);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_FILE_PERMISSIONS_CHECK", dir));
        }
        return false;
    }

    /**
     * Returns empty properties rather than failing when the file is absent, not a regular file, or
     * unreadable; only the read failure is logged, as a warning.
     */
    static ConfigurationProperties loadProperties(Path file) {
        LOGGER.finer(ConnectionsResources.format("STORAGE_LOADFILE_MESSAGE", file));
        if (Files.isRegularFile(file)) {
            try (InputStream is = Files.newInputStream(file)) {
                return ConfigurationProperties.read(is);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ConnectionsResources.format("ERROR_STORAGE_FILEREAD", file), ex);
            }
        }
        return ConfigurationProperties.empty();
    }

    /**
     * Returns the names of subdirectories, not paths, in file-system listing order. An IOException
     * from opening the scan is logged and leaves the list empty.
     */
    public List<String> listConnectionDirectories() {
        if (store == null) {
            return Collections.emptyList();
        }
        List<String> conns = new ArrayList<>();
        try (Stream<Path> dirs = Files.find(store, 1, (path, attrs) -> attrs.isDirectory())) {
            dirs.filter(ConnectionStorage::hasPropertiesFile)
                .forEach((dir) -> conns.add(dir.getFileName().toString()));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_PROCESSING", store), ex);
        }

        return conns;
    }

    /**
     * Matches on the stored display name, ignoring case, takes the first match only, and loads
     * each candidate through loadConnection. StoreException from storeObject is caught by the
     * IOException clause, so every failure here is logged rather than thrown.
     */
    public void renameConnection(String oldName, String newName) {
        try {
            Optional<String> directory =
                listConnectionDirectories().stream()
                                           .filter((dir) -> {
                ConnectionDefinition def = loadConnection(dir);
                return oldName.equalsIgnoreCase(def.getConnectionName());
            })
                                           .findFirst();
            if (directory.isPresent()) {
                String dirName = directory.get();
                Connections.Identifier connID = ConnectionIdentifiers.createIdentifier(dirName);
                Path folder = resolvePath(connID);
                // For example, renaming HR whose folder is the identifier made from "HR" first
                // moves that folder to a fresh unique identifier, so the directory name no longer
                // follows the old name. A folder already named by a unique identifier stays where
                // it is.
                if(Objects.equals(connID, ConnectionIdentifiers.createIdentifier(oldName))) {
                    Connections.Identifier newNameIdentifier = ConnectionIdentifiers.createUniqueIdentifier();
                    Path destDir = resolvePath(newNameIdentifier);
                    // ATOMIC_MOVE fails outright instead of falling back to copy and delete when
                    // the file system cannot move atomically.
                    Files.move(resolvePath(connID), destDir, StandardCopyOption.ATOMIC_MOVE);
                    connID = newNameIdentifier;
                    folder = destDir;
                }
                Path dbTools = folder.resolve(DBTOOLS_PROPERTIES);
                // Other properties are kept; a missing file starts from empty properties, so only
                // the display name is written.
                ConfigurationProperties dbToolsProps =
                        Files.exists(dbTools) ? loadProperties(dbTools) : ConfigurationProperties.empty();
                dbToolsProps = dbToolsProps.withProperty(DISPLAY_NAME_KEY, newName);
                storeObject(connID, DBTOOLS_PROPERTIES, dbToolsProps, ConnectionDefinition::outputProperties);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_PROCESSING", store), ex);
        }
    }

    /**
     * Deletes only the first directory whose display name matches, ignoring case; like
     * listConnectionDirectories, an error-state storage has nothing to delete.
     */
    public void deleteConnection(String connName) {
        if (store == null) {
            return;
        }
        try (Stream<Path> dirs = Files.find(store, 1, (path, attrs) -> attrs.isDirectory())) {
            /* return first Connection to match the name */
            Optional<Path> dirToBeDeleted = dirs.filter(ConnectionStorage::hasPropertiesFile)
                                                .filter((dir) -> {
                ConnectionDefinition def = loadConnection(dir.toString());
                return connName.equalsIgnoreCase(def.getConnectionName());
            })
                                                .findFirst();
            dirToBeDeleted.ifPresent((dir) -> {
                // The matched directory name is turned back into an identifier and resolved
                // through resolvePath before deletion.
                Connections.Identifier identifier = ConnectionIdentifiers.createIdentifier(dir.getFileName().toString());
                Path path = resolvePath(identifier);
                try (Stream<Path> paths = Files.walk(path)) {
                    // Reverse ordering puts every entry before its parent, because a child's path
                    // sorts after its parent's, so each directory is already empty when
                    // File.delete reaches it.
                    paths.sorted(Comparator.reverseOrder())
                         .map(Path::toFile)
                         .forEach(File::delete);
                } catch (IOException e1) {
                    LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_PROCESSING", store), e1);
                }
            });
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_PROCESSING", store), e);
        }
    }

    /**
     * Treats identifier as a directory name under the store. When permissions fail to verify, it
     * reapplies secure permissions recursively, logs any failure, and builds the definition
     * anyway. It returns null only in error state.
     */
    public ConnectionDefinition loadConnection(String identifier) {
        ConnectionDefinition def = null;
        if (store != null) {
            Path dir = store.resolve(identifier);
            if (!validatePermissions(dir)) {
                try {
                    configureDirectories(dir);
                } catch (IllegalArgumentException | IOException e) {
                    LOGGER.log(Level.SEVERE, ConnectionsResources.format("ERROR_INCORRECT_FILE_PERMISSIONS", dir), e);
                }
            }
            def = ConnectionDefinition.createConnectionDefinition(dir);
        }
        return def;
    }
    
    /**
     * Sets folder permissions on a directory before its entries, recursing into subdirectories and
     * setting file permissions on files. The lambda cannot throw a checked exception, so the first
     * failure is wrapped in UncheckedIOException, which ends the iteration, and is unwrapped back
     * into an IOException below.
     */
    private static void configureDirectories(Path folder) throws IOException {
        StandardAccessPermissions.SECURE_FOLDER.configure(folder);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
            files.forEach((entry) -> {
                try {
                    if (Files.isDirectory(entry)) {
                        configureDirectories(entry);
                    } else {
                        StandardAccessPermissions.SECURE_FILE.configure(entry);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            throw (IOException) e.getCause();
        }
    }

/**
 * Duplicate a directory of connection information under another unique name.
 *
 * @param identifier the connection identifier
 * @param newIdentifier the new connection identifier
 * @param copyErrorHandler the error handler
 * @throws IOException
 */
    Path duplicateConnection(Connections.Identifier identifier, Connections.Identifier newIdentifier,
                                      CopyErrorHandler copyErrorHandler) throws IOException {
        if (this.store == null) {
            throw UnsupportedStorageOperation.create(this.errorState);
        }
        Path origin = resolvePath(identifier);
        Path dest = resolvePath(newIdentifier);

        // An existing destination is refused rather than merged into.
        if (Files.exists(dest)) {
            throw new StoreException(ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_EXISTS", dest));
        }
        verifyAndCreateDirectory(dest);

        // Files.walk visits origin first, whose empty relative path maps to the already created
        // dest, and each directory before its contents, so parent folders exist before files are
        // copied into them. Each failing entry goes to the handler and the walk continues.
        try (Stream<Path> s = Files.walk(origin)) {
            s.forEach((Path p) -> {
                Path rel = origin.relativize(p);
                Path destFile = dest.resolve(rel);
                try {
                    if (Files.isDirectory(p)) {
                        verifyAndCreateDirectory(destFile);
                    } else {
                        // COPY_ATTRIBUTES carries attributes such as modification time along with
                        // the content; without REPLACE_EXISTING an already existing target fails
                        // that entry.
                        Files.copy(p, destFile, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                } catch (IOException ex) {
                    copyErrorHandler.handleCopyError(ex);
                }
            });

        }
        return dest;
    }

/**
 * Resolve a storage path to discover the output stream
 *
 * @param relativePath the relative path
 */
    public OutputStream resolve(Path relativePath) throws IOException {
        // For example, conn1/dbtools.properties creates store/conn1 if it is missing. Only the
        // immediate parent is prepared, the file is created or truncated, and the caller must
        // close the returned stream.
        if (store == null) {
            throw UnsupportedStorageOperation.create(this.errorState);
        }
        Path resolvedPath = store.resolve(relativePath);
        Path connDir = resolvedPath.getParent();
        verifyAndCreateDirectory(connDir);
        return Files.newOutputStream(resolvedPath);
    }

/**
 * Utility function to store some object somewhere.
 *
 * @param identifier the connection identifier
 * @param filename the name of the file
 * @param data the data to store
 * @param action the action to take
 * @throws StoreException
 */
    public <T> void storeObject(Connections.Identifier identifier, String filename, T data, StoreAction<T> action) throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(this.errorState);
        }
        // The connection directory is created on demand, so the first file stored for a new
        // connection needs no separate setup.
        Path conndir = resolvePath(identifier);
        verifyAndCreateDirectory(conndir);
        // Any IOException from opening, writing or closing the stream becomes a StoreException
        // naming the file.
        try (OutputStream out = outputStream(conndir.resolve(filename))) {
            action.store(data, out);
        } catch (IOException ex) {
            throw new StoreException(ConnectionsResources.format("ERROR_STORAGE_STORING_PROPERTIES", filename), ex);
        }
    }

    /**
     * A new file is created with secure file permissions before it is opened, so it never exists
     * with default permissions. An existing file keeps its permissions and is truncated.
     */
    private static OutputStream outputStream(Path path) throws IOException {
        if (Files.exists(path)) {
            return Files.newOutputStream(path);
        }
        StandardAccessPermissions.SECURE_FILE.create(path);
        return Files.newOutputStream(path);
    }

    Path resolvePath(Connections.Identifier identifier) {
        // Requires a usable store: in error state store is null and resolving fails.
        String dirName = ConnectionManagementUtil.instance().mapDirectoryName(identifier);
        return this.store.resolve(dirName);
    }

/**
 * Store a connection definition
 *
 * @param def the connection definition to store
 * @throws StoreException
 */
    public void storeDefinition(ConnectionDefinition def) throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(this.errorState);
        }
        // Passes this storage to the definition, which performs the writing.
        def.write(this);
    }

/**
 * Create a new directory in a named connection directory in the store.
 *
 * @param identifier the connection identifier
 * @param dirname the name of the directory
 * @throws IOException
 */
    public void createSubdirectory(Connections.Identifier identifier, Path dirname) throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(this.errorState);
        }
        // Creates the connection directory, then dirname beneath it; each step accepts an existing
        // directory, so repeating the call succeeds.
        Path conndir = resolvePath(identifier);
        verifyAndCreateDirectory(conndir);

        Path newDir = conndir.resolve(dirname);
        verifyAndCreateDirectory(newDir);
    }

}
