// Back end stand-in: UserLogin.asmx's key exchange, sign-in and device binding, VCIFService.asmx's SMS codes,
// AppUpdateService.asmx's version, and the downloads under /RMIF2/ (the APK and attachments by GUID).
package backend;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LoginArea {
	static void register(Backend b) {
		// A blocked device gets -1003; otherwise the session key, RSA-encrypted, as out parameters 1 and 2.
		b.server.register("ApplyAESEncryptKey", p -> {
			if (Backend.contains(b.table("BlockedDevices"), p.get("DeviceCode")))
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
		b.onSession("Login_GetCurrentUserJson", (s, p) -> {
			return Backend.reply(s.crypto.aesEncrypt(s.user.getAsJsonObject("UserInfo").toString()));
		});
		// 0: this device is bound to the user.
		b.onSession("IMEI_CheckLoginAuth", (s, p) -> {
			for (JsonElement d : s.user.getAsJsonArray("Devices"))
				if (d.getAsString().equals(p.get("DeviceCode")))
					return Backend.reply(0);
			return Backend.reply(-1);
		});
		// The mobile number that the SMS check of a new device goes to, with the name it is registered to.
		b.onSession("IMEI_GetSendVerifyCodeMobile", (s, p) -> {
			if (s.user.getAsJsonObject("UserInfo").get("PromotorID").getAsInt() <= 0)
				return Backend.reply(-3);
			String mobile = s.user.get("Mobile").getAsString();
			if (mobile.isEmpty())
				return Backend.reply(-2);
			if (!mobile.matches("1\\d{10}"))
				return Backend.reply(-10);
			return Backend.reply(0, Server.out("Mobile", mobile),
					Server.out("RealName", s.user.get("RealName").getAsString()));
		});
		// Binds the device to the user, for the mobile number that the SMS check went to.
		b.onSession("IMEI_BindDeviceCode", (s, p) -> {
			if (!s.user.get("Mobile").getAsString().equals(p.get("Mobile")))
				return Backend.reply(-2);
			if (!Backend.contains(s.user.getAsJsonArray("Devices"), p.get("DeviceCode")))
				s.user.getAsJsonArray("Devices").add(p.get("DeviceCode"));
			return Backend.reply(0);
		});
		// The prefix that a GUID is appended to for an attachment's download (Guid "" gives the prefix itself).
		// With the GUID as the query: the screens append "&PreViewImage=Y", or cut at '?' (MyExchangeOrderActivity).
		b.server.register("GetAttachmentDownloadURL", p -> Backend.reply(
				"http://127.0.0.1:" + Backend.PORT + ATTACHMENTS + "?GUID=" + (p.get("Guid") == null ? "" : p.get("Guid"))));
		b.server.register("GetServerSyncTimeStr",
				p -> Backend.reply(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));

		// VCIFService: the code goes to the outbox as {mobile, code, text}; its VerifyID is its place there, from 1.
		b.onSession("SendVerifyCode", (s, p) -> sendCode(b, p, ""));
		b.onSession("SendVerifyCodeWithParam", (s, p) -> sendCode(b, p, p.get("MessageParam")));
		b.onSession("VerifyCode", (s, p) -> {
			int id = Integer.parseInt(p.get("VerifyID"));
			synchronized (b.outbox) {
				if (id < 1 || id > b.outbox.size())
					return Backend.reply(-1115);
				String[] sms = b.outbox.get(id - 1);
				return Backend.reply(sms[0].equals(p.get("Mobile")) && sms[1].equals(p.get("Code")) ? 0 : -1115);
			}
		});

		// AppUpdateService: the latest version, as plain JSON.
		b.server.register("GetLastVersionInfoJson", p -> Backend.reply(b.data.getAsJsonObject("AppVersion").toString()));
		b.server.registerGet("/RMIF2/Update/", path -> {
			JsonObject apk = b.find("AppPackages", "FileName", path.substring("/RMIF2/Update/".length()));
			return apk == null ? null : Base64.getDecoder().decode(apk.get("Data").getAsString());
		});
		// An attachment's bytes by GUID, with or without its extension, in the path or as ?…GUID=.
		b.server.registerGet(ATTACHMENTS, path -> {
			String name = path.substring(ATTACHMENTS.length());
			if (name.contains("GUID="))
				name = name.substring(name.indexOf("GUID=") + 5);
			name = name.split("&")[0];
			JsonObject att = b.find("Attachments", "GUID", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			return att == null ? null : Base64.getDecoder().decode(att.get("Data").getAsString());
		});
	}

	static final String ATTACHMENTS = "/RMIF2/Attachment/";
	private static final Random RANDOM = new Random();

	/** -1100 bad mobile, -1101 no template for the Classify, -1102 an empty one; else the VerifyID. */
	private static List<Object> sendCode(Backend b, Map<String, String> p, String param) {
		JsonObject template = b.find("SmsTemplates", "Classify", p.get("Classify"));
		if (template == null)
			return Backend.reply(-1101);
		if (template.get("Text").getAsString().isEmpty())
			return Backend.reply(-1102);
		String mobile = p.get("Mobile");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return Backend.reply(-1100);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		String text = template.get("Text").getAsString().replace("{code}", code).replace("{param}",
				param == null ? "" : param);
		synchronized (b.outbox) {
			b.outbox.add(new String[] { mobile, code, text });
			return Backend.reply(b.outbox.size());
		}
	}
}
