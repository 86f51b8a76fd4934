package oracle.dbtools.core.tns;

import java.util.Objects;

import oracle.dbtools.core.text.CharSequenceTrait;

/**
 Individual syntactic component of the TNS configuration file format.
 */
class Token implements CharSequenceTrait {

    private static final String EOL = "\n";
    private static final String START_LIST = "(";
    private static final String END_LIST = ")";
    static final String EQ = "=";
    private static final String SEPARATOR = ",";

    final Type type;
    final OracleConfiguration.Position start;
    final String text;
    final transient String rendered;

    /**
     Initializes the token.
     @param builder The {@code
     Builder} of which this is an excerpt
     */
    private Token(Builder builder) {
        type = builder.type;
        // Text is kept unescaped; rendering adds quoting and escapes only in toString.
        text = builder.text == null ? null : builder.text.toString();
        // Rendered once here because the builder's text may be a mutable CharSequence that changes
        // after build.
        rendered = render(builder.type, builder.text);
        start = builder.position;
    }

    /**
     Returns a builder that can be used to create an instance of {@code Token}.
     @return A new {@code Token.Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Backslashes are doubled as well as the chosen quote, so unescape can tell an escaped quote
     * from a literal backslash. Example: a'b\c with quote ' becomes a\'b\\c.
     */
    private static String escape(CharSequence text, int charToEscape) {
        // The 8 extra slots leave room for a few escapes before the buffer grows.
        StringBuilder buffer = new StringBuilder(text.length() + 8);
        text.codePoints()
                .forEach(c -> {
                    if (charToEscape == c) {
                        buffer.appendCodePoint('\\');
                    } else if ('\\' == c) {
                        buffer.appendCodePoint('\\');
                    }
                    buffer.appendCodePoint(c);
                });
        return buffer.toString();
    }

    /**
     Modifies a string to remove escape sequences.
     @param text              The string to modify
     @param charToUnescape The code point that may have been escaped
     @return The unescaped string
     */
    static String unescape(CharSequence text, int charToUnescape) {
        // Output is never longer than the input, since each escape pair collapses to one char.
        StringBuilder buffer = new StringBuilder(text.length());
        char[] chars = text.toString()
                .toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            boolean append = true;
            // A trailing lone backslash has no following char and is kept as written.
            if ('\\' == c && i + 1 < chars.length) {
                char next = chars[i + 1];
                // A backslash before any other char is not an escape and both chars are kept, so
                // \n stays two characters.
                if ('\\' == next || charToUnescape == next) {
                    // keep the escaped character and skip past it
                    buffer.append(next);
                    i++;
                    append = false;
                }
            }
            if (append) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Punctuation types ignore the text and always render their fixed symbol.
     */
    private static String render(Type type, CharSequence text) {
        switch (type) {
            case BEGIN_PAIR:
                return START_LIST;
            case END_PAIR:
                return END_LIST;
            case EQ:
                return EQ;
            case EOL:
                return EOL;
            case SEPARATOR:
                return SEPARATOR;
            case COMMENT:
                // Comment text is stored without the leading #; a null text renders as "#null".
                return "#" + text;
            case SINGLE_QUOTED_ATOM:
                return "'" + escape(text, '\'') + "'";
            case DOUBLE_QUOTED_ATOM:
                return "\"" + escape(text, '"') + "\"";
            default:
                // Covers WHITESPACE and UNQUOTED_ATOM, which render verbatim; null text renders as
                // empty.
                return text == null ? "" : text.toString();
        }
    }

    /**
     Indicates if this token is of a type that can be used as the RHS of a name/value pair.
     @return {@code true} if this token is a quoted or unquoted atom; {@code false} if not
     */
    boolean isValue() {
        return type.isValue();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            Token token = (Token) o;
            // The position takes part in equality, so the same text at two places gives unequal
            // tokens; rendered is left out because it follows from type and text.
            return type == token.type && Objects.equals(start, token.start) && Objects.equals(text, token.text);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, start, text);
    }

    @Override
    public String toString() {
        return rendered;
    }

    enum Type {
        BEGIN_PAIR,
        END_PAIR,
        EQ,
        EOL,
        SEPARATOR,
        WHITESPACE(CodePointValidator.WHITESPACE),
        /**
         * Comment content may hold any code point except #.
         */
        COMMENT(c -> '#' != c),
        SINGLE_QUOTED_ATOM(CodePointValidator.NO_LINE_BREAKS),
        DOUBLE_QUOTED_ATOM(CodePointValidator.NO_LINE_BREAKS),
        UNQUOTED_ATOM(CodePointValidator.UNQUOTED);

        final CodePointValidator validator;

        /**
         * Punctuation types carry NO_VALUE, as they have no free-form text.
         */
        Type() {
            this(CodePointValidator.NO_VALUE);
        }

        Type(CodePointValidator validator) {
            this.validator = validator;
        }

        boolean isValue() {
            return this == SINGLE_QUOTED_ATOM || this == DOUBLE_QUOTED_ATOM || this == UNQUOTED_ATOM;
        }
    }

    /**
     Builder for instances of {@code Token}
     */
    static final class Builder {
        /**
         * Defaults to line 0, column 0 when no position is set.
         */
        private OracleConfiguration.Position position = OracleConfiguration.Position.of(0, 0);
        private Type type;
        private CharSequence text;

        /**
         Initializes the builder.
         */
        private Builder() {
        }

        /**
         Assigns the token's position in the configuration file (line/column)
         @param position The corresponding value
         @return The builder itself
         */
        Builder position(OracleConfiguration.Position position) {
            // Type is not checked at build; building without one fails in render's switch.
            Objects.requireNonNull(position);
            this.position = position;
            return this;
        }

        /**
         Assigns the token's type
         @param type The corresponding value
         @return The builder itself
         */
        Builder type(Type type) {
            Objects.requireNonNull(type);
            this.type = type;
            return this;
        }

        /**
         Assigns the token text, whose meaning depends on the token type
         @param text The corresponding value
         @return The builder itself
         */
        Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         Creates an instance of {@code Token} from the values assigned.
         @return The {@code Token} corresponding to this builder's state
         */
        Token build() {
            return new Token(this);
        }
    }
}
