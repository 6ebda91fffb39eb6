// Back end stand-in: NoticeService.asmx's notices (data.json "Notices": catalog 201 holds the 爱婴家园 articles, every
// other catalog the promoter's notices; "ReadBy" the users who have read it, as MoreArea counts them), their comments
// ("NoticeComments") and the users' messages ("Messages", each for its UserName). Pictures and videos are rows of
// "Attachments" (LoginArea serves them by GUID).
// SetHasRead, AddComment and SetMessageRead answer 0 when done, -1 for an unknown notice or another user's message
// (or a notice that takes no comments), -2 for an empty comment.
package backend;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class NoticeArea {
	static void register(Backend b) {
		b.onSession("GetMyNoticeListJson", (s, p) -> list(b, s, null));
		b.onSession("GetNoticeListByCatalogJson", (s, p) -> list(b, s, p.get("Catalog")));
		b.onSession("GetNoticeByNoticeIDJson", (s, p) -> {
			JsonObject n = b.find("Notices", "ID", p.get("NoticeID"));
			return Backend.reply(s.crypto.aesEncrypt(n == null ? "null" : view(s, n).toString()));
		});
		b.onSession("SetHasRead", (s, p) -> {
			JsonObject n = b.find("Notices", "ID", p.get("NoticeID"));
			if (n == null)
				return Backend.reply(-1);
			JsonPrimitive me = new JsonPrimitive(s.user.get("UserName").getAsString());
			if (!n.getAsJsonArray("ReadBy").contains(me))
				n.getAsJsonArray("ReadBy").add(me);
			return Backend.reply(0);
		});
		b.onSession("AddComment", (s, p) -> {
			JsonObject n = b.find("Notices", "ID", p.get("NoticeID"));
			if (n == null || !n.get("CanComment").getAsBoolean())
				return Backend.reply(-1);
			String text = p.get("CommentContent");
			if (text == null || text.trim().isEmpty())
				return Backend.reply(-2);
			JsonObject c = new JsonObject();
			c.addProperty("NoticeID", n.get("ID").getAsInt());
			c.addProperty("UserName", s.user.get("UserName").getAsString());
			c.addProperty("CommentContent", text);
			c.addProperty("InsertTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			b.table("NoticeComments").add(c);
			return Backend.reply(0);
		});
		b.onSession("GetMyMessageListJson", (s, p) -> {
			List<JsonObject> mine = b.rows("Messages", "UserName", s.user.get("UserName").getAsString());
			mine.sort((x, y) -> y.get("SendTime").getAsString().compareTo(x.get("SendTime").getAsString()));
			JsonArray out = new JsonArray();
			for (JsonObject m : mine) {
				JsonObject v = m.deepCopy();
				v.remove("UserName");
				out.add(v);
			}
			return Backend.reply(s.crypto.aesEncrypt(out.toString()));
		});
		b.onSession("SetMessageRead", (s, p) -> {
			JsonObject m = b.find("Messages", "MsgID", p.get("MsgID"));
			if (m == null || !m.get("UserName").getAsString().equals(s.user.get("UserName").getAsString()))
				return Backend.reply(-1);
			m.addProperty("IsRead", "Y");
			return Backend.reply(0);
		});
	}

	/** The catalog's notices (null: the promoter's, every catalog but 201), newest first, each with the user's HasRead. */
	static List<Object> list(Backend b, Backend.Session s, String catalog) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.table("Notices")) {
			String c = e.getAsJsonObject().get("Catalog").getAsString();
			if (catalog == null ? !MoreArea.LOVEBABY.equals(c) : catalog.equals(c))
				found.add(e.getAsJsonObject());
		}
		found.sort((x, y) -> y.get("InsertTime").getAsString().compareTo(x.get("InsertTime").getAsString()));
		JsonArray out = new JsonArray();
		for (JsonObject n : found)
			out.add(view(s, n));
		return Backend.reply(s.crypto.aesEncrypt(out.toString()));
	}

	/** The app's Notice: the stored fields without the store's bookkeeping, and whether this user has read it. */
	static JsonObject view(Backend.Session s, JsonObject n) {
		JsonObject v = n.deepCopy();
		v.remove("Catalog");
		v.remove("ReadBy");
		v.addProperty("HasRead", n.getAsJsonArray("ReadBy").contains(new JsonPrimitive(s.user.get("UserName").getAsString())));
		return v;
	}
}
