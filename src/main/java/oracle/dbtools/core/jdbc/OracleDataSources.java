/*
 * Produces Oracle JDBC data sources through a builder whose settings are collected by
 * DataSourceBuilderBase and then written onto an OracleDataSource. The shared instance hands out a
 * new Builder on each call. The setter overrides only narrow the return type to Builder, so
 * chained calls keep the Oracle type without casts, and each one leaves storage to the base class.
 */
package oracle.dbtools.core.jdbc;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.jdbc.datasource.OracleDataSource;

public class OracleDataSources {
  public static class Builder extends DataSourceBuilderBase<OracleDataSource> {
    protected Builder() {}

    @Override
    protected void configure(OracleDataSource ds, String url, String user, TextSecret password,
        Properties properties, SSLContext sslContext, Boolean fastConnectionFailover, String onsConfiguration, Boolean createConnectionInBorrowThread) throws SQLException {
      // Each setting is applied only when present, so values already on an existing data source
      // are kept when the builder holds nothing for them.
      if (url != null) {
        ds.setURL(url);
      }

      if (user != null) {
        ds.setUser(user);
      }

      // The secret hands its value straight to setPassword through set, without building a String
      // here.
      if (password.isPresent()) {
        password.set(ds::setPassword);
      }

      if (sslContext != null) {
        ds.setSSLContext(sslContext);
      }

      // When called from DataSourceBuilderBase.configure this is never null, since the base class
      // creates it in its constructor; after syncCredentials it may also hold user and password.
      if (properties != null) {
        ds.setConnectionProperties(properties);
      }
    }

    @Override
    protected void configureHostNameResolver(OracleDataSource ds, HostnameResolver hostnameResolver) {
      if (hostnameResolver != null) {
        // A method reference adapts the builder's resolver interface to the driver's; a null
        // resolver leaves the data source's resolver unchanged.
        ds.setHostnameResolver(hostnameResolver::getAllByName);
      }
    }

    @Override
    public Builder connectionProperties(Properties p) {
      super.connectionProperties(p);
      return this;
    }

    @Override
    protected OracleDataSource createDataSource() throws SQLException {
      // Instantiates the concrete class from the driver's impl package behind the declared
      // oracle.jdbc.datasource type.
      return new oracle.jdbc.datasource.impl.OracleDataSource();
    }

    @Override
    public Builder createConnectionInBorrowThread(Boolean createConnectionInBorrowThread) {
      super.createConnectionInBorrowThread(createConnectionInBorrowThread);
      return this;
    }
    
    @Override
    public Builder fastConnectionFailover(Boolean enabled) {
      super.fastConnectionFailover(enabled);
      return this;
    }
    
    @Override
    public Builder hostnameResolver(HostnameResolver resolver) {
      super.hostnameResolver(resolver);
      return this;
    }

    @Override
    public Builder httpsProxy(URI uri) {
      super.httpsProxy(uri);
      return this;
    }
    
    @Override
    public Builder onsConfiguration(String onsConfig) {
      super.onsConfiguration(onsConfig);
      return this;
    }
    
    @Override
    public Builder password(String password) {
      super.password(password);
      return this;
    }

    @Override
    public Builder password(TextSecret password) {
      super.password(password);
      return this;
    }

    @Override
    public Builder serviceAlias(String serviceAlias) {
      super.serviceAlias(serviceAlias);
      return this;
    }

    @Override
    public Builder sslContext(SSLContext ctx) {
      super.sslContext(ctx);
      return this;
    }
    
    @Override
    public Builder url(String url) {
      super.url(url);
      return this;
    }

    @Override
    public Builder user(String user) {
      super.user(user);
      return this;
    }
  }
  
  /**
   * Created eagerly; the private constructor keeps other code from making more instances.
   */
  private final static OracleDataSources INSTANCE = new OracleDataSources();
  
  public static OracleDataSources instance() {
    return INSTANCE;
  }
  
  private OracleDataSources() {}
  
  public Builder builder() throws SQLException {
    return new Builder();
  }
}
