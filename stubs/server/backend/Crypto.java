// Server side of the app's crypto protocol for the back end stand-in: the session AES key and IV
// (Base64 texts of 16 random bytes) go to the client RSA-encrypted with its Modulus/Exponent, and
// AES/CBC/PKCS5Padding with Base64 cipher text matches the app's encrypt.AESProvider.
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	private static final SecureRandom RANDOM = new SecureRandom();

	public final String key;
	public final String iv;

	/** A new session key and IV. */
	public Crypto() {
		this(random16(), random16());
	}

	public Crypto(String key, String iv) {
		this.key = key;
		this.iv = iv;
	}

	/** The key and the IV, each RSA-encrypted for the client (Base64), as ApplyAESEncryptKey answers them. */
	public String[] encryptedKeyAndIV(String modulus, String exponent) throws Exception {
		return new String[] { rsaEncrypt(modulus, exponent, key), rsaEncrypt(modulus, exponent, iv) };
	}

	/** RSA/ECB/PKCS1Padding with the public key given as Base64 unsigned big-endian Modulus/Exponent. */
	public static String rsaEncrypt(String modulus, String exponent, String text) throws Exception {
		BigInteger n = new BigInteger(1, Base64.getDecoder().decode(modulus));
		BigInteger e = new BigInteger(1, Base64.getDecoder().decode(exponent));
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public String aesEncrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** null when the text is not cipher text of this key. */
	public String aesDecrypt(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(iv)));
		return cipher;
	}

	private static String random16() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}
}
