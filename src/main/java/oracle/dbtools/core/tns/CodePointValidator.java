package oracle.dbtools.core.tns;

interface CodePointValidator {

	/**
	 * A {@link CodePointValidator} that accepts no code points such that a token
	 * composed of any code point will always be invalid.
	 */
	public static final CodePointValidator NO_VALUE = (c) -> false;
	public static final CodePointValidator UNQUOTED = CodePointValidator::unquoted;
	/**
	 * Excludes '\n', so a whitespace run stops there and leaves it for its own token.
	 */
	public static final CodePointValidator WHITESPACE = (c) -> c != '\n' && Character.isWhitespace(c);
	public static final CodePointValidator NO_LINE_BREAKS = (c) -> c != '\r' && c != '\n';

	/**
	 * The five rejected code points end an unquoted atom. readWhile pushes the rejecting one back
	 * for the next token.
	 */
	public static boolean unquoted(int c) {
		switch (c) {
		case '\n':
		case '#':
		case ')':
		case ',':
		case '=':
			return false;
		default:
			return true;
		}
	}

	/**
	 * Test the validity for the code point.
	 *
	 * @param codePoint the code point to test for validity.
	 *
	 * @return {@code true} if the code point is valid; otherwise {@code false}.
	 */
	public boolean test(int codePoint);
}
