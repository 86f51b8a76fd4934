/*
 * Serves CUSTOM_URL connection definitions whose url property is missing or does not start with
 * jdbc:oracle:, offering no display properties, no detail completion, and null URL and spec.
 */
package oracle.dbtools.core.connections.helpers;

import java.util.Collection;
import java.util.Collections;

/**
 * Fallback helper
 * 
 *
 */
public class CustomHelper extends BaseConnectionHelper {
	/**
	 * findHelper pairs a definition with this helper's factory only when the stored connection
	 * type equals this string.
	 */
	static final String CUSTOM_DATABASE = "CUSTOM_URL"; //$NON-NLS-1$

	CustomHelper(ConnectionHelperContext ctx) {
		super(ctx);
	}

	@Override
	public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties() {
		return Collections.emptyList();
	}

	@Override
	public void completeConnectionDetails(ProductConnectDetails cd) {
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public String getConnectionSpec() {
		return null;
	}
}
