// Back end stand-in: RMIFService.asmx's e-shop orders of the promoter's store (data.json "EShopOrders"), their
// stages and actions, picking with the store's piece codes ("EShopOrderPieces"), the reason dictionaries
// ("OrderRefuseReasons", "OrderCancelReasons") and the stage names and counts ("EShopOrderStates").
// Stages (State): 1 待确认 -confirm-> 8 待配货 -pick-> 9 待自提 (DeliveryMode 2) or 10 待发货 (other modes);
// 10 -deliver-> 2 待签收; 9 or 2 -sign in with the order's SignInCode-> 3 已签收; 1 -refuse-> 4 已拒绝;
// 8, 9 or 10 -cancel-> 5 已取消; 9 or 10 -unpick-> 8. An action answers 1 when done, 0 when the order is not
// in a stage that allows it (or is not the store's), -2 for a wrong sign-in code or unknown reason, and
// PickingOrder -2 for a code it refuses, -3 when the codes do not make up the order's quantities.
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderArea {
	/** The stage each order list shows. */
	static final Map<String, Integer> LISTS = new LinkedHashMap<String, Integer>();
	static {
		LISTS.put("GetNeedConfirmOrderJson", 1);
		LISTS.put("GetNeedPickingOrderJson", 8);
		LISTS.put("GetNeedTakeSelfOrderJson", 9);
		LISTS.put("GetNeedDeliveryOrderJson", 10);
		LISTS.put("GetNeedSignInOrderJson", 2);
	}

	interface Action {
		/** Changes the order and answers the action's code. */
		int apply(JsonObject order, Map<String, String> p);
	}

	static void register(Backend b) {
		for (Map.Entry<String, Integer> list : LISTS.entrySet())
			b.server.register(list.getKey(), p -> {
				Backend.Session s = b.session(p);
				if (s == null)
					return Backend.reply(-100);
				JsonArray orders = new JsonArray();
				for (JsonElement e : b.table("EShopOrders"))
					if (mine(s, e.getAsJsonObject()) && state(e.getAsJsonObject()) == list.getValue())
						orders.add(view(b, e.getAsJsonObject()));
				return Backend.reply(s.crypto.aesEncrypt(orders.toString()));
			});
		// One DicDataItem per pending stage: ID = State, Value = how many of the store's orders are in it.
		b.server.register("GetOrderTaskCountJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonArray counts = new JsonArray();
			for (JsonElement st : b.table("EShopOrderStates")) {
				JsonObject state = st.getAsJsonObject();
				if (!state.get("Pending").getAsBoolean())
					continue;
				int n = 0;
				for (JsonElement e : b.table("EShopOrders"))
					if (mine(s, e.getAsJsonObject()) && state(e.getAsJsonObject()) == state.get("State").getAsInt())
						n++;
				JsonObject item = new JsonObject();
				item.addProperty("ID", state.get("State").getAsInt());
				item.addProperty("Name", state.get("Name").getAsString());
				item.addProperty("Value", String.valueOf(n));
				counts.add(item);
			}
			return Backend.reply(s.crypto.aesEncrypt(counts.toString()));
		});
		b.server.register("GetRMSellOutByOrderIDJson", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonObject order = b.find("EShopOrders", "ID", p.get("OrderID"));
			return Backend.reply(s.crypto.aesEncrypt(order != null && mine(s, order) ? view(b, order).toString() : "null"));
		});
		b.server.register("GetOrderRefuseReasonDictJson", p -> dict(b, p, "OrderRefuseReasons"));
		b.server.register("GetOrderCancelReasonDictJson", p -> dict(b, p, "OrderCancelReasons"));

		action(b, "ConfirmOrder", (o, p) -> {
			if (state(o) != 1)
				return 0;
			o.addProperty("AcceptRemark", p.get("AcceptRemark"));
			return move(o, 8);
		});
		action(b, "RefuseOrder", (o, p) -> {
			if (state(o) != 1)
				return 0;
			if (b.find("OrderRefuseReasons", "ID", p.get("RefuseReason")) == null)
				return -2;
			o.addProperty("RefuseReason", Integer.parseInt(p.get("RefuseReason")));
			o.addProperty("RefuseRemark", p.get("RefuseRemark"));
			o.addProperty("RefuseMan", p.get("RefuseMan"));
			return move(o, 4);
		});
		action(b, "CancelOrder", (o, p) -> {
			if (state(o) != 8 && state(o) != 9 && state(o) != 10)
				return 0;
			if (b.find("OrderCancelReasons", "ID", p.get("CancelReason")) == null)
				return -2;
			o.addProperty("CancelReason", Integer.parseInt(p.get("CancelReason")));
			o.addProperty("CancelRemark", p.get("CancelRemark"));
			release(b, o);
			return move(o, 5);
		});
		action(b, "UnPickingOrder", (o, p) -> {
			if (state(o) != 9 && state(o) != 10)
				return 0;
			release(b, o);
			return move(o, 8);
		});
		action(b, "BeginDelivery", (o, p) -> {
			if (state(o) != 10)
				return 0;
			o.addProperty("ActDeliveryPerson", p.get("ActDeliveryPerson"));
			o.addProperty("ActDeliveryPersonTel", p.get("ActDeliveryPersonTel"));
			return move(o, 2);
		});
		action(b, "SignInOrder", (o, p) -> {
			if (state(o) != 9 && state(o) != 2)
				return 0;
			if (!o.get("SignInCode").getAsString().equals(p.get("SignInCode")))
				return -2;
			o.addProperty("SignInMan", p.get("SignInMan"));
			return move(o, 3);
		});

		// PieceCodes: a JSON array of piece codes. Out parameter Results: a JSON array of "code:result".
		b.server.register("PickingOrder", p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonObject order = b.find("EShopOrders", "ID", p.get("OrderID"));
			String[] codes = new Gson().fromJson(p.get("PieceCodes"), String[].class);
			String[] results = new String[codes.length];
			int code;
			if (order == null || !mine(s, order) || state(order) != 8) {
				for (int i = 0; i < codes.length; i++)
					results[i] = codes[i] + ":订单不在待配货状态";
				code = 0;
			} else {
				Map<Integer, Integer> wanted = new HashMap<Integer, Integer>();
				for (JsonElement e : order.getAsJsonArray("Items")) {
					JsonObject item = e.getAsJsonObject();
					wanted.merge(item.get("Product").getAsInt(), item.get("Quantity").getAsInt(), Integer::sum);
				}
				Map<Integer, Integer> got = new HashMap<Integer, Integer>();
				boolean refused = false;
				for (int i = 0; i < codes.length; i++) {
					JsonObject piece = b.find("EShopOrderPieces", "PieceCode", codes[i]);
					String result;
					if (piece == null)
						result = "条码不存在";
					else if (!wanted.containsKey(piece.get("Product").getAsInt()))
						result = "非本订单产品";
					else if (piece.get("Order").getAsInt() != 0)
						result = "已配给其他订单";
					else if (got.merge(piece.get("Product").getAsInt(), 1, Integer::sum) > wanted
							.get(piece.get("Product").getAsInt()))
						result = "超出订购数量";
					else
						result = "正确";
					refused |= !result.equals("正确");
					results[i] = codes[i] + ":" + result;
				}
				if (refused)
					code = -2;
				else if (!got.equals(wanted)) {
					for (int i = 0; i < codes.length; i++)
						results[i] = codes[i] + ":正确，订单未配齐";
					code = -3;
				} else {
					for (int i = 0; i < codes.length; i++) {
						b.find("EShopOrderPieces", "PieceCode", codes[i]).addProperty("Order", order.get("ID").getAsInt());
						results[i] = codes[i] + ":配货成功";
					}
					code = move(order, order.get("DeliveryMode").getAsInt() == 2 ? 9 : 10);
				}
			}
			return Backend.reply(code, Server.out("Results", new Gson().toJson(results)));
		});
	}

	/** A state-changing call on one order of the session's store: AuthKey, OrderID and the action's own fields. */
	static void action(Backend b, String method, Action a) {
		b.server.register(method, p -> {
			Backend.Session s = b.session(p);
			if (s == null)
				return Backend.reply(-100);
			JsonObject order = b.find("EShopOrders", "ID", p.get("OrderID"));
			if (order == null || !mine(s, order))
				return Backend.reply(0);
			synchronized (b) {
				return Backend.reply(a.apply(order, p));
			}
		});
	}

	static List<Object> dict(Backend b, Map<String, String> p, String table) {
		Backend.Session s = b.session(p);
		if (s == null)
			return Backend.reply(-100);
		return Backend.reply(s.crypto.aesEncrypt(b.table(table).toString()));
	}

	static boolean mine(Backend.Session s, JsonObject order) {
		return order.get("Retailer").getAsInt() == s.clientId();
	}

	static int state(JsonObject order) {
		return order.get("State").getAsInt();
	}

	static int move(JsonObject order, int state) {
		order.addProperty("State", state);
		return 1;
	}

	/** Gives the order's picked pieces back to the store. */
	static void release(Backend b, JsonObject order) {
		for (JsonElement e : b.table("EShopOrderPieces"))
			if (e.getAsJsonObject().get("Order").getAsInt() == order.get("ID").getAsInt())
				e.getAsJsonObject().addProperty("Order", 0);
	}

	/**
	 * The order as the app's RMSellOut: without the sign-in code the consignee holds, with the name of its stage and
	 * SubTotalItems summed per product from Items.
	 */
	static JsonObject view(Backend b, JsonObject order) {
		JsonObject v = order.deepCopy();
		v.remove("SignInCode");
		v.addProperty("StateName", b.find("EShopOrderStates", "State", state(order)).get("Name").getAsString());
		Map<Integer, JsonObject> sums = new LinkedHashMap<Integer, JsonObject>();
		for (JsonElement e : order.getAsJsonArray("Items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject sum = sums.get(item.get("Product").getAsInt());
			if (sum == null) {
				sum = new JsonObject();
				sum.addProperty("Product", item.get("Product").getAsInt());
				sum.addProperty("ProductName", item.get("ProductName").getAsString());
				sum.addProperty("ImageGUID", item.get("ImageGUID").getAsString());
				sum.addProperty("Price", item.get("Price").getAsFloat());
				sum.addProperty("Quantity", 0);
				sums.put(item.get("Product").getAsInt(), sum);
			}
			sum.addProperty("Quantity", sum.get("Quantity").getAsInt() + item.get("Quantity").getAsInt());
		}
		JsonArray sub = new JsonArray();
		for (JsonObject sum : sums.values())
			sub.add(sum);
		v.add("SubTotalItems", sub);
		return v;
	}
}
