/*
 * Tests reading wallets through ConnectionDefinition: secrets written by TestConnections come back
 * intact, and a missing or malformed cwallet.sso gives absent secrets instead of an error.
 */
package oracle.dbtools.core.connections.storage;

import static oracle.dbtools.core.connections.storage.TestConnections.writeWallet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalletTest {

  @Test
  void readsTheCredentialsSavedWithAConnection(@TempDir Path folder) throws Exception {
    // The surrogate pair checks that characters outside the Basic Multilingual Plane survive the
    // wallet round trip.
    String password = "p\uD83D\uDD11ss";
    writeWallet(folder, password, "proxy");

    Wallet wallet = ConnectionDefinition.createConnectionDefinition(folder).getWallet();

    assertEquals(password, wallet.getPassword().map(String::new));
    assertEquals("proxy", wallet.getProxyPassword().map(String::new));
  }

  @Test
  void missingOrUnreadableWalletGivesAbsentSecrets(@TempDir Path folder) throws Exception {
    assertFalse(ConnectionDefinition.createConnectionDefinition(folder).getWallet().getPassword().isPresent());
    // A malformed wallet file gives an absent secret, just as a missing one does.
    Files.writeString(folder.resolve("cwallet.sso"), "not a wallet");
    assertFalse(ConnectionDefinition.createConnectionDefinition(folder).getWallet().getProxyPassword().isPresent());
  }
}
