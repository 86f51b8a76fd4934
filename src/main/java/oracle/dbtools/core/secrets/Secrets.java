package oracle.dbtools.core.secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Central location for the internalized representation of secret content,
 * provided as byte or character arrays.
 */
public class Secrets {
    private static final KeyAlgorithm ENCRYPTION_ALGORITHM = KeyAlgorithm.AES_GCM;
    /**
     * The key is created once for each class loader. Ciphertexts do not survive a restart of the
     * process.
     */
    private static final Secrets INSTANCE = new Secrets();
    
    private final SecureRandom initializationVector;
    private final Key masterKey;
    
    private Secrets() {
        KeyAlgorithm algorithm = ENCRYPTION_ALGORITHM;
        
        SecureRandom random = new SecureRandom();
        // The master key lives only in memory. Every secret made by this instance depends on it
        // for decryption.
        masterKey = algorithm.generate(bytes -> random.nextBytes(bytes));
        
        initializationVector = new SecureRandom();
    }
    
    /**
     * Retrieves a shared {@code Secrets} instance to use, which is configured with a
     * shared secret key.
     *
     * @return A shared secrets implementation.
     */
    public static Secrets instance() {
        return INSTANCE;
    }
    
    /**
     * Internal decryption function for byte-encoded values. Arranges the buffers as necessary
     * giving the initialization vector precedence over the remaining content.
     * 
     * @param cipherText The content to decrypt.
     * @return The plain-text interpretation of the encrypted value.
     * @throws SecretException Problem decoding the content.
     */
    private byte[] decrypt(byte[] cipherText) {
        try {
            KeyAlgorithm algo = ENCRYPTION_ALGORITHM;
            
            Cipher cipher = algo.cipher();
            // The IV length is taken from the cipher block size, which is 16 bytes for AES.
            // encrypt must use the same rule, or the split below misreads the IV.
            int ivSize = cipher.getBlockSize();
            
            // The layout is the IV followed by the ciphertext and GCM tag. A tampered buffer fails
            // tag verification and surfaces as SecretException.
            byte[] iv = Arrays.copyOfRange(cipherText, 0, ivSize);
    
            AlgorithmParameterSpec parameterSpec = algo.parameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, masterKey, parameterSpec);
            return cipher.doFinal(cipherText, ivSize, cipherText.length-ivSize);
        }
        catch (GeneralSecurityException e) {
            throw SecretException.of(e);
        }
    }
    
    /**
     * Internal encryption function for byte-encoded values.
     * Prefixes the ciphertext with the initialization vector.
     * 
     * @param plainText The content to encrypt as a series bytes.
     * @return The encrypted value, prefixed with an initialization vector.
     * @throws SecretException The content could not be encrypted.
     */
    private byte[] encrypt(byte[] plainText) {
        try {
            KeyAlgorithm algo = ENCRYPTION_ALGORITHM;
            
            Cipher cipher = algo.cipher();
            int ivSize = cipher.getBlockSize();
            
            ByteArrayOutputStream ciphertext = new ByteArrayOutputStream();
            byte[] iv = new byte[ivSize];
            
            // A fresh random IV is used for every encryption. Reusing an IV under GCM with the
            // same key would break its guarantees.
            initializationVector.nextBytes(iv);
                
            AlgorithmParameterSpec parameterSpec = algo.parameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, masterKey, parameterSpec);
            
            ciphertext.write(iv);
            ciphertext.write(cipher.doFinal(plainText));
            
            return ciphertext.toByteArray();
        }
        catch (GeneralSecurityException | IOException e) {
            throw SecretException.of(e);
        }
    }

    /**
     * Constructs a text secret from the given input. Internal representation
     * varies depending on the implementation.
     *
     * @param secret The raw input to store.
     * @param erase Flag indicating whether the raw input should be cleared from memory after operation.
     * @return The internalized secret.
     */
    public TextSecret of(char[] secret, boolean erase) {
        if (secret == null) {
            return TextSecret.none();
        }
        
        byte[] utf8 = utf8(secret);
        
        try {
            // The temporary UTF-8 copy is always wiped in finally. The caller's chars are only
            // wiped on success, and only when erase is set.
            TextSecret s = of(utf8, false).asText();
            if (erase)
                TextSecret.erase(secret);
            return s;
        }
        finally {
            BinarySecret.erase(utf8);
        }
    }

    /**
     * Constructs a binary secret from the given input. Internal representation
     * varies depending on the implementation. 
     *
     * @param secret The raw input to store.
     * @param erase Flag indicating whether the raw input should be cleared from memory after operation.
     * @return The internalized secret.
     */
    public BinarySecret of(byte[] secret, boolean erase) {
        if (secret == null) {
            return BinarySecret.none();
        }
        
        // The hash is computed from the plaintext before encryption, so that equal inputs get
        // equal hashes.
        int hashCode = Arrays.hashCode(secret);
        byte[] obfuscated = encrypt(secret);

        BinarySecret s = new BinarySecretImpl(hashCode, obfuscated, this::decrypt);
        // The caller's array is wiped only after encryption has succeeded, so a failure leaves the
        // input intact.
        if (erase)
            BinarySecret.erase(secret);
        return s;
    }
    
    /*
     * Encodes the characters as UTF-8 bytes.
     */

    private byte[] utf8(char[] text) {
        CharBuffer chars = CharBuffer.wrap(text);
        ByteBuffer utf8 = StandardCharsets.UTF_8.encode(chars);
        // The encoder's backing array can be longer than the content, so it is trimmed to the
        // limit. The oversized buffer itself is never wiped.
        return Arrays.copyOf(utf8.array(), utf8.limit());
    }
}
