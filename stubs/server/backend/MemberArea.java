// Back end stand-in: the member page's requests (RMIFService.asmx GetMemberCountsByRetailer).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MemberArea {
	static void register(Backend b) {
		// Status 0, then the store's members: all, registered this month (ActiveDate), active this month (a points
		// change dated this month).
		b.onSession("GetMemberCountsByRetailer", (s, p) -> {
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			int all = 0, added = 0, active = 0;
			for (JsonElement e : b.table("Members")) {
				JsonObject m = e.getAsJsonObject();
				if (!m.get("RegistRetailer").getAsString().equals(p.get("ClientID")))
					continue;
				all++;
				if (m.get("ActiveDate").getAsString().startsWith(month))
					added++;
				if (b.rows("PointsChanges", "MemberID", m.get("ID").getAsString()).stream()
						.anyMatch(c -> c.get("ChangeTime").getAsString().startsWith(month)))
					active++;
			}
			return Backend.reply(0, Server.out("RegistMemberCounts", all),
					Server.out("NewMemberCountsThisMonth", added), Server.out("ActiveMemberThisMonth", active));
		});
	}
}
