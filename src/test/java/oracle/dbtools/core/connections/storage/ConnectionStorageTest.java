/*
 * Tests ConnectionStorage against a temporary home folder, using the TestConnections helpers to
 * store connections. The main test covers the full cycle: listing only folders that hold a
 * definition, loading, renaming by display name, copying a definition and its wallet into a second
 * storage, writing files with secure permissions, and deleting by name. Another test turns the
 * connections path into a regular file. It then expects reads to return nothing and every store to
 * fail with ERROR_BAD_PATH. The last two tests check the lookup of a prior storage and a rename
 * that matches no connection.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.TestConnections.store;
import static oracle.dbtools.core.connections.storage.TestConnections.writeWallet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.io.file.StandardAccessPermissions;

class ConnectionStorageTest {

  /**
   * JUnit gives each test a fresh empty folder, so every test starts without a connections folder.
   */
  @TempDir
  Path home;

  /**
   * Connections of this storage live under the given home's connections folder, which the paths
   * built below rely on.
   */
  private ConnectionStorage storage(Path home) {
    return ConnectionStorage.of(HomeFolder.builder().explicit(home).build());
  }

  @Test
  void managesSavedConnections() throws Exception {
    ConnectionStorage storage = storage(home);
    Path connections = home.resolve("connections");
    store(storage, "sales", "name", "sales", "type", "ORACLE_BASIC", "userName", "scott");
    store(storage, "hr-id", "name", "HR", "type", "ORACLE_DATABASE", "userName", "hr");
    writeWallet(connections.resolve("hr-id"), "secret", null);
    // This folder has no dbtools.properties, and the listing below expects it to be left out.
    Files.createDirectory(connections.resolve("no-definition"));

    // The comparison uses sets because the order of the listing is not asserted.
    assertEquals(Set.of("sales", "hr-id"), Set.copyOf(storage.listConnectionDirectories()));
    ConnectionDefinition hr = storage.loadConnection("hr-id");
    assertEquals("HR", hr.getConnectionName());
    assertEquals("ORACLE_DATABASE", hr.getConnectionType());
    assertEquals("hr", hr.getDbtoolsProperties().getProperty("userName"));

    // The stored name is "HR", so the test expects name matching to ignore case; the folder id
    // hr-id stays the same.
    storage.renameConnection("hr", "People");
    assertEquals("People", storage.loadConnection("hr-id").getConnectionName());
    // Unlike hr-id, the sales folder is expected to move to a new folder, which is found below as
    // the only entry that is not hr-id.
    storage.renameConnection("sales", "Revenue");
    List<String> folders = storage.listConnectionDirectories();
    assertFalse(folders.contains("sales"));
    String moved = folders.stream().filter(folder -> !folder.equals("hr-id")).findFirst().orElseThrow();
    assertEquals("Revenue", storage.loadConnection(moved).getConnectionName());
    assertEquals("scott", storage.loadConnection(moved).getDbtoolsProperties().getProperty("userName"));

    // The second storage has its own connections folder under home/other. storeDefinition is
    // expected to carry over the wallet password written above along with the properties.
    ConnectionStorage other = storage(home.resolve("other"));
    other.storeDefinition(storage.loadConnection("hr-id"));
    ConnectionDefinition copy = other.loadConnection("hr-id");
    assertEquals("People", copy.getConnectionName());
    assertEquals("secret", copy.getWallet().getPassword().map(String::new));

    // The subfolder is named by the connection's identifier. resolve then opens an output stream
    // for a path relative to the connections folder.
    storage.createSubdirectory(hr.getIdentifier(), Path.of("certs"));
    try (OutputStream out = storage.resolve(Path.of("hr-id", "certs", "note.txt"))) {
      out.write('x');
    }
    assertTrue(Files.isRegularFile(connections.resolve("hr-id/certs/note.txt")));
    // Both the created subfolder and the stored properties file are expected to carry the secure
    // permission sets.
    assertTrue(StandardAccessPermissions.SECURE_FOLDER.verify(connections.resolve("hr-id/certs")));
    assertTrue(StandardAccessPermissions.SECURE_FILE.verify(connections.resolve("hr-id/dbtools.properties")));

    // The name "people" matches "People" regardless of case, so hr-id is removed and only the
    // moved sales folder remains.
    storage.deleteConnection("people");
    assertEquals(List.of(moved), storage.listConnectionDirectories());
  }

  @Test
  void storageWhoseFolderCannotBeMadeListsNothingAndStoresNothing() throws Exception {
    // A working storage in its own subfolder supplies a real definition to pass to the broken
    // storage.
    ConnectionStorage good = storage(home.resolve("good"));
    store(good, "a", "name", "a");
    // A regular file at home/connections stops the broken storage from creating its connections
    // folder.
    Files.writeString(home.resolve("connections"), "a file");
    ConnectionStorage broken = storage(home);
    // The expected message is the toString of a StoreException that carries the ERROR_BAD_PATH
    // text for that path.
    String failure = new StoreException(
        ConnectionsResources.format("ERROR_BAD_PATH", home.resolve("connections"))).toString();

    // Reads do not throw: listing gives an empty list and loading gives null.
    assertEquals(List.of(), broken.listConnectionDirectories());
    assertNull(broken.loadConnection("a"));
    assertEquals(failure, assertThrows(StoreException.class, () -> store(broken, "a", "name", "a")).getMessage());
    assertEquals(failure,
        assertThrows(StoreException.class, () -> broken.storeDefinition(good.loadConnection("a"))).getMessage());
  }

  @Test
  void priorStorageIsNullWithoutTheOldFolder() throws Exception {
    // A null home and a home without DBTools/connections both give null.
    assertNull(ConnectionStorage.getPriorStorage(null));
    assertNull(ConnectionStorage.getPriorStorage(home));
    // Once the old folder exists, a storage is returned, and it lists no connections.
    Files.createDirectories(home.resolve("DBTools/connections"));
    assertTrue(ConnectionStorage.getPriorStorage(home).listConnectionDirectories().isEmpty());
  }

  @Test
  void renameWithoutMatchChangesNothing() throws Exception {
    ConnectionStorage storage = storage(home);
    store(storage, "a", "name", "alpha");

    // No connection is named beta, so the folder and the stored name must stay as they were.
    storage.renameConnection("beta", "gamma");

    assertEquals(List.of("a"), storage.listConnectionDirectories());
    assertEquals("alpha", storage.loadConnection("a").getConnectionName());
  }
}
