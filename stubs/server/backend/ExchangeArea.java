// Back end stand-in: points exchange on RMIFService.asmx (exchange at the counter by piece code, points for points,
// the online mall's catalogues, gifts, stock and exchange orders). Points are taken from Members' MemberPoints with a
// PointsChanges entry (Flag 2, 兑换), as MembersArea's GetPointsInfo reads them. Tables of data.json:
// ExchangeAccounts, ExchangeSettings, PNTGifts (counter gifts, as products), GiftCodes (their piece codes per store;
// StoreArea's and ProductArea's code lookups find them through giftOfCode/giftCodeState), GiftCatalogs, Gifts (mall
// gifts with Stock), ExchangeOrders. The SMS check and the pictures are LoginArea's.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ExchangeArea {
	static final int ORDER_ACCEPTED = 1;
	static final int ORDER_CANCELLED = 20;

	static void register(Backend b) {
		registerCounter(b);
		registerMall(b);
		registerOrders(b);
	}

	/** The counter gift (PNTGifts row) of a piece code, or null. */
	static JsonObject giftOfCode(Backend b, String code) {
		JsonObject c = b.find("GiftCodes", "Code", code);
		return c == null ? null : b.find("PNTGifts", "ID", c.get("ProductID"));
	}

	/** A counter gift's piece code state in ProductArea's words. */
	static String giftCodeState(Backend b, Backend.Session s, String code) {
		JsonObject c = b.find("GiftCodes", "Code", code);
		if (c == null)
			return "产品码无效";
		if (c.get("State").getAsInt() == 1)
			return c.get("ClientID").getAsInt() == s.clientId() ? "本店库存" : "其他门店库存";
		return "已作为赠品送出";
	}

	// Exchange at the counter: piece codes of the PNTGifts, and points for nothing but points.
	private static void registerCounter(Backend b) {
		// > 0: the store may exchange points.
		b.onSession("IsAccountOpen", (s, p) -> {
			JsonObject acc = b.find("ExchangeAccounts", "ClientID", p.get("ClientID"));
			return Backend.reply(acc == null ? 0 : acc.get("IsOpen").getAsInt());
		});
		// Every code must be a saleable piece of this store; the member pays the points of each piece.
		b.onSession("RetailerExchangeGift", (s, p) -> {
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
			StringBuilder names = new StringBuilder();
			for (JsonElement c : codes) {
				JsonObject code = b.find("GiftCodes", "Code", c.getAsString());
				code.addProperty("State", 3);
				names.append(names.length() == 0 ? "" : ",")
						.append(giftOfCode(b, c.getAsString()).get("FullName").getAsString());
			}
			return Backend.reply(ledger(b, member, points, names.toString(), p.get("PieceCode"), "门店兑换"));
		});
		b.onSession("RetailerExchangePoints", (s, p) -> {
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
			return Backend.reply(ledger(b, member, points, "积分", "", "门店兑换积分"));
		});
		b.onSession("GetExchangeGiftsJson", (s, p) -> {
			return Backend.reply(s.crypto.aesEncrypt(b.table("PNTGifts").toString()));
		});
	}

	/**
	 * Takes the points from the member (negative: gives them back) with a PointsChanges entry of an exchange
	 * (Flag 2, Source 2); answers the entry's ID.
	 */
	static int ledger(Backend b, JsonObject member, float points, String product, String code, String remark) {
		float balance = member.get("MemberPoints").getAsFloat() - points;
		member.addProperty("MemberPoints", balance);
		JsonObject c = new JsonObject();
		c.addProperty("ID", b.nextId("PointsChanges"));
		c.addProperty("MemberID", member.get("ID").getAsInt());
		c.addProperty("ChangeTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		c.addProperty("Flag", 2);
		c.addProperty("Points", points);
		c.addProperty("Balance", balance);
		c.addProperty("Product", product);
		c.addProperty("ProductCode", code);
		c.addProperty("Source", 2);
		c.addProperty("Remark", remark);
		b.table("PointsChanges").add(c);
		return c.get("ID").getAsInt();
	}

	// The online mall: catalogues, their gifts and each gift's stock.
	private static void registerMall(Backend b) {
		b.onSession("GetGiftCatalogsJson", (s, p) -> {
			JsonArray list = new JsonArray();
			b.rows("GiftCatalogs", "SuperID", p.get("SuperID")).forEach(list::add);
			return Backend.reply(list.size() == 0 ? "null" : s.crypto.aesEncrypt(list.toString()));
		});
		b.onSession("GetGiftsByCatalogJson", (s, p) -> {
			JsonArray list = new JsonArray();
			b.rows("Gifts", "Catalog", p.get("Catalog")).forEach(list::add);
			return Backend.reply(list.size() == 0 ? "null" : s.crypto.aesEncrypt(list.toString()));
		});
		b.onSession("GetGiftInventory", (s, p) -> {
			JsonObject gift = b.find("Gifts", "ID", p.get("GiftID"));
			return Backend.reply(gift == null ? "null" : gift.get("Stock").getAsInt());
		});
		b.onSession("GetExchangeStartPoint", (s, p) -> {
			return Backend.reply(b.data.getAsJsonObject("ExchangeSettings").get("StartPoint").getAsInt());
		});
	}

	// Exchange orders: checkout, the member's list, cancel and address change.
	private static void registerOrders(Backend b) {
		// 0 and the last order's region, address, phone and consignee; -1 when the member has none.
		b.onSession("GetCustomerLastOrderAddress", (s, p) -> {
			List<JsonObject> orders = b.rows("ExchangeOrders", "MemberID", p.get("MemberID"));
			if (orders.isEmpty())
				return Backend.reply(-1);
			JsonObject last = orders.get(orders.size() - 1);
			return Backend.reply(0, last.get("OfficialCity").getAsInt(), last.get("Address").getAsString(),
					last.get("Mobile").getAsString(), last.get("Consignee").getAsString());
		});
		b.onSession("CustomerExchangeOrderApply", (s, p) -> {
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
			ledger(b, member, total, items.get(0).getAsJsonObject().get("ProductName").getAsString()
					+ (items.size() > 1 ? "等" : ""), String.valueOf(orderId), "积分兑换订单");
			return Backend.reply(orderId);
		});
		b.onSession("GetExchangeOrderListByMemberIDJson", (s, p) -> {
			JsonArray list = new JsonArray();
			b.rows("ExchangeOrders", "MemberID", p.get("MemberID")).forEach(list::add);
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// An accepted order (1, or 12) is cancelled: the points go back to the member and the gifts to stock.
		b.onSession("CancelExchangeOrder", (s, p) -> {
			JsonObject order = b.find("ExchangeOrders", "OrderID", p.get("OrderID"));
			if (order == null)
				return Backend.reply(-1271);
			int state = order.get("State").getAsInt();
			if (state != ORDER_ACCEPTED && state != 12)
				return Backend.reply(-1272);
			order.addProperty("State", ORDER_CANCELLED);
			order.addProperty("StateName", "已取消");
			history(order, "订单已取消");
			ledger(b, b.find("Members", "ID", order.get("MemberID")), -order.get("TotalPoints").getAsInt(),
					order.getAsJsonArray("Items").get(0).getAsJsonObject().get("ProductName").getAsString(),
					order.get("OrderID").getAsString(), "取消积分兑换订单");
			for (JsonElement e : order.getAsJsonArray("Items")) {
				JsonObject gift = b.find("Gifts", "ID", e.getAsJsonObject().get("ProductID"));
				if (gift != null)
					gift.addProperty("Stock", gift.get("Stock").getAsInt() + e.getAsJsonObject().get("Quantity").getAsInt());
			}
			return Backend.reply(0);
		});
		b.onSession("ChangeExchangeOrderAddress", (s, p) -> {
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
		});
	}

	private static void history(JsonObject order, String description) {
		JsonObject h = new JsonObject();
		h.addProperty("ProcessTime", now());
		h.addProperty("Description", description);
		order.getAsJsonArray("ProcessHistory").add(h);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
