package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.util.Locale;

/**
 * Defines methods for writing output to an Appendable object.
 */
public interface PrintTrait<T extends PrintTrait<T>> extends Appendable
{

    /** New line separator character. */
    char NEW_LINE = '\n';

    /**
     * Append the specified character sequence to this Appendable.
     * 
     * @param csq
     *            The character sequence to append. If csq is null, then a
     *            null string is passed to {@link #append(String)}.
     * @return This appendable
     */
    @Override
    public default T append(CharSequence csq)
    {
        // A null sequence is passed on as a null String; what gets written is up to
        // append(String).
        return append(csq == null ? null : csq.toString());
    }

    /**
     * Appends a subsequence of the character sequence to this Appendable.
     * 
     * <p>An invocation of this method of the form dst.append(csq, start, end)
     * behaves in exactly the same way as the invocation
     * dst.append(csq.subSequence(start, end)).
     * 
     * @param csq
     *            The character sequence from which a subsequence will be
     *            appended
     * @param start
     *            The index of the first character in the subsequence
     * @param end
     *            The index of the character following the last character in the
     *            subsequence
     * @return This appendable
     */
    @Override
    public default T append(CharSequence csq, int start, int end)
    {
        // Unlike the single-argument form, a null csq throws here, and a bad range throws
        // IndexOutOfBoundsException.
        final CharSequence text = csq.subSequence(start, end);
        return append(text);
    }

    /**
     * Appends the specified character to this Appendable.
     * 
     * @param c
     *            The character to append
     * @return This appendable
     */
    @Override
    public default T append(char c)
    {
        // The char is wrapped as a sequence so every output path ends in append(String), the only
        // abstract method.
        final char[] buf = new char[1];
        buf[0] = c;

        final CharSequence csq = CharBuffer.wrap(buf);
        return append(csq);
    }

    /**
     * Appends the string to this appendable.
     * 
     * @param text
     *            The text to append
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public abstract T append(String text) throws UncheckedIOException;

    /**
     * Creates a print writer adaptor.
     * 
     * @return An equivalent print writer adaptor
     */
    public default PrintWriter asPrintWriter()
    {
        return PrintWriterAdaptor.of(this);
    }

    /**
     * Writes a formatted string to this appendable.
     * 
     * @param locale
     *            The locale to apply on any formatted values
     * @param format
     *            A format string
     * @param args
     *            Arguments referenced by the format specifiers in the format
     *            string
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T format(Locale locale, String format, Object... args)
    {
        // The string is formatted at once, so format errors surface here as IllegalFormatException
        // before anything is written.
        return append(FormattedString.of(locale, format, args)
                .toString());
    }

    /**
     * Writes a formatted string to this appendable using the specified format
     * string and arguments and the locale of this appendable.
     * 
     * @param format
     *            A format string
     * @param args
     *            Arguments referenced by the format specifiers in the format
     *            string
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T format(String format, Object... args)
    {
        // Uses locale(), so an implementation that overrides it changes every format and printf
        // call made without a locale.
        return format(locale(), format, args);
    }

    /**
     * Writes a string with specified indentation length.
     * 
     * @param n
     *            The indentation length
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T indent(int n)
    {
        // indent(4) writes four spaces and indent(0) writes nothing; a negative n makes repeat
        // throw IllegalArgumentException.
        return print(" ".repeat(n));
    }

    /**
     * Retrieves this appendable locale.
     * 
     * @return The locale of this appendable
     */
    public default Locale locale()
    {
        // Read on each call, so a change to the default locale affects later formatting.
        return Locale.getDefault();
    }

