/*
 * Turns a stored connection definition into Oracle JDBC connection settings. Missing usernames and
 * passwords are filled into connect details from the definition and its wallet. Driver properties
 * are copied onto a data source, a screen listing of the connection is built, and an Oracle proxy
 * session is opened when one is configured. Subclasses supply getConnectionSpec, which getURL
 * wraps with the driver type. All methods read the shared definition held by the base class.
 */
package oracle.dbtools.core.connections.helpers.ora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.helpers.BaseConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ProductConnectDetails;
import oracle.dbtools.core.connections.storage.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Base OracleConnection helper.  This implementation handles
 * the authentication aspects of creating connections.
 * Connection String details are managed by subclasses. 
 *
 */
public abstract class BaseOracleConnectionHelper extends BaseConnectionHelper implements Constants {

	/**
	 * Set as the wallet location only when the definition has a certificate wallet and no wallet
	 * location property of its own; the ${TNS_ADMIN} text is passed on as written and is not
	 * expanded here.
	 */
	private static final String DEFAULT_WALLET_LOCATION = "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=${TNS_ADMIN})))";

	protected BaseOracleConnectionHelper(ConnectionHelperContext ctx) {
		super(ctx);
	}
	
	/**
	 * Thin unless a subclass overrides it; getURL puts this value into the driver slot of the url.
	 */
	protected String getDriverType() {
		return DRIVER_THIN;
	}
	
	@Override
	public String getURL() {
		String url = getDbtoolsProperty("url");
		// An explicit "url" property wins; otherwise a spec of "h:1521/svc" gives
		// "jdbc:oracle:thin:@//h:1521/svc". A null spec is formatted as the text "null".
		return url != null ? url : MessageFormat.format(URL_FORMAT, getDriverType(), getConnectionSpec());
	}

	/**
	 * Returns the password stored in the connection's wallet.
	 */
    private TextSecret getPasswordFromWallet(String username)
    {
      Wallet wallet = definition.getWallet();
      return wallet.getPassword();
    }

	private boolean hasStoredPassword(String username) {
    	TextSecret pwd = getPasswordFromWallet(username);
    	return pwd.isPresent();
	}
	
	/**
	 * Fill in url, username and password using definition
	 * data if not provided on the ProductConnectDetails.
	 * @param cd
	 */
	@Override
	public void completeConnectionDetails(ProductConnectDetails cd) {
		// A null or empty caller username is replaced by the stored one, and the local copy is
		// updated so the wallet lookup below uses that same name.
		String username = cd.getUsername();
		String storedUser = getUsername();
		if( ! hasLength(username) ) {
			cd.setUsername(storedUser);
			username = storedUser;
		}
    	TextSecret pwd = cd.getPassword();
    	// A password given by the caller is kept; the wallet is read only when none was given or
    	// the secret is empty.
    	if( pwd == null || !pwd.isPresent() ) {
        	pwd = getPasswordFromWallet(username);
        	if( pwd != null ) {
        		cd.setPassword(pwd);
        	}
    	}
		// The url is always replaced by this helper's url, even when the details already held one.
		cd.setConnectURL(getURL());
	}
	
	protected String getUsername() {
		return getUsername(definition);
	}
	
	protected String getConnectionName() {
		return definition.getConnectionName();
	}
	
	protected String getDbtoolsProperty(String key) {
		return getDbtoolsProperty(definition, key);
	}

	protected String getAdvancedProperty(String key) {
		return definition.getOjdbcProperties().getProperty(key);
	}
    
    @Override
    public void configureDataSource(OracleDataSource datasource) throws SQLException 
    {
        ConfigurationProperties ojdbcProps = definition.getOjdbcProperties();
        // Copy properties not yet set on the datasource; tns_admin is always overridden
        for (String key : ojdbcProps.keySet())
        {
            // Keys already set on the data source keep their value, except tns_admin, which the
            // definition's value always replaces.
            if (datasource.getConnectionProperty(key) == null ||
                    OracleConnection.CONNECTION_PROPERTY_TNS_ADMIN.equals(key))
            {
                datasource.setConnectionProperty(key, ojdbcProps.getProperty(key));
            }
        }
        //Set the TNS_ADMIN (if a tnsnames.ora file has been provided for this connection)
        if (!ojdbcProps.containsKey(OracleConnection.CONNECTION_PROPERTY_TNS_ADMIN))
        {
        	Path connectionDir = definition.getConnectionDirectory();
        	Path tnsnamesOra = connectionDir.resolve("tnsnames.ora");
        	
        	if (Files.isRegularFile(tnsnamesOra)) {
        	  // tns_admin takes the directory, not the path of the file itself.
        	  String dirName = connectionDir.toString(); //TNS_ADMIN should point to directory
        	  datasource.setConnectionProperty(OracleConnection.CONNECTION_PROPERTY_TNS_ADMIN, 
        	        dirName);  
        	}
        	
        }
        if (definition.hasCertificateWallet())
        {
            // Checks the definition's own driver properties, not the data source, so a wallet
            // location copied in by the loop above is the one that counts.
            String walletLocation = getAdvancedProperty(OracleConnection.CONNECTION_PROPERTY_WALLET_LOCATION);
            if (walletLocation == null)
            {
                datasource.setConnectionProperty(OracleConnection.CONNECTION_PROPERTY_WALLET_LOCATION, DEFAULT_WALLET_LOCATION);
            }
        }
    }

