/*
 * Stores text secrets in an Oracle secret store as Base64 of their encoded bytes, and reverses
 * both steps on read. The intermediate Base64 and byte arrays are erased in finally blocks, even
 * when decoding fails.
 */
package oracle.dbtools.core.connections.storage;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.text.Text;
import oracle.dbtools.core.util.Eraser;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;

/**
 * Wraps an {@link OracleSecretStore}, using a Base64 encoding to ensure that
 * secrets with surrogate pairs of characters are safely stored.
 */
public class UnicodeSafeWalletSecrets {
    
    private final OracleSecretStore secretStore;
    
    private UnicodeSafeWalletSecrets(OracleSecretStore secretStore) {
        this.secretStore = secretStore;
    }
    
    public static UnicodeSafeWalletSecrets of(OracleSecretStore secretStore) {
        return new UnicodeSafeWalletSecrets(secretStore);
    }

    public TextSecret read(CharSequence name) throws OracleSecretStoreException {
        String alias = name.toString();
        // A missing alias yields TextSecret.none() rather than an exception.
        if (secretStore.containsAlias(alias)) {
            char[] base64 = secretStore.getSecret(alias);
            try {
                byte[] bytes = Text.decodeBase64(base64);
                try {
                    char[] text = Text.decode(bytes);
                    return Secrets.instance().of(text, true);
                } finally {
                    Eraser.erase(bytes);
                }
            } finally {
                Eraser.erase(base64);
            }
        }
        return TextSecret.none();
    }

    public UnicodeSafeWalletSecrets write(CharSequence name, TextSecret secret) throws OracleSecretStoreException {
        String alias = name.toString();
        // An absent secret deletes any stored alias, so writing none clears the entry; returning
        // this allows chained writes.
        if (secret.isPresent()) {
            char[] base64 = secret.map(plainText -> Text.encodeBase64(plainText));
            try {
                secretStore.setSecret(alias, base64);
            } finally {
                Eraser.erase(base64);
            }
        } else if (secretStore.containsAlias(alias)) {
            secretStore.deleteSecret(alias);
        }
        return this;
    }
    
    UnicodeSafeWalletSecrets write(CharSequence name, char[] secret) throws OracleSecretStoreException {
        // Wraps the raw characters as a secret and delegates to the public write.
        return write(name, Secrets.instance().of(secret, false));
    }
}
