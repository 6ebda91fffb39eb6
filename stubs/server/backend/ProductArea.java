// Back end stand-in: products and freebies (RMIFService.asmx: catalogue, piece-code lookup and stock state, freebie
// rules and hand-out) and the trace page under RETROSPECT. Piece codes live in their product: State 0 not delivered, 1 in the stock of Client,
// 2 sold to Member (SellDate), 3 given to Member as the freebie of Rule (GiveDate).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

class ProductArea {
	/** Download path of attachments by GUID; R.string.DownPath names it. */
	/** The product-trace page; R.string.RetrospectURL names it. */
	static final String RETROSPECT = "/RMIF2/Retrospect/";

	static void register(Backend b) {
		b.onSession("GetAllProductListJson", (s, p) -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("Products"))
				list.add(product(e.getAsJsonObject()));
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// A CaseProductInfo; an unknown code gets one with no product.
		b.onSession("GetCaseProductInfoByPieceCodeJson", (s, p) -> {
			JsonObject info = new JsonObject();
			info.add("Product", JsonNull.INSTANCE);
			info.add("LotNumber", JsonNull.INSTANCE);
			JsonObject[] found = pieceCode(b, p.get("PieceCode"));
			if (found != null) {
				info.add("Product", product(found[0]));
				for (JsonElement l : found[0].getAsJsonArray("Lots"))
					if (l.getAsJsonObject().get("ID").getAsInt() == found[1].get("Lot").getAsInt()) {
						JsonObject lot = l.getAsJsonObject().deepCopy();
						lot.addProperty("ProductName", found[0].get("FullName").getAsString());
						info.add("LotNumber", lot);
					}
			}
			return Backend.reply(s.crypto.aesEncrypt(info.toString()));
		});
		// Plain text: where the piece code is, seen from the caller's store.
		b.onSession("GetInventoryStateByProductCode", (s, p) -> {
			JsonObject[] found = pieceCode(b, p.get("ProductCode"));
			if (found == null) // else a counter gift's piece code (积分兑换), or 产品码无效
				return Backend.reply(ExchangeArea.giftCodeState(b, s, p.get("ProductCode")));
			JsonObject code = found[1];
			switch (code.get("State").getAsInt()) {
			case 1:
				return Backend.reply(code.get("Client").getAsInt() == s.clientId() ? "本店库存" : "其他门店库存");
			case 2:
				return Backend.reply("已销售(" + code.get("SellDate").getAsString().substring(0, 10) + ")");
			case 3:
				return Backend.reply("已作为赠品送出");
			default:
				return Backend.reply("未入库");
			}
		});
		// The store's running rules; none gives an empty reply (the screen's "no activity" dialog).
		b.onSession("Freebie_GetFeebieRuleListJson", (s, p) -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("FreebieRules")) {
				JsonObject rule = e.getAsJsonObject();
				if (rule.get("Client").getAsInt() == s.clientId() && running(rule))
					list.add(rule(b, rule));
			}
			return Backend.reply(list.size() == 0 ? null : s.crypto.aesEncrypt(list.toString()));
		});
		// The member's purchases that still wait for a gift, and (out 2) how many gifts are due.
		b.onSession("Freebie_GetSellOutDetailUnGetGiftJson", (s, p) -> {
			JsonObject rule = storeRule(b, s, p.get("FreebieRule"));
			int member = Integer.parseInt(p.get("Member"));
			if (rule == null)
				return Backend.reply(null, 0, 0);
			List<JsonObject> bought = purchases(b, s, rule, member);
			int used = (given(b, rule, member) + rule.get("GetQuantity").getAsInt() - 1)
					/ rule.get("GetQuantity").getAsInt() * rule.get("BuyQuantity").getAsInt();
			JsonArray list = new JsonArray();
			JsonObject product = b.find("Products", "ID", rule.get("BuyProduct").getAsInt());
			for (JsonObject code : bought.subList(Math.min(used, bought.size()), bought.size())) {
				JsonObject d = new JsonObject();
				d.addProperty("Product", product.get("ID").getAsInt());
				d.addProperty("ProductName", product.get("FullName").getAsString());
				d.addProperty("ProductCode", code.get("Code").getAsString());
				d.addProperty("Quantity", 1);
				d.addProperty("Price", product.get("StdPrice").getAsFloat());
				d.addProperty("Remark", code.get("SellDate").getAsString());
				list.add(d);
			}
			String json = list.size() == 0 ? null : s.crypto.aesEncrypt(list.toString());
			return Backend.reply(json, Server.out("SellOutCount", bought.size()),
					Server.out("CanGetQuantity", due(b, s, rule, member)));
		});
		// Gives each gift code that is the rule's gift, in this store's stock, while gifts are due.
		// Answers the count given and "code:result,…".
		b.onSession("Freebie_GetGift", (s, p) -> {
			JsonObject rule = storeRule(b, s, p.get("FreebieRule"));
			int member = Integer.parseInt(p.get("Member"));
			if (rule == null || b.find("Members", "ID", member) == null)
				return Backend.reply(-1, "");
			int due = due(b, s, rule, member);
			int given = 0;
			List<String> results = new ArrayList<String>();
			for (String c : new LinkedHashSet<String>(List.of(p.get("ProductCode").split(",")))) {
				if (c.trim().isEmpty())
					continue;
				JsonObject[] found = pieceCode(b, c.trim());
				String result;
				if (found == null)
					result = "产品码无效";
				else if (found[0].get("ID").getAsInt() != rule.get("GetGift").getAsInt())
					result = "不是本活动赠品";
				else if (found[1].get("State").getAsInt() == 3)
					result = "已赠送过";
				else if (found[1].get("State").getAsInt() != 1 || found[1].get("Client").getAsInt() != s.clientId())
					result = "非本店库存";
				else if (given >= due)
					result = "超出可赠数量";
				else {
					found[1].addProperty("State", 3);
					found[1].addProperty("Member", member);
					found[1].addProperty("Rule", rule.get("ID").getAsInt());
					found[1].addProperty("GiveDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					given++;
					result = "赠送成功";
				}
				results.add(c.trim() + ":" + result);
			}
			return Backend.reply(given, String.join(",", results));
		});
		// The product-trace page that R.string.RetrospectURL + code opens in the browser.
		b.server.registerGet(RETROSPECT, path -> {
			String code = path.substring(RETROSPECT.length());
			JsonObject[] found = pieceCode(b, code);
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>产品追溯</title></head><body>");
			if (found == null) {
				html.append("<p>产品码").append(code).append("无效，未查询到追溯信息</p>");
			} else {
				JsonObject lot = null;
				for (JsonElement l : found[0].getAsJsonArray("Lots"))
					if (l.getAsJsonObject().get("ID").getAsInt() == found[1].get("Lot").getAsInt())
						lot = l.getAsJsonObject();
				html.append("<h3>").append(found[0].get("FullName").getAsString()).append("</h3><p>产品码：").append(code);
				if (lot != null)
					html.append("</p><p>批号：").append(lot.get("LotNumberCode").getAsString()).append("</p><p>生产日期：")
							.append(lot.get("ProductionDate").getAsString()).append("</p><p>生产商：")
							.append(lot.get("ManufacturerName").getAsString()).append("</p><p>质检报告：")
							.append(lot.get("QualityReportCode").getAsString());
				int client = found[1].has("Client") ? found[1].get("Client").getAsInt() : 0;
				html.append("</p><p>流向：").append(client == 0 ? "未出厂" : storeName(b, client)).append("</p>");
			}
			return html.append("</body></html>").toString().getBytes("UTF-8");
		});
	}

	static String storeName(Backend b, int client) {
		for (JsonElement u : b.table("Users")) {
			JsonObject info = u.getAsJsonObject().getAsJsonObject("UserInfo");
			if (info.get("ClientID").getAsInt() == client)
				return info.get("ClientName").getAsString();
		}
		return "门店" + client;
	}

	/** A product as the app's Product entity holds it (no lots or piece codes). */
	static JsonObject product(JsonObject row) {
		JsonObject p = row.deepCopy();
		p.remove("Lots");
		p.remove("PieceCodes");
		return p;
	}

	/** {product, piece code} of a code, or null. */
	static JsonObject[] pieceCode(Backend b, String code) {
		for (JsonElement e : b.table("Products"))
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("PieceCodes"))
				if (c.getAsJsonObject().get("Code").getAsString().equals(code))
					return new JsonObject[] { e.getAsJsonObject(), c.getAsJsonObject() };
		return null;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static boolean running(JsonObject rule) {
		return rule.get("State").getAsInt() == 1 && rule.get("BeginDate").getAsString().compareTo(today()) <= 0
				&& rule.get("EndDate").getAsString().compareTo(today()) >= 0;
	}

	/** The rule with the names of its products, as the app's FreebieRule holds it. */
	static JsonObject rule(Backend b, JsonObject row) {
		JsonObject r = row.deepCopy();
		r.remove("Client");
		r.addProperty("BuyProductName", b.find("Products", "ID", row.get("BuyProduct").getAsInt()).get("FullName").getAsString());
		r.addProperty("GetGiftName", b.find("Products", "ID", row.get("GetGift").getAsInt()).get("FullName").getAsString());
		return r;
	}

	/** A running rule of the caller's store, or null. */
	static JsonObject storeRule(Backend b, Backend.Session s, String id) {
		JsonObject rule = b.find("FreebieRules", "ID", id);
		return rule != null && rule.get("Client").getAsInt() == s.clientId() && running(rule) ? rule : null;
	}

	/** The member's purchases of the rule's product in this store within the rule's dates, oldest first. */
	static List<JsonObject> purchases(Backend b, Backend.Session s, JsonObject rule, int member) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject product = b.find("Products", "ID", rule.get("BuyProduct").getAsInt());
		for (JsonElement e : product.getAsJsonArray("PieceCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("State").getAsInt() != 2 || c.get("Member").getAsInt() != member
					|| c.get("Client").getAsInt() != s.clientId())
				continue;
			String day = c.get("SellDate").getAsString().substring(0, 10);
			if (day.compareTo(rule.get("BeginDate").getAsString()) >= 0
					&& day.compareTo(rule.get("EndDate").getAsString()) <= 0)
				list.add(c);
		}
		list.sort((x, y) -> x.get("SellDate").getAsString().compareTo(y.get("SellDate").getAsString()));
		return list;
	}

	/** Gifts of the rule already given to the member. */
	static int given(Backend b, JsonObject rule, int member) {
		JsonObject gift = b.find("Products", "ID", rule.get("GetGift").getAsInt());
		int n = 0;
		for (JsonElement e : gift.getAsJsonArray("PieceCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("State").getAsInt() == 3 && c.get("Member").getAsInt() == member
					&& c.get("Rule").getAsInt() == rule.get("ID").getAsInt())
				n++;
		}
		return n;
	}

	/** Gifts still due: GetQuantity per BuyQuantity bought (once for any purchase when BuyQuantity is 0). */
	static int due(Backend b, Backend.Session s, JsonObject rule, int member) {
		int bought = purchases(b, s, rule, member).size();
		int buy = rule.get("BuyQuantity").getAsInt();
		int times = buy > 0 ? bought / buy : Math.min(bought, 1);
		return Math.max(0, times * rule.get("GetQuantity").getAsInt() - given(b, rule, member));
	}
}
