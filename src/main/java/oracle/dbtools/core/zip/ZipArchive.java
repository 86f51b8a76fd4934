package oracle.dbtools.core.zip;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.core.io.InputOutputStreams;

/**
 * A {@link ZipArchive} can be constructed from and provide a {@link InputStream} or byte array. These entry points
 * can be used with an {@link ZipEntry}'s.
 * <br>
 * Example:
 * <br><code>
 *   ZipArchive a = ZipArchive.from( ... );<br>
 *   byte[] bytes = a.bytes();<br>
 *   InputStream inputStream = a.toInputStream();<br>
 *   ZipInputStream zipInputStream = a.toZipInputStream();<br>
 * </code>
 * 
 */
public class ZipArchive
{

	private final byte[] bytes;

	/**
	 * The From Constructor.
	 */
	private ZipArchive(InputStream contents) throws IOException
	{
		// The whole stream is read into memory once, so later reads never touch the source stream.
		bytes = STREAMS.asByteArray(contents);
	}

	public byte[] bytes()
	{
		try
		{
			// Returns a copy of the archive bytes.
			return STREAMS.asByteArray(toInputStream());
		}
		catch (IOException e)
		{
			// shouldn't happen since we're operating on the byte array
			// directly (and not the stream).
			throw new IllegalStateException(e);
		}
	}

	public InputStream toInputStream()
	{
		return STREAMS.asInputStream(bytes);
	}

	// On demand.
	public ZipInputStream toZipInputStream()
	{
		return new ZipInputStream(toInputStream());
	}

	@Override
	public String toString()
	{

		final StringBuilder sb = new StringBuilder();
		final int maxNameLength = 32;

		try (ZipInputStream zip = new ZipInputStream(toInputStream()))
		{

			ZipEntry entry = zip.getNextEntry();
			while (entry != null)
			{

				// Names longer than 32 characters are not truncated and push the later columns
				// right. If an entry has no modification time, the NullPointerException escapes
				// the IOException handler.
				String line = String.format("%1$-" + maxNameLength + "s %2$10s %3$-20s", entry.getName(), readableFileSize(entry.getSize()),
						entry.getLastModifiedTime().toInstant().toString());

				sb.append(line);
				sb.append('\n');

				// The entry data is read and discarded before moving on. Only the local header
				// size is known here, so it may be -1 and print as "-".
				STREAMS.copy(zip, STREAMS.nullOutputStream()); // drain

				entry = zip.getNextEntry();

			}
		}
		catch (IOException e)
		{
			// A read error ends the listing. The lines gathered so far are kept and followed by
			// the error message.
			sb.append(e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * Constructs {@link ZipArchive}.
	 * <p>
	 * E.g. <code>ZipArchive.from( ...source... )</code>
	 * 
	 * @throws IOException
	 */
	public static ZipArchive from(InputStream contents) throws IOException
	{
		return new ZipArchive(contents);
	}

	private static String readableFileSize(long size)
	{
		if (size < 0)
			return "-";
		if (size == 0)
			return "0";

		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };

		// Picks the unit as the power of 1024. For example 1536 bytes gives 1 group, 1.5 kB. Sizes
		// of 1024^5 or more overflow the units array.
		final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	private static final InputOutputStreams STREAMS = InputOutputStreams.instance();
}
