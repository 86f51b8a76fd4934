/*
 * Stand-in for the maker's JDBC driver: a small parser of the tnsnames.ora syntax, written from
 * this project's callers.
 */
package oracle.net.jdbc.nl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads {@code ALIAS[, ALIAS...] = value} entries, where a value is an atom up to the end of its
 * line or a run of {@code (NAME=value)} lists that may span lines; {@code #} starts a comment.
 */
public class NLParamParser {
    private final Map<String, NVPair> entries = new LinkedHashMap<>();
    private final String text;
    private int pos;

    public NLParamParser(Reader reader) throws IOException, NLException {
        StringWriter content = new StringWriter();
        reader.transferTo(content);
        text = content.toString();
        parse();
    }

    public String[] getNLPAllNames() {
        return entries.keySet().toArray(new String[0]);
    }

    public NVPair getNLPListElement(String name) {
        return entries.get(name);
    }

    private void parse() throws NLException {
        while (skipLayout(true) < text.length()) {
            List<String> aliases = new ArrayList<>();
            aliases.add(name());
            while (peek() == ',') {
                pos++;
                aliases.add(name());
            }
            expect('=');
            NVPair value = new NVPair(aliases.get(0));
            if (skipLayout(false) < text.length() && peek() != '(') {
                value.setAtom(atom(true));
            } else {
                list(value);
            }
            for (String alias : aliases) {
                entries.put(alias, value);
            }
        }
    }

    /** Reads the {@code (NAME=value)} pairs that follow into the parent. */
    private void list(NVPair parent) throws NLException {
        if (peek() != '(') {
            throw error("Expected '('");
        }
        while (peek() == '(') {
            pos++;
            NVPair pair = new NVPair(name());
            expect('=');
            if (peek() == '(') {
                list(pair);
            } else {
                pair.setAtom(atom(false));
            }
            expect(')');
            parent.add(pair);
        }
    }

    private String name() throws NLException {
        skipLayout(true);
        int start = pos;
        while (pos < text.length() && isNameChar(text.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected a name");
        }
        return text.substring(start, pos);
    }

    /**
     * An atom runs to a closing parenthesis, or at the top level to the end of the line; a quoted
     * atom keeps its text as it is.
     */
    private String atom(boolean topLevel) throws NLException {
        skipLayout(!topLevel);
        int start = pos;
        char first = peek();
        if (first == '"' || first == '\'') {
            int end = text.indexOf(first, pos + 1);
            if (end < 0) {
                throw error("Unterminated quoted value");
            }
            pos = end + 1;
            return text.substring(start, pos);
        }
        while (pos < text.length() && !isAtomEnd(text.charAt(pos), topLevel)) {
            pos++;
        }
        return text.substring(start, pos).trim();
    }

    private static boolean isAtomEnd(char c, boolean topLevel) {
        return c == '#' || c == ')' || c == '(' || c == '=' || (topLevel && (c == '\n' || c == '\r'));
    }

    private static boolean isNameChar(char c) {
        return !Character.isWhitespace(c) && c != '(' && c != ')' && c != '=' && c != ',' && c != '#';
    }

    private void expect(char c) throws NLException {
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private char peek() {
        return skipLayout(true) < text.length() ? text.charAt(pos) : '\0';
    }

    /**
     * Skips white space and comments; without line breaks, stops at the end of the line.
     */
    private int skipLayout(boolean lineBreaks) {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '#') {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else if (Character.isWhitespace(c) && (lineBreaks || (c != '\n' && c != '\r'))) {
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }

    private NLException error(String message) {
        return new NLException(message + " at offset " + pos);
    }
}
