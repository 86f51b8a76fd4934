/*
 * Points a data source at the fixed OCI URL held in BEQUEATH_URL, which names no host, port or
 * service. The builder takes no settings, so every instance behaves the same way.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.jdbc.DataSourceBuilder;

public final class BequeathConfiguration implements ConnectionTypeConfigurator {
  public final static String BEQUEATH_URL = "jdbc:oracle:oci:@:";
  
  public static final class Builder implements ConnectionTypeBuilder<BequeathConfiguration> {
    private Builder() {}
    
    @Override
    public BequeathConfiguration build() {
      return new BequeathConfiguration();
    }

    /**
     * Ignores the properties and returns this builder.
     */
    @Override
    public ConnectionTypeBuilder<BequeathConfiguration> properties(Properties props) {
      return this;
    }
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  private BequeathConfiguration() {}

  @Override
  public void configure(DataSourceBuilder<?> builder) throws SQLException, IOException {
    // Sets the same constant that connectionURL reports, so the two always agree.
    builder.url(BEQUEATH_URL);
  }
  
  @Override
  public String connectionURL() {
    return BEQUEATH_URL;
  }
}
