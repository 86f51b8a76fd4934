/*
 * Checks and applies tokens one at a time, as a state machine. accept first checks the new token
 * against what may follow the previous one, then applies it to the current
 * OracleConfiguration.Builder, then remembers it. The rhs flag decides whether an atom is passed
 * to the builder as a name or as a value. The current builder moves into a nested builder on '('
 * and back out on ')', and configuration() builds from the root. Whitespace, comment and EOL
 * tokens end in an exception, so callers must drop them before calling accept.
 */
package oracle.dbtools.core.tns;

import java.util.function.Consumer;

/**
 Consumes tokens to assemble an {@code OracleConfiguration} structure.
 */
class TokenParser implements Consumer<Token> {

    private final OracleConfiguration.Builder root;

    /**
     * Null until the first token is accepted; it selects which token types may come next.
     */
    private Token previousToken;
    private OracleConfiguration.Builder builder;
    /**
     * True while atoms are values, that is, after '=', and false while they are names, that is,
     * right after '('.
     */
    private boolean rhs;

    private TokenParser(OracleConfiguration.Builder root) {
        this.root = root;
        builder = root;
        rhs = true; // We start with a single name, which is always a value
    }

    TokenParser() {
        this(OracleConfiguration.builder());
    }

    OracleConfiguration configuration() {
        return root.build();
    }

    private void allowAtomOrStartList(Token token) {
        SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
                Token.Type.BEGIN_PAIR);
    }

    private void allowAtomOrStartListOrEndList(Token token) {
        SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
                Token.Type.BEGIN_PAIR, Token.Type.END_PAIR);
    }

    private void allowAtom(Token token) {
        SyntaxErrors.allow(token, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM);
    }

    private void allowEquals(Token token) {
        SyntaxErrors.allow(token, Token.Type.EQ);
    }

    private void allowSeparatorOrEndList(Token token) {
        SyntaxErrors.allow(token, Token.Type.SEPARATOR, Token.Type.END_PAIR);
    }

    private void allowEndList(Token token) {
        SyntaxErrors.allow(token, Token.Type.END_PAIR);
    }

    private void allowEndListOrStartList(Token token) {
        SyntaxErrors.allow(token, Token.Type.END_PAIR, Token.Type.BEGIN_PAIR);
    }

    private void allowUnquotedAtom(Token token) {
        SyntaxErrors.allow(token, Token.Type.UNQUOTED_ATOM);
    }

    @Override
    public void accept(Token token) {
        if (previousToken == null) {
            allowAtomOrStartList(token);
        } else {
            switch (previousToken.type) {
                case SINGLE_QUOTED_ATOM:
                case DOUBLE_QUOTED_ATOM:
                    // A quoted value must be followed directly by ')'. Only an unquoted value may
                    // go on to a comma, so a comma list can hold only unquoted atoms.
                    if (rhs) {
                        allowEndList(token);
                    } else {
                        allowEquals(token);
                    }
                    break;
                case UNQUOTED_ATOM:
                    if (rhs) {
                        allowSeparatorOrEndList(token);
                    } else {
                        allowEquals(token);
                    }
                    break;
                case SEPARATOR:
                    // After a comma only an unquoted atom may follow, as in A=x,y.
                    allowUnquotedAtom(token);
                    break;
                case EQ:
                    // A ')' straight after '=' is allowed, which gives an empty value, as in (A=).
                    allowAtomOrStartListOrEndList(token);
                    break;
                case BEGIN_PAIR:
                    // The token after '(' must name the new pair, so rhs is cleared here, before
                    // the switch below applies that token.
                    rhs = false;
                    allowAtom(token);
                    break;
                case END_PAIR:
                    // After ')' only another ')' or the '(' of a sibling pair may follow; an atom
                    // or '=' is rejected.
                    allowEndListOrStartList(token);
                    break;
                default:
                    throw new IllegalStateException("Unexpected previous token: " + previousToken.type);
            }
        }

        switch (token.type) {
            case SINGLE_QUOTED_ATOM:
            case DOUBLE_QUOTED_ATOM:
            case UNQUOTED_ATOM:
                if (rhs) {
                    builder.value(token.text);
                } else {
                    builder.name(token.text);
                }
                break;
            case SEPARATOR:
                // The comma is passed to the builder as its own literal value. For A=x,y the
                // builder gets value("x"), value(",") and value("y") in that order.
                builder.value(",");
                break;
            case EQ:
                rhs = true;
                break;
            case BEGIN_PAIR:
                // Later names and values go to the nested pair's builder until the matching ')'
                // returns its parent.
                builder = builder.beginPair();
                break;
            case END_PAIR:
                builder = builder.endPair();
                break;
            default:
                throw SyntaxErrors.expected(token,
                        Token.Type.EQ, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
                        Token.Type.BEGIN_PAIR, Token.Type.END_PAIR);
        }
        previousToken = token;
    }

    @Override
    public String toString() {
        return root.toString();
    }

}
