// Back end stand-in: store management (门店管理) — the store's data and service items, photos, product listings,
// sales and purchase reports with their submit rules, sell-outs and location. Products are ProductArea's catalogue,
// members MembersArea's; the server time, the catalogue list and the stocktakes come from LoginArea, ProductArea and
// InventoryArea.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StoreArea {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(Backend b) {
		// The store's master data with its service items (Name from StoreServiceItems, Value "3" on / "8" off).
		b.onSession("GetClientInfoJson", (s, p) -> {
			JsonObject client = b.find("Clients", "ClientID", p.get("ClientID"));
			if (client == null)
				return Backend.reply((Object) null);
			JsonObject cm = client.deepCopy();
			cm.remove("SalesProducts");
			for (JsonElement e : cm.getAsJsonArray("ServiceItems")) {
				JsonObject item = e.getAsJsonObject();
				item.addProperty("Name", b.find("StoreServiceItems", "ID", item.get("ID").getAsInt()).get("Name").getAsString());
			}
			return Backend.reply(s.crypto.aesEncrypt(cm.toString()));
		});
		// 0 saved; -1 no delivery option left on, -2 no settlement option left on.
		b.onSession("SetRetailerServiceItemJson", (s, p) -> {
			JsonObject client = b.find("Clients", "ClientID", p.get("ClientID"));
			if (client == null)
				return Backend.reply(-3);
			JsonArray items = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonServiceItems")), JsonArray.class);
			Map<String, Boolean> on = new LinkedHashMap<String, Boolean>();
			for (JsonElement e : b.table("StoreServiceItems"))
				on.putIfAbsent(e.getAsJsonObject().get("Kind").getAsString(), false);
			JsonArray saved = new JsonArray();
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				JsonObject def = b.find("StoreServiceItems", "ID", item.get("ID").getAsInt());
				if (def == null)
					continue;
				if ("3".equals(item.get("Value").getAsString()))
					on.put(def.get("Kind").getAsString(), true);
				JsonObject row = new JsonObject();
				row.addProperty("ID", item.get("ID").getAsInt());
				row.addProperty("Value", item.get("Value").getAsString());
				saved.add(row);
			}
			if (!on.get("配送"))
				return Backend.reply(-1);
			if (!on.get("结算"))
				return Backend.reply(-2);
			client.add("ServiceItems", saved);
			return Backend.reply(0);
		});

		// Photos: the categories, and the upload kept in StorePictures (-1 unknown store, -4 not a JPEG).
		b.onSession("GetRetailerPictureClassifyListJson",
				(s, p) -> Backend.reply(s.crypto.aesEncrypt(b.table("StorePictureClassify").toString())));
		b.onSession("UploadRetailerPicture", (s, p) -> {
			if (b.find("Clients", "ClientID", p.get("ClientID")) == null)
				return Backend.reply(-1);
			byte[] jpeg;
			try {
				jpeg = Base64.getMimeDecoder().decode(p.get("PicData"));
			} catch (RuntimeException e) {
				return Backend.reply(-4);
			}
			if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8 || (jpeg[2] & 0xff) != 0xFF)
				return Backend.reply(-4);
			JsonObject pic = new JsonObject();
			pic.addProperty("ID", b.nextId("StorePictures"));
			pic.addProperty("Client", Integer.parseInt(p.get("ClientID")));
			pic.addProperty("PicName", p.get("PicName"));
			pic.addProperty("Description", p.get("Description"));
			pic.addProperty("InsertTime", LocalDateTime.now().format(TIME));
			pic.addProperty("Staff", staff(s));
			pic.addProperty("PicData", Base64.getEncoder().encodeToString(jpeg));
			b.table("StorePictures").add(pic);
			return Backend.reply(pic.get("ID").getAsInt());
		});

		// The store's sales products (by brand) and a catalogue product by its code.
		b.onSession("GetSalesProductListJson", (s, p) -> {
			JsonObject client = b.find("Clients", "ClientID", p.get("ClientID"));
			if (client == null)
				return Backend.reply((Object) null);
			JsonArray list = new JsonArray();
			for (JsonElement id : client.getAsJsonArray("SalesProducts"))
				list.add(ProductArea.product(b.find("Products", "ID", id.getAsInt())));
			return Backend.reply(s.crypto.aesEncrypt(byBrand(list).toString()));
		});
		b.onSession("GetProductInfoByProductCodeJson", (s, p) -> {
			JsonObject product = b.find("Products", "Code", p.get("ProductCode"));
			if (product == null) // a counter gift's piece code (积分兑换)
				product = ExchangeArea.giftOfCode(b, p.get("ProductCode"));
			return Backend.reply(product == null ? null : s.crypto.aesEncrypt(ProductArea.product(product).toString()));
		});

		// Product listings (产品上架) of a store.
		b.onSession("GetProductPublishListJson", (s, p) -> {
			JsonArray list = new JsonArray();
			for (JsonObject e : b.rows("StorePublishes", "Client", p.get("ClientID")))
				list.add(publishView(b, e));
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// The new listing's PublishID (>0); -11 unknown product, -13 price below the suggested retail price.
		b.onSession("AddProductPublishJson", (s, p) -> {
			JsonObject publish = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonPublish")), JsonObject.class);
			int check = checkItems(b, publish);
			if (check < 0)
				return Backend.reply(check);
			JsonObject row = new JsonObject();
			row.addProperty("PublishID", b.nextId("StorePublishes", "PublishID"));
			row.addProperty("Client", s.clientId());
			for (String f : new String[] { "Supplier", "Topic", "Description", "BeginTime", "EndTime", "Type" })
				row.add(f, publish.get(f));
			row.addProperty("State", 1);
			row.add("Items", items(publish));
			b.table("StorePublishes").add(row);
			return Backend.reply(row.get("PublishID").getAsInt());
		});
		// 0 updated; -10 already confirmed, -11 unknown product, -12 not this store's listing, -13 price too low.
		b.onSession("UpdateProductPublishJson", (s, p) -> {
			JsonObject publish = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonPublish")), JsonObject.class);
			JsonObject row = b.find("StorePublishes", "PublishID", publish.get("PublishID").getAsInt());
			if (row == null || row.get("Client").getAsInt() != s.clientId())
				return Backend.reply(-12);
			if (row.get("State").getAsInt() == 2)
				return Backend.reply(-10);
			int check = checkItems(b, publish);
			if (check < 0)
				return Backend.reply(check);
			row.add("Items", items(publish));
			return Backend.reply(0);
		});
		// 0 deleted; -10 already confirmed, -11 not this store's listing.
		b.onSession("DeleteProductPublish", (s, p) -> {
			JsonObject row = b.find("StorePublishes", "PublishID", p.get("PublishID"));
			if (row == null || row.get("Client").getAsInt() != s.clientId())
				return Backend.reply(-11);
			if (row.get("State").getAsInt() == 2)
				return Backend.reply(-10);
			b.table("StorePublishes").remove(row);
			return Backend.reply(0);
		});

		// Sales reports (Supplier = the store) and purchase reports (Client = the store).
		b.onSession("GetSalesVolume3SubmitRuleListJson", (s, p) -> {
			// Each rule row opens its days of this month for reports of the Days before.
			LocalDate first = LocalDate.now().withDayOfMonth(1);
			JsonArray list = new JsonArray();
			for (JsonElement e : b.table("StoreSubmitRules")) {
				JsonObject r = e.getAsJsonObject();
				for (int d = r.get("FromDay").getAsInt(); d <= Math.min(r.get("ToDay").getAsInt(), first.lengthOfMonth()); d++) {
					LocalDate day = first.withDayOfMonth(d);
					JsonObject rule = new JsonObject();
					rule.addProperty("SubmitDay", d);
					rule.addProperty("BeginDate", day.minusDays(r.get("Days").getAsInt()).toString());
					rule.addProperty("EndDate", day.minusDays(1).toString());
					list.add(rule);
				}
			}
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		b.onSession("GetSalesVolumeByClientJson", (s, p) -> volumes(b, s, "Client", p.get("ClientID")));
		b.onSession("GetSalesVolumeBySupplierJson", (s, p) -> volumes(b, s, "Supplier", p.get("SupplierID")));
		// The new report's VolumeID (>0); -1 when a product is unknown.
		b.onSession("AddSalesVolumeJson", (s, p) -> {
			JsonObject volume = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonVolume")), JsonObject.class);
			JsonArray products = volumeProducts(b, volume);
			if (products == null || products.size() == 0)
				return Backend.reply(-1);
			JsonObject row = new JsonObject();
			row.addProperty("VolumeID", b.nextId("StoreSalesVolumes", "VolumeID"));
			row.add("Client", volume.get("Client"));
			row.add("Supplier", volume.get("Supplier"));
			row.addProperty("Promotor", s.user.getAsJsonObject("UserInfo").get("PromotorID").getAsInt());
			LocalDateTime now = LocalDateTime.now();
			row.addProperty("AccountMonth", now.getYear() * 100 + now.getMonthValue());
			row.addProperty("SalesDate", now.toLocalDate().toString());
			row.addProperty("InsertTime", now.format(TIME));
			row.addProperty("InsertStaff", staff(s));
			row.addProperty("Audited", false);
			row.add("Products", products);
			b.table("StoreSalesVolumes").add(row);
			return Backend.reply(row.get("VolumeID").getAsInt());
		});
		// 0 updated; -1 unknown, audited, older than 3 days or with an unknown product.
		b.onSession("UpdateSalesVolumeJson", (s, p) -> {
			JsonObject volume = b.gson.fromJson(s.crypto.aesDecrypt(p.get("JsonVolume")), JsonObject.class);
			JsonObject row = b.find("StoreSalesVolumes", "VolumeID", volume.get("VolumeID").getAsInt());
			JsonArray products = volumeProducts(b, volume);
			if (row == null || row.get("Audited").getAsBoolean() || products == null || products.size() == 0
					|| LocalDateTime.parse(row.get("InsertTime").getAsString(), TIME).isBefore(LocalDateTime.now().minusDays(3)))
				return Backend.reply(-1);
			row.add("Products", products);
			return Backend.reply(0);
		});
		// 0 deleted; -1 not found, -2 audited, -3 entered by someone else.
		b.onSession("DeleteSalesVolume", (s, p) -> {
			JsonObject row = b.find("StoreSalesVolumes", "VolumeID", p.get("VolumeID"));
			if (row == null)
				return Backend.reply(-1);
			if (row.get("Audited").getAsBoolean())
				return Backend.reply(-2);
			if (row.get("InsertStaff").getAsInt() != staff(s))
				return Backend.reply(-3);
			b.table("StoreSalesVolumes").remove(row);
			return Backend.reply(0);
		});

		// Sell-outs: per-day, per-product totals of a data source, and a day's scanned sales with their lines.
		b.onSession("SalesVolumn_GetRetailerSellOut_TotalByDateJson", (s, p) -> {
			Map<String, JsonObject> sums = new LinkedHashMap<String, JsonObject>();
			for (JsonObject sell : sellOuts(b, p.get("Retailer"), p.get("BeginDate"), p.get("EndDate"))) {
				if (!sell.get("DataSource").getAsString().equals(p.get("DataSource")))
					continue;
				String date = sell.get("SellDate").getAsString().substring(0, 10);
				for (JsonElement e : sell.getAsJsonArray("Items")) {
					JsonObject line = e.getAsJsonObject();
					JsonObject product = b.find("Products", "ID", line.get("Product").getAsInt());
					JsonObject sum = sums.computeIfAbsent(date + "/" + line.get("Product").getAsInt(), k -> {
						JsonObject o = new JsonObject();
						o.addProperty("SalesDate", date);
						for (String f : new String[] { "BrandName", "ClassifyName", "GradeName", "PackagingName" })
							o.add(f, product.get(f));
						o.addProperty("SumQuantity", 0);
						o.addProperty("SumMoney", 0f);
						return o;
					});
					int quantity = line.get("Quantity").getAsInt();
					sum.addProperty("SumQuantity", sum.get("SumQuantity").getAsInt() + quantity);
					sum.addProperty("SumMoney", sum.get("SumMoney").getAsFloat() + quantity * product.get("StdPrice").getAsFloat());
				}
			}
			List<JsonObject> list = new ArrayList<JsonObject>(sums.values());
			list.sort(Comparator.comparing(o -> o.get("SalesDate").getAsString()));
			return Backend.reply(s.crypto.aesEncrypt(b.gson.toJson(list)));
		});
		b.onSession("GetRetailerSellOutListJson", (s, p) -> {
			JsonArray list = new JsonArray();
			for (JsonObject sell : sellOuts(b, p.get("ClientID"), p.get("BeginDate"), p.get("EndDate"))) {
				if (sell.get("DataSource").getAsInt() != 1)
					continue;
				JsonObject view = sell.deepCopy();
				JsonObject member = b.find("Members", "ID", sell.get("Member").getAsInt());
				view.addProperty("MemberName", member == null ? "" : member.get("Name").getAsString());
				view.addProperty("MemberMobile", member == null ? "" : member.get("Mobile").getAsString());
				for (JsonElement e : view.getAsJsonArray("Items")) {
					JsonObject line = e.getAsJsonObject();
					line.add("ProductName", b.find("Products", "ID", line.get("Product").getAsInt()).get("ShortName"));
				}
				list.add(view);
			}
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// Location: OfficialCityService.asmx answers the address of the nearest known place (plain text),
		// and SetClientGPS keeps the store's coordinates (0; -1 unknown store).
		b.server.register("GetAddressByGPS", p -> {
			double lat = Double.parseDouble(p.get("Latitude")), lng = Double.parseDouble(p.get("Longitude"));
			JsonObject best = null;
			double bestDistance = Double.MAX_VALUE;
			for (JsonElement e : b.table("StorePlaces")) {
				JsonObject place = e.getAsJsonObject();
				double dLat = place.get("Latitude").getAsDouble() - lat;
				double dLng = (place.get("Longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
				double distance = dLat * dLat + dLng * dLng;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = place;
				}
			}
			return Backend.reply(best == null ? null : best.get("Address").getAsString());
		});
		b.onSession("SetClientGPS", (s, p) -> {
			JsonObject client = b.find("Clients", "ClientID", p.get("ClientID"));
			if (client == null)
				return Backend.reply(-1);
			client.addProperty("Latitude", Double.parseDouble(p.get("Latitude")));
			client.addProperty("Longitude", Double.parseDouble(p.get("Longitude")));
			return Backend.reply(0);
		});
	}

	static int staff(Backend.Session s) {
		return s.user.getAsJsonObject("UserInfo").get("StaffID").getAsInt();
	}

	/** Products grouped by brand, in the catalogue's order of first appearance. */
	static JsonArray byBrand(JsonArray products) {
		List<String> brands = new ArrayList<String>();
		for (JsonElement e : products)
			if (!brands.contains(e.getAsJsonObject().get("BrandName").getAsString()))
				brands.add(e.getAsJsonObject().get("BrandName").getAsString());
		JsonArray list = new JsonArray();
		for (String brand : brands)
			for (JsonElement e : products)
				if (brand.equals(e.getAsJsonObject().get("BrandName").getAsString()))
					list.add(e);
		return list;
	}

	/** A listing with its type and state names and its lines' product names. */
	static JsonObject publishView(Backend b, JsonObject row) {
		JsonObject view = row.deepCopy();
		view.add("TypeName", b.find("StorePublishTypes", "Type", row.get("Type").getAsInt()).get("Name"));
		view.add("StateName", b.find("StorePublishStates", "State", row.get("State").getAsInt()).get("Name"));
		for (JsonElement e : view.getAsJsonArray("Items")) {
			JsonObject line = e.getAsJsonObject();
			line.add("ProductName", b.find("Products", "ID", line.get("Product").getAsInt()).get("ShortName"));
		}
		return view;
	}

	/** -11 for an unknown product, -13 for a price below the product's suggested retail price, else 0. */
	static int checkItems(Backend b, JsonObject publish) {
		for (JsonElement e : publish.getAsJsonArray("Items")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject product = b.find("Products", "ID", line.get("Product").getAsInt());
			if (product == null)
				return -11;
			if (line.get("Price").getAsFloat() < product.get("StdPrice").getAsFloat())
				return -13;
		}
		return 0;
	}

	static JsonArray items(JsonObject publish) {
		JsonArray items = new JsonArray();
		for (JsonElement e : publish.getAsJsonArray("Items")) {
			JsonObject line = new JsonObject();
			line.add("Product", e.getAsJsonObject().get("Product"));
			line.add("Price", e.getAsJsonObject().get("Price"));
			items.add(line);
		}
		return items;
	}

	/** The report's lines {Product, Quantity} with a quantity above 0, or null when a product is unknown. */
	static JsonArray volumeProducts(Backend b, JsonObject volume) {
		JsonArray products = new JsonArray();
		for (JsonElement e : volume.getAsJsonArray("Products")) {
			JsonObject line = e.getAsJsonObject();
			if (b.find("Products", "ID", line.get("Product").getAsInt()) == null)
				return null;
			if (line.get("Quantity").getAsInt() <= 0)
				continue;
			JsonObject row = new JsonObject();
			row.add("Product", line.get("Product"));
			row.add("Quantity", line.get("Quantity"));
			products.add(row);
		}
		return products;
	}

	/** The reports whose field (Client or Supplier) is the store, newest first, with names and packing filled in. */
	static List<Object> volumes(Backend b, Backend.Session s, String field, String store) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.table("StoreSalesVolumes")) {
			JsonObject row = e.getAsJsonObject();
			if (!row.get(field).getAsString().equals(store))
				continue;
			JsonObject view = row.deepCopy();
			view.remove("Audited");
			JsonObject promotor = null;
			for (JsonElement u : b.table("Users"))
				if (u.getAsJsonObject().getAsJsonObject("UserInfo").get("PromotorID").getAsInt() == row.get("Promotor").getAsInt())
					promotor = u.getAsJsonObject().getAsJsonObject("UserInfo");
			view.addProperty("PromotorName", promotor == null ? "" : promotor.get("PromotorName").getAsString());
			for (JsonElement l : view.getAsJsonArray("Products")) {
				JsonObject line = l.getAsJsonObject();
				JsonObject product = b.find("Products", "ID", line.get("Product").getAsInt());
				int quantity = line.get("Quantity").getAsInt(), factor = product.get("ConvertFactor").getAsInt();
				line.add("ProductName", product.get("ShortName"));
				line.add("BrandName", product.get("BrandName"));
				line.add("PackingName_T", product.get("TrafficPackagingName"));
				line.add("PackingName_P", product.get("PackagingName"));
				line.addProperty("ConvertFactor", factor);
				line.addProperty("Quantity_T", quantity / factor);
				line.addProperty("Quantity_P", quantity % factor);
				line.add("Price", product.get("StdPrice"));
			}
			list.add(view);
		}
		list.sort(Comparator.comparing((JsonObject o) -> o.get("InsertTime").getAsString()).reversed());
		return Backend.reply(s.crypto.aesEncrypt(b.gson.toJson(list)));
	}

	/** The store's sell-outs whose day lies in [begin, end] (yyyy-MM-dd). */
	static List<JsonObject> sellOuts(Backend b, String retailer, String begin, String end) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : b.table("StoreSellOuts")) {
			JsonObject sell = e.getAsJsonObject();
			String day = sell.get("SellDate").getAsString().substring(0, 10);
			if (sell.get("Retailer").getAsString().equals(retailer) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0)
				list.add(sell);
		}
		list.sort(Comparator.comparing(o -> o.get("SellDate").getAsString()));
		return list;
	}
}
