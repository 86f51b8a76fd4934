package oracle.dbtools.core.tns;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.text.CharSequenceTrait;
import oracle.dbtools.core.util.Throwables;

/**
 * This class implements the structure of configuration data.
 */
public class OracleConfiguration {

  private final List<OracleConfiguration> elements;

  private final Name name;

  private final String value;

  private OracleConfiguration(Name name, String value, List<OracleConfiguration> elements) {
    this.name = name;
    this.value = value;
    this.elements = elements;
  }

  private OracleConfiguration(Builder builder) {
    // An empty value buffer becomes a null value, which makes the node a LIST; so a builder that
    // received neither value nor elements yields an empty list node, not an empty atom.
    this(builder.name, builder.value.length() == 0 ? null : builder.value.toString(), List.copyOf(builder.elements));
  }

  private static final Logger LOGGER = Logger.getLogger(OracleConfiguration.class.getName());

  /**
   * Error handler to react to parsing errors.
   */
  public static interface ErrorHandler {

    default void onSyntaxException(SyntaxException error) {
      LOGGER.log(Level.FINEST, Throwables.message(error), error);
    }

    default void onIOException(IOException error) {
      LOGGER.log(Level.FINEST, Throwables.message(error), error);
    }
  }

  private static void close(Closeable resource) {
    try {
      resource.close();
    } catch (IOException e) {
      LOGGER.log(Level.FINEST, Throwables.message(e), e);
    }
  }

  /**
   * Read an Oracle configuration from a character sequence.
   *
   * @param content the character sequence
   * @return the configuration, never {@code null}
   */
  public static OracleConfiguration of(CharSequence content) {
    Builder builder = OracleConfiguration.builder();
    Stream<Entry> entries = read(InputOutputStreams.instance().asReadable(content));
    entries.forEach(entry -> entry.add(builder));
    return builder.build();
  }

  /**
   * Parse an input source of text and return a stream of parsed entries.
   * <p>
   * This method does not handle nested includes.
   *
   * @param content the input source
   * @return the parsed entries
   */
  public static Stream<Entry> read(Readable content) {
    EntryParser parser = Entry.parser();
    return parser.parse(InputOutputStreams.instance().asReader(content));
  }

  private static void render(StringBuilder text, OracleConfiguration node, RenderMode renderMode) {
    Name name = node.name();
    boolean isRoot = name == null;
    // The root has a null name, so it never gets parentheses or a "NAME=" prefix in any mode.
    if (RenderMode.REGULAR == renderMode && !isRoot) {
      // Opening.
      text.append('(');
    }
    if (!isRoot) {
      // All nodes except the root have a name.
      text.append(name);
      text.append('=');
    }
    ValueType valueType = node.valueType();
    if (ValueType.ATOM == valueType) {
      // Terminal.
      String value = node.value().strip();
      boolean requiresQuoting = requiresQuoting(value);
      if (requiresQuoting) {
        text.append("\"");
        text.append(value);
        text.append("\"");
      } else {
        text.append(value);
      }
    } else {
      // Recurse on all elements.
      for (OracleConfiguration element : node.elements()) {
        // Only the direct children of the root in FILE mode are rendered without parentheses and
        // end with a newline; everything deeper is parenthesised, e.g. "A=(B=1)\n".
        RenderMode childRenderMode = RenderMode.FILE == renderMode && isRoot ? RenderMode.TOP_LEVEL : RenderMode.REGULAR;
        render(text, element, childRenderMode);
      }
    }
    if (RenderMode.REGULAR == renderMode && !isRoot) {
      // Closing.
      text.append(')');
    } else if (RenderMode.TOP_LEVEL == renderMode && !isRoot) {
      // Newline when in file format.
      text.append('\n');
    }
  }

  private static String render(OracleConfiguration element, RenderMode renderMode) {
    StringBuilder b = new StringBuilder();
    OracleConfiguration.render(b, element, renderMode);
    return b.toString();
  }

