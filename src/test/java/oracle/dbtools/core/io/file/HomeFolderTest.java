/*
 * Tests StandardAccessPermissions, which creates, checks and repairs owner-only files and folders,
 * and HomeFolder, which picks the per-user folder for each platform from a SystemContext. Jimfs
 * in-memory file systems stand in for Unix and Windows, so the home lookup depends only on the
 * properties and environment that are supplied.
 */
package oracle.dbtools.core.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import oracle.dbtools.core.system.SystemContext;

class HomeFolderTest {

  @Test
  void createsVerifiesAndConfiguresSecurePaths(@TempDir Path dir) throws Exception {
    // The secure folder is owner-only (rwx------). Reading POSIX permissions needs a POSIX file
    // system.
    Path folder = StandardAccessPermissions.SECURE_FOLDER.create(dir.resolve("a/b"));
    assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(folder)));
    assertTrue(StandardAccessPermissions.SECURE_FOLDER.verify(folder));
    Path file = StandardAccessPermissions.SECURE_FILE.create(folder.resolve("f"));
    assertTrue(StandardAccessPermissions.SECURE_FILE.verify(file));
    // The folder check rejects a regular file.
    assertFalse(StandardAccessPermissions.SECURE_FOLDER.verify(file));
    // create refuses a path that already exists.
    assertThrows(FileAlreadyExistsException.class, () -> StandardAccessPermissions.SECURE_FILE.create(file));

    // Widening permissions so group and others can read makes the secure-file check fail.
    // configure then restores the expected permissions.
    Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r--r--"));
    assertFalse(StandardAccessPermissions.SECURE_FILE.verify(file));
    StandardAccessPermissions.SECURE_FILE.configure(file);
    assertTrue(StandardAccessPermissions.SECURE_FILE.verify(file));
  }

  @Test
  void findsTheHomeFolderOfEachPlatform() throws Exception {
    SystemContext unix = SystemContext.builder().fileSystem(Jimfs.newFileSystem(Configuration.unix()))
        .systemProperty("user.home", "/home/u").build();
    // On Unix the home is user.home/.dbtools, and connections sit in its connections subfolder.
    assertEquals("/home/u/.dbtools", HomeFolder.of(unix).path().toString());
    assertEquals("/home/u/.dbtools/connections", HomeFolder.of(unix).connectionsPath().toString());

    try (FileSystem windows = Jimfs.newFileSystem(Configuration.windows())) {
      SystemContext.Builder context = SystemContext.builder().fileSystem(windows).systemProperty("user.home", "C:\\Users\\u");
      // Without APPDATA, Windows falls back to user.home\AppData\Roaming\DBTools. HomeFolder's
      // toString gives its path.
      assertEquals("C:\\Users\\u\\AppData\\Roaming\\DBTools", HomeFolder.of(context.build()).toString());
      // Once APPDATA is set it replaces that fallback, giving D:\Roaming\DBTools.
      context.environment("APPDATA", "D:\\Roaming");
      assertEquals("D:\\Roaming\\DBTools\\connections", HomeFolder.of(context.build()).connectionsPath().toString());
    }
  }
}
