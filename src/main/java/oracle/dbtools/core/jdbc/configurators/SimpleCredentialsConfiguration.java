/*
 * Holds a user name, password and optional role, taken from setters or from Properties under the
 * shared connection keys, and applies them to a DataSourceBuilder. configure validates the pair
 * first, then sets only the non-empty values. The role is passed as the internal_logon connection
 * property.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.jdbc.ConnectionConstants;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

public final class SimpleCredentialsConfiguration implements DataSourceConfigurator, ConnectionConstants {
  public static final class Builder {
    private String username;
    private String password;
    private String role;
    
    private Builder() {}
    
    public Builder user(String user) {
      this.username = user;
      return this;
    }
    
    public Builder password(String password) {
      this.password = password;
      return this;
    }
    
    public Builder role(String role) {
      this.role = role;
      return this;
    }
    
    public Builder properties(Properties props) {
      // Every field is overwritten, so a missing key resets it to null.
      user(props.getProperty(USERNAME_CLASS_REFTYPE));
      password(props.getProperty(PASSWORD_CLASS_REFTYPE));
      role(props.getProperty(ROLE_CLASS_REFTYPE));
      return this;
    }
    
    public SimpleCredentialsConfiguration build() {
      return new SimpleCredentialsConfiguration(username, password, role);
    }
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  public static Builder builder(Properties props) {
    return new Builder().properties(props);
  }
  
  private final String username;
  private final String password;
  private final String role;
  
  private SimpleCredentialsConfiguration(String username, String password, String role) {
    this.username = username;
    this.password = password;
    this.role = role;
  }
  
  @Override
  public void configure(DataSourceBuilder<?> builder) throws SQLException, IOException {
    // A user without a password fails before anything reaches the builder, while a password
    // without a user is accepted.
    if (ConnectionTypeConfigurator.hasLength(this.username) && !ConnectionTypeConfigurator.hasLength(this.password)) {
      throw new SQLException(ConnectionsResources.getString("ERROR_MISSING_PASS"), "");
    }
    // Empty strings are skipped just like null, so an empty value never clears one already on the
    // builder.
    if (ConnectionTypeConfigurator.hasLength(this.username)) {
      builder.user(this.username);
    }
    if (ConnectionTypeConfigurator.hasLength(this.password)) {
      builder.password(this.password);
    }
    if (ConnectionTypeConfigurator.hasLength(this.role)) {
      // The role travels as a connection property, merged with the others by the builder rather
      // than set through a dedicated setter.
      Properties props = new Properties();
      props.setProperty("internal_logon", this.role);
      builder.connectionProperties(props);
    }
  }
}
