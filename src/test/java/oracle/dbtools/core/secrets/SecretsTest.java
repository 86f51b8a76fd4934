/*
 * Tests in-memory secrets. Text and binary secrets copy their input and can erase the caller's
 * array. Contents are handed out only through callbacks that get temporary arrays, which are
 * erased afterwards. Closing a secret erases it, and later reads throw SecretErasedException.
 * Equality compares contents, and a none secret stands for an absent value.
 */
package oracle.dbtools.core.secrets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SecretsTest {

  @Test
  void keepsTextSecretsInMemory() {
    char[] input = "s\u00e9cret".toCharArray();
    TextSecret secret = Secrets.instance().of(input, true);
    // With erase set to true, the caller's array is zeroed after it is copied.
    assertArrayEquals(new char[input.length], input);

    List<char[]> handedOut = new ArrayList<>();
    // map passes a temporary array, and the loop below checks that every such array was zeroed
    // afterwards.
    assertEquals("s\u00e9cret", secret.map(chars -> {
      handedOut.add(chars);
      return new String(chars);
    }));
    List<String> set = new ArrayList<>();
    secret.set(set::add);
    secret.setChars(chars -> {
      handedOut.add(chars);
      set.add(new String(chars));
    }, false);
    assertEquals(List.of("s\u00e9cret", "s\u00e9cret"), set);
    for (char[] chars : handedOut) {
      assertArrayEquals(new char[chars.length], chars);
    }

    // After close the secret is absent, and map throws instead of returning stale data.
    secret.close();
    assertFalse(secret.isPresent());
    assertThrows(SecretErasedException.class, () -> secret.map(String::new));
    TextSecret other = Secrets.instance().of("other".toCharArray(), true);
    other.close();
    // Two closed secrets compare equal whatever they held before.
    assertEquals(secret, other);
  }

  @Test
  void keepsCallerArrayUnlessErasureIsAsked() {
    char[] input = "abc".toCharArray();
    TextSecret secret = Secrets.instance().of(input, false);
    assertArrayEquals("abc".toCharArray(), input);
    // Equality compares contents, whatever erase flag each secret was made with.
    assertEquals(secret, Secrets.instance().of("abc".toCharArray(), true));
    assertFalse(TextSecret.none().isPresent());
    // On an absent secret, map gives null and mapOrElse uses the supplier.
    assertNull(TextSecret.none().map(String::new));
    assertEquals("none", TextSecret.none().mapOrElse(String::new, () -> "none"));
    // A null array gives an absent secret.
    assertFalse(Secrets.instance().of((char[]) null, true).isPresent());
  }

  @Test
  void keepsBinarySecretsInMemory() {
    byte[] input = {1, 2, 3};
    BinarySecret secret = Secrets.instance().of(input, true);
    assertArrayEquals(new byte[3], input);
    assertArrayEquals(new byte[] {1, 2, 3}, secret.map(bytes -> bytes.clone()));

    // copyOf makes an independent copy, which stays readable after the source is closed. Copying a
    // closed secret throws.
    BinarySecret copy = BinarySecret.copyOf(secret);
    secret.close();
    assertThrows(SecretErasedException.class, () -> secret.map(bytes -> bytes));
    assertThrows(SecretErasedException.class, () -> BinarySecret.copyOf(secret));
    assertTrue(copy.isPresent());
    assertArrayEquals(new byte[] {1, 2, 3}, copy.map(bytes -> bytes.clone()));
    assertFalse(BinarySecret.none().isPresent());
  }
}