  /**
   * Text made only of non-whitespace characters, or text already wrapped in double quotes, is
   * written as is; e.g. "a b" becomes "\"a b\"" while "ab" stays unquoted.
   */
  private static boolean requiresQuoting(String text) {
    return !text.matches("\\S+") && (!text.startsWith("\"") || !text.endsWith("\""));
  }

  static OracleConfiguration of(Stream<Token> tokens) {
    // Comments, line ends and whitespace are dropped before parsing, so the token parser sees only
    // significant tokens.
    Stream<Token> normalized = tokens.filter(OracleConfiguration::normalize);
    return normalized.collect(toConfiguration());
  }

  private static Collector<Token, TokenParser, OracleConfiguration> toConfiguration() {
    return new Collector<Token, TokenParser, OracleConfiguration>() {

      @Override
      public Supplier<TokenParser> supplier() {
        return TokenParser::new;
      }

      @Override
      public BiConsumer<TokenParser, Token> accumulator() {
        return TokenParser::accept;
      }

      // Parsing depends on token order, so partial results cannot be merged; a parallel stream
      // fails here instead of producing a wrong tree.
      @Override
      public BinaryOperator<TokenParser> combiner() {
        return (first, second) -> {
          throw new UnsupportedOperationException();
        };
      }

      @Override
      public Function<TokenParser, OracleConfiguration> finisher() {
        return TokenParser::configuration;
      }

      @Override
      public Set<Characteristics> characteristics() {
        return Set.of(Collector.Characteristics.UNORDERED);
      }

    };
  }

  private static boolean normalize(Token token) {
    switch (token.type) {
      case COMMENT:
      case EOL:
      case WHITESPACE: {
        return false;
      }
      default: {
        return true;
      }
    }
  }

  public static Builder builder() {
    return new Builder(null);
  }

  /**
   * Provides a new instance of this object with the provided {@code name}
   * being the name of the configuration element.
   *
   * @param name the new name
   * @return a new configuration element
   */
  OracleConfiguration withName(CharSequence name) {
    // The value and element list are shared with this instance, not copied; the element list is
    // immutable because the builder stores it with List.copyOf.
    return new OracleConfiguration(Name.of(name), value, elements);
  }

  /**
   * The number of elements in this element.
   *
   * <p>If this element is not a list, then -1 is returned.</p>
   *
   * @return the size, possibly negative
   */
  public int size() {
    // An atom reports -1 so callers can tell it from an empty list, which reports 0.
    if (ValueType.ATOM == valueType()) {
      return -1;
    }
    return elements().size();
  }

  /**
   * Provide the element at the given index.
   *
   * @param index the index
   * @return the element, never {@code null}
   * @throws IndexOutOfBoundsException if {@code index} is invalid
   */
  public OracleConfiguration get(int index) {
    // Atoms hold no elements, so any index on them is out of range.
    if (ValueType.ATOM == valueType()) {
      // This element is an terminal; it cannot be navigated by index.
      throw new IndexOutOfBoundsException(index);
    }
    return elements().get(index);
  }

  /**
   * The elements of this element as a list.
   *
   * @return the elements, possibly empty, but never {@code null}
   */
  public List<OracleConfiguration> elements() {
    return elements;
  }

  /**
   * The name of the element, if it has one.
   * <p>For the root of a configuration, this method returns null.
   *
   * @return the name, possibly {@code null}
   */
  public Name name() {
    return name;
  }

  public enum RenderMode {
    /**
     * The entirety of the configuration is converted into a string so that it appears like in the file.
     */
    FILE,
    /**
     * The elements of this configuration are converted into a string so that each element is clearly delimited.
     */
    REGULAR,
    /**
     * The elements of this configuration are converted into a string so that each element appears like on a
     * new line.
     */
    TOP_LEVEL;
  }

  /**
   * The string representation of this configuration.
   *
   * <p>The string will be returned in {@link RenderMode#FILE file} mode.</p>
   *
   * @return the string representation.
   */
  @Override
  public String toString() {
    return toString(RenderMode.FILE);
  }

