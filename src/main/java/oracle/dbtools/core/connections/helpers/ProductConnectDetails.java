/*
 * Mutable username, password and connect URL that a ConnectionHelper fills in through
 * completeConnectionDetails.
 */
package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.secrets.TextSecret;

public interface ProductConnectDetails {

	String getUsername();

	void setUsername(String username);

	TextSecret getPassword();

	void setPassword(TextSecret password);

	String getConnectURL();

	void setConnectURL(String connectURL);
}
