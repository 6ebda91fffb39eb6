// Back end stand-in: the More page's calls. NoticeService.asmx's unread counts (a notice is read by the users in its
// ReadBy list; catalog 201 holds the 爱婴家园 articles, every other catalog the promoter's notices; a message is for
// its UserName and unread while IsRead is "N"), UserLogin.asmx's Logout and ChangePassword, RMIFService.asmx's
// GetRetailerBalance (RetailerPoints), GetAppAboutInfo (About) and APPTest_GetData.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class MoreArea {
	/** The catalog of the 爱婴家园 articles. */
	static final String LOVEBABY = "201";

	static void register(Backend b) {
		b.server.register("GetMyNewNoticeCount", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			return Backend.reply(unreadNotices(b, s, false));
		});
		b.server.register("GetNewNoticeListByCatalog", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			return Backend.reply(LOVEBABY.equals(p.get("Catalog")) ? unreadNotices(b, s, true) : 0);
		});
		b.server.register("GetNewMessageCount", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			int count = 0;
			for (JsonElement e : b.table("Messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("UserName").getAsString().equals(userName(s)) && "N".equals(m.get("IsRead").getAsString()))
					count++;
			}
			return Backend.reply(count);
		});
		// 1: the session is closed, and its AuthKey answers -100 from now on.
		b.server.register("Logout", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			b.sessions.remove(s.authKey);
			return Backend.reply(1);
		});
		// Both passwords come AES-encrypted with the session key. 1: changed; -1: the old password is wrong.
		b.server.register("ChangePassword", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			String oldPassword = s.crypto.aesDecrypt(p.get("OldPassword"));
			String newPassword = s.crypto.aesDecrypt(p.get("NewPassword"));
			if (newPassword == null || newPassword.isEmpty()
					|| !s.user.get("Password").getAsString().equals(oldPassword))
				return Backend.reply(-1);
			s.user.addProperty("Password", newPassword);
			return Backend.reply(1);
		});
		// The store's points balance, as plain text.
		b.server.register("GetRetailerBalance", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject row = b.find("RetailerPoints", "ClientID", p.get("ClientID"));
			return Backend.reply(row == null ? 0 : row.get("Balance").getAsInt());
		});
		// Plain text: the About text and the version the back end publishes.
		b.server.register("GetAppAboutInfo", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			return Backend.reply(b.data.get("About").getAsString() + "\n最新版本：V"
					+ b.data.getAsJsonObject("AppVersion").get("VersionName").getAsString());
		});
		// DataLen KB of data, for timing the network.
		b.server.register("APPTest_GetData", p -> {
			StringBuilder sb = new StringBuilder();
			for (int i = Integer.parseInt(p.get("DataLen")) * 1024; i > 0; i--)
				sb.append((char) ('0' + i % 10));
			return Backend.reply(sb.toString());
		});
	}

	static String userName(Backend.Session s) {
		return s.user.get("UserName").getAsString();
	}

	/** The notices of the 爱婴家园 catalog, or of every other catalog, that the session's user has not read. */
	static int unreadNotices(Backend b, Backend.Session s, boolean lovebaby) {
		int count = 0;
		for (JsonElement e : b.table("Notices")) {
			JsonObject n = e.getAsJsonObject();
			if (LOVEBABY.equals(n.get("Catalog").getAsString()) == lovebaby
					&& !n.getAsJsonArray("ReadBy").contains(new JsonPrimitive(userName(s))))
				count++;
		}
		return count;
	}
}