  public String toString(RenderMode renderMode) {
    return render(this, renderMode);
  }

  /**
   * The raw value of this element.
   *
   * @return the raw value, possibly {@code null}
   */
  public String value() {
    return value;
  }

  /**
   * This element as a string.
   *
   * @return the value, never {@code null}
   */
  public String valueToString() {
    switch (valueType()) {
      case ATOM: {
        return value();
      }
      default: {
        StringBuilder text = new StringBuilder();
        elements().forEach(e -> OracleConfiguration.render(text, e, RenderMode.REGULAR));
        return text.toString();
      }
    }
  }

  public static enum ValueType {
    ATOM,
    LIST;
  }

  /**
   * Return the type of value for this element.
   *
   * @return the type, never {@code null}
   */
  public ValueType valueType() {
    // ATOM versus LIST is decided only by whether value is null; a node holding elements always
    // has a null value because the builder keeps value and elements mutually exclusive.
    return value == null ? ValueType.LIST : ValueType.ATOM;
  }

  /**
   * Always writes the FILE rendering.
   */
  public void write(Appendable output) throws IOException {
    output.append(toString());
  }

  /**
   * Reads configuration entries from files, resolving included files relative to a folder
   * up to a maximum include depth.
   */
  public static class Parser {

    private final ErrorHandler errorHandler;

    private final Path folder;

    private final int includeFilesMaximumDepth;

    private static final int DEFAULT_MAX_DEPTH = 4;

    private Parser(Builder builder) {
      this.errorHandler = builder.errorHandler;
      this.folder = builder.folder;
      this.includeFilesMaximumDepth = builder.includeFilesMaximumDepth;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Parser of(Path folder) {
      return builder().folder(folder).errorHandler(new ErrorHandler() {}).build();
    }

    public Stream<Entry> readEntries(Path folder, Readable content) {
      return readEntries(folder, content, 0);
    }

    /**
     * Includes nested deeper than the maximum depth are silently read as empty; with the default
     * of 4, depths 0 through 4 are read.
     */
    private Stream<Entry> readEntries(Path folder, Readable content, int currentDepth) {
      if (currentDepth > includeFilesMaximumDepth) {
        return Stream.empty();
      }
      // A null folder falls back to the parser's configured folder; the resolver carries the depth
      // of the files it will include.
      FolderResolver resolver = new FolderResolver(folder == null ? this.folder : folder, currentDepth + 1);
      IncludeFiles includeFiles = IncludeFiles.of(resolver, errorHandler);
      return includeFiles.read(Entry.parser().parse(InputOutputStreams.instance().asReader(content)));
    }

    public OracleConfiguration readConfiguration(Path location) throws IOException {
      // The reader is closed when this method returns, so entries must be fully consumed before
      // that, which the forEach does.
      try (BufferedReader content = Files.newBufferedReader(location)) {
        OracleConfiguration.Builder builder = OracleConfiguration.builder();
        Path folder = location.getParent();
        Stream<Entry> entries = readEntries(folder, content);
        entries.forEach(entry -> entry.add(builder));
        return builder.build();
      }
    }

    public static final class Builder {

      private Path folder;

      private ErrorHandler errorHandler;

      private int includeFilesMaximumDepth = DEFAULT_MAX_DEPTH;

      private Builder() {
      }

      public Builder errorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
      }

      public Builder folder(Path folder) {
        this.folder = folder;
        return this;
      }

      public Builder includeFilesMaximumDepth(int includeFilesMaximumDepth) {
        this.includeFilesMaximumDepth = includeFilesMaximumDepth;
        return this;
      }

      public Parser build() {
        return new Parser(this);
      }
    }

    private class FolderResolver implements FileResolver {

      private final Path folder;

      private final int currentDepth;

      FolderResolver(Path folder, int currentDepth) {
        this.folder = folder;
        this.currentDepth = currentDepth;
      }

