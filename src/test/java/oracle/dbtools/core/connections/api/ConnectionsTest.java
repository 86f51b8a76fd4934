/*
 * Tests the Connections API against a proxy Connection that records each called method's name and
 * returns null. The test Connections maps text to identifiers, except for the text unknown, which
 * gives null. Its resolver builds a provider that always hands out that proxy. The tests check
 * identifier equality, resolving through the resolver, and that execute closes the connection and
 * wraps SQL errors.
 */
package oracle.dbtools.core.connections.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections.Identifier;

class ConnectionsTest {

  /**
   * JUnit makes a new instance for each test, so this log starts empty in every test but is shared
   * by both execute calls below.
   */
  private final List<String> calls = new ArrayList<>();

  /**
   * Returning null for every call works only because the tests call void methods on it,
   * setAutoCommit and close.
   */
  private final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {Connection.class}, (proxy, method, args) -> {
        calls.add(method.getName());
        return null;
      });

  private final class TestProvider extends Connections.Provider {
    TestProvider(Identifier identifier) {
      super(identifier);
    }

    @Override
    public Connection get() {
      return connection;
    }
  }

  private final Connections connections = new Connections() {
    @Override
    public Identifier identifier(CharSequence id) {
      // Returning null here is what resolve is checked to pass back for unknown text.
      return "unknown".contentEquals(id) ? null : ConnectionIdentifiers.createIdentifier(id);
    }

    @Override
    public Resolver resolver() {
      return TestProvider::new;
    }
  };

  @Test
  void identifiesConnections() {
    // Identifiers compare by their characters, not by the kind of CharSequence they were made
    // from.
    assertEquals(ConnectionIdentifiers.createIdentifier(new StringBuilder("db")), ConnectionIdentifiers.createIdentifier("db"));
    assertEquals(ConnectionIdentifiers.createIdentifier("db").hashCode(), ConnectionIdentifiers.createIdentifier("db").hashCode());
    assertNotEquals(ConnectionIdentifiers.createUniqueIdentifier(), ConnectionIdentifiers.createUniqueIdentifier());
    assertThrows(IllegalArgumentException.class, () -> ConnectionIdentifiers.createIdentifier(null));
  }

  @Test
  void resolvesTextThroughTheResolver() {
    assertEquals(ConnectionIdentifiers.createIdentifier("db"), connections.resolve("db").identifier());
    assertNull(connections.resolve("unknown"));
    // Null text fails with NullPointerException, while createIdentifier(null) throws
    // IllegalArgumentException.
    assertThrows(NullPointerException.class, () -> connections.resolve((CharSequence) null));
  }

  @Test
  void executeClosesTheConnectionAndWrapsSqlErrors() {
    Connections.Provider provider = connections.resolve("db");
    provider.execute(c -> c.setAutoCommit(false));
    assertEquals(List.of("setAutoCommit", "close"), calls);

    SQLException failure = new SQLException("boom");
    Connections.OperationFailedException e = assertThrows(Connections.OperationFailedException.class,
        () -> provider.execute(c -> {
          throw failure;
        }));
    assertSame(failure, e.getCause());
    assertEquals(ConnectionIdentifiers.createIdentifier("db"), e.identifier());
    // The log is setAutoCommit, close, close: the failing operation calls nothing, yet close is
    // still logged at index 2.
    assertTrue(calls.lastIndexOf("close") == 2);
  }
}
