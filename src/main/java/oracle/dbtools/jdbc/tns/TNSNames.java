/*
 * Parses tnsnames-style input into a read-only map from upper-cased service alias to TNSEntry.
 * Builder gathers entries in a LinkedHashMap. build() copies them into a sorted, unmodifiable
 * TreeMap, or returns the shared EMPTY instance when none remain. To change a set, modify() seeds
 * a new Builder from the current entries, and the original stays unchanged.
 */
package oracle.dbtools.jdbc.tns;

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

/**
 * <code>TNSNames</code> is an immutable class representing the TNS Names file.
 * 
 */
public final class TNSNames {

	public static final class Builder {

		private final Map<String, TNSEntry> tnsEntries = new LinkedHashMap<>();

		private Builder() {
			this(null);
		}

		private Builder(final Map<String, TNSEntry> tnsEntries) {
			if (tnsEntries != null) {
				for (final Map.Entry<String, TNSEntry> entry : tnsEntries.entrySet()) {
					final String key = entry.getKey();
					final TNSEntry value = entry.getValue();
					set(key, value);
				}
			}
		}

		/**
		 * Aliases are upper-cased, so orcl and ORCL name the same entry and the later call wins. A
		 * null entry removes the alias, and a null alias throws NullPointerException from
		 * toUpperCase.
		 */
		public Builder set(final String serviceAlias, final TNSEntry tnsEntry) {
			if (tnsEntry == null) {
				tnsEntries.remove(serviceAlias.toUpperCase());
			} else {
				tnsEntries.put(serviceAlias.toUpperCase(), tnsEntry);
			}
			return this;
		}

		public TNSNames build() {
			return tnsEntries.isEmpty() ? EMPTY : new TNSNames(tnsEntries);
		}

	}

	private static final TNSNames EMPTY = new TNSNames(Collections.emptyMap());

	private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

	public static final TNSNames empty() {
		return EMPTY;
	}

	static final Builder builder() {
		return new Builder();
	}

	static final Builder builder(final InputStream content) throws IOException {

		final Builder b = TNSNames.builder();

		try (final Reader r = STREAMS.reader(content)) {

			final NLParamParser parser = new NLParamParser(r);

			// Each top-level name becomes an alias, and its whole value is kept as descriptor
			// text. A parser failure surfaces as an IOException with the NLException as its cause.
			for (final String serviceAlias : parser.getNLPAllNames()) {

				final NVPair value = parser.getNLPListElement(serviceAlias);
				final String connectionDescriptor = value.valueToString();

				final TNSEntry tnsEntry = TNSEntry.builder(connectionDescriptor).build();

				b.set(serviceAlias, tnsEntry);
			}
		} catch (final NLException e) {
			throw new IOException(e);
		}

		return b;
	}

	public static final TNSNames read(final InputStream content) throws IOException {
		return builder(content).build();
	}

	private final Map<String, TNSEntry> tnsEntries;

	/**
	 * A null map gives an empty one. Because the entries are copied, later changes to a Builder's
	 * map do not reach this instance.
	 */
	private TNSNames(final Map<String, TNSEntry> tnsEntries) {
		this.tnsEntries = Collections
				.unmodifiableMap(tnsEntries != null ? new TreeMap<String, TNSEntry>(tnsEntries) : new TreeMap<>());
	}

	public boolean isEmpty() {
		return tnsEntries.isEmpty();
	}

	public Set<String> nsNames() {
		return Collections.unmodifiableSet(tnsEntries.keySet());
	}

	public Collection<TNSEntry> tnsEntries() {
		return Collections.unmodifiableCollection(tnsEntries.values());
	}

	/**
	 * The alias is upper-cased as in Builder.set, so lookups ignore case; an unknown alias returns
	 * null.
	 */
	public TNSEntry getTNSEntry(final String serviceAlias) {

		final String normalized = serviceAlias.toUpperCase();
		return tnsEntries.get(normalized);
	}

	public Builder modify() {
		return new Builder(tnsEntries);
	}

}