      @Override
      public Stream<Entry> resolve(String fileName) throws IOException {
        // Included file names are resolved against the folder of the including file, and the
        // include then uses that same folder for its own includes.
        Path path = folder.resolve(fileName);
        BufferedReader content = Files.newBufferedReader(path);
        // The reader is closed together with the returned stream.
        return Parser.this.readEntries(folder, content, currentDepth)
          .onClose(() -> OracleConfiguration.close(content));
      }
    }
  }

  /**
   * This class encapsulates a syntax error.
   */
  public static class SyntaxError {

    private final Position position;

    private final CharSequence message;

    private SyntaxError(Builder builder) {
      this.position = builder.position;
      this.message = builder.message;
    }

    static Builder builder() {
      return new Builder();
    }

    static SyntaxError of(Position position, String message) {
      return builder().position(position).message(message).build();
    }

    public CharSequence message() {
      return message;
    }

    public Position position() {
      return position;
    }

    static final class Builder {
      private Position position;
      private CharSequence message;

      private Builder() {
      }

      Builder position(Position position) {
        this.position = position;
        return this;
      }

      Builder message(CharSequence message) {
        this.message = message;
        return this;
      }

      SyntaxError build() {
        return new SyntaxError(this);
      }
    }
  }

  /**
   * This class represents a syntax exception.
   */
  public static class SyntaxException extends IllegalStateException {

    private final SyntaxError error;

    private SyntaxException(SyntaxError error, Throwable cause) {
      super(message(error, cause), cause);
      this.error = error;
    }

    static SyntaxException of(SyntaxError error) {
      return of(error, null);
    }

    static SyntaxException of(SyntaxError error, Throwable cause) {
      return new SyntaxException(error, cause);
    }

    /**
     * The cause is not part of the message; only position and error text are, e.g. "[2:5] Syntax
     * error: ...".
     */
    private static String message(SyntaxError error, Throwable cause) {
      return error.position() + " Syntax error: " + error.message();
    }

    public SyntaxError error() {
      return error;
    }
  }

  public static class Builder {

    private Name name;

    private final StringBuilder value;

    private final List<OracleConfiguration> elements;

    private final Function<OracleConfiguration, Builder> endListAction;

    private Builder(Function<OracleConfiguration, Builder> endListAction) {
      this.endListAction = endListAction;
      value = new StringBuilder();
      elements = new ArrayList<>();
    }

    public Builder name(CharSequence name) {
      this.name = Name.of(name);
      return this;
    }

    /**
     * A non-null value discards any elements collected so far, and a null value clears the text;
     * repeated values append to each other.
     */
    public Builder value(CharSequence value) {
      if (value == null) {
        this.value.setLength(0);
      } else {
        elements.clear();
        this.value.append(value);
      }
      return this;
    }

    /**
     * Adding an element discards any value text, keeping the node a LIST.
     */
    public Builder element(OracleConfiguration element) {
      value.setLength(0);
      elements.add(element);
      return this;
    }

    /**
     * The child builder hands its finished node to this builder's element method when endPair is
     * called.
     */
    public Builder beginPair() {
      return new OracleConfiguration.Builder(this::element);
    }

    /**
     * Only builders created by beginPair have an end action; calling this on a top-level builder
     * throws.
     */
    public Builder endPair() {
      if (endListAction == null) {
        throw new IllegalStateException();
      }
      OracleConfiguration self = build();
      return endListAction.apply(self);
    }

    public Builder atom(CharSequence name, CharSequence value) {
      return element(OracleConfiguration.builder().name(name).value(value).build());
    }

