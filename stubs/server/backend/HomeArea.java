// Back end stand-in: the home page's requests (RMIFService.asmx GetAdvertisementListJson).
package backend;

class HomeArea {
	static void register(Backend b) {
		// The advertisements, as plain JSON (NoticeID, URL, ImageURL).
		b.server.register("GetAdvertisementListJson", p -> {
			if (b.session(p) == null)
				return Backend.reply(-100);
			return Backend.reply(b.table("Advertisements").toString());
		});
	}
}
