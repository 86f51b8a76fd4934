/*
 * Rewrites a zip archive from is into os by passing each input entry, in order, to an EntryMutator
 * along with a ZipBuilder on os, which decides what gets written. After the input runs out, the
 * mutator is called with null entry and stream for as long as it returns true, so it can append
 * entries. The archive is then finished.
 */
package oracle.dbtools.core.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.core.io.InputOutputStreams;

public class ZipMutator
{

	public static void mutate(InputStream is, OutputStream os, EntryMutator entryMutator) throws IOException
	{
		final ZipBuilder builder = new ZipBuilder(os);
		try (ZipInputStream zip = new ZipInputStream(is))
		{

			ZipEntry zipEntry = zip.getNextEntry();
			while (zipEntry != null)
			{

				// Whatever data the mutator leaves unread is skipped by the next getNextEntry.
				entryMutator.mutate(builder, zipEntry, STREAMS.uncloseable(zip));

				zipEntry = zip.getNextEntry();

			}

			// give us the ability to add 0-n entries at the end of the stream.
			boolean hasMore = entryMutator.mutate(builder, null, null);
			while (hasMore)
			{
				hasMore = entryMutator.mutate(builder, null, null); // allow for more
			}

			builder.build(); // finish the archive.
		}
	}

	@FunctionalInterface
	public interface EntryMutator
	{
		/**
		 * The return value only matters for the trailing calls with null entry and stream.
		 */
		boolean mutate(ZipBuilder builder, ZipEntry entry, InputStream stream) throws IOException;
	}
	
	private static final InputOutputStreams STREAMS = InputOutputStreams.instance();
}
