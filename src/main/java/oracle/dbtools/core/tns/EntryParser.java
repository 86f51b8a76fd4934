/*
 * Groups lexer tokens into configuration entries with a small state machine. Tokens before an
 * accepted '=' form the name side and tokens after it form the value side. An entry closes when a
 * line of the value is followed by a token that can only start a new name. The parse methods feed
 * each token to one stateful gatherer through flatMap, then append whatever it still holds once
 * the tokens run out. Token order is checked through SyntaxErrors.allow, and characters a token
 * type does not permit raise a SyntaxException.
 */
package oracle.dbtools.core.tns;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.tns.OracleConfiguration.Entry;
import oracle.dbtools.core.tns.OracleConfiguration.Position;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxException;

/**
 * Converts stream of tokens into a Stream of entries.
 */
class EntryParser {
    private final Lexer lexer;

    private EntryParser(Lexer lexer) {
        this.lexer = lexer;
    }

    static EntryParser of(Lexer lexer) {
        return new EntryParser(lexer);
    }

    /**
     * Convert a stream of tokens into a stream of entries.
     *
     * @param content a sequence of tokens from which the entries will be derived.
     * @return a sequence of {@link Entry} instances
     */
    Stream<Entry> parse(Stream<Token> content) {
        // One gatherer keeps the buffers and state across every token, so it relies on tokens
        // arriving one at a time in their original order.
        final EntryGatherer gatherer = new EntryGatherer();
        final Stream<Entry> entries = content
                .flatMap(gatherer::parseNextEntry);

        // Stream.concat is lazy, so lastEntry runs only after every token is consumed. Its first
        // call flushes any pending entry and resets the buffers, so the next call returns null and
        // takeWhile ends the stream.
        final Stream<Entry> lastEntry = Stream
                .generate(gatherer::lastEntry)
                .takeWhile(Objects::nonNull);

        return Stream.concat(entries, lastEntry);
    }

    /**
     * Parse the content stream into a series of {@link Entry entries}.
     *
     * @param content the text to be parsed.
     * @return the stream of {@link Entry entries}.
     */
    public Stream<Entry> parse(Reader content) {
        final Stream<Token> tokens = lexer.parse(content);
        return parse(tokens);
    }

    /**
     * Parse the content stream into a series of {@link Entry entries}.
     *
     * @param content the text to be parsed.
     * @return the stream of {@link Entry entries}.
     */
    public Stream<Entry> parse(CharSequence content) {
        final Stream<Token> tokens = lexer.parse(content);
        return parse(tokens);
    }

    /**
     * LHS gathers the name side and EQ follows an accepted '='. RHS gathers the value, and RHS_EOL
     * follows an end of line inside the value while the next token decides whether the value goes
     * on.
     */
    private enum State {
        LHS, EQ, RHS_EOL, RHS
    }

    /**
     * Gathers a stream of tokens into {@link Entry entries}.
     *
     */
    private static class EntryGatherer {
        private final TokenBuffer lhs;
        private final TokenBuffer rhs;
        private State state;

        EntryGatherer() {
            lhs = new TokenBuffer();
            rhs = new TokenBuffer();
            state = State.LHS;
        }

        /**
         * Returns the last token that is not a comment, end of line or whitespace, or null if
         * there is none; for a name, whitespace and a comma it returns the comma.
         */
        static Token previousToken(Slice<Token> lhs) {
            final Slice.Immutable<Token> semanticTokens = lhs.stream()
                    .filter(token -> Token.Type.COMMENT != token.type && Token.Type.EOL != token.type && Token.Type.WHITESPACE != token.type)
                    .collect(Slice.toSlice());
            return semanticTokens.isEmpty() ? null : semanticTokens.last();
        }

        private void allow(Token token, Token.Type... allowed) {
            SyntaxErrors.allow(token, allowed);
        }

