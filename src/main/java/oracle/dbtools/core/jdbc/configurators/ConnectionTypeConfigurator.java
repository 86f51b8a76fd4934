/*
 * Common contract for connection-type configurators: each one reports its connection URL, is built
 * through a ConnectionTypeBuilder that can read Properties, and inherits the shared key constants.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.util.Properties;

import oracle.dbtools.core.jdbc.ConnectionConstants;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

public interface ConnectionTypeConfigurator extends DataSourceConfigurator, OracleConnectionConstants, ConnectionConstants {
  static interface ConnectionTypeBuilder<V extends ConnectionTypeConfigurator> {
    ConnectionTypeConfigurator build() throws ConfigurationException;

    ConnectionTypeBuilder<V> properties(Properties props);
  }

  String connectionURL();

  /**
   * Treats null and empty alike; whitespace still counts as having length.
   */
  static boolean hasLength(CharSequence cs) {
    return cs != null && cs.length() > 0;
  }
}
