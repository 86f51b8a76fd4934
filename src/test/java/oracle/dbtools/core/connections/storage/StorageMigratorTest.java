/*
 * Tests StorageMigrator.migrateConnections, which copies connections from an older DBTools folder
 * under a given root into the shared ConnectionStorage.instance(). Progress goes to the
 * interactive route of a MessageLogger. When a name already exists at the destination, the
 * migrated copy gets a "-migrated" suffix. A second run is expected to report the connection as
 * already migrated.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.TestConnections.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.util.MessageLogger;

class StorageMigratorTest {

  @Test
  void migratesConnectionsFromTheOlderLocation(@TempDir Path oldRoot) throws Exception {
    // Random suffixes keep these names distinct from anything already in the shared destination,
    // which other runs may also use.
    String alpha = "alpha-" + UUID.randomUUID();
    String beta = "beta-" + UUID.randomUUID();
    ConnectionStorage old = ConnectionStorage.of(HomeFolder.builder().explicit(oldRoot.resolve("DBTools")).build());
    store(old, "a", "name", alpha, "userName", "scott");
    store(old, "b", "name", beta);
    ConnectionStorage destination = ConnectionStorage.instance();
    // The destination already holds a connection named beta, so migrating "b" must rename it.
    store(destination, beta, "name", beta);
    List<String> messages = new ArrayList<>();
    // Only user messages are captured; the assertions compare them with the formatted resource
    // strings.
    MessageLogger logger = MessageLogger.builder().interactiveLogger(messages::add).build();

    StorageMigrator.migrateConnections(oldRoot, logger);

    List<String> names = destination.listConnectionDirectories().stream()
        .map(id -> destination.loadConnection(id).getConnectionName())
        .collect(Collectors.toList());
    assertTrue(names.contains(alpha));
    assertTrue(names.contains(beta + "-migrated"));
    // Exactly one connection keeps the plain name beta, and it is the one stored before migrating.
    assertEquals(1, names.stream().filter(beta::equals).count());
    assertTrue(messages.contains(ConnectionsResources.format("MIGRATION_PROGRESS", alpha)));
    assertTrue(messages.contains(ConnectionsResources.format("MIGRATION_RENAMING", beta, beta + "-migrated")));
    String migrated = destination.listConnectionDirectories().stream()
        .filter(id -> alpha.equals(destination.loadConnection(id).getConnectionName()))
        .findFirst().orElseThrow();
    // The migrated connection gets a new 22-character folder id instead of the old id "a".
    assertEquals(22, migrated.length());
    assertEquals("scott", destination.loadConnection(migrated).getDbtoolsProperties().getProperty("userName"));

    messages.clear();
    // A second migration from the same root is expected to report beta as already migrated.
    StorageMigrator.migrateConnections(oldRoot, logger);
    assertTrue(messages.contains(ConnectionsResources.format("MIGRATION_ALREADY_MIGRATED", beta)));
  }
}
