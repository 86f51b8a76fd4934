/*
 * Writes a zip archive entry by entry onto a stream the caller supplies, and records each entry
 * name in the order added so toString can list them. The constructor starts at DEFLATED and level
 * 9; storageMethod and compressionLevel change the settings for entries added after the call.
 * build ends the archive, and no entries may be added after it.
 */
package oracle.dbtools.core.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.core.io.InputOutputStreams;

public class ZipBuilder
{

	public static final int MAX_COMPRESSION = 9;

	public enum StorageMethod
	{
		STORED, DEFLATED
	}

	private final OutputStream os;
	private final ZipOutputStream zip;
	private final List<String> toc;

	protected ZipBuilder(OutputStream os)
	{
		this.os = os;
		this.zip = new ZipOutputStream(os);
		this.toc = new ArrayList<>();
		this.storageMethod(StorageMethod.DEFLATED);
		this.compressionLevel(MAX_COMPRESSION);
	}

	public ZipBuilder storageMethod(StorageMethod storageMethod)
	{
		if (storageMethod == StorageMethod.STORED)
		{
			this.zip.setMethod(ZipOutputStream.STORED);
		}
		else
		{
			this.zip.setMethod(ZipOutputStream.DEFLATED);
		}
		return this;
	}

	public ZipBuilder compressionLevel(int level)
	{
		this.zip.setLevel(level);
		return this;
	}

	/**
	 * With STORED, the JDK's ZipOutputStream requires the entry's size and CRC to be set before
	 * putNextEntry, or it throws.
	 */
	private void _addEntry(ZipEntry entry, InputStream stream) throws IOException
	{
		zip.putNextEntry(entry);
		{
			// A null stream gives an entry with no data, such as a directory entry.
			if (stream != null)
			{
				InputOutputStreams.instance().copy(stream, zip);
			}
		}
		zip.closeEntry();
		// The name is recorded only after closeEntry succeeds, so an entry whose copy throws is
		// left out of toString.
		toc.add(entry.getName());
	}

	public ZipBuilder addEntry(String name, InputStream stream) throws IOException
	{
		_addEntry(new ZipEntry(name), stream);
		return this;
	}

	public ZipBuilder addEntry(ZipEntry entry, InputStream stream) throws IOException
	{
		// Writes a new entry built from the given one's fields, so the stream does not change the
		// caller's object.
		_addEntry(new ZipEntry(entry), stream);
		return this;
	}

	@Override
	public String toString()
	{
		return ZipBuilder.join(toc.iterator(), ", ");
	}

	/**
	 * Finishing writes the central directory. The caller's stream stays open and is returned, and no
	 * more entries can be added afterwards.
	 */
	public OutputStream build() throws IOException
	{
		zip.finish();
		os.flush();
		return this.os;
	}

	/**
	 * The separator goes only between items: names "a" and "b" give "a, b", and no names give "".
	 */
	private static String join(Iterator<?> iter, String separator)
	{
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext())
		{
			Object item = iter.next();
			sb.append(item);
			if (iter.hasNext())
			{
				sb.append(separator);
			}
		}
		return sb.toString();
	}
}
