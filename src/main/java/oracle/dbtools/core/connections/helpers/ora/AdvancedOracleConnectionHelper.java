package oracle.dbtools.core.connections.helpers.ora;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.jdbc.tns.TNSNames;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Helper whose connection spec is free text: a TNS alias, a descriptor, or a full JDBC url. A bare
 * alias is also looked up in a tnsnames.ora kept in the connection directory.
 */
public class AdvancedOracleConnectionHelper extends BaseOracleConnectionHelper {

	public static final String TNS_URL_FORMAT = "jdbc:oracle:{0}:@{1}";
	public static final String TNS_DESCRIPTOR = "TNS Descriptor";

	AdvancedOracleConnectionHelper(ConnectionHelperContext ctx) {
		super(ctx);
	}

	@Override
	public String getConnectionSpec() {
		// Prefers "connectionString". Otherwise takes everything after the first '@' of "url", so
		// "jdbc:oracle:thin:@db1" yields "db1". Returns null when neither property is set.
		String spec = getDbtoolsProperty(definition, "connectionString");
		if (spec == null) {
			// Fall back to the part of the url after '@'
			String url = getDbtoolsProperty(definition, "url");
			if (url != null) {
				int idx = url.indexOf('@');
				spec = idx >= 0 ? url.substring(idx + 1) : url;
			}
		}
		return spec;
	}

	@Override
	public String getURL() {
		String url = getDbtoolsProperty("url");
		// A jdbc "url" that gave the spec is used unchanged, so its driver type is kept. A spec
		// beginning with "jdbc" is used unchanged. Any other spec, for example "db1" with the thin
		// driver, becomes "jdbc:oracle:thin:@db1". A null spec is formatted as the text "null".
		if (url != null && url.startsWith("jdbc") && getDbtoolsProperty("connectionString") == null) {
			return url;
		}
		String spec = getConnectionSpec();
		return spec != null && spec.startsWith("jdbc") ? spec : MessageFormat.format(TNS_URL_FORMAT, getDriverType(), spec);
	}

	@Override
	public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties() {
		Collection<ConnectionHelper.DisplayEntry> props = super.getDisplayProperties();
		try {
			String tnsName = getConnectionSpec();
			// Only simple aliases are looked up, because descriptors and ldap urls hold characters
			// outside the pattern. A null spec has nothing to look up.
			if( tnsName != null && isPossibleTNS(tnsName)) {
				Path tns = getTNSFile();
				if( tns != null ) {
					props.add(createDisplayEntry("tnsnames.ora".toUpperCase(), tns.toString()));
					TNSEntry entry = getTNSEntry(tnsName, tns);
					if( entry != null ) {
						props.add(createDisplayEntry(TNS_DESCRIPTOR,tnsName + " = " + entry.getConnectionDescriptor()));
					}
				}
			}
		} catch (IOException e) {
			logger.logError("error processing tnsnames.ora file", e);
		}
		return props;
		
	}
	
	private Path getTNSFile() throws IOException {
		// The directory listing is closed by try-with-resources. The file name is matched without
		// regard to case, and the first match in listing order wins.
		try (Stream<Path> s = Files.list(definition.getConnectionDirectory())){
			return s.filter(AdvancedOracleConnectionHelper::matchesTNS).findFirst().orElse(null);
		}
	}
	
	private TNSEntry getTNSEntry(String tnsName, Path tnsfile) throws IOException {
		try( InputStream is = Files.newInputStream(tnsfile)){
			TNSNames tnsNames = TNSNames.read(is);
			return tnsNames.getTNSEntry(tnsName);
		}		
	}

	@Override
	public void configureDataSource(
			OracleDataSource datasource) throws SQLException {
		super.configureDataSource(datasource);
	}
	
    /**
     * Cannot be full ldap connection or tns descriptor
     */
    private static boolean isPossibleTNS(String spec) {
    	// The empty string matches, so an empty spec counts as a possible alias.
    	return Pattern.matches("^[a-zA-Z0-9._]*$", spec);
    }
    
    private static boolean matchesTNS(Path p) {
    	String fname = p.getFileName().toString();
    	return "tnsnames.ora".equalsIgnoreCase(fname);
    }
}
