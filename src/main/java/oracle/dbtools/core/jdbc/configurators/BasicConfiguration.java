/*
 * Builds an Oracle JDBC URL from host, port, SID or service name and driver type, or accepts a
 * ready-made custom URL, and later sets that URL on a DataSourceBuilder. The Builder collects
 * values one at a time or from a Properties map. build fixes the URL at construction, so the
 * configuration holds only the resulting string. The static constructURL methods do the same
 * assembly for callers that only need the string.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.jdbc.DataSourceBuilder;

public class BasicConfiguration implements ConnectionTypeConfigurator {
  private static final String ORACLE_THIN_JDBC_PREFIX = "jdbc:oracle:thin:@";
  private static final String ORACLE_OCI_JDBC_PREFIX = "jdbc:oracle:oci:@";
  
  public static final class Builder implements ConnectionTypeBuilder<BasicConfiguration> {
    private String hostname = "localhost";
    private String port = "1521";
    private String sid;
    private String servicename;
    private String driverType = "thin";
    private String customURL;

    private Builder() {}

    public Builder hostname(String hostname) {
      this.hostname = hostname;
      return this;
    }

    public Builder port(String port) {
      this.port = port;
      return this;
    }

    public Builder sid(String sid) {
      // SID and service name exclude each other: setting one to a non-null value clears the other,
      // and the cross call passes null, so the recursion stops there.
      if (sid != null) {
        servicename(null);
      }
      this.sid = sid;
      return this;
    }
    
    public Builder servicename(String servicename) {
      if (servicename != null) {
        sid(null);
      }
      this.servicename = servicename;
      return this;
    }

    public Builder driverType(String driverType) {
      // oci8 is normalized to oci so that constructURL recognizes it; any other value, including
      // null, is stored as it is.
      this.driverType = ORA_DRIVER_OCI8.equals(driverType) ? ORA_DRIVER_OCI : driverType;
      return this;
    }
    
    public Builder customURL(String url) {
      this.customURL = url;
      return this;
    }

    @Override
    public Builder properties(Properties props) {
      // A non-empty custom URL wins and the other keys are ignored. Otherwise every field is
      // overwritten, so a missing key sets it to null, replacing defaults such as localhost and
      // 1521. If both SID and service name are present, servicename runs last and clears the SID.
      String customURL = props.getProperty(CUSTOM_URL_CLASS_REFTYPE);
      if (ConnectionTypeConfigurator.hasLength(customURL)) {
        customURL(customURL);
      }
      else {
        hostname(props.getProperty(HOSTNAME_CLASS_REFTYPE));
        port(props.getProperty(PORT_CLASS_REFTYPE));
        sid(props.getProperty(SID_CLASS_REFTYPE));
        servicename(props.getProperty(SERVICENAME_CLASS_REFTYPE));
        driverType(props.getProperty(ORA_DRIVER_TYPE_CLASS_REFTYPE));
      }
      return this;
    }

    @Override
    public BasicConfiguration build() throws ConfigurationException {
      // customURL is checked only for null, so an empty string set through customURL(String) is
      // used as the URL.
      return customURL != null
           ? new BasicConfiguration(customURL)
           : new BasicConfiguration(
                      constructURL(driverType, hostname, port, sid, servicename));
    }
  }
  
  public static String constructURL(Properties props) throws ConfigurationException {
    // Unlike Builder.properties, a custom URL that is present, even an empty one, is returned as
    // it is; only a missing key falls back to assembly.
    String url = props.getProperty(CUSTOM_URL_CLASS_REFTYPE);
    if (url == null) {
      url = constructURL(
          props.getProperty(ORA_DRIVER_TYPE_CLASS_REFTYPE),
          props.getProperty(HOSTNAME_CLASS_REFTYPE),
          props.getProperty(PORT_CLASS_REFTYPE),
          props.getProperty(SID_CLASS_REFTYPE),
          props.getProperty(SERVICENAME_CLASS_REFTYPE));
    }
    return url;
  }
  
  public static String constructURL(String driverType, String hostname, String port, String sid, String servicename)
    throws ConfigurationException {
    StringBuilder url = new StringBuilder();
    // At least one of SID or service name is required; when both are set, the SID is used.
    if (sid == null && servicename == null) {
      throw new ConfigurationException(ConnectionsResources.getString("ERROR_SID_SERVICE_NAME"));
    }
    // A driver type other than thin or oci, including null or an unnormalized oci8, appends
    // nothing and yields an empty string.
    if (ORA_DRIVER_THIN.equals(driverType)) {
      // "jdbc:oracle:thin:@hostname:port:sid"
      // "jdbc:oracle:thin:@//hostname:port/servicename"
      url.append(ORACLE_THIN_JDBC_PREFIX);
      if (sid != null) {
        url.append(hostname).append(":").append(port).append(":").append(sid);
      } else if (servicename != null) {
        url.append("//").append(hostname).append(":").append(port).append("/").append(servicename);
      }
    }
    else if (ORA_DRIVER_OCI.equals(driverType)) {
      // "jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=hostname)(PORT=port))(CONNECT_DATA=(SID=sid)))"
      // "jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=hostname)(PORT=port))" +
      // "(CONNECT_DATA=(SERVICE_NAME=" + servicename + ")))";
      url.append(ORACLE_OCI_JDBC_PREFIX);
      url.append("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
      url.append(hostname);
      url.append(")(PORT=");
      url.append(port);
      // Example: host db, port 1521 and service name pdb give
      // jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=pdb))).
      url.append("))(CONNECT_DATA=(");
      if (sid != null) {
        url.append("SID=").append(sid);
      } else if (servicename != null) {
        url.append("SERVICE_NAME=").append(servicename);
      }
      url.append(")))");
    }
    return url.toString();
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  public static Builder builder(Properties props) {
    return new Builder().properties(props);
  }

  private final transient String url;
  
  private BasicConfiguration(String url) {
    this.url = url;
  }
  
  public String url() {
    return url;
  }

  @Override
  public void configure(DataSourceBuilder<?> builder) throws SQLException, IOException {
    // Only the URL is set here; the builder's credentials and properties are left untouched.
    builder.url(this.url);
  }

  @Override
  public String connectionURL() {
    return this.url;
  }
}
