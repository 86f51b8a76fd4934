/*
 * Keeps a secret only as an encrypted byte block, with the decrypting function supplied by the
 * creator, and produces plaintext just for the length of one mapper call before overwriting it. A
 * single atomic state moves from VALUE to ERASED once, on close; NONE marks absence and never
 * changes. The hash code is taken by the creator from the plaintext and stored, so equals can
 * reject most pairs before decrypting anything.
 */
package oracle.dbtools.core.secrets;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Implementation detailing the ability for a secret to be internalized as a decipherable
 * encrypted block form, not amendable to in-memory snapshot attacks.
 * Allows for external implementation and encryption to be provided as required.
 */
public class BinarySecretImpl implements BinarySecret {
    /**
     * Hash shared by every absent secret and given to closed ones, so their hashes match in
     * equals.
     */
    private static final int NULL_HASH_CODE = Objects.hashCode(null);
    private static final BinarySecret NONE = new BinarySecretImpl(NULL_HASH_CODE, null, null);
    
    private final Function<byte[], byte[]> decryptor;
    private final byte[] obfuscated;
    
    private final AtomicReference<State> state;
    
    @SuppressWarnings("FieldMayBeFinal")
    private transient int hashCode;
    
    /**
     * A null block forces NONE and the null hash, whatever hash the caller passed.
     */
    BinarySecretImpl(int hashCode, byte[] obfuscated, Function<byte[], byte[]> decryptor) {
        this(obfuscated == null ? State.NONE : State.VALUE, obfuscated == null ? NULL_HASH_CODE : hashCode, obfuscated, decryptor);
    }

    BinarySecretImpl(State state, int hashCode, byte[] obfuscated, Function<byte[], byte[]> decryptor) {
        this.state = new AtomicReference<>(state);
        this.hashCode = hashCode;
        this.obfuscated = obfuscated;
        this.decryptor = decryptor;
    }

    /**
     * The encrypted bytes are copied because close overwrites them in place; the decryptor is
     * shared. An erased input throws, and any other implementation is rejected.
     */
    static BinarySecret copyOf(BinarySecret secret) {
        if (secret == null) {
            return  none();
        }
        
        if (secret instanceof BinarySecretImpl) {
            BinarySecretImpl existing = (BinarySecretImpl) secret;

            State existingState = (existing == null ? State.NONE : existing.state.get());
            
            switch(existingState) {
            case VALUE:
                byte[] obfuscated = existing.obfuscated;
                byte[] dupe = Arrays.copyOf(obfuscated, obfuscated.length);
                return new BinarySecretImpl(existing.hashCode, dupe, existing.decryptor);
            case ERASED:
                throw new SecretErasedException();
            case NONE:
            default:
                return none();
            }
        }
        throw new IllegalArgumentException(secret.toString());
    }

    /**
     * Both plaintexts are erased in finally, so a comparison leaves no decrypted copy behind.
     */
    private static boolean equalPlainText(BinarySecretImpl expected, BinarySecretImpl actual) {
        byte[] expectedPlainText = expected.decrypt();
        byte[] actualPlainText   = actual.decrypt();

        try {
            if (expectedPlainText == null)
                return actualPlainText == null;
            
            return Arrays.equals(expectedPlainText, actualPlainText);
        }
        finally {
            BinarySecret.erase(expectedPlainText);
            BinarySecret.erase(actualPlainText);
        }
    }

    static BinarySecret none() {
        return NONE;
    }

    @Override
    public void close() {
        // compareAndSet wipes only a VALUE secret, and only once even under concurrent closes;
        // NONE and ERASED secrets are left as they are.
        if (state.compareAndSet(State.VALUE, State.ERASED)) {
            BinarySecret.erase(obfuscated);
            hashCode = BinarySecretImpl.NULL_HASH_CODE;
        }
    }
    
    /**
     * Returns a fresh plaintext array that the caller owns and must erase; NONE yields null.
     */
    byte[] decrypt() {
        State state = this.state.get();

        switch(state) {
        case VALUE:
            return decryptor.apply(obfuscated);
        case ERASED:
            throw new SecretErasedException();
        default:
            return null;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        
        if (!(o instanceof BinarySecretImpl))
            return false;

        BinarySecretImpl secret = (BinarySecretImpl) o;

        // Checks run cheapest first: hash, then state, then decryption. Two erased secrets are
        // equal without decrypting, and two NONE secrets are equal because both decrypt to null.
        return hashCode == secret.hashCode &&
            state.get().equals(secret.state.get()) &&
            (State.ERASED == secret.state.get() || equalPlainText(this, secret));
    }
    
    @Override
    public boolean isPresent() {
        State state = this.state.get();
        
        return State.VALUE == state;
    }
    
    @Override
    public <T> T map(ProtectedMapper<T> mapper, TextSecret password) {
        byte[] plainText = decrypt();

        if (plainText != null) {
            try {
                // The password's own mapOrElse hands the mapper its characters, or null when the
                // password is absent.
                return password.mapOrElse(plainTextPassword -> mapper.apply(plainText, plainTextPassword), () -> mapper.apply(plainText, null));
            }
            finally {
                // Runs even when the mapper throws, so the plaintext is always overwritten.
                BinarySecret.erase(plainText);
            }
        }
        
        return null;
    }
    
    @Override
    public <T> T mapOrElse(Mapper<T> mapper, Callable<T> action) {
        byte[] plainText = decrypt();

        // An absent secret runs the fallback; its checked exceptions are wrapped as
        // SecretException.
        if (plainText == null) {
            try {
                return action.call();
            }
            catch (Exception e) {
                throw SecretException.of(e);
            }
        }
        
        try {
            // Mapper failures are wrapped too, and the finally block still erases the plaintext.
            return mapper.apply(plainText);
        } catch (Exception e) {
            throw SecretException.of(e);
        }
        finally {
            BinarySecret.erase(plainText);
        }
    }

    enum State {
        NONE,
        VALUE,
        ERASED
    }
}
