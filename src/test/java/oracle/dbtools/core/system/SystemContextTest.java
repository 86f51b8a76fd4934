/*
 * Tests SystemContext, SystemLocale, ConfigurationProperties and MessageLogger. A SystemContext is
 * an immutable snapshot of a file system, system properties and environment, built or modified
 * through a builder, with its locale derived from the properties unless set explicitly.
 * ConfigurationProperties keeps key order when reading and writing, and returns changed copies
 * instead of mutating. MessageLogger routes user, error and trace messages to separate callbacks
 * and needs at least one route.
 */
package oracle.dbtools.core.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.util.MessageLogger;

class SystemContextTest {

  @Test
  void describesTheSystem() {
    SystemContext.Builder builder = SystemContext.builder()
        .fileSystem(FileSystems.getDefault())
        .systemProperty("user.language", "fr")
        .systemProperty("user.country", "CA")
        .environment("HOME_DIR", "/h");
    SystemContext context = builder.build();
    // build takes a snapshot, so changing the builder afterwards leaves the built context
    // unchanged.
    builder.environment("HOME_DIR", "/changed");

    assertEquals("/h", context.getEnvironmentVariable("HOME_DIR"));
    // fr plus CA gives Locale.CANADA_FRENCH.
    assertEquals(Locale.CANADA_FRENCH, context.locale());
    assertEquals("/h/x", context.getPath("/h", "x").toString());
    // modify copies the context. Changing only the language keeps country CA, giving de-CA, and
    // the original still reports fr.
    SystemContext modified = context.modify().systemProperty("user.language", "de").build();
    assertEquals(Locale.forLanguageTag("de-CA"), modified.locale());
    assertEquals("fr", context.getSystemProperty("user.language"));
    // An explicit locale overrides the properties and survives later changes that do not touch it.
    SystemContext japanese = context.modify().locale(Locale.JAPAN).build();
    assertEquals(Locale.JAPAN, japanese.locale());
    assertEquals(Locale.JAPAN, japanese.modify().environment("HOME_DIR", "/j").build().locale());
    // global reads the real JVM system properties.
    assertEquals(System.getProperty("user.home"), SystemContext.global().getSystemProperty("user.home"));
  }

  @Test
  void derivesTheLocaleFromProperties() {
    // No properties at all gives English.
    assertEquals(Locale.ENGLISH, SystemLocale.of(Map.of()).locale());
    // user.region wins over user.country and is split at "_" into country US and variant POSIX.
    assertEquals(new Locale("en", "US", "POSIX"),
        SystemLocale.of(Map.of("user.region", "US_POSIX", "user.country", "GB")).locale());
    // user.script adds the script subtag, giving sr-Latn-RS.
    assertEquals(Locale.forLanguageTag("sr-Latn-RS"),
        SystemLocale.of(Map.of("user.language", "sr", "user.script", "Latn", "user.country", "RS")).locale());
  }

  @Test
  void readsAndWritesPropertiesInOrder() throws Exception {
    // Keys keep their file order rather than being sorted, the comment is dropped, and é is read
    // as UTF-8.
    ConfigurationProperties read = ConfigurationProperties.read(new ByteArrayInputStream(
        "# comment\nzeta=1\nalpha=\u00e9\nmid=3\n".getBytes(StandardCharsets.UTF_8)));
    assertEquals(List.of("zeta", "alpha", "mid"), List.copyOf(read.keySet()));
    assertEquals("\u00e9", read.getProperty("alpha"));

    // withProperty returns a copy: a null value removes the key and a new key is appended. read
    // still has its 3 keys.
    ConfigurationProperties changed = read.withProperty("alpha", null).withProperty("new", "4");
    assertEquals(3, read.size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    changed.write(out);
    // Output is plain key=value lines in key order, with no header comment.
    assertEquals("zeta=1\nmid=3\nnew=4\n", out.toString(StandardCharsets.UTF_8));
    // Loaded properties are read-only through the Map interface.
    assertThrows(UnsupportedOperationException.class, () -> read.put("x", "y"));
  }

  @Test
  void routesMessages() {
    List<String> seen = new ArrayList<>();
    MessageLogger logger = MessageLogger.builder()
        .interactiveLogger(message -> seen.add("user " + message))
        .errorLogger((message, cause) -> seen.add("error " + message + " " + cause.getMessage()))
        .traceLogger((level, message) -> seen.add(level + " " + message))
        .build();
    logger.logUserMessage("hello");
    logger.logError("failed", new IllegalStateException("cause"));
    // Without a level, trace messages use FINE.
    logger.traceMessage("detail");
    logger.traceMessage(Level.FINEST, "more");
    assertEquals(List.of("user hello", "error failed cause", "FINE detail", "FINEST more"), seen);

    // builder(logger) copies the existing routes, so replacing only the interactive route leaves
    // error logging as it was. The message appears as the fifth entry.
    MessageLogger.builder(logger).interactiveLogger(message -> seen.add("other " + message)).build().logError("again", new Exception("x"));
    assertEquals("error again x", seen.get(4));
    // Building with no routes at all throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> MessageLogger.builder().build());
    // A context built without a file system reports null.
    assertNull(SystemContext.builder().build().fileSystem());
  }
}
