// Back end stand-in: OfficialCityService.asmx, the regions (data.json OfficialCities: country 1, its provinces,
// their cities and their areas, each with ID, Name, SuperID and Level).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CityArea {
	static void register(Backend b) {
		// The regions under CityID, AES JSON.
		b.onSession("GetSubCitysBySuperJson", (s, p) -> {
			JsonArray list = new JsonArray();
			b.rows("OfficialCities", "SuperID", p.get("CityID")).forEach(list::add);
			return Backend.reply(s.crypto.aesEncrypt(list.toString()));
		});
		// How many levels a region lies below the country (1 province, 2 city, 3 area), then Prov, City and
		// Area down to it, each AES JSON; 0 for an unknown region.
		b.onSession("GetSuperOfficialCityJson", (s, p) -> {
			JsonObject city = b.find("OfficialCities", "ID", p.get("OfficialCity"));
			if (city == null || city.get("Level").getAsInt() < 1)
				return Backend.reply(0);
			int level = city.get("Level").getAsInt();
			JsonObject[] chain = new JsonObject[level];
			for (int i = level - 1; i >= 0; i--) {
				chain[i] = city;
				city = b.find("OfficialCities", "ID", city.get("SuperID"));
			}
			String[] names = { "Prov", "City", "Area" };
			java.util.List<Object> reply = Backend.reply(level);
			for (int i = 0; i < level && i < names.length; i++)
				reply.add(Server.out(names[i], s.crypto.aesEncrypt(chain[i].toString())));
			return reply;
		});
	}
}
