/*
 * Checks that Generator encrypts text into a whole number of 16-byte blocks and decrypts its hex
 * form back to the same UTF-8 text, and that a crypt key set in ModelConstants gives different
 * ciphertext that still decrypts.
 */
package es.zalridex.modumapi.models.crypt;

import static org.junit.Assert.*;

import biz.source_code.base64Coder.Base64Coder;
import es.zalridex.modumapi.models.http.ModelConstants;

import java.util.Arrays;

import org.junit.Test;

public class GeneratorTest {

	/**
	 * Writes each byte as two lowercase hex digits, so {0x0a, (byte) 0xff} gives "0aff"; the
	 * decrypt calls take the cipher in this form.
	 */
	private static String hex(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bs)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** MCrypt round trip with the Generator's key; CRYPT_KEY derives another key */
	@Test
	public void roundTrip() throws Exception {
		String text = "{\"user\":\"Añón €\"}";
		byte[] cipher = new Generator().getEncryptedData(text);
		assertEquals(0, cipher.length % 16);
		// The trailing newline checks that decryption still accepts the hex with a line end after
		// it.
		assertEquals(text, new String(new Generator().getDecryptedData(hex(cipher) + "\n"), "UTF-8"));
		try {
			ModelConstants.setCryptKey(Base64Coder.encodeString("12345/7/-40"));
			byte[] other = new Generator().getEncryptedData(text);
			assertFalse(Arrays.equals(cipher, other));
			assertEquals(text, new String(new Generator().getDecryptedData(hex(other)), "UTF-8"));
		} finally {
			ModelConstants.setCryptKey(Base64Coder.encodeString("19385693/3/21"));
			new Generator();
			ModelConstants.setCryptKey("");
		}
		// Fails if the key changes above carry past this test.
		assertArrayEquals(cipher, new Generator().getEncryptedData(text));
	}
}
