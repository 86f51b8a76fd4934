package oracle.dbtools.core.tns;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.core.io.InputOutputStreams;
import oracle.dbtools.core.tns.OracleConfiguration.Position;

class Lexer {

    Stream<Token> parse(CharSequence text) {
        return parse(InputOutputStreams.instance()
                .asReader(text));
    }

    Stream<Token> parse(Reader text) {
        // Tokens are produced lazily, one per tryAdvance, so the reader is read only as the stream
        // is consumed.
        return StreamSupport.stream(new TokenSpliterator(text), false);
    }

    private static class TokenSpliterator extends Spliterators.AbstractSpliterator<Token> {
        private final PushbackReader text;
        /**
         * Zero-based, and they give the start of the next token.
         */
        private int line;
        private int column;

        protected TokenSpliterator(Reader text) {
            super(Long.MAX_VALUE, Spliterator.IMMUTABLE | Spliterator.ORDERED);
            // Up to 1024 characters can be pending pushback at once. unquotedAtom pushes back its
            // terminator plus any trailing whitespace, and more than that fails with an
            // IOException.
            this.text = new PushbackReader(text, 1024);
        }

        @Override
        public boolean tryAdvance(Consumer<? super Token> action) {
            try {
                final Token token = nextToken();
                if (token == null) {
                    return false;
                } else {
                    // The token was built with the position before this update, so it carries its
                    // own start. A line end moves to column 0 of the next line, and other tokens
                    // advance the column by their length.
                    if (Token.Type.EOL == token.type) {
                        ++line;
                        column = 0;
                    } else {
                        column += token.length();
                    }

                    action.accept(token);
                    return true;
                }
            } catch (IOException e) {
                // Wrapped because tryAdvance cannot throw checked exceptions.
                throw new UncheckedIOException(e);
            }
        }

        private Token nextToken() throws IOException {
            final int c = text.read();
            switch (c) {
            case -1:
                return eos();
            case '\r':
                // A lone '\r' is whitespace. Followed by '\n', the pair forms one EOL
                // token.
                return whitespaceOrEol(c);
            case '\n':
                return eol();
            case '#':
                return comment();
            case '(':
                return beginPair();
            case ')':
                return endPair();
            case '=':
                return eq();
            case ',':
                return separator();
            case '\'':
                return quotedAtom('\'');
            case '\"':
                return quotedAtom('\"');
            default:
                if (CodePointValidator.WHITESPACE.test(c)) {
                    return whitespace(c);
                } else {
                    return unquotedAtom(c);
                }
            }
        }

        private Token whitespaceOrEol(final int firstCharacter) throws IOException {
            final int next = text.read();
            if ('\n' == next) {
                return eol();
            } else {
                // Push back the look-ahead character so it is not lost.
                if (next != -1) {
                    text.unread(next);
                }
                return whitespace(firstCharacter);
            }
        }

        private Token endPair() {
            return token(Token.Type.END_PAIR);
        }

        private Token separator() {
            return token(Token.Type.SEPARATOR);
        }

        private Token eq() {
            return token(Token.Type.EQ);
        }

        private String readWhile(CodePointValidator condition, TerminatingAction terminated) throws IOException {
            final StringBuilder buffer = new StringBuilder();
            int c = text.read();
            // At end of input the loop stops without calling terminated, so the buffer holds
            // everything read.
            while (c != -1) {
                if (condition.test(c)) {
                    buffer.appendCodePoint(c);
                } else {
                    // Technically, this is an {@link java.util.function.IntConsumer}. However, the
                    // {@link IOException} that {@link PushbackReader#unread(int)} may
                    // throw is causing a compilation error.
                    terminated.accept(c);
                    break;
                }
                c = text.read();
            }
            return buffer.toString();
        }

        private Token comment() throws IOException {
            // The '#' was consumed by nextToken, so the text excludes it. A '\n' ends the
            // comment and is pushed back for the next token, while a '\r' before it stays in the
            // comment text.
            final String comment = readWhile(c -> c != '\n', text::unread);
            return token(Token.Type.COMMENT, comment);
        }

