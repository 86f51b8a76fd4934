package oracle.dbtools.core.io;

import java.io.Flushable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

/**
 * Defines print methods for an appendable object.
 */
public class Printable implements PrintTrait<Printable>, Flushable, AutoCloseable
{

    /** The decorated appendable. */
    private final Appendable out;

    /**
     * Creates a printable decorator.
     * 
     * @param out
     *            An appendable
     */
    private Printable(Appendable out)
    {
        // Private so instances come only from of, which avoids wrapping a Printable twice.
        this.out = out;
    }

    /**
     * Creates a printable decorator.
     * 
     * @param out
     *            An appendable
     * @return A printable appendable
     */
    public static Printable of(Appendable out)
    {
        // An existing Printable is returned as it is, so of(p) == p.
        if( out instanceof Printable )
        {
            return (Printable) out;
        }
        return new Printable(out);
    }

    /**
     * Appends a string to the appendable.
     * 
     * @param text
     *            The text to append
     * @return This appendable
     * @throws UncheckedIOException
     *             If some I/O error occurs
     */
    @Override
    public Printable append(String text) throws UncheckedIOException
    {
        try
        {
            // A null text is forwarded to the Appendable, whose contract writes "null".
            out.append(text);
            return this;
        } catch( IOException e )
        {
            // Wrapped unchecked so fluent chains need not declare IOException; the cause is kept.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable format(Locale locale, String format, Object... args)
    {
        // These overrides only narrow the return type to Printable and add no behaviour.
        return PrintTrait.super.format(locale, format, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable format(String format, Object... args)
    {
        return PrintTrait.super.format(format, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable indent(int n)
    {
        return PrintTrait.super.indent(n);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Locale locale()
    {
        return PrintTrait.super.locale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(boolean value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(char value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(char[] value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(double value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(float value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(int value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(long value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(Object value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable print(String value)
    {
        return PrintTrait.super.print(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable printf(Locale locale, String format, Object... args)
            throws IOException
    {
        // Declares IOException, though failures from append arrive as UncheckedIOException.
        return PrintTrait.super.printf(locale, format, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable printf(String format, Object... args)
    {
        return PrintTrait.super.printf(format, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println()
    {
        return PrintTrait.super.println();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(boolean value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(char value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(char[] value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(double value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(float value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(int value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(long value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(Object value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable println(String value)
    {
        return PrintTrait.super.println(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable write(char[] text)
    {
        return PrintTrait.super.write(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable write(char[] text, int offset, int length)
    {
        return PrintTrait.super.write(text, offset, length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable write(int character)
    {
        return PrintTrait.super.write(character);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable write(String text)
    {
        return PrintTrait.super.write(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Printable write(String text, int offset, int length)
    {
        return PrintTrait.super.write(text, offset, length);
    }

    /**
     * Closes this appendable.
     * 
     * If the decorated appendable is not {@link AutoCloseable}, then this method does nothing.
     * 
     * @throws UncheckedIOException
     *             If the decorated appendable is {@link AutoCloseable} and that
     *             appendable produces an I/O error when closing
     */
    @Override
    public void close() throws UncheckedIOException
    {
        // A decorated appendable that is not AutoCloseable, such as a StringBuilder, is left
        // alone.
        if( out instanceof AutoCloseable )
        {
            try
            {
                ((AutoCloseable) out).close();
            } catch( RuntimeException e )
            {
                // Runtime exceptions pass through unchanged; IOException is wrapped once, other
                // checked exceptions are first wrapped in an IOException.
                throw e;
            } catch( IOException e )
            {
                throw new UncheckedIOException(e);
            } catch( Exception e )
            {
                throw new UncheckedIOException(new IOException(e));
            }
        }
    }

    /**
     * Flushes this appendable.
     * 
     * If the decorated appendable is not {@link Flushable}, then this method does nothing.
     * 
     * @throws IOException
     *             If the decorated appendable is {@link Flushable} and that
     *             appendable produces an I/O error when flushing
     */
    @Override
    public void flush() throws IOException
    {
        // Unlike close, flush lets IOException through unchecked wrapping.
        if( out instanceof Flushable )
        {
            ((Flushable) out).flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Returns the decorated appendable's text, so wrapping a StringBuilder yields everything
        // written so far.
        return out.toString();
    }
}
