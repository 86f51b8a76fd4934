package oracle.dbtools.jdbc;

import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 * An abstract base class for constructing JDBC datasources.
 */
public abstract class DataSourceBuilderBase<T extends DataSource> implements DataSourceBuilder<T> {

    /**
     * Accumulates across calls; user and password entries here are kept in step with the fields by
     * syncCredentials().
     */
    private final Properties connectionProperties = new Properties();
    private HostnameResolver hostnameResolver;
    private String password;
    private SSLContext sslContext;
    private String url;
    private String user;
    private Boolean fastConnectionFailover;
    private String onsConfiguration;
    private String serviceAlias;
    private URI httpsProxy;

    private static final String USER = "user";
    private static final String PASSWORD = "password";

    /**
     * Constructor.
     * This is a protected constructor.
     */
    protected DataSourceBuilderBase() {
    }

    @Override
    public T build() throws SQLException {
    	// A fresh datasource is created on every build, so one builder can produce several
    	// datasources.
    	T ds = createDataSource();
        return configure(ds);
    }

    @Override
    public T configure(T dataSource) throws SQLException {
        // Must run first so the properties passed on carry the same credentials as the user and
        // password arguments.
        syncCredentials();
        configure(dataSource, url, user, password, connectionProperties, sslContext, fastConnectionFailover, onsConfiguration);
    	// Runs after the main configuration so subclasses can rely on the other settings already
    	// being applied.
    	configureHostNameResolver(dataSource, hostnameResolver);
        return dataSource;
    }

    /**
     * Configures the supplied datasource object with the established properties.
     * This method is non-private to allow implementations to implement configuring
     * a datasource without requiring this class to create the object.
     * 
     * @param dataSource            the datasource to configure
     * @param url                   the url, maybe blank
     * @param user                  the user, may be blank
     * @param password              the password, may be blank
     * @param connectionProperties  the properties, may be the empty set
     * @throws SQLException 
     */
    protected abstract void configure(T dataSource, String url, String user, String password, Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover, String onsConfiguration)
            throws SQLException;

    /**
     * Configures the host name resolver.
     * The default implementation does nothing.
     * 
     * @param ds                the datasource to configure
     * @param hostnameResolver  the resolver, maybe {@code null}
     */
    protected void configureHostNameResolver(T ds, HostnameResolver hostnameResolver) {
    	// NO-OP.
    }

    @Override
	public DataSourceBuilderBase<T> connectionProperties(Properties connectionProperties) {
        // Merges into the existing set; repeated calls add or overwrite keys but never remove any,
        // and a null argument throws.
        this.connectionProperties.putAll(connectionProperties);
        return this;
    }

    /**
     * Creates the actual datasource.
     * 
     * @return the new, unconfigured datasource
     * @throws SQLException 
     */
    protected abstract T createDataSource() throws SQLException;
    @Override
	public DataSourceBuilderBase<T> hostnameResolver(HostnameResolver hostnameResolver) {
        this.hostnameResolver = hostnameResolver;
        return this;
    }
    @Override
	public DataSourceBuilderBase<T> fastConnectionFailover(Boolean enabled) {
        fastConnectionFailover = enabled;
        return this;
    }

    @Override
	public boolean hasCredentials() {
        // True when either value is set, so a user alone counts as credentials.
        return (user != null || password != null);
    }

    @Override
	public boolean hasUrl() {
        return url != null;
    }
    @Override
	public DataSourceBuilderBase<T> httpsProxy(URI httpsProxy) {
        this.httpsProxy = httpsProxy;
        return this;
    }

    @Override
	public final URI httpsProxy() {
        return httpsProxy;
    }
 
    @Override
	public DataSourceBuilderBase<T> onsConfiguration(String onsConfig) {
          onsConfiguration = onsConfig;
          return this;
    }
    @Override
	public DataSourceBuilderBase<T> password(String password) {
        this.password = password;
        return this;
    }
    @Override
	public DataSourceBuilderBase<T> serviceAlias(String serviceAlias) {
        this.serviceAlias = serviceAlias;
        return this;
    }
    @Override
	public final String serviceAlias() {
        return serviceAlias;
    }

    @Override
	public DataSourceBuilderBase<T> sslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
        return this;
    }

    /**
     * Synchronizes the credentials.
     * 
     * @return  {@code true} if credentials are present.
     */
    boolean syncCredentials() {
        // Explicit fields take precedence: a null field removes the matching property so a stale
        // value cannot remain.
        if (hasCredentials()) {
            if (user != null) {
                if (!user.equals(connectionProperties.getProperty(USER))) {
                    connectionProperties.setProperty(USER, user);
                }
            } else {
                connectionProperties.remove(USER);
            }
            if (password != null) {
                if (!password.equals(connectionProperties.getProperty(PASSWORD))) {
                    connectionProperties.setProperty(PASSWORD, password);
                }
            } else {
                connectionProperties.remove(PASSWORD);
            }
        } else {
            // With no explicit fields, credentials are adopted from the properties, so a later
            // hasCredentials() may turn true.
            user = connectionProperties.getProperty(USER);
            password = connectionProperties.getProperty(PASSWORD);
        }
        return hasCredentials();
    }

    @Override
	public DataSourceBuilderBase<T> url(String url) {
        this.url = url;
        return this;
    }
    @Override
	public String url() {
        return url;
    }
    @Override
	public DataSourceBuilderBase<T> user(String user) {
        this.user = user;
        return this;
    }
}
