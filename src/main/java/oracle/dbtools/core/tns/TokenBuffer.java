/*
 * Collects tokens in order while keeping a line/column cursor, so each token made through the
 * helper methods gets the position where it starts in the buffer's rendered text. add moves the
 * cursor past every token: by the token's length, or to column 0 of the next line after an EOL.
 * When the buffer is empty, add first moves the cursor to the incoming token's own start. Each
 * helper builds its token at the cursor through token(type, text) and returns the buffer for
 * chaining. The slice methods, trim and close wrap the stored tokens as TokenStream views.
 */
package oracle.dbtools.core.tns;

import java.util.Objects;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.Buffer;
import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.text.CharSequenceTrait;

class TokenBuffer extends Slice.Base<Token> implements Buffer<Token>, CharSequenceTrait {

    private final Buffer<Token> tokens;
    /**
     * Cursor giving the start position of the next token built by token(...); line(...) and
     * column(...) set it directly before the first token is added.
     */
    private transient int line;
    private transient int column;

    TokenBuffer() {
        this(Buffer.buffer());
    }

    private TokenBuffer(Buffer<Token> tokens) {
        this.tokens = tokens;
    }

    static TokenBuffer open() {
        return new TokenBuffer();
    }

    public static TokenBuffer name(String name) {
        return open().atom(name);
    }

    public static TokenBuffer comments(String... comments) {
        TokenBuffer buffer = open();
        for (String comment : comments) {
            buffer.comment(comment);
        }
        return buffer;
    }

    public TokenBuffer line(int line) {
        this.line = line;
        return this;
    }

    public TokenBuffer column(int column) {
        this.column = column;
        return this;
    }

    @Override
    public TokenBuffer add(Token token) {
        Objects.requireNonNull(token);
        // On an empty buffer the cursor jumps to the token's own start, so a token built elsewhere
        // keeps its position and the tokens after it continue from there.
        if (tokens.isEmpty()) {
            line = token.start.line();
            column = token.start.column();
        }
        tokens.add(token);
        if (Token.Type.EOL == token.type) {
            ++line;
            column = 0;
        } else {
            column += token.length();
        }
        return this;
    }


    @Override
    public Token get(int index) throws IndexOutOfBoundsException {
        return tokens.get(index);
    }

    TokenBuffer token(Token.Type type) {
        return token(type, null);
    }

    TokenBuffer token(Token.Type type, CharSequence text) {
        // The position is read before add advances the cursor, so it marks where this token
        // begins, not where it ends.
        OracleConfiguration.Position position = OracleConfiguration.Position.of(line, column);
        return add(Token.builder()
                .type(type)
                .position(position)
                .text(text)
                .build());
    }

    TokenBuffer comment(CharSequence text) {
        return token(Token.Type.COMMENT, text);
    }

    TokenBuffer eol() {
        return token(Token.Type.EOL);
    }

    TokenBuffer beginPair() {
        return token(Token.Type.BEGIN_PAIR);
    }

    TokenBuffer endPair() {
        return token(Token.Type.END_PAIR);
    }

    TokenBuffer separator() {
        return token(Token.Type.SEPARATOR);
    }

    TokenBuffer eq() {
        return token(Token.Type.EQ);
    }

    TokenBuffer singleQuoted(CharSequence text) {
        return token(Token.Type.SINGLE_QUOTED_ATOM, text);
    }

    TokenBuffer doubleQuoted(CharSequence text) {
        return token(Token.Type.DOUBLE_QUOTED_ATOM, text);
    }

    TokenBuffer unquotedAtom(CharSequence text) {
        return token(Token.Type.UNQUOTED_ATOM, text);
    }

    TokenBuffer atom(CharSequence text) {
        // Atoms added this way are always unquoted, whatever characters the text contains.
        return unquotedAtom(text);
    }

    TokenBuffer whitespace(CharSequence text) {
        return token(Token.Type.WHITESPACE, text);
    }

    @Override
    public Stream<Token> stream() {
        return tokens.stream();
    }

    @Override
    public String toString() {
        return join("");
    }

    public TokenBuffer space() {
        return space(1);
    }

    public TokenBuffer space(int count) {
        // A count of 0 adds an empty whitespace token; a negative count makes String.repeat throw
        // IllegalArgumentException.
        return whitespace(" ".repeat(count));
    }

    @Override
    public TokenBuffer clear() {
        // The cursor is left as it was, so tokens built after clearing continue from the old line
        // and column unless line(...) or column(...) reset it.
        tokens.clear();
        return this;
    }

    /**
     Returns a trimmed view of this token buffer.
     @return The new slice
     */
    public TokenStream trim() {
        return slice().trim();
    }

    @Override
    public int size() {
        return tokens.size();
    }

    @Override
    public boolean isEmpty() {
        return 0 == size();
    }

    @Override
    public TokenStream slice() {
        return slice(0, size());
    }

    @Override
    public TokenStream slice(int offset, int length) {
        return TokenStream.of(tokens.slice(offset, length));
    }

    @Override
    public TokenStream slice(int offset) {
        // Covers every token from offset to the end of the buffer.
        return slice(offset, tokens.size() - offset);
    }

    /**
     Returns an immutable view of the tokens in this buffer. 

     @return An immutable view of this buffer's contents
     */
    public final TokenStream close() {
        // Same view as slice(); the buffer stays open and can still take tokens afterwards.
        return slice();
    }
}
