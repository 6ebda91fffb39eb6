// Back end stand-in: points exchange on RMIFService.asmx (exchange at the counter by piece code, points for cash,
// the online mall's catalogues, gifts, stock and exchange orders), the SMS verification on VCIFService.asmx and the
// attachment pictures (GetAttachmentDownloadURL on UserLogin.asmx and the download path it names).
// Tables of data.json: Members, ExchangeAccounts, ExchangeSettings, PNTGifts (counter gifts, as products),
// GiftCodes (their piece codes per store), ExchangeRecords, GiftCatalogs, Gifts (mall gifts with Stock),
// ExchangeOrders.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ExchangeArea {
	/** The download path that GetAttachmentDownloadURL names; the GUID is its query. */
	static final String ATTACHMENT_PATH = "/RMIF2/Attachment/Download.aspx";
	static final int ORDER_ACCEPTED = 1;
	static final int ORDER_CANCELLED = 20;

	static void register(Backend b) {
		registerCounter(b);
		registerMall(b);
		registerOrders(b);
		registerSms(b);
		registerAttachments(b);
	}

	// Exchange at the counter: piece codes of the PNTGifts, and points for nothing but points.
	private static void registerCounter(Backend b) {
		// > 0: the store may exchange points.
		b.server.register("IsAccountOpen", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject acc = b.find("ExchangeAccounts", "ClientID", p.get("ClientID"));
			return Backend.reply(acc == null ? 0 : acc.get("IsOpen").getAsInt());
		});
		// The product of a piece code (AES JSON); an unknown code gives a product with no name.
		b.server.register("GetProductInfoByProductCodeJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonObject code = b.find("GiftCodes", "Code", p.get("ProductCode"));
			JsonObject product = code == null ? null : b.find("PNTGifts", "ID", code.get("ProductID"));
			return Backend.reply(s.crypto.aesEncrypt(product == null ? "{\"FullName\":\"\"}" : product.toString()));
		});
		b.server.register("GetInventoryStateByProductCode", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject code = b.find("GiftCodes", "Code", p.get("ProductCode"));
			if (code == null)
				return Backend.reply("产品码无效");
			return Backend.reply(code.get("State").getAsInt() == 1 ? "在库" : "已兑换");
		});
		// Every code must be a saleable piece of this store; the member pays the points of each piece.
		b.server.register("RetailerExchangeGift", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			synchronized (b) {
				JsonObject acc = b.find("ExchangeAccounts", "ClientID", p.get("ClientID"));
				if (acc == null || acc.get("IsOpen").getAsInt() <= 0)
					return Backend.reply(-111);
				JsonObject member = b.find("Members", "ID", p.get("MemberID"));
				if (member == null)
					return Backend.reply(-2);
				float points = 0;
				JsonArray codes = new JsonArray();
				for (String c : p.get("PieceCode").split(",")) {
					JsonObject code = b.find("GiftCodes", "Code", c.trim());
					if (code == null)
						return Backend.reply(-105);
					if (code.get("ClientID").getAsInt() != Integer.parseInt(p.get("ClientID")))
						return Backend.reply(-103);
					if (code.get("State").getAsInt() != 1)
						return Backend.reply(-102);
					points += b.find("PNTGifts", "ID", code.get("ProductID")).get("PNTPoints").getAsFloat();
					codes.add(code.get("Code"));
				}
				if (points > member.get("MemberPoints").getAsFloat())
					return Backend.reply(-1);
				for (JsonElement c : codes)
					b.find("GiftCodes", "Code", c.getAsString()).addProperty("State", 2);
				return Backend.reply(record(b, member, points, "RetailerExchangeGift", codes));
			}
		});
		b.server.register("RetailerExchangePoints", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			synchronized (b) {
				JsonObject member = b.find("Members", "ID", p.get("MemberID"));
				if (member == null)
					return Backend.reply(-2);
				float points = Float.parseFloat(p.get("Points"));
				if (points == 0)
					return Backend.reply(-104);
				if (points < 0)
					return Backend.reply(-3);
				if (points > member.get("MemberPoints").getAsFloat())
					return Backend.reply(-1);
				return Backend.reply(record(b, member, points, "RetailerExchangePoints", new JsonArray()));
			}
		});
		// "0", then balance, total added up, total exchanged, this month's points, last add-up date.
		b.server.register("GetPointsInfo", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject member = b.find("Members", "ID", p.get("MemberID"));
			if (member == null)
				return Backend.reply(-2);
			float balance = member.get("MemberPoints").getAsFloat();
			float exchanged = exchanged(b, member.get("ID").getAsInt());
			return Backend.reply(0, balance, balance + exchanged, exchanged, member.get("ThisMonthPoints").getAsFloat(),
					member.get("LastAddUpDate").getAsString());
		});
		b.server.register("GetMemberPointsBalance", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject member = b.find("Members", "ID", p.get("MemberID"));
			return Backend.reply(member == null ? -2 : member.get("MemberPoints").getAsFloat());
		});
		b.server.register("GetExchangeGiftsJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			return Backend.reply(s.crypto.aesEncrypt(b.table("PNTGifts").toString()));
		});
	}

	/** Takes the points from the member and keeps the exchange; its ID is the reply. */
	private static int record(Backend b, JsonObject member, float points, String kind, JsonArray codes) {
		member.addProperty("MemberPoints", member.get("MemberPoints").getAsFloat() - points);
		JsonArray records = b.table("ExchangeRecords");
		JsonObject r = new JsonObject();
		r.addProperty("ID", records.size() + 1);
		r.addProperty("MemberID", member.get("ID").getAsInt());
		r.addProperty("Kind", kind);
		r.addProperty("Points", points);
		r.add("PieceCodes", codes);
		r.addProperty("Time", now());
		records.add(r);
		return records.size();
	}

	/** Points the member spent: counter exchanges and orders not cancelled. */
	private static float exchanged(Backend b, int memberId) {
		float sum = 0;
		for (JsonElement e : b.table("ExchangeRecords"))
			if (e.getAsJsonObject().get("MemberID").getAsInt() == memberId)
				sum += e.getAsJsonObject().get("Points").getAsFloat();
		for (JsonElement e : b.table("ExchangeOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("MemberID").getAsInt() == memberId && o.get("State").getAsInt() != ORDER_CANCELLED)
				sum += o.get("TotalPoints").getAsFloat();
		}
		return sum;
	}

	// The online mall: catalogues, their gifts and each gift's stock.
	private static void registerMall(Backend b) {
		b.server.register("GetGiftCatalogsJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("GiftCatalogs"))
				if (e.getAsJsonObject().get("SuperID").getAsString().equals(p.get("SuperID")))
					list.add(e);
			return Backend.reply(list.size() == 0 ? "null" : s.crypto.aesEncrypt(list.toString()));
		});
		b.server.register("GetGiftsByCatalogJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("Gifts"))
				if (e.getAsJsonObject().get("Catalog").getAsString().equals(p.get("Catalog")))
					list.add(e);
			return Backend.reply(list.size() == 0 ? "null" : s.crypto.aesEncrypt(list.toString()));
		});
		b.server.register("GetGiftInventory", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject gift = b.find("Gifts", "ID", p.get("GiftID"));
			return Backend.reply(gift == null ? "null" : gift.get("Stock").getAsInt());
		});
		b.server.register("GetExchangeStartPoint", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			return Backend.reply(b.data.getAsJsonObject("ExchangeSettings").get("StartPoint").getAsInt());
		});
	}

	// Exchange orders: checkout, the member's list, cancel and address change.
	private static void registerOrders(Backend b) {
		// 0 and the last order's region, address, phone and consignee; -1 when the member has none.
		b.server.register("GetCustomerLastOrderAddress", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			JsonObject last = null;
			for (JsonElement e : b.table("ExchangeOrders"))
				if (e.getAsJsonObject().get("MemberID").getAsString().equals(p.get("MemberID")))
					last = e.getAsJsonObject();
			if (last == null)
				return Backend.reply(-1);
			return Backend.reply(0, last.get("OfficialCity").getAsInt(), last.get("Address").getAsString(),
					last.get("Mobile").getAsString(), last.get("Consignee").getAsString());
		});
		b.server.register("CustomerExchangeOrderApply", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			synchronized (b) {
				JsonObject member = b.find("Members", "ID", p.get("MemberID"));
				if (member == null)
					return Backend.reply(-1575);
				String ids = p.get("ProductIDs"), counts = p.get("Quantitys");
				if (ids == null || ids.isEmpty())
					return Backend.reply(-1572);
				String[] id = ids.split(","), count = counts == null ? new String[0] : counts.split(",");
				if (id.length != count.length)
					return Backend.reply(-1751);
				JsonArray items = new JsonArray();
				int total = 0;
				for (int i = 0; i < id.length; i++) {
					JsonObject gift = b.find("Gifts", "ID", id[i].trim());
					int n;
					try {
						n = Integer.parseInt(count[i].trim());
					} catch (NumberFormatException e) {
						return Backend.reply(-1751);
					}
					if (gift == null || n <= 0)
						return Backend.reply(-1751);
					if (gift.get("Stock").getAsInt() < n)
						return Backend.reply(-1574);
					JsonObject item = new JsonObject();
					item.addProperty("ProductID", gift.get("ID").getAsInt());
					item.addProperty("ProductName", gift.get("Name").getAsString());
					item.addProperty("Points", gift.get("ActPoints").getAsInt());
					item.addProperty("Quantity", n);
					item.addProperty("ImageGUID", gift.get("ImageGUID").getAsString());
					items.add(item);
					total += gift.get("ActPoints").getAsInt() * n;
				}
				if (total < b.data.getAsJsonObject("ExchangeSettings").get("StartPoint").getAsInt())
					return Backend.reply(-1577);
				if (total > member.get("MemberPoints").getAsFloat())
					return Backend.reply(-1573);
				for (JsonElement e : items) {
					JsonObject gift = b.find("Gifts", "ID", e.getAsJsonObject().get("ProductID"));
					gift.addProperty("Stock", gift.get("Stock").getAsInt() - e.getAsJsonObject().get("Quantity").getAsInt());
				}
				member.addProperty("MemberPoints", member.get("MemberPoints").getAsFloat() - total);
				int orderId = 8001;
				for (JsonElement e : b.table("ExchangeOrders"))
					orderId = Math.max(orderId, e.getAsJsonObject().get("OrderID").getAsInt() + 1);
				JsonObject order = new JsonObject();
				order.addProperty("OrderID", orderId);
				order.addProperty("MemberID", member.get("ID").getAsInt());
				order.addProperty("State", ORDER_ACCEPTED);
				order.addProperty("StateName", "已受理");
				order.addProperty("Consignee", p.get("Consignee"));
				order.addProperty("Mobile", p.get("Mobile"));
				order.addProperty("TeleNumber", "");
				order.addProperty("Address", p.get("Address"));
				order.addProperty("OfficialCity", Integer.parseInt(p.get("OfficialCity")));
				order.addProperty("AcceptRemark", p.get("AcceptRemark") == null ? "" : p.get("AcceptRemark"));
				order.addProperty("AcceptDate", now());
				order.addProperty("TotalPoints", total);
				order.add("Items", items);
				order.add("ProcessHistory", new JsonArray());
				history(order, "订单已受理");
				b.table("ExchangeOrders").add(order);
				return Backend.reply(orderId);
			}
		});
		b.server.register("GetExchangeOrderListByMemberIDJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("ExchangeOrders"))
				if (e.getAsJsonObject().get("MemberID").getAsString().equals(p.get("MemberID")))
					list.add(e);
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// An accepted order (1, or 12) is cancelled: the points go back to the member and the gifts to stock.
		b.server.register("CancelExchangeOrder", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			synchronized (b) {
				JsonObject order = b.find("ExchangeOrders", "OrderID", p.get("OrderID"));
				if (order == null)
					return Backend.reply(-1271);
				int state = order.get("State").getAsInt();
				if (state != ORDER_ACCEPTED && state != 12)
					return Backend.reply(-1272);
				order.addProperty("State", ORDER_CANCELLED);
				order.addProperty("StateName", "已取消");
				history(order, "订单已取消");
				JsonObject member = b.find("Members", "ID", order.get("MemberID"));
				member.addProperty("MemberPoints", member.get("MemberPoints").getAsFloat() + order.get("TotalPoints").getAsInt());
				for (JsonElement e : order.getAsJsonArray("Items")) {
					JsonObject gift = b.find("Gifts", "ID", e.getAsJsonObject().get("ProductID"));
					if (gift != null)
						gift.addProperty("Stock", gift.get("Stock").getAsInt() + e.getAsJsonObject().get("Quantity").getAsInt());
				}
				return Backend.reply(0);
			}
		});
		b.server.register("ChangeExchangeOrderAddress", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			synchronized (b) {
				JsonObject order = b.find("ExchangeOrders", "OrderID", p.get("OrderID"));
				if (order == null)
					return Backend.reply(-1581);
				if (order.get("State").getAsInt() != ORDER_ACCEPTED)
					return Backend.reply(-1582);
				order.addProperty("OfficialCity", Integer.parseInt(p.get("OfficialCity")));
				for (String f : new String[] { "Consignee", "Address", "Mobile", "AcceptRemark" })
					order.addProperty(f, p.get(f) == null ? "" : p.get(f));
				history(order, "收货地址已修改");
				return Backend.reply(0);
			}
		});
	}

	private static void history(JsonObject order, String description) {
		JsonObject h = new JsonObject();
		h.addProperty("ProcessTime", now());
		h.addProperty("Description", description);
		order.getAsJsonArray("ProcessHistory").add(h);
	}

	// VCIFService.asmx: the SMS "sent" goes to the outbox as {mobile, code, MessageParam}; VerifyID is its place
	// there (1, 2 …).
	private static void registerSms(Backend b) {
		Random random = new Random();
		b.server.register("SendVerifyCodeWithParam", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			String mobile = p.get("Mobile");
			if (mobile == null || !mobile.matches("1\\d{10}"))
				return Backend.reply(-1100);
			synchronized (b.outbox) {
				b.outbox.add(new String[] { mobile, String.format("%06d", random.nextInt(1000000)), p.get("MessageParam") });
				return Backend.reply(b.outbox.size());
			}
		});
		b.server.register("VerifyCode", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			int id = Integer.parseInt(p.get("VerifyID"));
			synchronized (b.outbox) {
				if (id < 1 || id > b.outbox.size())
					return Backend.reply(-1115);
				String[] sms = b.outbox.get(id - 1);
				return Backend.reply(sms[0].equals(p.get("Mobile")) && sms[1].equals(p.get("Code")) ? 0 : -1115);
			}
		});
	}

	// Pictures of the gifts, catalogues and order lines: a small PNG for every GUID these tables name.
	private static void registerAttachments(Backend b) {
		b.server.register("GetAttachmentDownloadURL", p -> Backend.reply("http://127.0.0.1:" + Backend.PORT
				+ ATTACHMENT_PATH + "?GUID=" + (p.get("Guid") == null ? "" : p.get("Guid"))));
		b.server.registerGet(ATTACHMENT_PATH, path -> {
			int q = path.indexOf("GUID=");
			String guid = q < 0 ? "" : path.substring(q + 5).split("&")[0];
			return guid.isEmpty() || !b.data.toString().contains("\"" + guid + "\"") ? null : picture(guid);
		});
	}

	/** A 32×32 PNG in a light colour taken from the GUID. */
	private static byte[] picture(String guid) throws Exception {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((guid.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
