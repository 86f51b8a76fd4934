/*
 * Passes session identification values and a connect timeout to the data source as connection
 * properties. Builder collects the values in any order, and build() freezes them in an immutable
 * instance. configure then turns each value that is set into an entry of a fresh Properties object
 * and hands it to the builder in one call.
 */
package oracle.dbtools.jdbc.configurators;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;

public final class SessionConfiguration implements DataSourceConfigurator {

	public static final class Builder {
		private String programName;
		private String terminal;
		private String machine;
		private String process;
		/**
		 * Stays at zero unless set; zero or a negative value means no timeout property is sent.
		 */
		private int timeout;

		private Builder() {
			super();
		}

		public Builder programName(final String programName) {
			this.programName = programName;
			return this;
		}

		public Builder terminal(final String terminal) {
			this.terminal = terminal;
			return this;
		}

		public Builder machine(final String machine) {
			this.machine = machine;
			return this;
		}

		public Builder process(final String process) {
			this.process = process;
			return this;
		}

		public Builder timeout(final int timeout) {
			this.timeout = timeout;
			return this;
		}

		public SessionConfiguration build() {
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

	private SessionConfiguration(final String programName, final String terminal, final String machine,
			final String process, final int timeout) {
		super();
		this.programName = programName;
		this.terminal = terminal;
		this.machine = machine;
		this.process = process;
		this.timeout = timeout;
	}

	@Override
	public void configure(final DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
		// A new Properties object is made on each call, so repeated configure calls share no
		// state. When nothing is set, an empty set is still passed.
		final Properties props = new Properties();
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
		// For example, timeout(30) adds oracle.net.CONNECT_TIMEOUT with the string value 30.
		if (timeout > 0) {
			props.setProperty("oracle.net.CONNECT_TIMEOUT", String.valueOf(timeout));
		}
		dataSourceBuilder.connectionProperties(props);
	}

}
