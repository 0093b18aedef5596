package es.zalridex.modumapi.models.crypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES/CBC con el IV y la clave en hexadecimal que deriva Generator
 */
public class MCrypt {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;

	/**
	 * Both values are hex, two digits per byte. The IV must be 16 bytes and the key 16, 24 or 32
	 * bytes, or init throws.
	 */
	public MCrypt(String ivHex, String keyHex) {
		this.ivspec = new IvParameterSpec(hexToBytes(ivHex));
		this.keyspec = new SecretKeySpec(hexToBytes(keyHex), "AES");
	}

	/** Cifra el texto en UTF-8; devuelve los bytes cifrados */
	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	/** Descifra un texto cifrado escrito en hexadecimal; ignora los espacios de los extremos */
	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(hex.trim()));
	}

	/**
	 * Two hex digits per byte; for example, "0aff" gives 0x0A and 0xFF. An odd last digit is
	 * dropped, and a non-hex digit throws.
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] bs = new byte[hex.length() / 2];
		for (int i = 0; i < bs.length; i++)
			bs[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bs;
	}
}
