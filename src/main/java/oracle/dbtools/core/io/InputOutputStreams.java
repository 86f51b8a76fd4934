package oracle.dbtools.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

/**
 * Static utility methods to convert, copy and parse streams.
 */
public final class InputOutputStreams
{

    /** The size of a stream read/write buffer. */
    private static final int BUFFER_SIZE = 0x10000;

    /** Shared instance of an empty stream. */
    private static final EmptyStream EMPTY_STREAM = new EmptyStream();

    /** Shared unique instance of this facade. */
    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    /** Shared instance of a null output stream. */
    private static final NullOutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

    /** UTF-8 Charset. */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the shared unique instance.
     * 
     * @return Shared unique instance
     */
    public static InputOutputStreams instance()
    {
        return INSTANCE;
    }

    /**
     * Create a byte buffer from an input stream.
     * 
     * @param is
     *            An input stream
     * @return A byte buffer
     */
    public byte[] asByteArray(InputStream is) throws IOException
    {
        // The stream is wrapped, not closed; the caller still owns it.
        final ReadableByteChannel source = Channels.newChannel(is);
        return asByteArray(source);
    }

    /**
     * Create a byte buffer from a readable byte channel.
     * 
     * @param source
     *            A readable byte channel
     * @return A byte buffer
     */
    public byte[] asByteArray(ReadableByteChannel source) throws IOException
    {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream())
        {
            final WritableByteChannel destination = Channels.newChannel(os);
            // Reads until the source reports end of stream, so a source that never ends never
            // returns.
            copy(source, destination);
            return os.toByteArray();
        }
    }

    /**
     * Create an input stream from a byte array.
     * 
     * @param bytes
     *            A byte array
     * @return An input stream
     */
    public InputStream asInputStream(byte[] bytes)
    {
        // An empty array gets the shared EMPTY_STREAM, so repeated calls return one object; a null
        // array throws here on the length check.
        if (bytes.length == 0)
        {
            return EMPTY_STREAM;
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Create an input stream from a character sequence, encoded as UTF-8.
     * 
     * @param text
     *            A text sequence
     * @return An input stream
     */
    public InputStream asInputStream(CharSequence text) throws IOException
    {
        // A null sequence yields an empty stream instead of throwing.
        if (null == text)
        {
            return EMPTY_STREAM;
        }
        // Always encodes as UTF-8, whatever the platform default charset.
        return asInputStream(text.toString()
                .getBytes(UTF_8));
    }

    /**
     * Create a readable from a character sequence.
     * 
     * @param content
     *            A text sequence
     * @return An readable object
     */
    public Readable asReadable(final CharSequence content)
    {
        return new CharSequenceReadable(content);
    }

    /**
     * Create a reader from a character sequence.
     * 
     * @param content
     *            A text sequence
     * @return A reader object
     */
    public Reader asReader(CharSequence content)
    {
        return asReader(asReadable(content));
    }

    /**
     * Create a reader from a readable object.
     * 
     * @param content
     *            A readable object
     * @return A reader object
     */
    public Reader asReader(final Readable content)
    {
        // A Reader is returned as it is, so closing the result closes the caller's reader.
        if (content instanceof Reader)
        {
            return (Reader) content;
        }
        return new ReadableReader(content);
    }

    /**
     * Transfers all bytes from an input stream to an output stream.
     * 
     * <p>The caller must manage the lifecycle of the given streams.
     * 
     * @param is
     *            A source input stream
     * @param os
     *            A target output stream
     * @return The total number of bytes copied from this input stream to the
     *         target output stream, or -1 if either stream is null
     */
    public long copy(InputStream is, OutputStream os) throws IOException
    {
        // If either stream is null, nothing is read and -1 is returned, which a real copy can
        // never produce.
        if (is != null && os != null)
        {
            final ReadableByteChannel source = Channels.newChannel(is);
            final WritableByteChannel destination = Channels.newChannel(os);

            return copy(source, destination);
        }
        return -1L;
    }

    /**
     * Copies the contents of a readable object onto an appendable object.
     * 
     * <p>The caller must manage the lifecycle of the given readable and
     * appendable objects.
     * 
     * @param source
     *            A source readable
     * @param destination
     *            A target appendable
     * @return The total number of characters copied
     * @throws IOException
     *             If an I/O error occurs
     */
    public long copy(Readable source, Appendable destination)
            throws IOException
    {
        long length = 0L;
        final CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
        // The loop ends only on -1, not on 0, so a source that briefly has no characters is polled
        // again.
        while (source.read(buffer) != -1)
        {
            // flip exposes the characters just read, from 0 to limit; clear then makes the whole
            // buffer writable for the next read.
            buffer.flip();
            destination.append(buffer, 0, buffer.limit());
            length += buffer.limit();
            buffer.clear();
        }
        return length;
    }

    /**
     * Copies the contents of a readable byte channel onto a writable byte
     * channel.
     * 
     * <p>The caller must manage the lifecycle of the given channels.
     *
     * @param source
     *            A source readable byte channel
     * @param destination
     *            A target writable byte channel
     * @return The total number of bytes copied
     * @throws IOException
     *             If an I/O error occurs
     */
    public long copy(ReadableByteChannel source, WritableByteChannel destination)
            throws IOException
    {
        long length = 0L;
        // Each read fills at most 65536 (0x10000) bytes, so a 150000-byte source needs at least
        // three reads.
        final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        while (source.read(buffer) != -1)
        {
            buffer.flip();
            // A channel write may accept fewer bytes than remain; looping until drained keeps
            // clear from discarding unwritten bytes.
            while (buffer.hasRemaining())
            {
                length += destination.write(buffer);
            }
            buffer.clear();
        }
        buffer.flip();
        while (buffer.hasRemaining())
        {
            destination.write(buffer);
        }
        return length;
    }

    /**
     * Returns an output stream that every call is no-op.
     * 
     * @return A null output stream
     */
    public OutputStream nullOutputStream()
    {
        return NULL_OUTPUT_STREAM;
    }

    /**
     * Returns a UTF-8 reader for an input stream.
     * 
     * @param content
     *            An input stream
     * @return A reader
     */
    public Reader reader(final InputStream content)
    {
        return new InputStreamReader(content, UTF_8);
    }

    /**
     * Uncloseable reader. If the reader is already uncloseable it is returned
     * as it is.
     * 
     * @param stream
     *            A reader
     * @return An uncloseable reader
     */
    public Reader uncloseable(Reader stream)
    {
        // Returns an existing wrapper unchanged, so repeated calls never stack wrappers.
        if (stream instanceof UncloseableReader)
        {
            return stream;
        }
        return new UncloseableReader(stream);
    }

    /**
     * Uncloseable input stream. If the input stream is already uncloseable it
     * is returned as it is.
     * 
     * @param stream
     *            An input stream
     * @return An uncloseable input stream
     */
    public InputStream uncloseable(InputStream stream)
    {
        // Returns an existing wrapper unchanged, so repeated calls never stack wrappers.
        if (stream instanceof UncloseableInputStream)
        {
            return stream;
        }
        return new UncloseableInputStream(stream);
    }

    /**
     * Returns a UTF-8 writer for an output stream.
     * 
     * @param out
     *            An output stream
     * @return A writer
     */
    public Writer writer(final OutputStream out)
    {
        return new OutputStreamWriter(out, UTF_8);
    }

    /** A reusable empty stream. */
    private static final class EmptyStream extends InputStream
    {
        /**
         * Only the single-byte read is overridden; InputStream builds its bulk reads on it, so
         * they also see end of stream at once.
         */
        @Override
        public int read() throws IOException
        {
            return -1;
        }
    }

    /**
     * A null output stream. Every call is a no-op.
     */
    private static final class NullOutputStream extends OutputStream
    {

        /**
         * Overriding the bulk write skips the per-byte loop the base class would run.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            // Do nothing.
        }

        @Override
        public void write(int b) throws IOException
        {
            // Do nothing.
        }
    }

    /** Input stream which ignores close operations. */
    private static final class UncloseableInputStream extends FilterInputStream
    {

        /**
         * Create an uncloseable input stream.
         * 
         * @param in
         *            The underlying stream
         */
        UncloseableInputStream(InputStream in)
        {
            super(in);
        }

        /**
         * Close is not forwarded, so the underlying stream stays open; reads still pass through.
         */
        @Override
        public void close()
        {
            // Do nothing.
        }
    }

    /** Reader which ignores close operations. */
    private static class UncloseableReader extends FilterReader
    {

        /**
         * Create an uncloseable reader.
         * 
         * @param in
         *            The underlying reader
         */
        UncloseableReader(Reader in)
        {
            super(in);
        }

        /**
         * Close is not forwarded, so the underlying reader stays open; reads still pass through.
         */
        @Override
        public void close()
        {
            // Do nothing.
        }
    }

    /**
     * Targets that are not AutoCloseable are ignored; IOException and runtime exceptions pass
     * through unchanged, and other checked exceptions are wrapped so callers only see IOException.
     */
    private static void close(Object target) throws IOException
    {
        if (target instanceof AutoCloseable)
        {
            try
            {
                ((AutoCloseable) target).close();
            }
            catch (final IOException | RuntimeException e)
            {
                throw e;
            }
            catch (final Exception e)
            {
                // Convert to an acceptable throwable.
                throw new IOException(e);
            }
        }
    }

    private static final class ReadableReader extends Reader
    {

        private final Readable target;

        /**
         * Create an reader for a readable object.
         * 
         * @param target
         *            The readable object
         */
        private ReadableReader(Readable target)
        {
            this.target = target;
        }

        @Override
        public int read(char[] buffer, int offset, int length)
                throws IOException
        {
            // The wrapped view shares the caller's array, so characters land directly in
            // buffer[offset] to buffer[offset + length - 1].
            final CharBuffer buf = CharBuffer.wrap(buffer, offset, length);
            // The count is returned unchanged, including -1 at end of input.
            return target.read(buf);
        }

        @Override
        public void close() throws IOException
        {
            InputOutputStreams.close(target);
        }
    }

    private static class CharSequenceReadable implements Readable, AutoCloseable
    {
        private final CharSequence content;

        /** The unread source character buffer. */
        private final transient CharBuffer source;

        /**
         * Create a readable from a character sequence.
         * 
         * @param content
         *            The character sequence to read
         */
        CharSequenceReadable(CharSequence content)
        {
            this.content = content;
            // The wrapped buffer's position marks how many characters have been handed out so far.
            source = CharBuffer.wrap(content);
        }

        @Override
        public void close() throws IOException
        {
            // Closes the sequence only if it is AutoCloseable; for a String this does nothing.
            InputOutputStreams.close(content);
        }

        @Override
        public String toString()
        {
            return content.toString();
        }

        @Override
        public int read(CharBuffer buffer) throws IOException
        {
            final int length = buffer.remaining();
            // A buffer with no room gets 0, even at end of input, so -1 is only reported when
            // there was room to read.
            if (length > 0)
            {
                final int available = source.remaining();
                if (available <= 0)
                {
                    return -1;
                }
                final int size = Math.min(length, available);
                // The slice starts at the current read position and is capped at size, so put
                // never overflows the target; with 10 free and 4 left, 4 characters are copied.
                final CharBuffer slice = source.slice()
                        .limit(size);
                buffer.put(slice);
                // put advances the slice, not source, so the source position is moved here by
                // hand.
                source.position(source.position() + size);
                return size;
            }
            return 0;
        }
    }

}
