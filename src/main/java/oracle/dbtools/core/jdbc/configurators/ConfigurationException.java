package oracle.dbtools.core.jdbc.configurators;

/**
 * A configurator was given settings it cannot turn into a connection, such as neither a SID nor a
 * service name.
 */
public class ConfigurationException extends Exception {
  /**
   * Checked, so callers of a configurator must handle a rejected setting.
   */
  public ConfigurationException(String message) {
    super(message);
  }
}
