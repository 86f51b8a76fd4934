/*
 * Supplies builders for Oracle JDBC data sources from one shared factory object. Builder keeps its
 * settings in DataSourceBuilderBase and adds the Oracle-specific steps: it creates the concrete
 * data source and copies each non-null setting onto it. Each setter is overridden only to narrow
 * the return type to Builder, so chained calls keep access to Builder methods.
 */
package oracle.dbtools.jdbc;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.jdbc.datasource.OracleDataSource;

/**
 * A singleton instance that can be used to create Oracle datasources.
 */
public class OracleDataSources {
    
	/**
	 * The Oracle datasource builder.
	 */
    public static class Builder extends DataSourceBuilderBase<OracleDataSource> {
    	/**
    	 * Default constructor.
    	 */
        protected Builder() {
        }

        @Override
        protected void configure(OracleDataSource ds, String url, String user, 
                String password, Properties connectionProperties, SSLContext sslContext,
                Boolean fastConnectionFailover, String onsConfiguration) throws SQLException {
            // Each setting is applied only when it is non-null. A value already present on a data
            // source passed to configure is therefore kept rather than overwritten with null.
            if (url != null) {
                ds.setURL(url);
            }
            if (user != null) {
                ds.setUser(user);
            }
            if (password != null) {
                ds.setPassword(password);
            }
            if (sslContext != null) {
                ds.setSSLContext(sslContext);
            }
            // The base class passes its own Properties object. After syncCredentials it may also
            // carry the user and password entries copied from the setters.
            if (connectionProperties != null) {
                ds.setConnectionProperties(connectionProperties);
            }
        }
        
        @Override
        protected void configureHostNameResolver(OracleDataSource ds, HostnameResolver hostnameResolver) {
            if (hostnameResolver != null) {
                // The method reference adapts this builder's resolver interface to the driver's
                // resolver callback, which has the same signature.
                ds.setHostnameResolver(hostnameResolver::getAllByName);
            }
        }
        @Override
        public Builder connectionProperties(Properties connectionProperties) {
            // The base merges the given entries into its existing Properties instead of replacing
            // them; this override only returns the result typed as Builder.
            super.connectionProperties(connectionProperties);
            return this;
        }

        @Override
        protected OracleDataSource createDataSource() throws SQLException {
            // Instantiates the driver's concrete implementation class behind the OracleDataSource
            // type that is returned.
            return new oracle.jdbc.datasource.impl.OracleDataSource();
        }
        @Override
        public Builder fastConnectionFailover(Boolean enabled) {
            super.fastConnectionFailover(enabled);
            return this;
        }
        @Override
        public Builder hostnameResolver(HostnameResolver hostnameResolver) {
            super.hostnameResolver(hostnameResolver);
            return this;
        }

        @Override
        public Builder httpsProxy(URI httpsProxy) {
            super.httpsProxy(httpsProxy);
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
        public Builder serviceAlias(String serviceAlias) {
            super.serviceAlias(serviceAlias);
            return this;
        }

        @Override
        public Builder sslContext(SSLContext sslContext) {
            super.sslContext(sslContext);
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
     * Created eagerly at class initialization; the object holds no fields, so one instance serves
     * all callers.
     */
    private static final OracleDataSources INSTANCE = new OracleDataSources();

    /**
     * Singleton instance.
     * @return the singleton instance
     */
    public static OracleDataSources instance() {
        return INSTANCE;
    }

    /**
     * Default constructor.
     * This is a private constructor to force using the singleton instance
     */
    private OracleDataSources() {
    }

    /**
     * Creates an instance of a builder for oracle data sources.
     * 
     * @return the oracle datasource builder instance.
     * @throws SQLException if a SQL Exception occurs
     */
    public Builder builder() throws SQLException {
        // Each call returns a new Builder with its own fields, so settings made on one builder do
        // not appear in another.
        return new Builder();
    }

}