    /**
     * Prints a boolean value.
     *
     * The string produced by String.valueOf(boolean) is written to this
     * appendable.
     *
     * @param value
     *            The boolean to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(boolean value)
    {
        // All print methods convert to a String and go through write(String), then append(String).
        return write(String.valueOf(value));
    }

    /**
     * Prints a character.
     *
     * @param value
     *            The char to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(char value)
    {
        return append(value);
    }

    /**
     * Prints a character array.
     * 
     * @param value
     *            The char array to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(char[] value)
    {
        // String.valueOf copies the characters; a null array throws instead of printing "null".
        return write(String.valueOf(value));
    }

    /**
     * Prints a double-precision floating-point number.
     *
     * @param value
     *            The double to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(double value)
    {
        return write(String.valueOf(value));
    }

    /**
     * Prints a floating-point number.
     *
     * @param value
     *            The float to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(float value)
    {
        return write(String.valueOf(value));
    }

    /**
     * Prints an integer.
     *
     * The string produced by String.valueOf(int) is written to this
     * appendable.
     *
     * @param value
     *            The int to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(int value)
    {
        return write(String.valueOf(value));
    }

    /**
     * Prints a long integer.
     *
     * @param value
     *            The long to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(long value)
    {
        return write(String.valueOf(value));
    }

    /**
     * Prints an object.
     *
     * The string produced by String.valueOf(Object) is written to this
     * appendable.
     *
     * @param value
     *            The Object to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(Object value)
    {
        // A null object prints as "null".
        return write(String.valueOf(value));
    }

    /**
     * Prints a string.
     *
     * If the argument is null then the string "null" is written to this appendable.
     * Otherwise, the string is written as it is.
     *
     * @param value
     *            The String to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T print(String value)
    {
        // null is replaced here, so append(String) never receives null from print.
        return write((value == null) ? "null" : value);
    }

    /**
     * Writes a formatted string to this appendable using the specified format
     * string and arguments.
     * 
     * @param locale
     *            The locale to apply on any formatted values
     * @param format
     *            A format string
     * @param args
     *            Arguments referenced by the format specifiers in the format
     *            string
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T printf(Locale locale, String format, Object... args)
            throws IOException
    {
        // Declares IOException but only forwards; I/O failures arrive as UncheckedIOException.
        return format(locale, format, args);
    }

    /**
     * Writes a formatted string to this appendable using the specified format
     * string and arguments and the locale of this appendable.
     * 
     * @param format
     *            A format string
     * @param args
     *            Arguments referenced by the format specifiers in the format
     *            string
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T printf(String format, Object... args)
    {
        return format(format, args);
    }

    /**
     * Terminates the current line by writing a single newline character
     * ('\n').
     * 
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println()
    {
        // Always writes a single '\n', never the platform line separator.
        return write(NEW_LINE);
    }

    /**
     * Prints a boolean and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(boolean)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The boolean to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(boolean value)
    {
        // Each println overload converts to a String and goes through println(String), so there is
        // one line-ending path.
        return println(String.valueOf(value));
    }

    /**
     * Prints a character and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(char)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The char to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(char value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints an array of characters and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(char[])} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The char array to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(char[] value)
    {
        // A null array throws from String.valueOf rather than printing "null".
        return println(String.valueOf(value));
    }

    /**
     * Prints a double and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(double)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The double to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(double value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints a float and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(float)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The float to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(float value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints an integer and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(int)} and then invokes
     * {@link #println()}.
     *
     * @param value
     *            The int to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(int value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints a long and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(long)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The long to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(long value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints an Object and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(Object)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The Object to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(Object value)
    {
        return println(String.valueOf(value));
    }

    /**
     * Prints a String and then terminates the line.
     *
     * This method behaves as though it invokes {@link #print(String)} and then
     * invokes {@link #println()}.
     *
     * @param value
     *            The String to be printed
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T println(String value)
    {
        // The text and the newline are two separate appends, so another writer can interleave
        // between them.
        return print(value).println();
    }

    /**
     * Writes an array of characters to this appendable.
     * 
     * @param text
     *            An array of character to write
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T write(char[] text)
    {
        // The array is wrapped, not copied; it is read during this call.
        final CharSequence csq = CharBuffer.wrap(text);
        return append(csq);
    }

    /**
     * Writes a portion of an array of characters to this appendable.
     * 
     * @param text
     *            An array of characters
     * @param offset
     *            The offset from which to start writing characters
     * @param length
     *            The number of characters to write
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T write(char[] text, int offset, int length)
    {
        // wrap checks the range and throws IndexOutOfBoundsException if offset or length fall
        // outside the array.
        final CharSequence csq = CharBuffer.wrap(text, offset, length);
        return append(csq);
    }

    /**
     * Writes a single character to this appendable.
     * 
     * @param character
     *            The character to write
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T write(int character)
    {
        // The cast keeps only the low 16 bits: 0x10041 becomes 0x0041, 'A'.
        final char c = (char) character;
        return append(c);
    }

    /**
     * Writes a string to this appendable.
     * 
     * @param text
     *            The string to output
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T write(String text)
    {
        return append(text);
    }

    /**
     * Writes a portion of a string to this appendable.
     * 
     * @param text
     *            The string to output
     * @param offset
     *            The offset from which to start writing characters.
     * @param length
     *            The number of characters to write.
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    public default T write(String text, int offset, int length)
    {
        // Converts a length to an end index: offset 2 and length 3 append characters 2 to 4, end
        // 5.
        return append(text, offset, offset + length);
    }
}
