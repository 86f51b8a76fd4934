/*
 * Holds an insertion-ordered map of string settings that is loaded from and saved to the
 * java.util.Properties text format. Instances come from Builder, from of() for any map, or from
 * read(). Changes go through modify() or withProperty(), which copy the entries into a new Builder
 * and build a fresh instance. write() passes the entries to Properties.store in map order and
 * strips its comment lines.
 */
package oracle.dbtools.core.collections;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigurationProperties extends AbstractMap<String, String> {

  /**
   * Shared instance returned for every empty result, so empty configurations are not allocated
   * anew.
   */
  private static final ConfigurationProperties EMPTY =
      new ConfigurationProperties(Collections.emptyMap());

  private final Map<String, String> values;

  private ConfigurationProperties(final Builder builder) {
    // Copies the builder's map, so later changes to the builder do not reach the built instance.
    this(new LinkedHashMap<>(builder.values));
  }

  private ConfigurationProperties(final Map<String, String> values) {
    this.values = values;
  }

  public static Builder builder() {
    return new ConfigurationProperties.Builder();
  }

  public static ConfigurationProperties of(final Map<?, ?> properties) {
    // An existing instance is returned as is, not copied.
    if (properties instanceof ConfigurationProperties config) {
      return config;
    }
    final var builder = ConfigurationProperties.builder();
    if (properties != null) {
      for (final var entry : properties.entrySet()) {
        final var key = entry.getKey();
        final var value = entry.getValue();
        // Entries with a null key or value are dropped, and the rest are converted with
        // toString(); a null map gives the empty instance.
        if (key != null && value != null) {
          builder.put(key.toString(), value.toString());
        }
      }
    }
    return builder.build();
  }

  public static ConfigurationProperties read(final InputStream content) throws IOException {
    // Decodes the stream as UTF-8 instead of the ISO-8859-1 that Properties.load(InputStream)
    // assumes; closing the reader also closes the caller's stream.
    try (final var reader = new InputStreamReader(content, StandardCharsets.UTF_8)) {
      return read(reader);
    }
  }

  public static ConfigurationProperties read(final Reader content) throws IOException {
    final var builder = ConfigurationProperties.builder();
    // Each entry is taken as load() puts it, so the file's line order is kept.
    final var props = new Properties() {
      @Override
      public synchronized Object put(final Object name, final Object value) {
        // A key that appears twice keeps its first position but takes the last value, because the
        // builder's LinkedHashMap keeps the original insertion slot on re-put.
        builder.set(name.toString(), value.toString());
        return super.put(name, value);
      }
    };
    props.load(content);
    return builder.build();
  }

  public static ConfigurationProperties empty() {
    return EMPTY;
  }

  @Override
  public Set<Entry<String, String>> entrySet() {
    return values.entrySet();
  }

  public String getProperty(final CharSequence name) {
    return get(name.toString());
  }

  /**
   * Copies the entries into a fresh builder; this instance stays unchanged.
   */
  public Builder modify() {
    final var b = builder();
    values.forEach(b::set);
    return b;
  }

  public ConfigurationProperties withProperty(final CharSequence name, final String value) {
    return modify().set(name, value).build();
  }

  public void write(final OutputStream output) throws IOException {
    // The writer is closed after writing, which closes the caller's stream too.
    try (final var writer = new OutputStreamWriter(output, StandardCharsets.UTF_8)) {
      write(writer);
    }
  }

  public void write(final Writer writer) throws IOException {
    final var props = new OrderedProperties(values);
    // A null comment still leaves the date comment line that store always writes; NoCommentsWriter
    // filters it out.
    props.store(new NoCommentsWriter(writer), null);
  }

  private static class NoCommentsWriter extends BufferedWriter {
    public NoCommentsWriter(final Writer out) {
      super(out);
    }

    @Override
    public void write(final String line) throws IOException {
      // Properties.store writes each line through write(String) and then calls newLine(), which
      // passes the platform separator through this method as well; it counts as blank and is
      // dropped, so every kept line ends with \n whatever the platform.
      if (!(line.startsWith("#") || line.trim().isBlank())) {
        super.write(line);
        super.write("\n");
      }
    }
  }

  /**
   * Properties whose entrySet comes from the given map in its iteration order, so store writes
   * keys in insertion order; the inherited table itself stays empty.
   */
  private static class OrderedProperties extends Properties {

    private final Map<String, String> properties;

    OrderedProperties(final Map<String, String> properties) {
      this.properties = properties;
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
      // Each entry is rewrapped as an immutable Object entry and collected into a LinkedHashSet to
      // keep the order.
      return properties.entrySet().stream()
          .map(
              entry ->
                  new AbstractMap.SimpleImmutableEntry<Object, Object>(
                      entry.getKey(), entry.getValue()))
          .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public String toString() {
      return properties.toString();
    }
  }

  public static class Builder extends AbstractMap<String, String> {

    private final Map<String, String> values = new LinkedHashMap<>();

    private Builder() {}

    public ConfigurationProperties build() {
      // An empty builder yields the shared EMPTY instance.
      if (values.isEmpty()) {
        return ConfigurationProperties.empty();
      }
      return new ConfigurationProperties(this);
    }

    @Override
    public String put(final String key, final String value) {
      return values.put(key, value);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
      return values.entrySet();
    }

    public Builder remove(final CharSequence name) {
      return set(name, null);
    }

    public Builder set(final CharSequence name, final String value) {
      final var key = name.toString();
      // A null value removes the key, which is how remove() is implemented.
      if (value == null) {
        values.remove(key);
      } else {
        values.put(key, value);
      }
      return this;
    }
  }
}
