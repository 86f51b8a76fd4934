/*
 * Holds an immutable, case-insensitive lookup from service alias to TNSEntry, built either from
 * tnsnames.ora-style content or by hand. Parsing passes each alias and its descriptor text to a
 * Builder, which upper-cases the aliases. build then copies them into a sorted read-only map, and
 * modify copies that map back into a new Builder so changes can be made.
 */
package oracle.dbtools.core.jdbc.tns;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.core.io.InputOutputStreams;
import oracle.net.jdbc.nl.NLException;
import oracle.net.jdbc.nl.NLParamParser;
import oracle.net.jdbc.nl.NVPair;

public final class TNSNames
{
	public static final class Builder 
	{
		private final Map<String,TNSEntry> tnsEntries;

		private Builder()
		{
			this(null);
		}

		private Builder(Map<String,TNSEntry> tnsEntries)
		{
			this.tnsEntries = new LinkedHashMap<>();
			if (tnsEntries != null)
			{
				for (Map.Entry< String, TNSEntry> entry : tnsEntries.entrySet())
				{
					String key = entry.getKey();
					TNSEntry value = entry.getValue();
					set(key, value);
				}
			}
		}
			
		/**
		 * Upper-casing makes "orcl" and "ORCL" share one slot, so a later call replaces an earlier
		 * one; a null entry removes the alias instead, and a null alias throws
		 * NullPointerException.
		 */
		public Builder set(String serviceAlias, TNSEntry tnsEntry)
		{
			if (tnsEntry == null)
			{
				tnsEntries.remove(serviceAlias.toUpperCase());
			}
			else
			{
				tnsEntries.put(serviceAlias.toUpperCase(), tnsEntry);
			}
			return this;
		}
		
		public TNSNames build()
		{
			// An empty builder returns the shared EMPTY instance instead of a new object.
			return tnsEntries.isEmpty() ? EMPTY : new TNSNames(tnsEntries);
		}
	}
	
	private static final TNSNames EMPTY = new TNSNames(Collections.emptyMap());

	private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

	public static final TNSNames empty()
	{
		return EMPTY;
	}

	static final Builder builder()
	{
		return new Builder();
	}

	static final Builder builder(InputStream content) throws IOException
	{
		Builder b = builder();
		try (Reader r = STREAMS.reader(content))
		{
			NLParamParser parser = new NLParamParser(r);
			// Each top-level name in the content becomes an alias, and its entry holds the whole
			// parsed value rendered back to text.
			for (String serviceAlias : parser.getNLPAllNames())
			{
				NVPair value = parser.getNLPListElement(serviceAlias);
				String connectionDescriptor = value.valueToString();
				TNSEntry tnsEntry = TNSEntry.builder(connectionDescriptor).build();
				b.set(serviceAlias, tnsEntry);
			}
		}
		catch (NLException e)
		{
			// Parser errors are rethrown as IOException, so callers handle a single failure type.
			throw new IOException(e);
		}
		return b;
	}

	public static final TNSNames read(InputStream content) throws IOException
	{
		return builder(content).build();
	}

	private final Map<String,TNSEntry> tnsEntries;
	
	private TNSNames(Map<String,TNSEntry> tnsEntries)
	{
		// The TreeMap copy orders aliases by natural string order and is separate from the
		// builder's map, so later builder calls cannot change this instance.
		this.tnsEntries = Collections.unmodifiableMap(tnsEntries != null ? new TreeMap<String,TNSEntry>(tnsEntries) : new TreeMap<String,TNSEntry>());
	}

	public boolean isEmpty()
	{
		return tnsEntries.isEmpty();
	}

	public Set<String> nsNames()
	{
		return Collections.unmodifiableSet(tnsEntries.keySet());
	}

	public Collection<TNSEntry> tnsEntries()
	{
		return Collections.unmodifiableCollection(tnsEntries.values());
	}

	public TNSEntry getTNSEntry(String serviceAlias)
	{
		String normalized = serviceAlias.toUpperCase();
		return tnsEntries.get(normalized);
	}

	public Builder modify()
	{
		return new Builder(tnsEntries);
	}
}
