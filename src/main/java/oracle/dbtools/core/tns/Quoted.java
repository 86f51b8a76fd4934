/*
 * Accepts code points inside a quoted run; escape state carries between calls, so code points must
 * be tested in text order.
 */
package oracle.dbtools.core.tns;

class Quoted implements CodePointValidator {

  private final int quoteMark;

  private boolean escaped;

  Quoted(int quoteMark) {
    this.quoteMark = quoteMark;
  }

  @Override
  public boolean test(int codePoint) {
    // After a backslash, only a backslash or the quote mark is accepted; an unescaped quote mark
    // returns false.
    if (escaped) {
      escaped = false;
      return '\\' == codePoint || quoteMark == codePoint;
    }
    escaped = '\\' == codePoint;
    return codePoint != quoteMark;
  }

}
