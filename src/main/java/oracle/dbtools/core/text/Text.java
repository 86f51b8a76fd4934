package oracle.dbtools.core.text;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import oracle.dbtools.core.util.Eraser;

public class Text {
	/**
	 * This is a replacement for {@link String#toUpperCase()} without the locale
	 * specific folding of the default {@link Locale}. This object will convert
	 * an ASCII text field to upper case independent of the user's locale (in
	 * particular, the 'I' character in Turkey.
	 * <p>
	 * This is equivalent to calling: <code>
	 * <pre>         if (string != null) {
	 *         	string.toUpperCase(Locale.ROOT);
	 *         }</pre>
	 * </code>
	 * </p>
	 *
	 * @param text any text to convert ton upper case
	 *
	 * @return the upper case version of {@code string}
	 */
	public static String upperCase(CharSequence text) {
		// Null input gives null rather than throwing.
		return text == null ? null : text.toString().toUpperCase(Locale.ROOT);
	}

    /**
     * Decode a UTF-8 encoded byte array to a {@code char} array.
     *
     * @param utf8 the UTF-8 encoded byte array.
     * @return the decoded {@code char[]}
     */
    public static char[] decode(byte[] utf8) {
        final ByteBuffer bytes = ByteBuffer.wrap(utf8);
        // Charset.decode replaces malformed or unmappable bytes instead of throwing.
        final CharBuffer buffer = StandardCharsets.UTF_8.decode(bytes);
        // The decoded buffer's backing array can be longer than the decoded text. When it matches
        // exactly, it is returned as is. Otherwise, for example 11 chars in a 16-char array, the
        // 11 are copied out and the whole 16-char array is handed to Eraser.erase.
        final char[] buf = buffer.array();
        final int position = buffer.position();
        final int limit = buffer.limit();
        final int offset = buffer.arrayOffset();

        if (offset == 0 && position == 0 && limit == buf.length) {
            return buf;
        } else {
            final char[] chars = Arrays.copyOfRange(buf, offset + position, offset + limit);
            Eraser.erase(buf);
            return chars;
        }
    }

    /**
     * Decode Base64 encoded characters into a byte array.
     *
     * @param base64 the base 64 encoded characters.
     * @return the decoded bytes.
     */
    public static byte[] decodeBase64(char[] base64) {
        final CharBuffer chars = CharBuffer.wrap(base64);
        final ByteBuffer utf8 = StandardCharsets.UTF_8.encode(chars);

        try {
            return Base64.getDecoder()
                    .decode(utf8)
                    .array();
        } finally {
            // Runs even when Base64 decoding throws IllegalArgumentException for malformed input.
            Eraser.erase(utf8);
        }
    }

    /**
     * Encode UTF-8 characters to a Base64 {@code char[]}.
     *
     * @param text the characters to encode using Base64.
     * @return the Base64 encoded characters.
     */
    public static char[] encodeBase64(char[] text) {
        final CharBuffer chars = CharBuffer.wrap(text);
        final ByteBuffer utf8 = StandardCharsets.UTF_8.encode(chars);

        try {
            final ByteBuffer bytes = Base64.getEncoder()
                    .encode(utf8);

            try {
                final CharBuffer base64 = StandardCharsets.UTF_8.decode(bytes);
                return base64.array();
            } finally {
                // The Base64 buffer is erased first, then the UTF-8 bytes in the outer finally,
                // whether or not encoding succeeds.
                Eraser.erase(bytes);
            }
        } finally {
            Eraser.erase(utf8);
        }
    }
}
