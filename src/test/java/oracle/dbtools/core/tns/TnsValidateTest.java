package oracle.dbtools.core.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TnsValidateTest {

  @Test
  void validatesEntriesReportsErrorsAndReadsIncludes(@TempDir Path dir) throws IOException {
    Path tnsnames = dir.resolve("tnsnames.ora");
    Files.writeString(tnsnames, "# sample\n"
        + "ORCL =\n"
        + "  (DESCRIPTION =\n"
        + "    (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521)))\n"
        + "BAD =\n"
        + "  (DESCRIPTION =\n"
        + "    (ADDRESS = (PROTOCOL TCP)))\n"
        + "IFILE = extra.ora\n");
    Files.writeString(dir.resolve("extra.ora"), "EXTRA = (DESCRIPTION=(ADDRESS=(HOST=x)))\n");
    StringBuilder out = new StringBuilder();
    StringBuilder err = new StringBuilder();

    TnsValidate.of(out, err).validate(tnsnames);

    assertEquals("ORCL = (DESCRIPTION =\n"
        + "    (ADDRESS = (PROTOCOL = TCP)(HOST = db)(PORT = 1521)))\n"
        + "EXTRA = (DESCRIPTION=(ADDRESS=(HOST=x)))\n"
        + "Validated 3 entries, finding 1 errors", out.toString());
    assertEquals("[7:29] Expected one of: EQ, but got: )\n"
        + "      (ADDRESS = (PROTOCOL TCP)))\n"
        + "                              ^\n", err.toString());
  }

  @Test
  void echoesTheSourceLineOfAnEntryUnderComments() {
    StringBuilder err = new StringBuilder();

    TnsValidate.of(new StringBuilder(), err).validate(null, new StringReader("# header\n"
        + "ONE = (A = (HOST = a=b))\n"
        + "\n"
        + "# the value is on the next line\n"
        + "TWO =\n"
        + "  (A = (HOST = c=d))\n"));

    assertEquals("[2:21] Expected one of: SEPARATOR,END_PAIR, but got: =\n"
        + "  ONE = (A = (HOST = a=b))\n"
        + "                      ^\n"
        + "[6:17] Expected one of: SEPARATOR,END_PAIR, but got: =\n"
        + "    (A = (HOST = c=d))\n"
        + "                  ^\n", err.toString());
  }
}
