/*
 * Builds opaque connection identifiers, either from a name the caller supplies or from a random
 * 16-byte value encoded as URL-safe Base64 without padding. Both paths go through the private
 * ConnectionIdentifier factory, which rejects null and keeps the text as a String. Equality and
 * hashing depend only on that text, so identifiers from either path compare the same way.
 */
package oracle.dbtools.core.connections;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

import oracle.dbtools.core.connections.api.Connections.Identifier;

public class ConnectionIdentifiers {

    public static Identifier createIdentifier(final CharSequence name) {
        return ConnectionIdentifier.createIdentifier(name);
    }

    public static Identifier createUniqueIdentifier() {
        // Sixteen random bytes encode to 22 characters, because 128 bits need ceil(128/6) = 22
        // Base64 digits and the padding is dropped.
        return ConnectionIdentifier.createIdentifier(IdentifierGenerator.getUniqueString());
    }

    private static class IdentifierGenerator {
        private static final SecureRandom entropy = new SecureRandom();
        private static final Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();

        private static String getUniqueString() {
            final byte[] bytes = new byte[16];
            entropy.nextBytes(bytes);
            return encoder.encodeToString(bytes);
        }
    }

    private static final class ConnectionIdentifier implements Identifier {
        static ConnectionIdentifier createIdentifier(final CharSequence name) {
            if (null == name) throw new IllegalArgumentException("name");
            return new ConnectionIdentifier(name);
        }

        private final String name;

        private ConnectionIdentifier(final CharSequence name) {
            // Converting to a String means later changes to a mutable argument, such as a
            // StringBuilder, cannot alter this identifier's equality or hash.
            this.name = name.toString();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ConnectionIdentifier that = (ConnectionIdentifier) o;
            return Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

        public String getConnectionName() {
            return name;
        }

        @Override
        public String toString() {
            return getConnectionName();
        }
    }

}
