/*
 * Builds the syntax exceptions the tns parser throws when a token is not of an expected type,
 * naming the expected types and the offending character.
 */
package oracle.dbtools.core.tns;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

abstract class SyntaxErrors {

  static OracleConfiguration.SyntaxException expected(Token actual, Token.Type... expected) {
    // The first character of the token's text is reported as what was found.
    return expected(actual.start, actual.charAt(0), expected);
  }

  static OracleConfiguration.SyntaxException expected(OracleConfiguration.Position position, int actual, Token.Type... expected) {
    String pattern = "Expected one of: {0}, but got: {1}";
    // The types are joined with commas and no spaces, e.g. EQ and EOL give "EQ,EOL".
    String exp = Arrays.stream(expected).map(Object::toString).collect(Collectors.joining(","));
    String act = Character.toString(actual);
    String message = MessageFormat.format(pattern, exp, act);
    OracleConfiguration.SyntaxError error = OracleConfiguration.SyntaxError.of(position, message);
    return OracleConfiguration.SyntaxException.of(error);
  }

  /**
   * Passes silently when the token's type is among the allowed ones; otherwise throws the
   * "expected" exception listing them.
   */
  static void allow(Token actual, Token.Type... allowed) throws OracleConfiguration.SyntaxException {
    List<Token.Type> legal = List.of(allowed);
    if (!legal.contains(actual.type)) {
      throw expected(actual, allowed);
    }
  }

}
