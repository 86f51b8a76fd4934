/*
 * Reads a configuration file, with its included files, entry by entry and prints each valid entry
 * as name = value to the output. Each invalid entry goes to the error stream as a position, a
 * message, the source line and a caret under the failing column. A count line ends the run.
 */
package oracle.dbtools.core.tns;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import oracle.dbtools.core.io.Printable;

public class TnsValidate {

  private final Printable output;

  private final Printable error;

  /**
   * Both counters accumulate over every validate call on this instance, and summary prints the
   * running totals.
   */
  private int entryCount;

  private int errorCount;

  private TnsValidate(Builder builder) {
    this.error = builder.error;
    this.output = builder.output;
  }

  public static TnsValidate of(Appendable output, Appendable error) {
    return builder().output(output).error(error).build();
  }

  /**
   * Expects the file path as the first argument; included files resolve against that file's
   * folder.
   */
  public static void main(String... args) throws Exception {
    Path path = Paths.get(args[0]);
    TnsValidate validator = TnsValidate.of(System.out, System.err);
    validator.validate(path);
  }

  public static Builder builder() {
    return new Builder();
  }

  public void validate(Path path) throws IOException {
    Path folder = path.getParent();
    try (BufferedReader content = Files.newBufferedReader(path)) {
      validate(folder, content);
    }
  }

  public void validate(Path folder, Readable content) {
    OracleConfiguration.Parser parser = OracleConfiguration.Parser.builder()
      .folder(folder)
      .errorHandler(new OracleConfiguration.ErrorHandler() {})
      .build();
    // isValid parses the entry's value once and caches the result or the syntax error.
    Stream<OracleConfiguration.Entry> entries = parser.readEntries(folder, content);
    entries.forEach(entry -> {
      entryCount++;
      if (entry.isValid()) {
        summarize(entry);
      } else {
        report(entry);
      }
    });
    summary();
  }

  private void summary() {
    output.format("Validated %d entries, finding %d errors", entryCount, errorCount);
  }

  private void report(OracleConfiguration.Entry entry) {
    // Never null here, since report is only reached for entries that failed isValid.
    OracleConfiguration.SyntaxError error = entry.error().error();
    String errorLine = entry.line(error.position());
    // The printed position is one line and one column past the stored one, e.g. [4:9] prints as
    // [5:10].
    OracleConfiguration.Position position = error.position().plus(1, 1);
    CharSequence message = error.message();
    this.error.println(position + " " + message);
    this.error.indent(2);
    this.error.println(errorLine);
    this.error.indent(2);
    // Entry.line rebuilds the line at its source columns, so this puts the caret under the failing
    // column.
    this.error.indent(position.column() - 1);
    this.error.println("^");
    errorCount++;
  }

  private void summarize(OracleConfiguration.Entry entry) {
    // name is the first name before the "=" and valueAsString the trimmed value text.
    output.println(entry.name() + " = " + entry.valueAsString());
  }

  public static final class Builder {

    private Printable error;

    private Printable output;

    private Builder() {
    }

    public Builder error(Appendable error) {
      this.error = Printable.of(error);
      return this;
    }

    public Builder output(Appendable output) {
      this.output = Printable.of(output);
      return this;
    }

    public TnsValidate build() {
      return new TnsValidate(this);
    }

  }
}
