/*
 * Stand-in for the maker's JDBC driver: only the members this project calls, written from its
 * callers.
 */
package oracle.net.jdbc.nl;

/**
 * A syntax error in Oracle Net parameter text.
 */
public class NLException extends Exception {
    public NLException(String message) {
        super(message);
    }
}