	@Override
	public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties() {
		// Entries are added in a fixed order: name, spec, user, password mask, proxy details, then
		// every driver property.
		List<ConnectionHelper.DisplayEntry> properties = new ArrayList<>();
		properties.add(createDisplayEntry( ConnectionsResources.getString("SHOW_NAME"), getConnectionName()));
		properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_CONN_SPEC"), getConnectionSpec(), false));
		properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_USER"), getUsername()));
		// The password itself is never shown; only a mask or a resource text saying it is not
		// saved.
		String pwdDisplay = hasStoredPassword(getUsername()) ? "******" : ConnectionsResources.getString("SHOW_PASSWORD_UNSAVED");
		properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_PASSWORD"), pwdDisplay));
		// A proxy user name takes precedence, so a distinguished name is listed only when no proxy
		// user is set.
		String proxyUser = getDbtoolsProperty("proxyUserName");
		if( hasLength(proxyUser)) {
			properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_PROXY_USER"), proxyUser));
			String proxyPwd = definition.getWallet().getProxyPassword().isPresent() ? "******" : ConnectionsResources.getString("SHOW_PROXY_PWD_NOT_PRESENT");
			properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_PROXY_PWD"), proxyPwd));				
		} else {
			String proxyDN = getDbtoolsProperty("proxyDistinguishedName");
			if( hasLength(proxyDN)) {
				properties.add(createDisplayEntry(ConnectionsResources.getString("SHOW_PROXY_DN"), proxyDN));
			}
		}
		ConfigurationProperties ojdbcProperties = definition.getOjdbcProperties();
		ojdbcProperties.keySet().forEach((k)->{
			properties.add(createDisplayEntry(k,ojdbcProperties.getProperty(k)));
		});
		return properties;
	}


	@Override
	public boolean requiresProxySession() {
		// True when either proxy property has a length; createProxySession relies on this to avoid
		// its exception.
		return hasLength(getDbtoolsProperty("proxyUserName")) || hasLength(getDbtoolsProperty("proxyDistinguishedName"));
	}

	@Override
	public Connection createProxySession(Connection conn) throws SQLException {
		// -1 marks that neither proxy property is set; it makes the check below throw.
		int proxyType = -1;
		Properties proxyProps = new Properties();
		String proxyUser = getDbtoolsProperty("proxyUserName");
		String proxyDN = getDbtoolsProperty("proxyDistinguishedName");
		// Same precedence as the display: when both are set, the user name is used and the
		// distinguished name is ignored.
		if( hasLength(proxyUser)) {
			proxyType = OracleConnection.PROXYTYPE_USER_NAME;
			proxyProps.setProperty(OracleConnection.PROXY_USER_NAME, proxyUser);
			TextSecret proxyPwd = definition.getWallet().getProxyPassword();
			// The secret is turned into a String only when present, so no password key is sent for
			// an empty secret.
			if( proxyPwd.isPresent() ) {
				proxyProps.setProperty(OracleConnection.PROXY_USER_PASSWORD, proxyPwd.map(String::new));				
			}
		} else if( hasLength(proxyDN)) {
			proxyType = OracleConnection.PROXYTYPE_DISTINGUISHED_NAME;
			proxyProps.setProperty(OracleConnection.PROXY_DISTINGUISHED_NAME, proxyDN);
		}
		// The proxy session is opened on the given connection, which is cast to OracleConnection
		// and returned itself, not a new object.
		if( proxyType >= 0 ) {
			((OracleConnection)conn).openProxySession(proxyType, proxyProps);
		} else {
			throw new SQLException(ConnectionsResources.getString("ERROR_INVALID_PROXY_SESSION_CONFIGURATION"));
		}
		return conn;
	}

}
