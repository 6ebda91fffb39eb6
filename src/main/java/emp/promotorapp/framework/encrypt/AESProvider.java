/*
 * Encrypts and decrypts strings with the AES key and IV held in the MCApplication singleton,
 * building a fresh cipher for each call. Both directions catch every exception and return null. A
 * missing or malformed key, bad Base64, a wrong key or bad padding therefore all reach the caller
 * only as a null result.
 */
package emp.promotorapp.framework.encrypt;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import emp.promotorapp.framework.MCApplication;

/**
 * AES/CBC/PKCS5Padding with the session key and IV (Base64 texts of 16 bytes each) that the server
 * sent in the ApplyAESEncryptKey reply. Plain text is UTF-8, cipher text is Base64.
 */
public class AESProvider {

	public AESProvider() {
	}

	/** Returns null when there is no session key. */
	public String encrypt(String text) {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
			// A null text also ends in null through the catch.
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns null, never throws, for anything that is not cipher text of the session key. */
	public String decrypt(String text) {
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE);
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text));
			// REPORT makes bytes that are not valid UTF-8 throw instead of being replaced. A wrong
			// key whose output still passes the padding check then gives null rather than garbled
			// text.
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		// The key and IV are read on every call, so a newly received session key takes effect at
		// once.
		MCApplication app = MCApplication.getInstance();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(app.CryptAESKey), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(app.CryptAESIV)));
		return cipher;
	}
}
