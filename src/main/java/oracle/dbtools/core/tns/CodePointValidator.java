package oracle.dbtools.core.tns;

interface CodePointValidator {

	/**
	 * A {@link CodePointValidator} that accepts no code points such that a token
	 * composed of any code point will always be invalid.
	 */
	public static final CodePointValidator NO_VALUE = (c) -> false;
	public static final CodePointValidator UNQUOTED = CodePointValidator::unquoted;
	/**
	 * Excludes code point 10, so a whitespace run stops there and leaves it for its own token.
	 */
	public static final CodePointValidator WHITESPACE = (c) -> c != 10 && Character.isWhitespace(c);
	public static final CodePointValidator NO_LINE_BREAKS = (c) -> c != 13 && c != 10;

	/**
	 * The five rejected code points end an unquoted atom. readWhile pushes the rejecting one back
	 * for the next token.
	 */
	public static boolean unquoted(int c) {
		switch (c) {
		case 10:
		case 35:
		case 41:
		case 44:
		case 61:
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
