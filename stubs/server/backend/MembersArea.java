// Back end stand-in: members and points (RMIFService.asmx) and the SMS check (VCIFService.asmx). Members, piece
// codes (each with its product's name and points, its store and state), sell-outs, the points ledger and gifts are
// data.json's tables Members, PieceCodes, SellOuts, PointsChanges and GivenOuts.
package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MembersArea {
	/** PieceCodes.State: in the store's stock, sold (points charged), returned, given away. */
	static final int IN_STOCK = 1, SOLD = 2, RETURNED = 3, GIVEN = 4;

	static void register(Backend b) {
		// A member by mobile (or landline), AES JSON; an unknown number gets an encrypted "null".
		b.onSession("FindMemberByTeleNumJson", (s, p) -> {
			JsonObject m = b.find("Members", "Mobile", p.get("TeleNum"));
			if (m == null && p.get("TeleNum") != null && !p.get("TeleNum").isEmpty())
				m = b.find("Members", "TeleNum", p.get("TeleNum"));
			return Backend.reply(s.crypto.aesEncrypt(String.valueOf(m)));
		});
		// The members registered at a store, by ID, one page of PageSize from page PageIndex (0 first).
		b.onSession("FindMemberByRegistRetailerJson_Page", (s, p) -> {
			List<JsonObject> all = b.rows("Members", "RegistRetailer", p.get("Retailer"));
			int size = Integer.parseInt(p.get("PageSize"));
			int from = Math.min(all.size(), Integer.parseInt(p.get("PageIndex")) * size);
			JsonArray page = new JsonArray();
			for (JsonObject m : all.subList(from, Math.min(all.size(), from + size)))
				page.add(m);
			return Backend.reply(s.crypto.aesEncrypt(page.toString()));
		});
		// Registers at the caller's store: -2 malformed mobile, -1 mobile or landline already registered, -3 unknown
		// referrer; otherwise the new ID.
		b.onSession("AddMemberJson", (s, p) -> {
			JsonObject in = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonMember")), JsonObject.class);
			String mobile = text(in, "Mobile"), tele = text(in, "TeleNum"), referrer = text(in, "ReferrerMobile");
			if (!mobile.matches("1\\d{10}"))
				return Backend.reply(-2);
			if (b.find("Members", "Mobile", mobile) != null || !tele.isEmpty()
					&& (b.find("Members", "Mobile", tele) != null || b.find("Members", "TeleNum", tele) != null))
				return Backend.reply(-1);
			if (!referrer.isEmpty() && b.find("Members", "Mobile", referrer) == null)
				return Backend.reply(-3);
			JsonObject info = s.user.getAsJsonObject("UserInfo");
			int id = b.nextId("Members");
			Calendar validTo = Calendar.getInstance();
			validTo.add(Calendar.YEAR, 1);
			JsonObject m = new JsonObject();
			m.addProperty("ID", id);
			m.addProperty("Name", text(in, "Name"));
			m.addProperty("MemberType", 1);
			m.addProperty("MemberCode", "M" + id);
			m.addProperty("Mobile", mobile);
			m.addProperty("TeleNum", tele);
			m.addProperty("MemberPoints", 0);
			m.addProperty("Birthday", text(in, "Birthday"));
			m.addProperty("Address", text(in, "Address"));
			m.addProperty("RegistRetailer", s.clientId());
			m.addProperty("RegistRetailerName", info.get("ClientName").getAsString());
			m.addProperty("RegistPromotor", info.get("PromotorID").getAsInt());
			m.addProperty("ReferrerMobile", referrer);
			m.addProperty("LastActiveDate", new SimpleDateFormat("yyyy-MM-dd").format(validTo.getTime()));
			m.addProperty("IsNewMemberWhenRegister", in.get("IsNewMemberWhenRegister").getAsInt());
			m.addProperty("ActiveDate", now());
			b.table("Members").add(m);
			return Backend.reply(id);
		});
		// Saves the profile fields: -1 unknown member; a referrer that is the member's own mobile -2, malformed -4,
		// not registered -3.
		b.onSession("UpdateMemberJson", (s, p) -> {
			JsonObject in = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonMember")), JsonObject.class);
			String referrer = text(in, "ReferrerMobile");
			JsonObject m = b.find("Members", "ID", in.get("ID").getAsInt());
			if (m == null)
				return Backend.reply(-1);
			if (!referrer.isEmpty()) {
				if (referrer.equals(m.get("Mobile").getAsString()))
					return Backend.reply(-2);
				if (!referrer.matches("1\\d{10}"))
					return Backend.reply(-4);
				if (b.find("Members", "Mobile", referrer) == null)
					return Backend.reply(-3);
			}
			for (String f : new String[] { "Name", "Birthday", "TeleNum", "Address", "ReferrerMobile" })
				m.addProperty(f, text(in, f));
			m.addProperty("IsNewMemberWhenRegister", in.get("IsNewMemberWhenRegister").getAsInt());
			return Backend.reply(0);
		});
		// 0, balance, points ever charged, points exchanged, charged this month, the last charge's time.
		b.onSession("GetPointsInfo", (s, p) -> {
			JsonObject m = b.find("Members", "ID", p.get("MemberID"));
			if (m == null)
				return Backend.reply(-1);
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			float added = 0, exchanged = 0, thisMonth = 0;
			String last = "1900-01-01T00:00:00";
			for (JsonObject c : b.rows("PointsChanges", "MemberID", p.get("MemberID"))) {
				float points = c.get("Points").getAsFloat();
				String time = c.get("ChangeTime").getAsString();
				if (c.get("Flag").getAsInt() != 1) {
					exchanged += points;
					continue;
				}
				added += points;
				if (time.startsWith(month))
					thisMonth += points;
				if (points > 0 && time.compareTo(last) > 0)
					last = time;
			}
			return Backend.reply(0, m.get("MemberPoints").getAsFloat(), added, exchanged, thisMonth, last);
		});
		b.onSession("GetMemberPointsBalance", (s, p) -> {
			JsonObject m = b.find("Members", "ID", p.get("MemberID"));
			return Backend.reply(m == null ? -1 : m.get("MemberPoints").getAsFloat());
		});
		// A sell-out of the codes to the member at the store: each unused code of the store's stock adds its
		// product's points; the others earn nothing and say why. Answers the sell-out's ID, -1 for an unknown member.
		b.onSession("RetailerSellOut", (s, p) -> {
			int clientId = Integer.parseInt(p.get("ClientID"));
			JsonObject m = b.find("Members", "ID", p.get("MemberID"));
			if (m == null)
				return Backend.reply(-1);
			JsonObject sell = new JsonObject();
			sell.addProperty("ID", b.nextId("SellOuts"));
			sell.addProperty("ClientID", clientId);
			sell.addProperty("MemberID", m.get("ID").getAsInt());
			sell.addProperty("SellTime", now());
			JsonArray details = new JsonArray();
			for (String code : new LinkedHashSet<String>(List.of(p.get("PieceCodes").split(",")))) {
				JsonObject c = b.find("PieceCodes", "Code", code.trim());
				JsonObject d = new JsonObject();
				d.addProperty("ProductCode", code.trim());
				d.addProperty("ProductName", c == null ? "" : c.get("ProductName").getAsString());
				d.addProperty("SerialNo", String.valueOf(details.size() + 1));
				float points = 0;
				int state;
				String remark;
				if (c == null) {
					state = 3;
					remark = "积分码无效";
				} else if (c.get("State").getAsInt() != IN_STOCK) {
					state = 2;
					remark = c.get("State").getAsInt() == SOLD ? "该积分码已积分"
							: c.get("State").getAsInt() == RETURNED ? "该产品已退货" : "该产品已赠送";
				} else if (c.get("ClientID").getAsInt() != clientId) {
					state = 4;
					remark = "非本店产品";
				} else {
					points = c.get("Points").getAsFloat();
					state = 1;
					remark = "积分成功";
					c.addProperty("State", SOLD);
					c.addProperty("MemberID", m.get("ID").getAsInt());
					c.addProperty("SellID", sell.get("ID").getAsInt());
					change(b, m, points, c, "积分");
				}
				d.addProperty("Points", points);
				d.addProperty("PointState", state);
				d.addProperty("Remark", remark);
				details.add(d);
			}
			sell.add("Details", details);
			b.table("SellOuts").add(sell);
			return Backend.reply(sell.get("ID").getAsInt());
		});
		b.onSession("GetRetailerSellOutDetailResultJson", (s, p) -> {
			JsonObject sell = b.find("SellOuts", "ID", p.get("SellID"));
			return Backend.reply(s.crypto.aesEncrypt(sell == null ? "[]" : sell.get("Details").toString()));
		});
		// The member's ledger between two days (yyyy-MM-dd, both included).
		b.onSession("GetPointsChangeListJson", (s, p) -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : b.rows("PointsChanges", "MemberID", p.get("MemberID"))) {
				String day = c.get("ChangeTime").getAsString().substring(0, 10);
				if (day.compareTo(p.get("BeginDate")) >= 0 && day.compareTo(p.get("EndDate")) <= 0)
					list.add(c);
			}
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// Takes back a code the member bought at this store and its points: -12 unknown code, -5 already returned,
		// -13 not sold, -1 sold to someone else, -4 sold at another store, -2 too few points left; otherwise the
		// ledger entry's ID.
		b.onSession("RetailerSellOutReturn", (s, p) -> {
			JsonObject c = b.find("PieceCodes", "Code", p.get("ProductCode").trim());
			if (c == null)
				return Backend.reply(-12);
			if (c.get("State").getAsInt() == RETURNED)
				return Backend.reply(-5);
			if (c.get("State").getAsInt() != SOLD)
				return Backend.reply(-13);
			if (!c.get("MemberID").getAsString().equals(p.get("MemberID")))
				return Backend.reply(-1);
			if (!b.find("SellOuts", "ID", c.get("SellID").getAsInt()).get("ClientID").getAsString()
					.equals(p.get("ClientID")))
				return Backend.reply(-4);
			JsonObject m = b.find("Members", "ID", p.get("MemberID"));
			float points = c.get("Points").getAsFloat();
			if (m.get("MemberPoints").getAsFloat() < points)
				return Backend.reply(-2);
			c.addProperty("State", RETURNED);
			c.addProperty("ReturnRemark", p.get("ReturnRemark"));
			return Backend.reply(change(b, m, -points, c, "退货 " + p.get("ReturnRemark")));
		});
		// Gives a code of the store's stock to the member: -1 unknown code, -2 not in stock, -3 another store's;
		// otherwise the gift's ID.
		b.onSession("RetailerGivenOut", (s, p) -> {
			JsonObject c = b.find("PieceCodes", "Code", p.get("ProductCode").trim());
			if (c == null)
				return Backend.reply(-1);
			if (c.get("State").getAsInt() != IN_STOCK)
				return Backend.reply(-2);
			if (!c.get("ClientID").getAsString().equals(p.get("ClientID")))
				return Backend.reply(-3);
			c.addProperty("State", GIVEN);
			c.addProperty("MemberID", Integer.parseInt(p.get("MemberID")));
			JsonObject g = new JsonObject();
			g.addProperty("ID", b.nextId("GivenOuts"));
			g.addProperty("MemberID", Integer.parseInt(p.get("MemberID")));
			g.addProperty("ClientID", Integer.parseInt(p.get("ClientID")));
			g.addProperty("ProductCode", c.get("Code").getAsString());
			g.addProperty("ProductName", c.get("ProductName").getAsString());
			g.addProperty("GivenRemark", p.get("GivenRemark"));
			g.addProperty("GivenTime", now());
			b.table("GivenOuts").add(g);
			return Backend.reply(g.get("ID").getAsInt());
		});
	}

	/** Adds points (negative: takes them) to the member with a ledger entry; answers the entry's ID. */
	private static int change(Backend b, JsonObject m, float points, JsonObject code, String remark) {
		float balance = m.get("MemberPoints").getAsFloat() + points;
		m.addProperty("MemberPoints", balance);
		JsonObject c = new JsonObject();
		c.addProperty("ID", b.nextId("PointsChanges"));
		c.addProperty("MemberID", m.get("ID").getAsInt());
		c.addProperty("ChangeTime", now());
		c.addProperty("Flag", 1);
		c.addProperty("Points", points);
		c.addProperty("Balance", balance);
		c.addProperty("Product", code.get("ProductName").getAsString());
		c.addProperty("ProductCode", code.get("Code").getAsString());
		c.addProperty("Source", 1);
		c.addProperty("Remark", remark);
		b.table("PointsChanges").add(c);
		return c.get("ID").getAsInt();
	}

	static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