    public OracleConfiguration build() {
      return new OracleConfiguration(this);
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * This class represents a position inside a string.
   */
  public static class Position {
    int line;
    int column;

    private Position(Builder builder) {
      this.column = builder.column;
      this.line = builder.line;
    }

    static Builder builder() {
      return new Builder();
    }

    static Position of(int line, int column) {
      return builder().line(line).column(column).build();
    }

    public int column() {
      return column;
    }

    public int line() {
      return line;
    }

    /**
     * Offsets are added, not set; e.g. [0:4].plus(1, 1) gives [1:5].
     */
    Position plus(int line, int column) {
      return builder().line(this.line + line).column(this.column + column).build();
    }

    @Override
    public boolean equals(Object o) {
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Position position = (Position)o;
      return line == position.line && column == position.column;
    }

    @Override
    public int hashCode() {
      return Objects.hash(line, column);
    }

    @Override
    public String toString() {
      return "[" + line + ":" + column + "]";
    }

    static final class Builder {
      private int column;
      private int line;

      private Builder() {
      }

      Builder column(int column) {
        this.column = column;
        return this;
      }

      Builder line(int line) {
        this.line = line;
        return this;
      }

      Position build() {
        return new Position(this);
      }

    }
  }

  /**
   * This class represents a name.
   */
  public static class Name implements CharSequenceTrait {

    private final String name;

    private final transient String normalized;

    /**
     * Names compare by their upper-cased form using the root locale, so "Net" and "NET" are equal
     * while toString keeps the original spelling.
     */
    private Name(String name) {
      this.name = name;
      this.normalized = name.toUpperCase(Locale.ROOT);
    }

    /**
     * Returns null for null input and reuses an existing Name rather than wrapping it again.
     */
    public static Name of(CharSequence name) {
      if (name == null) {
        return null;
      }
      if (name instanceof Name) {
        return (Name)name;
      }
      return new Name(name.toString());
    }

    @Override
    public boolean equals(Object o) {
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Name name = (Name)o;
      return Objects.equals(normalized, name.normalized);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(normalized);
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * This class strives to represent one entry in a raw file.
   *
   * <p>An entry is a series of characters, terminated by a newline. The left
   * hand side (lhs) of the entry is terminated by the first EQ token observed
   * in the character sequence. This entry model does not take into account that the EQ
   * token can be part of the value.
   *
   * <p>Unfortunately, it is not a given that the entry can be parsed.
   */
  public static class Entry {

    private final TokenStream lhs;

    private final TokenStream rhs;

    private transient SyntaxException error;

    private transient OracleConfiguration valueAsConfiguration;

    private final Position eq;

    private Entry(TokenStream lhs, TokenStream rhs) {
      this.lhs = lhs.trim();
      this.rhs = rhs.trim();
      // The token that follows the "=" starts one column after it; the value is trimmed of it.
      this.eq = rhs.isEmpty() ? null : rhs.get(0).start.plus(0, -1);
    }

    static Entry of(Slice<Token> lhs, Slice<Token> rhs) {
      return new Entry(TokenStream.of(lhs), TokenStream.of(rhs));
    }

    /**
     * Only the first EQ token splits the entry; later EQ tokens stay in the right hand side.
     */
    static Entry of(Slice<Token> tokens) {
      int eq = -1;
      for (int i = 0; i < tokens.size(); i++) {
        Token token = tokens.get(i);
        if (Token.Type.EQ == token.type) {
          eq = i;
          break;
        }
      }
      if (eq == -1) {
        // No EQ sign.
        if (tokens.size() == 1 && tokens.first().isValue()) {
          /*
           * A header marker will treat the entry "TNSNAMES" as if it was "TNSNAMES="
           */
          return of(tokens, tokens.slice(1));
        }
        // Input with no EQ sign that is not a single value token cannot form an entry.
        throw new IllegalArgumentException(tokens.toString());
      }
      Slice<Token> lhs = tokens.slice(0, eq);
      Slice<Token> rhs = tokens.slice(eq + 1);
      return of(lhs, rhs);
    }

    static EntryParser parser() {
      return ENTRY_PARSER;
    }

    private static final EntryParser ENTRY_PARSER = EntryParser.of(new Lexer());

    /**
     * The set of strings preceding the first EQ sign.
     *
     * @return the set, possibly empty, but not {@code null}
     */
    public Set<String> names() {
      // The linked set drops repeated names and keeps first-seen order, so each name is added only
      // once.
      return lhs.stream()
        .filter(token -> token.isValue())
        .map(token -> token.text)
        .collect(Collectors.toCollection(LinkedHashSet::new)); // Ensure a stable order.
    }

    public String name() {
      // Throws when the left hand side holds no value tokens.
      return names().stream().findFirst().orElseThrow();
    }

    public String valueAsString() {
      return rhs.toString();
    }

    /**
     * The value without its comments, line ends and whitespace, such as the file name of an IFILE.
     */
    String valueWithoutComments() {
      return rhs.stream().filter(OracleConfiguration::normalize).map(Token::toString).collect(Collectors.joining());
    }

    /**
     * Each name on the left hand side gets its own copy of the parsed value under that name.
     */
    void add(Builder builder) {
      OracleConfiguration configuration = valueAsConfiguration();
      for (String name : names()) {
        builder.element(configuration.withName(name));
      }
    }

    /**
     * Throws the stored syntax exception when the right hand side could not be parsed.
     */
    public OracleConfiguration valueAsConfiguration() {
      load();
      if (valueAsConfiguration == null) {
        throw error;
      }
      return valueAsConfiguration;
    }

    @Override
    public boolean equals(Object o) {
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Entry entry = (Entry)o;
      return Objects.equals(lhs, entry.lhs) && Objects.equals(rhs, entry.rhs);
    }

    @Override
    public int hashCode() {
      return Objects.hash(lhs, rhs);
    }

    @Override
    public String toString() {
      StringBuilder text = new StringBuilder();
      if (!lhs.isEmpty()) {
        text.append(lhs);
        text.append("=");
      }
      if (!rhs.isEmpty()) {
        text.append(rhs);
      }
      return text.toString();
    }

    public String line(Position position) {
      return line(position.line());
    }

    /**
     * Lines are counted from the first line of the entry, taken from the first token of lhs, or of
     * rhs when lhs is empty, or 0 when both are empty. Lines are rebuilt from the tokens, the "="
     * and any comment lines before the name included, each at its source line and column.
     */
    public String line(int line) {
      int firstLine = -1;
      if (!lhs.isEmpty()) {
        firstLine = lhs.get(0).start.line();
      } else if (!rhs.isEmpty()) {
        firstLine = rhs.get(0).start.line();
      } else {
        firstLine = 0;
      }
      int offset = line - firstLine;
      if (offset < 0) {
        throw new IndexOutOfBoundsException(line);
      }
      String text;
      if (rhs.isEmpty()) {
        text = toString();
      } else {
        // Line ends come from the tokens' positions, so the lines and columns are those of the
        // source.
        StringBuilder source = new StringBuilder();
        int sourceLine = firstLine;
        int lineStart = 0;
        Token equals = Token.builder().type(Token.Type.EQ).position(eq).build();
        for (Token token : Slice.<Token>builder().add(lhs).add(equals).add(rhs).build()) {
          if (Token.Type.EOL != token.type) {
            if (token.start.line() > sourceLine) {
              source.append("\n".repeat(token.start.line() - sourceLine));
              sourceLine = token.start.line();
              lineStart = source.length();
            }
            source.append(" ".repeat(Math.max(0, token.start.column() - (source.length() - lineStart)))).append(token);
          }
        }
        text = source.toString();
      }
      List<String> lines = text.lines().collect(Collectors.toList());
      return lines.get(offset);
    }

    public boolean isValid() {
      return error() == null;
    }

    public SyntaxException error() {
      load();
      return error;
    }

    /**
     * Parsing runs at most once; after that either the result or the error is cached, and only a
     * SyntaxException is caught.
     */
    private void load() {
      if (error == null && valueAsConfiguration == null) {
        try {
          valueAsConfiguration = OracleConfiguration.of(rhs.stream());
        } catch (SyntaxException e) {
          error = e;
        }
      }
    }

  }

}
