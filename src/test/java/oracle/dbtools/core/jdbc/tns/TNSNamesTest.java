/*
 * Tests TNSNames parsing and TnsLocation lookup. TNSNames.read parses tnsnames text with comments,
 * several aliases per entry and descriptors spread over lines. It exposes upper-cased names and
 * whitespace-free descriptors, and a modify builder yields a changed copy. Malformed text is
 * reported as IOException. TnsLocation uses a SystemContext to rank candidate folders from the
 * explicit system property, the user home, TNS_ADMIN and ORACLE_HOME/network/admin, and picks the
 * first one that holds a names file.
 */
package oracle.dbtools.core.jdbc.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.system.SystemContext;

class TNSNamesTest {

  private static InputStream text(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void looksUpAliases() throws IOException {
    // The input mixes full-line and trailing comments, two aliases for one entry, and a descriptor
    // split across lines.
    TNSNames names = TNSNames.read(text("# databases\n"
        + "SALES, sales_alias =\n"
        + "  (DESCRIPTION =   # primary\n"
        + "    (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521))\n"
        + "    (CONNECT_DATA = (SERVICE_NAME = sales)))\n"
        + "\n"
        + "hr = (DESCRIPTION = (ADDRESS = (HOST = hr)))\n"));

    // Parsing drops whitespace and comments from the descriptor.
    String sales = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=sales)))";
    // Lookup ignores case, and both aliases map to the same entry.
    assertEquals(sales, names.getTNSEntry("Sales").getConnectionDescriptor());
    assertEquals(sales, names.getTNSEntry("SALES_ALIAS").getConnectionDescriptor());
    assertNull(names.getTNSEntry("unknown"));
    // Names are upper-cased and listed in sorted order, not file order.
    assertEquals(List.of("HR", "SALES", "SALES_ALIAS"), List.copyOf(names.nsNames()));
    assertEquals("(DESCRIPTION=(ADDRESS=(HOST=hr)))", names.tnsEntries().iterator().next().getConnectionDescriptor());

    // Setting a name to null removes it from the copy. The original keeps all 3 names.
    TNSNames modified = names.modify().set("hr", null).build();
    assertEquals(List.of("SALES", "SALES_ALIAS"), List.copyOf(modified.nsNames()));
    assertEquals(3, names.nsNames().size());
  }

  @Test
  void badSyntaxIsAnIOException() {
    // The three inputs are an unclosed parenthesis, a missing "=", and an extra closing
    // parenthesis.
    assertThrows(IOException.class, () -> TNSNames.read(text("A = (DESCRIPTION = (HOST = x)\n")));
    assertThrows(IOException.class, () -> TNSNames.read(text("A (DESCRIPTION = (HOST = x))\n")));
    assertThrows(IOException.class, () -> TNSNames.read(text("A = (DESCRIPTION = (HOST = x)))\n")));
  }

  @Test
  void findsTheTnsnamesFolder(@TempDir Path dir) throws IOException {
    Path explicit = Files.createDirectories(dir.resolve("explicit"));
    Path home = Files.createDirectories(dir.resolve("home"));
    Path admin = Files.createDirectories(dir.resolve("admin"));
    Path oracleHome = Files.createDirectories(dir.resolve("oracle/network/admin"));
    // Empty files are enough, since only their presence decides the lookup.
    Files.writeString(home.resolve(".tnsnames"), "");
    Files.writeString(admin.resolve("tnsnames.ora"), "");
    Files.writeString(oracleHome.resolve("tnsnames.ora"), "");
    SystemContext context = SystemContext.builder()
        .fileSystem(dir.getFileSystem())
        .systemProperty("oracle.net.tns_admin", explicit.toString())
        .systemProperty("user.home", home.toString())
        .environment("TNS_ADMIN", admin.toString())
        .environment("ORACLE_HOME", dir.resolve("oracle").toString())
        .build();

    // The explicit folder has no names file yet, so the user home with its .tnsnames is chosen
    // ahead of TNS_ADMIN and ORACLE_HOME.
    TnsLocation location = TnsLocation.of(context);
    assertEquals(home, location.folder());
    assertEquals(home.resolve(".tnsnames"), location.file());
    Map<String, Path> candidates = location.candidates();
    assertEquals(home, candidates.get("USER Home dir"));
    assertEquals(admin, candidates.get("TNS_ADMIN"));
    assertEquals(oracleHome, candidates.get("ORACLE_HOME"));
    // The candidate order is home, TNS_ADMIN, ORACLE_HOME. Any "/etc" candidate is filtered out
    // because it depends on the host.
    assertEquals(List.of("USER Home dir", "TNS_ADMIN", "ORACLE_HOME"), candidates.keySet().stream()
        .filter(name -> !name.equals("/etc")).collect(Collectors.toList()));

    Files.writeString(explicit.resolve("tnsnames.ora"), "");
    Files.writeString(explicit.resolve(".tnsnames"), "");
    // Once the explicit folder holds names files, it takes precedence over the home.
    TnsLocation preferred = TnsLocation.of(context);
    assertEquals(explicit, preferred.folder());
    // With both files in one folder, file(folder) picks tnsnames.ora over .tnsnames. A path to an
    // existing file is returned as is, and a missing path gives null.
    assertEquals(explicit.resolve("tnsnames.ora"), preferred.file(explicit));
    assertEquals(admin.resolve("tnsnames.ora"), preferred.file(admin.resolve("tnsnames.ora")));
    assertNull(preferred.file(dir.resolve("none")));
  }
}