        private Token eos() {
            return null;
        }

        private Token eol() {
            return token(Token.Type.EOL);
        }

        private Token beginPair() {
            return token(Token.Type.BEGIN_PAIR);
        }

        private Token unquotedAtom(int firstCharacter) throws IOException {
            // Pushed back so readWhile reads the first character again as part of the atom.
            text.unread(firstCharacter);
            final String atom = readWhile(CodePointValidator.UNQUOTED, text::unread);
            final int end = atom.length() - 1;
            int pos = end;
            // Trailing whitespace is pushed back last to first, after the terminator, so it is
            // reread in order as a WHITESPACE token before the terminator. Interior whitespace
            // stays in the atom: "a b  " becomes "a b" followed by two spaces.
            while (Character.isWhitespace(atom.charAt(pos))) {
                text.unread(atom.charAt(pos));
                --pos;
            }
            if (pos < end) {
                return token(Token.Type.UNQUOTED_ATOM, atom.substring(0, pos + 1));
            } else {
                return token(Token.Type.UNQUOTED_ATOM, atom);
            }
        }

        /**
         * Read whitespace from {@link #text}. This consists of one or more
         * Unicode codepoints for which {@link Character#isWhitespace(int)}
         * returns {@code true}.
         *
         * @param firstCharacter
         *            the initial character of whitespace from which the atom
         *            will be built.
         * @return a {@link Token} with type
         *         {@link oracle.dbtools.core.tns.Token.Type#WHITESPACE}.
         * 
         * @throws IOException
         *             if an I/O error occurs obtaining the remainder of the
         *             characters of the whitespace block.
         */
        private Token whitespace(int firstCharacter) throws IOException {
            // Pushed back so readWhile includes it in the run.
            text.unread(firstCharacter);
            final String whitespace = readWhile(CodePointValidator.WHITESPACE, text::unread);
            return token(Token.Type.WHITESPACE, whitespace);
        }

        /**
         * Read an atom that has a quoted form. This is an atom that is either
         * single quoted or double quoted.
         *
         * @param quoteMark
         *            the quote mark. The delimiters to which quotes are
         *            matching are always the same. This means if the opening
         *            quote character is a single or double, then that is the
         *            character used to match the closing quote character.
         * @return when this is a single quoted atom the returned type will be
         *         {@link oracle.dbtools.core.tns.Token.Type#SINGLE_QUOTED_ATOM}
         *         while if quoted with a double quote the returned type is
         *         {@link oracle.dbtools.core.tns.Token.Type#DOUBLE_QUOTED_ATOM}.
         *         The text of the returned token is unescaped.
         * @throws IOException
         *             if an I/O error occurs.
         */
        private Token quotedAtom(int quoteMark) throws IOException {
            // Whatever code point ends the run is consumed and dropped by the no-op action, not
            // pushed back.
            String atom = readWhile(new Quoted(quoteMark), (terminator) -> {
            });
            atom = Token.unescape(atom, quoteMark);
            final Token.Type type = quoteMark == '\'' ? Token.Type.SINGLE_QUOTED_ATOM : Token.Type.DOUBLE_QUOTED_ATOM;
            return token(type, atom);
        }

        /**
         * Create a new token at the current position.
         *
         * @param type
         *            the {@link Token.Type} of the token.
         * @return a token at the current position with the specified type.
         */
        private Token token(Token.Type type) {
            return token(type, null);
        }

        /**
         * Create a new token at the current position.
         *
         * @param type
         *            the {@link Token.Type} of the token.
         * @param text
         *            the text of the token. May be {@code null}.
         * @return a token at the current position with the specified type,
         *         position and text.
         */
        private Token token(Token.Type type, CharSequence text) {
            // Read before tryAdvance updates line and column, so this is where the token starts.
            final Position position = Position.of(line, column);
            final Token.Builder token = Token.builder()
                    .type(type)
                    .position(position);
            if (text != null) {
                token.text(text);
            }

            return token.build();
        }

        interface TerminatingAction {
            void accept(int codePoint) throws IOException;
        }
    }
}
