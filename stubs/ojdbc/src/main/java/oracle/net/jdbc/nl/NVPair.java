/*
 * Stand-in for the maker's JDBC driver: only the members this project calls, written from its
 * callers.
 */
package oracle.net.jdbc.nl;

import java.util.ArrayList;
import java.util.List;

/**
 * A name with either an atom value or a list of nested pairs.
 */
public class NVPair {
    private final String name;
    private String atom;
    private final List<NVPair> list = new ArrayList<>();

    NVPair(String name) {
        this.name = name;
    }

    void setAtom(String atom) {
        this.atom = atom;
    }

    void add(NVPair pair) {
        list.add(pair);
    }

    /**
     * The value as text with the layout white space dropped: an atom as it is, a list as its
     * pairs, each {@code (NAME=value)}.
     */
    public String valueToString() {
        if (atom != null) {
            return atom;
        }
        StringBuilder text = new StringBuilder();
        for (NVPair pair : list) {
            text.append('(').append(pair.name).append('=').append(pair.valueToString()).append(')');
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return name + "=" + valueToString();
    }
}
