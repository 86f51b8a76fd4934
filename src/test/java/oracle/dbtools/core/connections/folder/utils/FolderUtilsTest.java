/*
 * Tests FolderUtils and PathsUtils over a three-level tree: an unnamed root holding top, team
 * holding sales, and db holding orcl. Folder paths are written with slashes around them, and the
 * root is written as a single slash. A connection that is stored but sits in no folder is reported
 * as being in the root, unless the lookup is told not to fall back.
 */
package oracle.dbtools.core.connections.folder.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections.Identifier;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.TestConnections;

class FolderUtilsTest {

  private static Identifier id(String text) {
    return ConnectionIdentifiers.createIdentifier(text);
  }

  private final Folder db = Folder.builder("db").connection(id("orcl")).build();
  private final Folder team = Folder.builder("team").connection(id("sales")).subFolder(db).build();
  private final Folder root = Folder.builder(null).connection(id("top")).subFolder(team).build();

  @Test
  void keepsConnectionsInFolders() throws Exception {
    assertSame(db, FolderUtils.findFolder(root, "/team/db/").orElseThrow());
    assertSame(root, FolderUtils.findFolder(root, "/").orElseThrow());
    // Fails because the middle element none names no folder.
    assertEquals(Optional.empty(), FolderUtils.findFolder(root, "team/none/db"));

    assertEquals(Optional.of("/team/"), FolderUtils.findConnectionPath(root, "sales"));
    assertEquals(Optional.of("/team/db/"), FolderUtils.findConnectionPath(root, "orcl"));
    assertEquals(Optional.of("/"), FolderUtils.findConnectionPath(root, "top"));
    assertEquals(Optional.empty(), FolderUtils.findConnectionPath(root, "none"));

    assertSame(team, FolderUtils.findFolderByConnection(root, id("sales")).orElseThrow());
    String saved = "saved-" + UUID.randomUUID();
    // A random name keeps this connection apart from others in the shared default store it is
    // written to.
    TestConnections.store(ConnectionStorage.instance(), saved, "name", saved);
    // The saved connection is in no folder, so the lookup falls back to the root; passing false
    // below turns that fallback off.
    assertSame(root, FolderUtils.findFolderByConnection(root, id(saved)).orElseThrow());
    assertEquals(Optional.empty(), FolderUtils.findFolderByConnection(root, id(saved), false));
    assertEquals(Optional.empty(), FolderUtils.findFolderByConnection(root, id("none-" + UUID.randomUUID())));

    // The root has one connection but no name, so it is skipped; db would also match, so team
    // being returned shows team is reached first.
    assertSame(team, FolderUtils.findFirst(root, folder -> folder.getConnections().size() == 1
        && folder.getName() != null).orElseThrow());
  }

  @Test
  void rejectsReservedFolderNames() {
    // Rejected names include null, the two dot names and names containing a slash or a percent
    // sign, while a dot inside a name is accepted.
    for (String name : new String[] {null, ".", "..", "a/b", "50%"}) {
      assertTrue(FolderUtils.isNotValidName(name), name);
    }
    assertFalse(FolderUtils.isNotValidName("a.b"));
  }

  @Test
  void splitsPaths() {
    assertEquals("b", PathsUtils.getLastElement("/a/b/"));
    // A blank path gives the root.
    assertEquals("/", PathsUtils.getLastElement(" "));
    // The parent loses its leading slash, except that the parent of a top-level folder is the
    // root.
    assertEquals("a/b", PathsUtils.getParentPath("/a/b/c"));
    assertEquals("/", PathsUtils.getParentPath("/a/"));
    // A double slash keeps an empty segment between the two names.
    assertArrayEquals(new String[] {"a", "", "b"}, PathsUtils.getPathSegments("a//b"));
    assertArrayEquals(new String[] {"/"}, PathsUtils.getPathSegments(null));
  }
}