        /**
         * An '=' ends the name side only when the previous meaningful token is a value, and the
         * '=' itself is not buffered. Any other token goes to allow with the types that may follow
         * that previous token, then is validated and buffered.
         */
        private State parseLhs(Token token, TokenBuffer lhs) {
            final Token previousToken = previousToken(lhs);
            if (Token.Type.EQ == token.type) {
                if (previousToken != null && previousToken.isValue()) {
                    return State.EQ;
                } else {
                    allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM);
                }
            } else {
                if (previousToken == null) {
                    allow(token, Token.Type.COMMENT, Token.Type.EOL, Token.Type.WHITESPACE, Token.Type.SINGLE_QUOTED_ATOM,
                            Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM);
                } else {
                    switch (previousToken.type) {
                    case COMMENT:
                        allow(token, Token.Type.EOL);
                        break;
                    case WHITESPACE:
                        allow(token, Token.Type.SEPARATOR, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM,
                                Token.Type.UNQUOTED_ATOM);
                        break;
                    case SEPARATOR:
                        allow(token, Token.Type.WHITESPACE, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM,
                                Token.Type.UNQUOTED_ATOM);
                        break;
                    case SINGLE_QUOTED_ATOM:
                    case DOUBLE_QUOTED_ATOM:
                    case UNQUOTED_ATOM:
                        allow(token, Token.Type.WHITESPACE, Token.Type.SEPARATOR, Token.Type.EQ);
                        break;
                    default:
                        break;
                    }
                }

                validate(token);
                lhs.add(token);
            }

            return State.LHS;
        }

        /**
         * Advances column for each accepted code point, so an error points at the failing
         * character: a token at column 4 whose third code point is rejected reports column 6.
         * Tokens without text are not checked.
         */
        private void validate(Token token) {
            final String text = token.text;
            if (text != null) {
                final IntConsumer validator = new IntConsumer() {
                    private int column = token.start.column();

                    @Override
                    public void accept(int c) {
                        if (token.type.validator.test(c)) {
                            ++column;
                        } else {
                            final Position errorPosition = Position.of(token.start.line(), column);
                            final String pattern = "Character: {0} is not permitted in token of type: {1}";
                            final String message = MessageFormat.format(pattern, Character.toString(c), token.type.name());
                            final SyntaxError error = SyntaxError.of(errorPosition, message);
                            throw SyntaxException.of(error);
                        }
                    }
                };

                text.codePoints()
                        .forEach(validator);
            }
        }

        /**
         * Take the next token either adding it to the current entry or emitting
         * the entry depending on its type and the previous tokens.
         *
         * @param token the next token in the stream.
         * @return a stream of zero or one entries.
         */
        Stream<Entry> parseNextEntry(Token token) {
            switch (state) {
            case LHS:
                state = parseLhs(token, lhs);
                break;
            // The first token after '=' is buffered whatever its type and opens the value.
            case EQ:
                state = State.RHS;
                rhs.add(token);
                break;
            case RHS:
                // The end of line stays in the value; only the state records that a line ended.
                if (Token.Type.EOL == token.type) {
                    state = State.RHS_EOL;
                }
                rhs.add(token);
                break;
            // After a line break, a comment, whitespace or parenthesis continues the same value,
            // so indented or bracketed lines stay in one entry. Any other token, such as a name or
            // a second end of line, closes the entry and then starts the next name side.
            case RHS_EOL:
                switch (token.type) {
                case COMMENT:
                case WHITESPACE:
                case BEGIN_PAIR:
                case END_PAIR:
                    state = State.RHS;
                    rhs.add(token);
                    break;
                default:
                    final Entry entry = emitEntry();
                    state = parseLhs(token, lhs);
                    return Stream.of(entry);
                }
                break;
            default:
                break;
            }
            return Stream.empty();
        }

        /**
         * Clearing both buffers and returning to LHS readies the gatherer for the next entry and
         * lets lastEntry return null once nothing is pending.
         */
        private Entry emitEntry() {
            final Entry entry = Entry.of(lhs.slice(), rhs.slice());
            lhs.clear();
            rhs.clear();
            state = State.LHS;
            return entry;
        }

        /**
         * A pending value is emitted as it stands. Name-side tokens with no '=' after them, such
         * as trailing comments, are also added to the value side so they still form an entry. Text
         * ending right after '=' leaves state EQ, so null is returned.
         */
        Entry lastEntry() {
            if ((state == State.RHS || state == State.RHS_EOL) && !rhs.isEmpty()) {
                return emitEntry();
            } else if (state == State.LHS && rhs.isEmpty() && !lhs.isEmpty()) {
                rhs.add(lhs);
                return emitEntry();
            } else {
                return null;
            }
        }
    }
}
