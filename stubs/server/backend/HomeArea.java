// Back end stand-in: the home page's requests (RMIFService.asmx GetAdvertisementListJson).
package backend;

class HomeArea {
	static void register(Backend b) {
		// The advertisements, as plain JSON (NoticeID, URL, ImageURL).
		b.onSession("GetAdvertisementListJson", (s, p) -> {
			return Backend.reply(b.table("Advertisements").toString());
		});
	}
}
