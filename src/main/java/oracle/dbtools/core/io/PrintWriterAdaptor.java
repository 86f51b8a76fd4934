package oracle.dbtools.core.io;

import java.io.Flushable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A print writer whose output goes to a print trait's {@link PrintTrait#append(String)}.
 */
public final class PrintWriterAdaptor extends Writer
{

    /** The decorated print trait. */
    private final PrintTrait<?> out;

    /**
     * Private: instances are only made through of.
     */
    private PrintWriterAdaptor(PrintTrait<?> out)
    {
        this.out = out;
    }

    /**
     * Creates a print writer over a print trait.
     * 
     * @param out
     *            A print trait
     * @return A print writer that appends to {@code out}
     */
    public static PrintWriter of(PrintTrait<?> out)
    {
        // PrintWriter keeps no buffer of its own over a Writer, so each write reaches out at once.
        return new PrintWriter(new PrintWriterAdaptor(out));
    }

    @Override
    public void write(char[] buffer, int offset, int length)
    {
        // Writer sends its other write methods through this one, so every character reaches append
        // here.
        out.append(new String(buffer, offset, length));
    }

    @Override
    public void flush() throws IOException
    {
        // A print trait that is not Flushable makes flush do nothing.
        if( out instanceof Flushable )
        {
            ((Flushable) out).flush();
        }
    }

    /**
     * Closing only flushes; the print trait stays open for its owner.
     */
    @Override
    public void close() throws IOException
    {
        flush();
    }
}
