// Back end stand-in: UserLogin.asmx's key exchange and sign-in.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LoginArea {
	static void register(Backend b) {
		// A blocked device gets -1003; otherwise the session key, RSA-encrypted, as out parameters 1 and 2.
		b.server.register("ApplyAESEncryptKey", p -> {
			if (contains(b, "BlockedDevices", p.get("DeviceCode")))
				return Backend.reply(-1003);
			Crypto crypto = new Crypto();
			b.deviceKeys.put(p.get("DeviceCode"), crypto);
			String[] keys = crypto.encryptedKeyAndIV(p.get("Modulus"), p.get("Exponent"));
			return Backend.reply(0, keys[0], keys[1]);
		});
		b.server.register("LoginEx2", p -> {
			Crypto crypto = b.deviceKeys.get(p.get("DeviceCode"));
			if (crypto == null)
				return Backend.reply(-1002);
			JsonObject user = b.find("Users", "UserName", p.get("UserName"));
			if (user == null || !user.get("Password").getAsString().equals(crypto.aesDecrypt(p.get("EncryptPassword"))))
				return Backend.reply(-1001);
			for (JsonElement d : user.getAsJsonArray("RefusedDevices"))
				if (d.getAsString().equals(p.get("DeviceCode")))
					return Backend.reply(-1004);
			JsonObject ext = b.gson.fromJson(p.get("ExtParams"), JsonObject.class);
			if (ext.get("AppVersion").getAsInt() < b.data.getAsJsonObject("AppVersion").get("MiniVersion").getAsInt())
				return Backend.reply(-1009);
			return Backend.reply(0, Server.out("AuthKey", b.open(user, p.get("DeviceCode"), crypto).authKey));
		});
		b.server.register("Login_GetCurrentUserJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			return Backend.reply(s.crypto.aesEncrypt(s.user.getAsJsonObject("UserInfo").toString()));
		});
		// 0: this device is bound to the user.
		b.server.register("IMEI_CheckLoginAuth", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			for (JsonElement d : s.user.getAsJsonArray("Devices"))
				if (d.getAsString().equals(p.get("DeviceCode")))
					return Backend.reply(0);
			return Backend.reply(-1);
		});
	}

	static boolean contains(Backend b, String list, String value) {
		for (JsonElement e : b.data.getAsJsonArray(list))
			if (e.getAsString().equals(value))
				return true;
		return false;
	}
}
