/*
 * Creates the client's RSA key pair and turns the server's Base64 cipher text back into text.
 * initKey stores the private key as Base64 PKCS#8 so it can be kept as a string, and getPrivateKey
 * rebuilds the key from that string. decryptByPrivateKey uses the rebuilt key with PKCS#1 v1.5
 * padding and reads the result as UTF-8.
 */
package emp.promotorapp.framework.encrypt;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA half of the key exchange: the public key goes to the server as Modulus/Exponent (Base64 of the
 * unsigned big-endian bytes, like .NET RSAParameters), and the server's RSA-encrypted AES key and IV
 * are decrypted with the private key.
 */
public class RSAProvider {

	public static class RSAKeys {
		/** Base64 of the PKCS#8 encoded private key. */
		public String RSAPrivateKey;
		public String Modulus;
		public String Exponent;
	}

	public static RSAKeys initKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// With a 1024-bit key, each cipher-text block is 128 bytes, and decryptByPrivateKey
		// accepts one such block.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		RSAKeys keys = new RSAKeys();
		keys.RSAPrivateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		keys.Modulus = toBase64(publicKey.getModulus());
		keys.Exponent = toBase64(publicKey.getPublicExponent());
		return keys;
	}

	public static PrivateKey getPrivateKey(String key) throws Exception {
		// Bad Base64 throws IllegalArgumentException, and text that is not a PKCS#8 RSA key throws
		// InvalidKeySpecException.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key));
		return KeyFactory.getInstance("RSA").generatePrivate(spec);
	}

	public static String decryptByPrivateKey(PrivateKey key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
	}

	private static String toBase64(BigInteger value) {
		// For example, a 1024-bit modulus with its top bit set comes out as 129 bytes starting
		// with 0 and is trimmed to 128. An exponent whose top bit is clear keeps all its bytes,
		// and a lone 0 byte is kept.
		byte[] bytes = value.toByteArray();
		// Drop the sign byte BigInteger adds when the top bit is set.
		if (bytes[0] == 0 && bytes.length > 1)
			bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
		return Base64.getEncoder().encodeToString(bytes);
	}
}
