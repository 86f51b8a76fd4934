/*
 * Read-only view over a run of tokens. of returns an existing TokenStream as it is, the shared
 * EMPTY instance for an empty input, and otherwise wraps Slice.Immutable.copyOf of the input.
 * toString joins the tokens' text once and caches it. trim gives a view without the leading and
 * trailing whitespace and EOL tokens.
 */
package oracle.dbtools.core.tns;

import oracle.dbtools.core.collections.Slice;
import oracle.dbtools.core.text.CharSequenceTrait;

/**
 View of a subsequence of a sequence of tokens.
 */
class TokenStream extends Slice.Base<Token> implements CharSequenceTrait {

    private static final TokenStream EMPTY = new TokenStream(Slice.empty());

    private final Slice.Immutable<Token> tokens;
    /**
     * Joined text, filled on the first call to toString and returned unchanged after that.
     */
    private transient String text;

    private TokenStream(Slice.Immutable<Token> tokens) {
        this.tokens = tokens;
    }

    static TokenStream of(Slice<? extends Token> tokens) {
        if (tokens instanceof TokenStream) {
            return (TokenStream) tokens;
        } else if (tokens.isEmpty()) {
            return EMPTY;
        } else {
            return new TokenStream(Slice.Immutable.copyOf(tokens));
        }
    }

    private static boolean isTrimmable(Token token) {
        return token.type == Token.Type.WHITESPACE || token.type == Token.Type.EOL;
    }
    
    @Override
    public Token get(int index) throws IndexOutOfBoundsException {
        return tokens.get(index);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
    
    @Override
    public int size() {
        return tokens.size();
    }

    @Override
    public TokenStream slice() {
        // Returns itself, since a full slice would hold the same tokens.
        return this;
    }

    @Override
    public TokenStream slice(int offset, int length) {
        return of(tokens.slice(offset, length));
    }

    @Override
    public TokenStream slice(int offset) {
        return slice(offset, tokens.size() - offset);
    }

    @Override
    public String toString() {
        if (text == null) {
            text = join();
        }
        return text;
    }

    /**
     Returns a slice with no leading or trailing whitespace or EOL tokens.
     @return A trimmed view of this stream
     */
    public TokenStream trim() {
        int length = size();        
        int start = 0;
        while (start < length && isTrimmable(get(start))) {
            ++start;
        }
        // The check start < length stops this loop at start. A stream made only of whitespace and
        // EOL tokens therefore trims to an empty slice instead of a negative length.
        while (start < length && isTrimmable(get(length - 1))) {
            --length;
        }
        // Example: for [WHITESPACE, A, EOL], start is 1 and length is 2, giving slice(1, 1), which
        // holds just A. If nothing is trimmed, this same instance is returned.
        return start <= 0 && length >= size() ? this : slice(start, length - start);
    }

}
