package es.zalridex.modumapi.models.crypt;

import biz.source_code.base64Coder.Base64Coder;
import es.zalridex.modumapi.models.http.ModelConstants;

/**
 * Genera la clave y el vector de inicializacion para la encriptacion
 * 
 */
public class Generator {
	/**
	 * A 1040-byte sequence keeps every slice in bounds: offsets are capped at 1023, and 1023 + 16
	 * = 1039 is the last index.
	 */
	private static final int BYTE_SEQUENCE_SIZE = 1040;
	private static final int IV_SIZE = 16;
	private static final int KEY_SIZE = 16;

	/**
	 * These static values are overwritten by any constructor call that reads CRYPT_KEY, so they
	 * are shared by all instances.
	 */
	private static int keyOffset = 3;
	private static int ivOffset = 21;
	private static int seed = 19385693;

	private String iv;
	private String key;

	/**
	 * Toma la semilla y los desplazamientos de CRYPT_KEY si existe y deriva
	 * el IV y la clave en hexadecimal
	 */
	public Generator() {
		if (ModelConstants.CRYPT_KEY != null
				&& !ModelConstants.CRYPT_KEY.equals("")) {
			// The decoded key must hold at least three "/"-separated integers: seed, key offset,
			// IV offset.
			String[] crypt_object = Base64Coder
					.decodeString(ModelConstants.CRYPT_KEY).split("/");
			seed = Integer.valueOf(crypt_object[0]);
			keyOffset = Math.abs(Integer.valueOf(crypt_object[1])) % 1024;
			ivOffset = Math.abs(Integer.valueOf(crypt_object[2])) % 1024;
		}
		this.iv = "";
		this.key = "";
		// The IV and key come from the same sequence, so overlapping offsets give overlapping
		// bytes.
		byte[] byte_seq = this.generate_byte_sequence();
		// Each byte becomes two hex digits, so the IV and the key are always 32 characters long.
		for (int i = ivOffset; i < ivOffset + IV_SIZE; ++i)
			this.iv = this.iv + String.format("%02x", byte_seq[i]);
		for (int j = keyOffset; j < keyOffset + KEY_SIZE; ++j)
			this.key = this.key + String.format("%02x", byte_seq[j]);
	}

	/** Devuelve una secuencia de bytes de tamanyo BYTE_SEQUENCE_SIZE */
	private byte[] generate_byte_sequence() {
		int n = seed;
		byte[] res = new byte[BYTE_SEQUENCE_SIZE];
		for (int i = 0; i < BYTE_SEQUENCE_SIZE; ++i) {
			n = 1103515245 * n + 12345;
			res[i] = (byte) ((n / 65536) % 255);
		}
		return res;
	}

	/** Encripta datos; devuelve null si falla */
	public byte[] getEncryptedData(String data_to_encrypt) {
		MCrypt mCrypt = new MCrypt(this.iv, this.key);
		byte[] bs = null;
		try {
			bs = mCrypt.encrypt(data_to_encrypt);
		} catch (Exception e) {
		}
		return bs;
	}

	/** Desencripta un string; devuelve null si falla */
	public byte[] getDecryptedData(String data_to_decrypt) {
		MCrypt mCrypt = new MCrypt(this.iv, this.key);
		byte[] bs = null;
		try {
			bs = mCrypt.decrypt(data_to_decrypt);
		} catch (Exception e) {
		}
		return bs;
	}
}
