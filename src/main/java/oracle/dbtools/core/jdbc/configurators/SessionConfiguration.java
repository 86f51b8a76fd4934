/*
 * Holds session identification values and a connect timeout, collected by its Builder. On
 * configure it turns them into connection properties that are merged into a DataSourceBuilder.
 * Only values that are set are added, so unset fields leave any existing properties of the same
 * names in place.
 */
package oracle.dbtools.core.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

public final class SessionConfiguration implements DataSourceConfigurator {
  public static final class Builder {
    private String programName;
    private String terminal;
    private String machine;
    private String process;
    /**
     * Defaults to 0, which configure treats as no timeout to set; negative values are skipped too.
     */
    private int timeout;

    private Builder() {}
    
    public Builder programName(String programName) {
      this.programName = programName;
      return this;
    }
    
    public Builder terminal(String terminal) {
      this.terminal = terminal;
      return this;
    }
    
    public Builder machine(String machine) {
      this.machine = machine;
      return this;
    }
    
    public Builder process(String process) {
      this.process = process;
      return this;
    }
    
    public Builder timeout(int timeout) {
      this.timeout = timeout;
      return this;
    }
    
    public SessionConfiguration build() {
      // The built object is immutable, so later changes to the Builder do not affect it.
      return new SessionConfiguration(programName, terminal, machine, process, timeout);
    }
  }
  
  public static Builder builder() {
    return new Builder();
  }

  private final String programName;
  private final String terminal;
  private final String machine;
  private final String process;
  private final int timeout;
  
  private SessionConfiguration(String programName, String terminal, String machine, String process, int timeout) {
    this.programName = programName;
    this.terminal = terminal;
    this.machine = machine;
    this.process = process;
    this.timeout = timeout;
  }

  @Override
  public void configure(DataSourceBuilder<?> builder) throws SQLException, IOException {
    Properties props = new Properties();
    if (programName != null) {
      props.setProperty("v$session.program", programName);
    }
    if (terminal != null) {
      props.setProperty("v$session.terminal", terminal);
    }
    if (machine != null) {
      props.setProperty("v$session.machine", machine);
    }
    if (process != null) {
      props.setProperty("v$session.process", process);
    }
    if (timeout > 0) {
      // Properties hold strings, so a timeout of 30 is stored as "30".
      props.setProperty("oracle.net.CONNECT_TIMEOUT", String.valueOf(timeout));
    }
    // Passed even when empty; merging an empty set changes nothing in DataSourceBuilderBase.
    builder.connectionProperties(props);
  }

}
