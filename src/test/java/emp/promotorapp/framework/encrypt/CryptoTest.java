package emp.promotorapp.framework.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.PrivateKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Crypto;
import emp.promotorapp.framework.MCApplication;

/**
 * The app's RSAProvider/AESProvider against the back end stand-in's Crypto: the key exchange of
 * ApplyAESEncryptKey, then AES both ways with the session key.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	private Crypto session;

	@Before
	public void exchangeKeys() throws Exception {
		RSAProvider.RSAKeys keys = RSAProvider.initKey();
		session = new Crypto();
		String[] reply = session.encryptedKeyAndIV(keys.Modulus, keys.Exponent);
		PrivateKey privatekey = RSAProvider.getPrivateKey(keys.RSAPrivateKey);
		MCApplication.getInstance().CryptAESKey = RSAProvider.decryptByPrivateKey(privatekey, reply[0]);
		MCApplication.getInstance().CryptAESIV = RSAProvider.decryptByPrivateKey(privatekey, reply[1]);
	}

	@Test
	public void appRecoversTheSessionKeyTheServerSent() {
		assertEquals(session.key, MCApplication.getInstance().CryptAESKey);
		assertEquals(session.iv, MCApplication.getInstance().CryptAESIV);
	}

	@Test
	public void aesMatchesBetweenAppAndServer() {
		String json = "{\"Name\":\"张三\",\"Mobile\":\"13800000000\"}";
		String cipher = new AESProvider().encrypt(json);
		assertEquals(json, new AESProvider().decrypt(cipher));
		assertEquals(json, session.aesDecrypt(cipher));
		assertEquals(json, new AESProvider().decrypt(session.aesEncrypt(json)));
	}

	@Test
	public void decryptOfWhatIsNotCipherTextIsNull() {
		assertNull(new AESProvider().decrypt("-100"));
		assertNull(new AESProvider().decrypt("anyType{}"));
		assertNull(new AESProvider().decrypt("http://127.0.0.1/RMIF2/Update/app.apk"));
	}
}
