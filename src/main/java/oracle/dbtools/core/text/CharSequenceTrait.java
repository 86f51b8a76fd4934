package oracle.dbtools.core.text;

/**
 * A {@link CharSequence} whose characters are those of its {@code toString()}, so a class only has
 * to render itself to be read as text.
 */
public interface CharSequenceTrait extends CharSequence {

	@Override
	default int length() {
		// Each call renders toString afresh, so toString must return the same text each time for
		// length and charAt to agree.
		return toString().length();
	}

	@Override
	default char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	default CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}
}
