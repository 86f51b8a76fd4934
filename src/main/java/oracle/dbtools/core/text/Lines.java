package oracle.dbtools.core.text;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.stream.Stream;

import oracle.dbtools.core.io.InputOutputStreams;

/**
 * Convenience methods for splitting text into lines.
 *
 */
public abstract class Lines {
    /**
     * Create a stream of lines from a {@link Reader}.
     * <p>
     * Reads characters from the specified {@link Reader}, buffering heavily as needed. Line
     * termination is indicated as per the tokenization for line terminations set out in section
     * 3.4, "Line Terminators", of the <em>Java Language Specification</em>.
     * </p>
     *
     * @param text the text to decompose into lines.
     * @return a stream of lines.
     * @see BufferedReader#lines()
     * @see
     * <a href="https://docs.oracle.com/javase/specs/jls/se9/html/jls-3.html#jls-LineTerminator">
     * JLS9 3.4</a>
     */
    public static Stream<String> of(Reader text) {
        // Closing the returned stream closes the reader, and with it the source it wraps. Lines
        // are read lazily, so the source must stay open until the stream is consumed.
        BufferedReader buffer = buffered(text);
        return buffer.lines().onClose(() -> close(buffer));
    }

    /**
     * Create a stream of lines from a {@link Readable}.
     * <p>
     * Reads characters from the specified {@link Readable}, buffering heavily as needed. Line
     * termination is indicated as per the tokenization for line terminations set out in section
     * 3.4, "Line Terminators", of the <em>Java Language Specification</em>.
     * </p>
     *
     * @param text the text to decompose into lines.
     * @return a stream of lines.
     * @see BufferedReader#lines()
     * @see
     * <a href="https://docs.oracle.com/javase/specs/jls/se9/html/jls-3.html#jls-LineTerminator">
     * JLS9 3.4</a>
     */
    public static Stream<String> of(Readable text) {
        return of(InputOutputStreams.instance().asReader(text));
    }

    /**
     * Create a stream of lines from a {@link CharSequence}.
     * <p>
     * Reads characters from the specified {@link CharSequence}, buffering heavily as needed. Line
     * termination is indicated as per the tokenization for line terminations set out in section
     * 3.4, "Line Terminators", of the <em>Java Language Specification</em>.
     * </p>
     *
     * @param text the text to decompose into lines.
     * @return a stream of lines.
     * @see BufferedReader#lines()
     * @see
     * <a href="https://docs.oracle.com/javase/specs/jls/se9/html/jls-3.html#jls-LineTerminator">
     * JLS9 3.4</a>
     */
    public static Stream<String> of(CharSequence text) {
        return of(InputOutputStreams.instance().asReader(text));
    }

    private static BufferedReader buffered(Reader reader) {
        // An existing BufferedReader is used as is. Characters it has already buffered are then
        // not hidden behind a second buffer.
        if (reader instanceof BufferedReader) {
            return (BufferedReader) reader;
        } else {
            return new BufferedReader(reader);
        }
    }

    /**
     * Close an {@link Closeable} and wrap any exceptions as {@link UncheckedIOException}.
     *
     * @param closeable the {@link Closeable} to close.
     */
    private static void close(Closeable closeable) {
        // An IOException from close() surfaces as UncheckedIOException from Stream.close(), since
        // onClose handlers cannot throw checked exceptions.
        try {
            closeable.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
