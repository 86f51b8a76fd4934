/*
 * Copies connections from a legacy store into the current one, leaving the source as it is.
 * migrate first gathers the display names already in the destination. It then copies each named
 * legacy connection into a new, uniquely identified directory. A name clash adds a "-migrated"
 * suffix, and a clash on that name too is reported as already migrated and skipped. Progress and
 * errors go to the MessageLogger, and no IOException reaches the caller.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.PropertyNames.DBTOOLS_PROPERTIES;
import static oracle.dbtools.core.connections.storage.PropertyNames.DISPLAY_NAME_KEY;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.io.file.StandardAccessPermissions;
import oracle.dbtools.core.util.MessageLogger;

public class StorageMigrator {
    private final ConnectionStorage origin;
    private final ConnectionStorage destination;
    private final MessageLogger logger;

    /**
     * Collects origin, destination and logger; build copies them as set, with no checks.
     */
    static class Builder {

        private ConnectionStorage origin;
        private ConnectionStorage destination;
        private MessageLogger logger;

        Builder origin(ConnectionStorage origin) {
            this.origin = origin;
            return this;
        }

        Builder destination(ConnectionStorage destination) {
            this.destination = destination;
            return this;
        }

        Builder logger(MessageLogger logger) {
            this.logger = logger;
            return this;
        }

        public StorageMigrator build() {
            return new StorageMigrator(this);
        }
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Does nothing when getPriorStorage finds no distinct legacy directory; otherwise it migrates
     * into the singleton storage.
     */
    public static void migrateConnections(Path oldRoot, MessageLogger logger) {
        ConnectionStorage old = ConnectionStorage.getPriorStorage(oldRoot);
        ConnectionStorage destination = ConnectionStorage.instance();
        if (old != null) {
            StorageMigrator migrator =
                StorageMigrator.builder()
                               .logger(logger)
                               .origin(old)
                               .destination(destination)
                               .build();
            migrator.migrate();
        }
    }

    private StorageMigrator(Builder builder) {
        this.origin = builder.origin;
        this.destination = builder.destination;
        this.logger = builder.logger;
    }

    void migrate() {
        List<String> oldConnections = origin.listConnectionDirectories();
        if (oldConnections.size() > 0) {
            // Name comparison uses a HashSet, so it is exact and case-sensitive, unlike the
            // ignore-case matching in rename and delete.
            Set<String> destConnections = new HashSet<>(destination.listConnectionDirectories());
            Set<String> connNames = new HashSet<>();
            destConnections.forEach((id) -> {
                String connName = getConnectionName(destination, id);
                connNames.add(connName);
            });

            oldConnections.forEach((id) -> {
                String oldName = getConnectionName(origin, id);
                if (oldName != null) {
                    migrateConnection(id, oldName, connNames);
                }
            });
        }
    }

    /**
     * Reads the display name straight from dbtools.properties, bypassing loadConnection and its
     * permission repair; an unreadable or missing file falls back to empty properties.
     */
    private String getConnectionName(ConnectionStorage store, String id) {
        String connName = null;
        Path dir = store.store.resolve(id);
        if (dir != null) {
            Path dbTools = dir.resolve(DBTOOLS_PROPERTIES);
            ConfigurationProperties dbToolsProps = ConnectionStorage.loadProperties(dbTools);
            connName = dbToolsProps.getProperty(DISPLAY_NAME_KEY);
        }
        return connName;
    }

    /**
     * With HR already in names, a legacy HR is copied as HR-migrated; if HR-migrated is also
     * present, nothing is copied. The copy always goes to a fresh unique identifier, never to the
     * legacy directory name.
     */
    private void migrateConnection(String dir, String connName, Set<String> names) {
        logger.logUserMessage(ConnectionsResources.format("MIGRATION_PROGRESS", connName));
        String migratedName = connName;
        boolean rename = false;
        if (names.contains(connName)) {
            rename = true;
            migratedName = connName + "-migrated";
            if (names.contains(migratedName)) {
                logger.logUserMessage(ConnectionsResources.format("MIGRATION_ALREADY_MIGRATED", connName));
                return;
            }
            logger.logUserMessage(ConnectionsResources.format("MIGRATION_RENAMING", connName, migratedName));
        }
        Connections.Identifier id = ConnectionIdentifiers.createUniqueIdentifier();
        Path destDir = this.destination.resolvePath(id);
        try {
            copyDirectory(origin.store.resolve(dir), destDir);
        } catch (IOException ex) {
            logger.logUserMessage(ConnectionsResources.format("ERROR_MIGRATION_FAILED", migratedName));
            try {
                // Removes the partial copy bottom-up: files in visitFile, and each directory in
                // postVisitDirectory once its contents are gone. A listing error is rethrown
                // there, which ends the walk.
                Files.walkFileTree(destDir, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException e1) throws IOException {
                        if (e1 == null) {
                            Files.delete(dir);
                            return FileVisitResult.CONTINUE;
                        } else {
                            throw e1;
                        }
                    }
                });
            } catch (IOException e) {
                // The cleanup error explains a half-copied directory left behind.
                logger.logError(e.getLocalizedMessage(), e);
            }
            return;
        }
        // Only the copied dbtools.properties receives the suffixed name. A write failure is
        // logged, and the copy then keeps its old display name.
        if (rename) {
            Path dbTools = destDir.resolve(DBTOOLS_PROPERTIES);
            ConfigurationProperties dbToolsProps = ConnectionStorage.loadProperties(dbTools);
            dbToolsProps = dbToolsProps.withProperty(DISPLAY_NAME_KEY, migratedName);
            try (OutputStream os = Files.newOutputStream(dbTools)) {
                ConnectionDefinition.outputProperties(dbToolsProps, os);
            } catch (IOException ex) {
                logger.logError(ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Recurses one level at a time through Files.list, giving each destination folder secure
     * permissions; plain Files.copy fails if a target exists and does not carry attributes over.
     */
    private void copyDirectory(Path sourceDir, Path destDir) throws IOException {
        StandardAccessPermissions.SECURE_FOLDER.create(destDir);
        try (Stream<Path> stream = Files.list(sourceDir)) {
            stream.forEach((p) -> {
                try {
                    Path relative = sourceDir.relativize(p);
                    Path child = destDir.resolve(relative);
                    if (Files.isDirectory(p)) {
                        copyDirectory(p, child);
                    } else {
                        copyFile(p, child);
                    }
                } catch (IOException ex) {
                    throw AbortException.of(ex);
                }
            });
        } catch (AbortException ex) {
            throw (IOException) ex.getCause();
        }
    }

    private void copyFile(Path sourceFile, Path dest) throws IOException {
        Files.copy(sourceFile, dest);
    }

    /**
     * Tunnels the first IOException out of the forEach lambda; each copyDirectory level unwraps
     * it, so the original IOException reaches migrateConnection.
     */
    private static class AbortException extends RuntimeException {

        static AbortException of(IOException t) {
            return new AbortException(t);
        }

        private AbortException(Throwable t) {
            super(t);
        }
    }
}
