// Back end stand-in: EBMIFService.asmx's inventory methods. A store's stock is the piece codes of InventoryCodes whose
// Client is the store; put-ins (receiving) and put-outs (returns) are InventoryBills that move codes into or out of
// that stock on confirm, each code once; stocktakes (InventoryChecks, on the store's StocktakeDays) keep the book codes taken at their start and the
// codes counted since. While a store's stocktake is open (State 1), the calls that change its stock answer -101.
package backend;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class InventoryArea {
	/** Bill and stocktake states. */
	static final int OPEN = 1, CONFIRMED = 2, UNCONFIRMED = 8, CANCELLED = 9;

	static void register(Backend b) {
		// The store's stock per product and lot (entity.Inventory).
		b.onSession("Inventory_GetCurrentClientInventoryJson", (s, p) -> {
			Map<String, Integer> count = new TreeMap<String, Integer>();
			for (JsonObject c : stock(b, s.clientId())) {
				String key = String.format("%06d|%s", c.get("Product").getAsInt(), c.get("LotNumber").getAsString());
				count.put(key, count.containsKey(key) ? count.get(key) + 1 : 1);
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Map.Entry<String, Integer> e : count.entrySet()) {
				String[] key = e.getKey().split("\\|");
				JsonObject product = b.find("InventoryProducts", "ID", Integer.parseInt(key[0]));
				JsonObject row = packed(product, e.getValue(), "Quantity");
				row.addProperty("Product", product.get("ID").getAsInt());
				row.addProperty("ProductName", product.get("Name").getAsString());
				row.addProperty("LotNumber", key[1]);
				row.addProperty("Quantity", e.getValue());
				row.addProperty("Price", product.get("Price").getAsFloat());
				rows.add(row);
			}
			return json(s, rows);
		});

		// Receiving (PutIn_*) and returns (PutOut_*): both are bills named by PutInID, as the app sends them.
		onStock(b, "PutIn_NewPutIn", (s, p) -> Backend.reply(newBill(b, s, "PutIn", p)));
		onStock(b, "PutOut_NewPutOut", (s, p) -> Backend.reply(newBill(b, s, "PutOut", p)));
		onStock(b, "PutIn_BatPutInByCodeJson", (s, p) -> addCodes(b, s, p, "PutIn"));
		onStock(b, "PutOut_BatPutOutByCodeJson", (s, p) -> addCodes(b, s, p, "PutOut"));
		onStock(b, "PutIn_ConfirmPutIn", (s, p) -> confirm(b, s, p, "PutIn"));
		onStock(b, "PutOut_ConfirmPutOut", (s, p) -> confirm(b, s, p, "PutOut"));
		// Cancels the store's open bill of either kind (the app cancels its put-outs with this method too).
		b.onSession("PutIn_CancelPutIn", (s, p) -> {
			JsonObject bill = bill(b, s, p.get("PutInID"), null);
			if (bill == null)
				return Backend.reply(-1, "单据不存在或已处理");
			bill.addProperty("State", CANCELLED);
			return Backend.reply(0);
		});
		b.onSession("PutIn_GetNoConfirmPutInJson", (s, p) -> json(s, putIns(b, s, OPEN)));
		b.onSession("PutIn_GetHadConfirmPutInJson", (s, p) -> json(s, putIns(b, s, CONFIRMED)));

		// Stocktakes.
		b.onSession("CheckInventory_CanCheckToday", (s, p) -> Backend.reply(canCheck(b, s) ? 0 : -1));
		b.onSession("CheckInventory_New", (s, p) -> {
			if (!canCheck(b, s))
				return Backend.reply(-1);
			JsonObject check = new JsonObject();
			check.addProperty("ID", b.nextId("InventoryChecks"));
			check.addProperty("Client", s.clientId());
			check.addProperty("State", OPEN);
			check.addProperty("InsertTime", now());
			JsonArray book = new JsonArray();
			for (JsonObject c : stock(b, s.clientId()))
				book.add(c.get("Code"));
			check.add("Book", book);
			check.add("Counted", new JsonArray());
			check.add("Removed", new JsonArray());
			b.table("InventoryChecks").add(check);
			return Backend.reply(check.get("ID").getAsInt());
		});
		b.onSession("CheckInventory_GetCheckJson", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			return Backend.reply(s.crypto.aesEncrypt(check == null ? "null" : checkJson(b, s, check).toString()));
		});
		b.onSession("CheckInventory_AllStateExJson", (s, p) -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject check : checks(b, s)) {
				String day = check.get("InsertTime").getAsString().substring(0, 10);
				if (day.compareTo(p.get("BeginDate")) >= 0 && day.compareTo(p.get("EndDate")) <= 0)
					list.add(checkJson(b, s, check));
			}
			return json(s, list);
		});
		b.onSession("CheckInventory_GetNoConfirmJson", (s, p) -> json(s, checksIn(b, s, OPEN)));
		b.onSession("CheckInventory_GetHadConfirmedJson", (s, p) -> json(s, checksIn(b, s, CONFIRMED)));
		// Each code counts once, and only a code of the stocktake's book.
		b.onSession("CheckInventory_BatCheckByCodeJson", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			if (check == null || check.get("State").getAsInt() != OPEN)
				return Backend.reply(-1, Server.out("ErrorResults", ""));
			int counted = 0;
			List<String> errors = new ArrayList<String>();
			for (String code : p.get("Codes").split(",")) {
				if (b.find("InventoryCodes", "Code", code) == null)
					errors.add(code + " 产品码不存在");
				else if (!Backend.contains(check.getAsJsonArray("Book"), code))
					errors.add(code + " 不在账面库存");
				else if (Backend.contains(check.getAsJsonArray("Counted"), code))
					errors.add(code + " 重复盘点");
				else {
					check.getAsJsonArray("Counted").add(code);
					counted++;
				}
			}
			return Backend.reply(counted, Server.out("ErrorResults", String.join(",", errors)));
		});
		// Each book code with its state: counted or not.
		b.onSession("CheckInventory_GetCodeLibByProductJson", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (check != null)
				for (JsonElement e : check.getAsJsonArray("Book")) {
					JsonObject c = b.find("InventoryCodes", "Code", e.getAsString());
					if (!c.get("Product").getAsString().equals(p.get("ProductID")))
						continue;
					boolean counted = Backend.contains(check.getAsJsonArray("Counted"), e.getAsString());
					JsonObject item = new JsonObject();
					item.addProperty("ID", counted ? 1 : 0);
					item.addProperty("Name", counted ? "已盘点" : "未盘点");
					item.addProperty("Value", e.getAsString());
					list.add(item);
				}
			return json(s, list);
		});
		// Confirm takes the book codes not counted out of the stock (sold); un-confirm puts them back.
		b.onSession("CheckInventory_Confirm", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			if (check == null || check.get("State").getAsInt() != OPEN)
				return Backend.reply(-1, "盘点单不为盘点中状态");
			for (JsonElement e : check.getAsJsonArray("Book"))
				if (!Backend.contains(check.getAsJsonArray("Counted"), e.getAsString())) {
					b.find("InventoryCodes", "Code", e.getAsString()).addProperty("Client", 0);
					check.getAsJsonArray("Removed").add(e);
				}
			check.addProperty("State", CONFIRMED);
			return Backend.reply(0);
		});
		b.onSession("CheckInventory_Cancel", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			if (check == null || check.get("State").getAsInt() != OPEN)
				return Backend.reply(-1, "盘点单不为盘点中状态");
			check.addProperty("State", CANCELLED);
			return Backend.reply(0);
		});
		b.onSession("CheckInventory_UnConfirm", (s, p) -> {
			JsonObject check = check(b, s, p.get("CheckID"));
			if (check == null || check.get("State").getAsInt() != CONFIRMED)
				return Backend.reply(-1, "盘点单未确认，不可撤销");
			for (JsonElement e : check.getAsJsonArray("Removed"))
				b.find("InventoryCodes", "Code", e.getAsString()).addProperty("Client", s.clientId());
			check.add("Removed", new JsonArray());
			check.addProperty("State", UNCONFIRMED);
			return Backend.reply(0);
		});
	}

	/** A method that changes the stock: -101 while the store has a stocktake open. */
	static void onStock(Backend b, String method, Backend.Call call) {
		b.onSession(method, (s, p) -> checksIn(b, s, OPEN).isEmpty() ? call.handle(s, p) : Backend.reply(-101));
	}

	static int newBill(Backend b, Backend.Session s, String kind, Map<String, String> p) {
		JsonObject bill = new JsonObject();
		bill.addProperty("ID", b.nextId("InventoryBills"));
		bill.addProperty("Kind", kind);
		bill.addProperty("Client", s.clientId());
		bill.addProperty("State", OPEN);
		bill.addProperty("Source", Integer.parseInt(p.get("Source")));
		bill.addProperty("UnPutInTime", now());
		// The back end's "not set" time (entity.PutIn reads its first 10 characters).
		bill.addProperty("ConfirmTime", "1900-01-01 00:00:00");
		bill.add("Codes", new JsonArray());
		b.table("InventoryBills").add(bill);
		return bill.get("ID").getAsInt();
	}

	/** Out parameter 1 lists "code message" for each code not taken; result 0 is the count taken. */
	static List<Object> addCodes(Backend b, Backend.Session s, Map<String, String> p, String kind) {
		JsonObject bill = bill(b, s, p.get("PutInID"), kind);
		if (bill == null)
			return Backend.reply(-1, "单据不存在或已处理");
		int taken = 0;
		List<String> errors = new ArrayList<String>();
		for (String code : p.get("Codes").split(",")) {
			JsonObject c = b.find("InventoryCodes", "Code", code);
			String error = null;
			if (c == null)
				error = "产品码不存在";
			else if (inOpenBill(b, code))
				error = "重复扫码";
			else if (kind.equals("PutIn") && c.get("Client").getAsInt() != 0)
				error = "已在库存中";
			else if (kind.equals("PutOut") && c.get("Client").getAsInt() != s.clientId())
				error = "不在本店库存";
			if (error != null)
				errors.add(code + " " + error);
			else {
				bill.getAsJsonArray("Codes").add(code);
				taken++;
			}
		}
		return Backend.reply(taken, String.join(",", errors));
	}

	static List<Object> confirm(Backend b, Backend.Session s, Map<String, String> p, String kind) {
		JsonObject bill = bill(b, s, p.get("PutInID"), kind);
		if (bill == null)
			return Backend.reply(-1, "单据不存在或已处理");
		JsonArray codes = bill.getAsJsonArray("Codes");
		if (codes.size() == 0)
			return Backend.reply(-1, kind.equals("PutIn") ? "没有可入库的产品" : "没有可退库的产品");
		for (JsonElement e : codes)
			b.find("InventoryCodes", "Code", e.getAsString()).addProperty("Client",
					kind.equals("PutIn") ? s.clientId() : 0);
		bill.addProperty("State", CONFIRMED);
		bill.addProperty("ConfirmTime", now());
		return Backend.reply(codes.size());
	}

	/** The store's open bill with this id (of this kind, if one is given), or null. */
	static JsonObject bill(Backend b, Backend.Session s, String id, String kind) {
		JsonObject bill = b.find("InventoryBills", "ID", id);
		if (bill == null || bill.get("Client").getAsInt() != s.clientId() || bill.get("State").getAsInt() != OPEN
				|| kind != null && !bill.get("Kind").getAsString().equals(kind))
			return null;
		return bill;
	}

	static boolean inOpenBill(Backend b, String code) {
		for (JsonElement e : b.table("InventoryBills")) {
			JsonObject bill = e.getAsJsonObject();
			if (bill.get("State").getAsInt() == OPEN && Backend.contains(bill.getAsJsonArray("Codes"), code))
				return true;
		}
		return false;
	}

	/** The store's put-ins in a state, as entity.PutIn with their lines (PutInDetail) per product. */
	static List<JsonObject> putIns(Backend b, Backend.Session s, int state) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.table("InventoryBills")) {
			JsonObject bill = e.getAsJsonObject();
			if (bill.get("Client").getAsInt() != s.clientId() || bill.get("State").getAsInt() != state
					|| !bill.get("Kind").getAsString().equals("PutIn"))
				continue;
			JsonObject o = bill.deepCopy();
			o.remove("Codes");
			o.remove("Kind");
			o.remove("Client");
			o.addProperty("SheetCode", "RK" + bill.get("ID").getAsInt());
			o.addProperty("WareHouseName", storeName(s));
			JsonArray items = new JsonArray();
			for (Map.Entry<Integer, Integer> line : perProduct(b, bill.getAsJsonArray("Codes")).entrySet()) {
				JsonObject product = b.find("InventoryProducts", "ID", line.getKey());
				JsonObject item = packed(product, line.getValue(), "Quantity");
				item.addProperty("Product", line.getKey());
				item.addProperty("ProductName", product.get("Name").getAsString());
				item.addProperty("Quantity", line.getValue());
				item.addProperty("Price", product.get("Price").getAsFloat());
				items.add(item);
			}
			o.add("Items", items);
			list.add(o);
		}
		return list;
	}

	/** A stocktake as entity.CheckInventory: book and counted quantities per product, and their difference. */
	static JsonObject checkJson(Backend b, Backend.Session s, JsonObject check) {
		Map<Integer, Integer> book = perProduct(b, check.getAsJsonArray("Book"));
		Map<Integer, Integer> counted = perProduct(b, check.getAsJsonArray("Counted"));
		JsonObject o = new JsonObject();
		o.add("ID", check.get("ID"));
		o.add("State", check.get("State"));
		o.addProperty("StateName", stateName(check.get("State").getAsInt()));
		o.addProperty("WareHouseName", storeName(s));
		o.add("InsertTime", check.get("InsertTime"));
		JsonArray items = new JsonArray();
		int difference = 0;
		for (Map.Entry<Integer, Integer> line : book.entrySet()) {
			JsonObject product = b.find("InventoryProducts", "ID", line.getKey());
			int act = counted.containsKey(line.getKey()) ? counted.get(line.getKey()) : 0;
			JsonObject item = packed(product, line.getValue(), "BookQuantity");
			JsonObject a = packed(product, act, "ActCheckQuantity");
			item.add("ActCheckQuantity_T", a.get("ActCheckQuantity_T"));
			item.add("ActCheckQuantity_P", a.get("ActCheckQuantity_P"));
			item.addProperty("Product", line.getKey());
			item.addProperty("ProductName", product.get("Name").getAsString());
			item.addProperty("Difference", line.getValue() - act);
			difference += line.getValue() - act;
			items.add(item);
		}
		o.addProperty("Difference", difference);
		o.add("Items", items);
		return o;
	}

	/** A quantity in pieces as whole boxes (NAME_T) and loose pieces (NAME_P), with the packing names. */
	static JsonObject packed(JsonObject product, int pieces, String name) {
		int per = product.get("PiecesPerBox").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty(name + "_T", pieces / per);
		o.addProperty(name + "_P", pieces % per);
		o.add("PackingName_T", product.get("PackingName_T"));
		o.add("PackingName_P", product.get("PackingName_P"));
		return o;
	}

	static Map<Integer, Integer> perProduct(Backend b, JsonArray codes) {
		Map<Integer, Integer> count = new TreeMap<Integer, Integer>();
		for (JsonElement e : codes) {
			int product = b.find("InventoryCodes", "Code", e.getAsString()).get("Product").getAsInt();
			count.put(product, count.containsKey(product) ? count.get(product) + 1 : 1);
		}
		return count;
	}

	static List<JsonObject> stock(Backend b, int client) {
		return b.rows("InventoryCodes", "Client", client);
	}

	static List<JsonObject> checks(Backend b, Backend.Session s) {
		return b.rows("InventoryChecks", "Client", s.clientId());
	}

	static List<JsonObject> checksIn(Backend b, Backend.Session s, int state) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject check : checks(b, s))
			if (check.get("State").getAsInt() == state)
				list.add(checkJson(b, s, check));
		return list;
	}

	static JsonObject check(Backend b, Backend.Session s, String id) {
		JsonObject check = b.find("InventoryChecks", "ID", id);
		return check != null && check.get("Client").getAsInt() == s.clientId() ? check : null;
	}

	/** Not while a stocktake is open, nor again on a day with a stocktake that was not cancelled. */
	/** A store counts on its StocktakeDays' weekdays, with no stocktake open and none made today. */
	static boolean canCheck(Backend b, Backend.Session s) {
		JsonObject days = b.find("StocktakeDays", "Client", s.clientId());
		if (days == null || !days.getAsJsonArray("Weekdays").contains(new JsonPrimitive(LocalDate.now().getDayOfWeek().getValue())))
			return false;
		String today = now().substring(0, 10);
		for (JsonObject check : checks(b, s)) {
			int state = check.get("State").getAsInt();
			if (state == OPEN || state != CANCELLED && check.get("InsertTime").getAsString().startsWith(today))
				return false;
		}
		return true;
	}

	static String stateName(int state) {
		switch (state) {
		case OPEN:
			return "盘点中";
		case CONFIRMED:
			return "已确认";
		case UNCONFIRMED:
			return "已撤销";
		default:
			return "已取消";
		}
	}

	static String storeName(Backend.Session s) {
		return s.user.getAsJsonObject("UserInfo").get("ClientName").getAsString();
	}

	static List<Object> json(Backend.Session s, List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list)
			array.add(o);
		return Backend.reply(s.crypto.aesEncrypt(array.toString()));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
