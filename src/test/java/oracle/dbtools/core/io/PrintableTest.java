/*
 * Tests the text and stream helpers. Printable wraps an Appendable or Writer with chainable print
 * methods and a PrintWriter bridge, and rethrows write failures unchecked. InputOutputStreams
 * copies, converts and shields streams from close. Lines splits text into lines, and Text converts
 * to and from base64.
 */
package oracle.dbtools.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.dbtools.core.text.Lines;
import oracle.dbtools.core.text.Text;

class PrintableTest {

  private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

  @Test
  void printsText() {
    StringBuilder out = new StringBuilder();
    Printable printable = Printable.of(out);
    // Wrapping an existing Printable returns the same instance.
    assertSame(printable, Printable.of(printable));

    // Output trace: "a1\n", then indent(2) gives "  b\n". The format "%.1f" rounds 1.25 half up to
    // "1.3". A null String prints as "null". Line breaks are "\n", whatever the platform
    // separator.
    printable.print("a").print(1).println().indent(2).println('b').format(Locale.ROOT, "%.1f", 1.25).println()
        .print((String) null);
    // The PrintWriter writes into the same StringBuilder, after the text already there.
    PrintWriter writer = printable.asPrintWriter();
    writer.print(" via writer");
    writer.printf(Locale.ROOT, " %d", 7);

    assertEquals("a1\n  b\n1.3\nnull via writer 7", out.toString());
  }

  @Test
  void appendFailuresAreUnchecked() {
    // Every write fails, so any print must surface the error.
    Printable printable = Printable.of(new Writer() {
      @Override
      public void write(char[] buffer, int offset, int length) throws IOException {
        throw new IOException("full");
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    // The IOException is wrapped with its cause kept.
    assertEquals("full", assertThrows(UncheckedIOException.class, () -> printable.print("x")).getCause().getMessage());
  }

  @Test
  void streamsText() throws IOException {
    // The data is larger than one small buffer, and the last byte is non-zero, so a copy that
    // stops early fails the array comparison.
    byte[] bytes = new byte[150000];
    bytes[149999] = 7;
    ByteArrayOutputStream copy = new ByteArrayOutputStream();
    assertEquals(150000, STREAMS.copy(new ByteArrayInputStream(bytes), copy));
    assertArrayEquals(bytes, copy.toByteArray());
    // A null source gives -1.
    assertEquals(-1, STREAMS.copy(null, copy));

    StringBuilder text = new StringBuilder();
    // The count is in characters: h, é, newline and x make 4, although é takes 2 bytes in UTF-8.
    assertEquals(4, STREAMS.copy(STREAMS.asReadable("h\u00e9\nx"), text));
    assertEquals("h\u00e9\nx", text.toString());
    // Text turned into bytes and read back decodes each é as a single character.
    try (Reader reader = STREAMS.reader(STREAMS.asInputStream("\u00e9t\u00e9"))) {
      assertEquals("\u00e9t\u00e9", new StringBuilder().append(new char[] {(char) reader.read(), (char) reader.read(),
          (char) reader.read()}).toString());
    }

    boolean[] closed = {false};
    InputStream source = new ByteArrayInputStream(new byte[] {1}) {
      @Override
      public void close() {
        closed[0] = true;
      }
    };
    // Closing the wrapper must not close the wrapped stream.
    STREAMS.uncloseable(source).close();
    assertEquals(false, closed[0]);
    StringReader reader = new StringReader("abc");
    STREAMS.uncloseable(reader).close();
    // The reader is still usable after its wrapper is closed.
    assertEquals('a', reader.read());

    // CRLF and LF both end a line. The trailing "\n\n" yields one empty line, not two.
    assertEquals(List.of("one", "two", ""), Lines.of("one\r\ntwo\n\n").collect(Collectors.toList()));
  }

  @Test
  void convertsText() {
    char[] text = "p\u00e4ss\uD83D\uDD11".toCharArray();
    char[] base64 = Text.encodeBase64(text);
    // The result must equal standard Base64 of the text's UTF-8 bytes.
    assertEquals(new String(java.util.Base64.getEncoder().encode(new String(text).getBytes(StandardCharsets.UTF_8))),
        new String(base64));
    assertArrayEquals(text, Text.decode(Text.decodeBase64(base64)));
    assertEquals("TITLE", Text.upperCase("title"));
  }
}
