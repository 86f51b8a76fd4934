package oracle.dbtools.core.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.tns.OracleConfiguration.Entry;
import oracle.dbtools.core.tns.OracleConfiguration.Name;
import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.RenderMode;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxException;
import oracle.dbtools.core.tns.OracleConfiguration.ValueType;

class OracleConfigurationTest {

  private static Entry entry(String text) {
    return OracleConfiguration.read(new StringReader(text)).findFirst().orElseThrow();
  }

  private static List<String> names(OracleConfiguration configuration) {
    return configuration.elements().stream().map(e -> e.name().toString()).collect(Collectors.toList());
  }

  @Test
  void readsAConfigurationTree() {
    OracleConfiguration configuration = OracleConfiguration.of("# servers\n"
        + "ORCL =\n"
        + "  (DESCRIPTION =\n"
        + "    (ADDRESS = (HOST = db)(PORT = 1521)))\n"
        + "names.default_domain = example.com\n");

    assertEquals(2, configuration.size());
    OracleConfiguration orcl = configuration.get(0);
    assertEquals(Name.of("orcl"), orcl.name());
    assertEquals(ValueType.LIST, orcl.valueType());
    assertEquals("(DESCRIPTION=(ADDRESS=(HOST=db)(PORT=1521)))", orcl.valueToString());
    assertEquals("1521", orcl.get(0).get(0).get(1).value());
    OracleConfiguration domain = configuration.get(1);
    assertEquals(ValueType.ATOM, domain.valueType());
    assertEquals(-1, domain.size());
    assertEquals("example.com", domain.valueToString());
    assertThrows(IndexOutOfBoundsException.class, () -> domain.get(0));
  }

  @Test
  void readsIncludedFilesInPlace(@TempDir Path dir) throws IOException {
    Files.createDirectory(dir.resolve("sub"));
    Files.writeString(dir.resolve("main.ora"), "FIRST = 1\nIFILE = sub/a.ora # the A entry\n# comment line\nIFILE = missing.ora\nIFILE = bad\0name\nLAST = 4\n");
    Files.writeString(dir.resolve("sub/a.ora"), "A = 2\nIFILE = sub/b.ora\n");
    Files.writeString(dir.resolve("sub/b.ora"), "B = 3\n");
    List<Exception> errors = new ArrayList<>();
    OracleConfiguration.ErrorHandler handler = new OracleConfiguration.ErrorHandler() {
      @Override
      public void onSyntaxException(SyntaxException error) {
        errors.add(error);
      }

      @Override
      public void onIOException(IOException error) {
        errors.add(error);
      }
    };

    OracleConfiguration all = OracleConfiguration.Parser.builder().errorHandler(handler).build()
        .readConfiguration(dir.resolve("main.ora"));
    assertEquals(List.of("FIRST", "A", "B", "LAST"), names(all));
    assertEquals(NoSuchFileException.class, errors.get(0).getClass());
    assertTrue(errors.get(1).getMessage().contains("is not a valid file name"));
    assertEquals(2, errors.size());

    OracleConfiguration shallow = OracleConfiguration.Parser.builder().errorHandler(handler)
        .includeFilesMaximumDepth(1).build().readConfiguration(dir.resolve("main.ora"));
    assertEquals(List.of("FIRST", "A", "LAST"), names(shallow));
  }

  @Test
  void parserOfReadsOnPastAMissingInclude(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("main.ora"), "FIRST = 1\nIFILE = missing.ora\nLAST = 2\n");

    OracleConfiguration all = OracleConfiguration.Parser.of(dir).readConfiguration(dir.resolve("main.ora"));

    assertEquals(List.of("FIRST", "LAST"), names(all));
  }

  @Test
  void rendersConfigurations() {
    OracleConfiguration configuration = OracleConfiguration.of("X = (A = hello world)(B = \"q r\")\nY=1\n");
    assertEquals("X=(A=\"hello world\")(B=\"q r\")\nY=1\n", configuration.toString());
    assertEquals("(X=(A=\"hello world\")(B=\"q r\"))(Y=1)", configuration.toString(RenderMode.REGULAR));

    OracleConfiguration built = OracleConfiguration.builder()
        .atom("Y", "1")
        .beginPair().name("X").atom("A", "hello world").endPair()
        .build();
    assertEquals("Y=1\nX=(A=\"hello world\")\n", built.toString());
    assertThrows(IllegalStateException.class, () -> OracleConfiguration.builder().endPair());
  }

  @Test
  void reportsSyntaxErrorsWithTheirPosition() {
    Entry misplaced = entry("A = (B = x)y\n");
    assertFalse(misplaced.isValid());
    assertEquals("Expected one of: END_PAIR,BEGIN_PAIR, but got: y", misplaced.error().error().message());
    Position position = misplaced.error().error().position();
    assertEquals(Position.of(0, 11), position);
    assertEquals('y', misplaced.line(position).charAt(position.column()));

    Entry missingEq = entry("A =\n  (B x)\n");
    Position missing = missingEq.error().error().position();
    assertEquals(Position.of(1, 6), missing);
    assertEquals("  (B x)", missingEq.line(missing));

    SyntaxException badCharacter = assertThrows(SyntaxException.class, () -> entry("# a # b\nA = 1\n"));
    assertEquals(Position.of(0, 3), badCharacter.error().position());
    assertEquals("Character: # is not permitted in token of type: COMMENT", badCharacter.error().message());

    assertTrue(entry("A = (B = 1)\n").isValid());
  }

  @Test
  void lexesQuotedAtomsCommentsAndContinuationLines() {
    List<Entry> entries = OracleConfiguration.read(new StringReader("A, B = (K = \"x \\\" y\") # note\n"
        + "  (L = 'it\\'s')\n"
        + "C = 3\n")).collect(Collectors.toList());

    assertEquals(2, entries.size());
    assertEquals(List.of("A", "B"), List.copyOf(entries.get(0).names()));
    OracleConfiguration value = entries.get(0).valueAsConfiguration();
    assertEquals("x \" y", value.get(0).value());
    assertEquals("it's", value.get(1).value());
    assertEquals("C", entries.get(1).name());
  }
}
