// A stand-in for the app's back end (UserLogin.asmx, RMIFService.asmx …), for tests and the start: an in-memory
// store loaded from data.json, sessions keyed by AuthKey, and the SOAP methods of each area registered on Server.
package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Backend {
	/** The port that R.string.OutnetIP names. */
	public static final int PORT = 18080;
	public static final String DATA = "stubs/server/data.json";
	private static Backend shared;

	public final Server server = new Server();
	public final Gson gson = new Gson();
	/** The store: every method reads and changes it. */
	public JsonObject data;
	/** Keys handed out by ApplyAESEncryptKey, by DeviceCode, until LoginEx2 opens a session with one. */
	public final Map<String, Crypto> deviceKeys = new ConcurrentHashMap<String, Crypto>();
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** SMS that SendVerifyCode "sent": {mobile, code, text}; an SMS's VerifyID is its place here, from 1. */
	public final List<String[]> outbox = new ArrayList<String[]>();

	public static class Session {
		public String authKey;
		public String deviceCode;
		public Crypto crypto;
		public JsonObject user;

		/** The promoter's store (UserInfo.ClientID). */
		public int clientId() {
			return user.getAsJsonObject("UserInfo").get("ClientID").getAsInt();
		}
	}

	/** The one running back end of this JVM, with its store reloaded from data.json. */
	public static synchronized Backend shared() throws Exception {
		if (shared == null) {
			shared = new Backend();
			shared.register();
			shared.server.start(PORT);
		}
		shared.reset();
		return shared;
	}

	public synchronized void reset() throws Exception {
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(DATA)), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		deviceKeys.clear();
		sessions.clear();
		outbox.clear();
	}

	private void register() {
		LoginArea.register(this);
		MoreArea.register(this);
		ProductArea.register(this);
		OrderArea.register(this);
		HomeArea.register(this);
		MemberArea.register(this);
		MembersArea.register(this);
		InventoryArea.register(this);
		StoreArea.register(this);
		NoticeArea.register(this);
		ExchangeArea.register(this);
		CityArea.register(this);
	}

	/** A method of a signed-in session, given the session and the call's parameters. */
	public interface Call {
		List<Object> handle(Session s, Map<String, String> p) throws Exception;
	}

	/**
	 * Registers a method of a signed-in session: an unknown AuthKey answers -100. Calls run one at a time on the
	 * store (the server answers on a thread pool, and the handlers read, check and change the shared store).
	 */
	public void onSession(String method, Call call) {
		server.register(method, p -> {
			synchronized (this) {
				Session s = session(p);
				return s == null ? reply(-100) : call.handle(s, p);
			}
		});
	}

	/** The session of the call's AuthKey, or null (the method then answers -100). */
	public Session session(Map<String, String> params) {
		String key = params.get("AuthKey");
		return key == null ? null : sessions.get(key);
	}

	/** Opens a session for a user on a device with a key, as LoginEx2 does. */
	public Session open(JsonObject user, String deviceCode, Crypto crypto) {
		Session s = new Session();
		s.authKey = UUID.randomUUID().toString();
		s.deviceCode = deviceCode;
		s.crypto = crypto;
		s.user = user;
		sessions.put(s.authKey, s);
		return s;
	}

	public JsonArray table(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value (compared as text), or null. */
	public JsonObject find(String table, String field, Object value) {
		for (JsonElement e : table(table))
			if (matches(e, field, value))
				return e.getAsJsonObject();
		return null;
	}

	/** The rows of a table whose field equals the value (compared as text), in the table's order. */
	public List<JsonObject> rows(String table, String field, Object value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table(table))
			if (matches(e, field, value))
				list.add(e.getAsJsonObject());
		return list;
	}

	private static boolean matches(JsonElement row, String field, Object value) {
		JsonElement v = row.getAsJsonObject().get(field);
		return v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value));
	}

	/** One more than the largest ID of a table. */
	public int nextId(String table) {
		return nextId(table, "ID");
	}

	/** One more than the largest value of a table's numeric key field. */
	public int nextId(String table, String field) {
		int max = 0;
		for (JsonElement e : table(table))
			max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
		return max + 1;
	}

	/** Whether the array holds the value (its items compared as text). */
	public static boolean contains(JsonArray array, String value) {
		for (JsonElement e : array)
			if (e.getAsString().equals(value))
				return true;
		return false;
	}

	public static List<Object> reply(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}
}
