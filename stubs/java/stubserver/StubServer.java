// A stand-in for the app's backend, which can't be had. It serves the REST contract the app's code
// expects (shared/notes/endpoints.md) and does the real work on its own in-memory store (accounts,
// devices, one-time codes, catalog, balance, vouchers, coupons, plates, parking, permits, vending keys,
// push installations), loaded from a small JSON data file (stubs/data/store.json).
// Card payment is a billing service and is not rebuilt: it answers "no card / declined" unless a test
// calls setPaymentsPaid(true). Plain JDK HttpServer plus Gson 2.3.1, on 127.0.0.1 only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paths: every service answers under its bootstrap base ("act/", "cat/", "trx/") and also at the root,
 * since no two bases share a service name. "parse/" is the push (Parse) server, "img/" the images
 * (a plain picture for each image name the store lists; none ship). Business answers are HTTP 200 JSON with "resp" 0, or a non-zero "resp" and
 * an Italian "message":
 * 100 bad request, 401 no or wrong session, 402 insufficient credit, 403 wrong credentials,
 * 404 not found, 406 device not allowed, 409 already exists, 410 one-time code unknown or spent,
 * 420 payment declined, 460 check-in tag not valid here, 470 parking duration out of range,
 * 8990 new device (login), 7580 no plates.
 */
public class StubServer {

	/** The literal salt the app's CalroTorTagAnalyzer appends before hashing a tag. */
	public static final String TAG_SALT = "TAG_SALT_PLACEHOLDER";
	static final String JSON = "application/json; charset=utf-8";
	static final Set<String> AUTH = new HashSet<String>(Arrays.asList("logout", "changepwd", "pdata", "balance",
			"plates", "data", "coupons", "otp", "checkotp", "buy", "redeem", "buyredeem", "topupmobile", "insertkey",
			"retrievekey", "parking", "paydata", "cccharge", "occharge", "addbalance", "chargerequest"));
	static final Set<String> SIGNED = new HashSet<String>(Arrays.asList("otp", "buy", "redeem", "coupons", "buyredeem",
			"topupmobile", "insertkey", "retrievekey", "parking", "cccharge", "occharge", "addbalance", "chargerequest"));

	/** One account. Fields without "transient" are read from the data file's "Accounts". */
	static class Account {
		String phone, ccode = "39", pwd, fname = "", lname = "", email = "", cf = "", code = "", fcard = "", mcc;
		int balance;
		List<String> plates = new ArrayList<String>();
		Map<Integer, Integer> shelf = new LinkedHashMap<Integer, Integer>();	// Pid -> quantity held
		transient Map<Integer, Long> shtime = new LinkedHashMap<Integer, Long>();
		transient String device, apiid, apikey, rcode;	// device = the one activated installation id
		transient boolean newDeviceOk;
		transient Map<String, Boolean> otps = new LinkedHashMap<String, Boolean>();	// code -> spent
		transient List<JsonObject> coupons = new ArrayList<JsonObject>();
		transient Set<Integer> usedCoupons = new HashSet<Integer>();
		transient JsonObject card;
		transient JsonArray ledger = new JsonArray(), permits = new JsonArray();
	}

	static class Parking {
		String repCode, orderCode, plate;
		Account owner;
		JsonObject zone;
		long start, end, stoppedAt;	// end = paid until
		int paid;
		boolean stopped;
	}

	static class Key {
		Account owner;
		int credit;
		boolean retrieved;
	}

	static class Reply {
		int status = 200;
		String type = JSON, text;
		byte[] bytes;
		Reply(int status, String type, String text) { this.status = status; this.type = type; this.text = text; }
	}

	private final JsonObject data;
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Parking> parkings = new LinkedHashMap<String, Parking>();
	private final Map<String, Key> keys = new LinkedHashMap<String, Key>();
	private final Map<String, Map<String, JsonObject>> parse = new LinkedHashMap<String, Map<String, JsonObject>>();
	private final long catalogTime = now();
	private final SecureRandom rnd = new SecureRandom();
	private int seq = 1000;
	private boolean paymentsPaid;
	private HttpServer http;
	private ExecutorService pool;

	private StubServer(JsonObject data) {
		this.data = data;
		if (data.has("Accounts"))
			for (JsonElement e : data.getAsJsonArray("Accounts")) {
				Account a = new Gson().fromJson(e, Account.class);
				if (a.mcc == null) a.mcc = activationCodeRule(a.phone);
				accounts.add(a);
			}
	}

	// =========================================================================
	// Start, stop, test accessors
	// =========================================================================

	/** Starts on 127.0.0.1; port 0 picks a free port; dataFile null means stubs/data/store.json. */
	public static StubServer start(int port, String dataFile) {
		try {
			InputStream in = new java.io.FileInputStream(dataFile == null ? "stubs/data/store.json" : dataFile);
			JsonObject data;
			try { data = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject(); } finally { in.close(); }
			final StubServer s = new StubServer(data);
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.pool = Executors.newCachedThreadPool();
			s.http.setExecutor(s.pool);
			s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
				public void handle(HttpExchange ex) { s.exchange(ex); }
			});
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("Stub server: " + e.getMessage(), e);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }

	public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Billing switch: false (default) = no card, every card payment declined. */
	public synchronized void setPaymentsPaid(boolean paid) { paymentsPaid = paid; }

	public synchronized int balanceOf(String phone) { return account(phone).balance; }

	public synchronized void setBalance(String phone, int cents) { account(phone).balance = cents; }

	/** Vouchers of product pid the user holds. */
	public synchronized int shelfQty(String phone, int pid) {
		Integer q = account(phone).shelf.get(pid);
		return q == null ? 0 : q;
	}

	public synchronized List<String> platesOf(String phone) { return new ArrayList<String>(account(phone).plates); }

	/** The code that registration or new device "sends by SMS": the last 6 digits of the phone number. */
	public synchronized String activationCodeOf(String phone) { return account(phone).mcc; }

	/** The saved card's masked number, null when none is saved. */
	public synchronized String cardOf(String phone) { JsonObject c = account(phone).card; return c == null ? null : str(c, "cardid"); }

	/** Push channels of the Parse installation with this installationId (empty if none saved). */
	public synchronized List<String> channelsOf(String installationId) {
		List<String> r = new ArrayList<String>();
		for (JsonObject o : objects("_Installation").values())
			if (installationId.equals(str(o, "installationId")) && o.has("channels"))
				for (JsonElement c : o.getAsJsonArray("channels")) r.add(c.getAsString());
		return r;
	}

	/**
	 * A valid 83-character check-in tag as CalroTorTagAnalyzer reads it: 27 characters of prefix,
	 * then type (4: 1001 coupons, 1004 vending, 1005 check-in), store (8), merchant Code (8), cash (4),
	 * and the lower-case MD5 of those 24 characters plus TAG_SALT.
	 */
	public static String checkInTag(String type, String merchantCode) {
		String head = type + "00000001" + merchantCode + "0001";
		return "WOLLEY-CHECKIN-TAG-00000000" + head + md5(head + TAG_SALT);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
		System.out.println(s.getBaseUrl());
		Thread.currentThread().join();
	}

	static String activationCodeRule(String phone) {
		String d = "000000" + digits(phone);
		return d.substring(d.length() - 6);
	}

	private Account account(String phone) {
		Account a = byPhone(phone);
		if (a == null) throw new IllegalArgumentException("No account " + phone);
		return a;
	}

	// =========================================================================
	// HTTP
	// =========================================================================

	private void exchange(HttpExchange ex) {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		Reply r;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			String body = new String(buf.toByteArray(), "UTF-8");
			String host = ex.getRequestHeaders().getFirst("Host");
			synchronized (this) {
				r = route(method, path, body, ex.getRequestHeaders(), host == null ? getBaseUrl() : "http://" + host + "/");
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, JSON, err(500, "Errore interno del server").toString());
		}
		String resp = "";
		if (r.type.equals(JSON) && r.text.startsWith("{\"resp\""))
			resp = " resp=" + r.text.replaceFirst("^\\{\"resp\":(-?\\d+).*", "$1");
		System.err.println("[stub] " + method + " /" + path + " -> " + r.status + resp);
		try {
			byte[] out = r.bytes != null ? r.bytes : r.text.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			System.err.println("[stub] send failed: " + e);
		} finally {
			ex.close();
		}
	}

	private Reply route(String method, String path, String body, Headers h, String base) {
		if (path.startsWith("parse/")) return parse(method, path.substring(6), body);
		if (path.startsWith("img/")) return image(path.substring(path.lastIndexOf('/') + 1));
		if (path.startsWith("act/") || path.startsWith("cat/") || path.startsWith("trx/")) path = path.substring(4);
		String[] s = path.split("/");
		String svc = s[0], arg = s.length > 1 ? path.substring(svc.length() + 1) : null;
		JsonObject in;
		try {
			in = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return json(err(100, "Richiesta non valida"));
		}
		if (svc.equals("policies") && arg != null) return policy(arg);
		Account a = null;
		if (AUTH.contains(svc)) {
			a = auth(h);
			if (a == null) return json(err(401, "Sessione non valida: accedi di nuovo"));
			if (method.equals("POST") && SIGNED.contains(svc) && !path.equals("parking/infoAgevolazione")) {
				JsonObject bad = spend(a, str(in, "Otp", "otp"));
				if (bad != null) return json(bad);
			}
		}
		JsonElement out = service(method, svc, arg, path, in, a, base);
		if (out == null) return new Reply(404, JSON, err(404, "Servizio non disponibile").toString());
		return json(out);
	}

	private JsonElement service(String method, String svc, String arg, String path, JsonObject in, Account a, String base) {
		boolean get = method.equals("GET"), post = method.equals("POST");
		if (svc.equals("bootstrap") && get) return bootstrap(base);
		if (svc.equals("registration") && post) return registration(in);
		if (svc.equals("login") && post) return login(in);
		if (svc.equals("activation") && post) return activation(in);
		if (svc.equals("newdevice") && post) return newDevice(in);
		if (svc.equals("logout") && get) { a.apiid = null; a.apikey = null; return ok(); }
		if (svc.equals("changepwd") && post) return changePassword(a, in);
		if (svc.equals("pdata") && get) {
			JsonObject o = ok();
			o.addProperty("email", a.email); o.addProperty("fcard", a.fcard); o.addProperty("code", a.code); o.addProperty("cf", a.cf);
			return o;
		}
		if (svc.equals("chupdate") && get) {
			JsonObject o = new JsonObject();
			o.addProperty("resp", lng(arg) < catalogTime ? 1 : 0);
			return o;
		}
		if (svc.equals("catalog") && get) {
			JsonObject o = new JsonObject();
			o.add("Categories", list("Categories"));
			o.add("Merchants", list("Merchants"));
			o.add("Stores", new JsonArray());
			o.add("Products", list("Products"));
			return o;
		}
		if (svc.equals("products") && get) return arg == null ? list("Products") : filter("Products", "MerchantID", (int) lng(arg));
		if (svc.equals("firstpage") && get) return wrap("promos", filter("Promos", "Main", true));
		if (svc.equals("promos") && get && arg != null) return wrap("promos", filter("Promos", "Mid", (int) lng(arg.split("/")[0])));
		if (svc.equals("places") && get) return wrap("places", arg == null ? list("Places") : filter("Places", "MerchantID", (int) lng(arg)));
		if (svc.equals("zones") && get && arg != null) return wrap("zones", filter("Zones", "PlaceID", (int) lng(arg)));
		if (svc.equals("agevolazioni") && get && arg != null) return wrap("agevolazioni", filter("Agevolazioni", "ZoneID", (int) lng(arg)));
		if (svc.equals("balance") && get) {
			JsonObject o = ok();
			o.addProperty("Balance", a.balance);
			o.add("Transactions", a.ledger);
			return o;
		}
		if (svc.equals("plates")) return plates(method, a, arg, in);
		if (svc.equals("data") && get) {
			JsonObject o = ok();
			o.add("shelf", shelf(a));
			o.add("couponshelf", copy(a.coupons));
			return o;
		}
		if (svc.equals("coupons") && get && arg != null) return couponsAtCheckIn(a, arg);
		if (svc.equals("coupons") && post) return redeemCoupons(a, in);
		if (svc.equals("otp") && post) {
			JsonObject o = ok();
			o.add("otps", issueOtps(a));
			o.addProperty("nda", ""); o.addProperty("resptime", now()); o.addProperty("DC", "");
			return o;
		}
		if (svc.equals("checkotp") && get && arg != null) {
			Boolean used = a.otps.get(arg);
			if (used == null) return err(410, "Codice di sicurezza sconosciuto");
			JsonObject o = ok();
			o.addProperty("used", used);
			return o;
		}
		if (svc.equals("buy") && post) return buy(a, in);
		if (svc.equals("redeem") && post) return redeem(a, in);
		if (svc.equals("buyredeem") && post) return buyPermit(a, in);
		if (svc.equals("topupmobile") && post) return topUpMobile(a, in);
		if (svc.equals("insertkey") && post) return insertKey(a, in);
		if (svc.equals("retrievekey") && post) return retrieveKey(a, in);
		if (path.equals("parking/infoAgevolazione") && post) return permitQuote(in);
		if (path.startsWith("parking/") && post) return parking(a, arg, in);
		if (svc.equals("paydata")) return paydata(method, a, in);
		if ((svc.equals("cccharge") || svc.equals("occharge") || svc.equals("addbalance") || svc.equals("chargerequest")) && post)
			return charge(svc, a, in);
		return null;
	}

	private Account auth(Headers h) {
		String id = h.getFirst("x-wb-deviceid"), key = h.getFirst("x-wb-apikey");
		if (id == null || key == null) return null;
		for (Account a : accounts)
			if (id.equals(a.apiid) && key.equals(a.apikey)) return a;
		return null;
	}

	/** Spends a one-time code of this user; answers the error, or null when the code was good. */
	private JsonObject spend(Account a, String otp) {
		Boolean used = a.otps.get(otp);
		if (used == null) return err(410, "Codice di sicurezza non valido");
		if (used) return err(410, "Codice di sicurezza gia' usato");
		a.otps.put(otp, true);
		return null;
	}

	private JsonArray issueOtps(Account a) {
		JsonArray r = new JsonArray();
		for (int i = 0; i < 10; i++) {
			String c = hex(5);
			a.otps.put(c, false);
			r.add(new JsonPrimitive(c));
		}
		return r;
	}

	// =========================================================================
	// Account
	// =========================================================================

	private JsonObject bootstrap(String base) {
		JsonObject o = new JsonObject();
		o.addProperty("ACTIVATION_URL", base + "act/");
		o.addProperty("BOOTSTRAP_URL", base);
		o.addProperty("CATALOGS_URL", base + "cat/");
		o.addProperty("TRANSACTION_URL", base + "trx/");
		o.addProperty("CATEGORIES_IMG_URL", base + "img/c/");
		o.addProperty("CONTRACTS_URL", base + "cat/policies/");
		o.addProperty("MERCHANTS_IMG_URL", base + "img/m/");
		o.addProperty("PRODUCTS_IMG_URL", base + "img/p/");
		o.addProperty("BASE_IMG_URL", base + "img/");
		o.addProperty("USIGNATURE", "");
		return o;
	}

	/** Phone as typed: the bare number, or with its country code (e.g. 39, +39, 0039). */
	private Account byPhone(String phone) {
		String d = digits(phone);
		for (Account a : accounts)
			if (d.equals(a.phone) || d.equals(a.ccode + a.phone) || d.equals("00" + a.ccode + a.phone)) return a;
		return null;
	}

	private Account credentials(String phone, String pwd) {
		Account a = byPhone(phone);
		return a != null && a.pwd.equals(pwd) ? a : null;
	}

	private JsonObject registration(JsonObject in) {
		String ph = digits(str(in, "Ph")), email = str(in, "Email").trim(), pwd = str(in, "Pwd");
		if (ph.length() < 6 || email.indexOf('@') < 1 || str(in, "Fname").trim().isEmpty() || str(in, "Lname").trim().isEmpty())
			return err(100, "Dati di registrazione incompleti");
		if (pwd.length() < 8) return err(100, "La password deve avere almeno 8 caratteri");
		if (byPhone(ph) != null) return err(409, "Numero di telefono gia' registrato");
		for (Account x : accounts)
			if (x.email.equalsIgnoreCase(email)) return err(409, "Indirizzo email gia' registrato");
		Account a = new Account();
		a.phone = ph;
		String cc = digits(str(in, "Phc"));
		if (!cc.isEmpty()) a.ccode = cc;
		a.pwd = pwd; a.email = email; a.cf = str(in, "Fcode").trim().toUpperCase(Locale.ITALY);
		a.fname = str(in, "Fname").trim(); a.lname = str(in, "Lname").trim();
		a.code = String.format("C%06d", ++seq);
		a.fcard = String.format("6299%012d", seq);
		a.mcc = activationCodeRule(ph);
		accounts.add(a);
		return msg("Registrazione completata: ti abbiamo inviato il codice di attivazione");
	}

	private JsonObject login(JsonObject in) {
		Account a = credentials(str(in, "Phone"), str(in, "Pwd"));
		if (a == null) return err(403, "Numero di telefono o password non corretti");
		String device = str(in, "PhoneID");
		JsonObject o;
		if (a.device != null && !a.device.equals(device)) {
			a.rcode = hex(4);
			o = err(8990, "Nuovo dispositivo: conferma i tuoi dati per attivarlo");
			o.addProperty("rcode", a.rcode);
			return o;
		}
		o = ok();
		boolean active = a.device != null;
		if (active) { a.apiid = "dev-" + hex(8); a.apikey = hex(16); }
		o.addProperty("apiid", active ? a.apiid : "");
		o.addProperty("apikey", active ? a.apikey : "");
		o.addProperty("active", active);
		o.addProperty("fname", a.fname); o.addProperty("lname", a.lname); o.addProperty("email", a.email);
		return o;
	}

	private JsonObject newDevice(JsonObject in) {
		Account a = credentials(digits(str(in, "Phc")) + digits(str(in, "Phone")), str(in, "Pwd"));
		if (a == null) a = credentials(str(in, "Phone"), str(in, "Pwd"));
		if (a == null || !a.email.equalsIgnoreCase(str(in, "Email").trim())) return err(403, "Dati dell'account non corretti");
		if (a.rcode == null || !a.rcode.equals(str(in, "Repcode"))) return err(403, "Codice di recupero non valido");
		a.rcode = null;
		a.newDeviceOk = true;
		return msg("Ti abbiamo inviato il codice di attivazione del nuovo dispositivo");
	}

	private JsonObject activation(JsonObject in) {
		Account a = credentials(str(in, "Login"), str(in, "Pwd"));
		if (a == null) return err(403, "Numero di telefono o password non corretti");
		if (!a.mcc.equals(str(in, "Mcc").trim())) return err(403, "Codice di attivazione non valido");
		String device = str(in, "Code");
		if (device.isEmpty()) return err(100, "Dispositivo non identificato");
		if (a.device != null && !a.device.equals(device) && !a.newDeviceOk)
			return err(406, "Account gia' attivo su un altro dispositivo");
		a.device = device;
		a.newDeviceOk = false;
		a.apiid = "dev-" + hex(8);
		a.apikey = hex(16);
		JsonObject o = ok();
		o.addProperty("ccode", a.code);
		o.add("otps", issueOtps(a));
		o.addProperty("xapiId", a.apiid); o.addProperty("xapiKey", a.apikey);
		o.addProperty("fname", a.fname); o.addProperty("lname", a.lname); o.addProperty("email", a.email);
		return o;
	}

	private JsonObject changePassword(Account a, JsonObject in) {
		if (!a.pwd.equals(str(in, "Opwd"))) return err(403, "La password attuale non e' corretta");
		String p = str(in, "NewPwd");
		if (!p.equals(str(in, "BisPwd"))) return err(100, "Le nuove password non coincidono");
		if (p.length() < 8) return err(100, "La password deve avere almeno 8 caratteri");
		a.pwd = p;
		return ok();
	}

	// =========================================================================
	// Plates, shelf, coupons, purchases
	// =========================================================================

	private JsonObject plates(String method, Account a, String arg, JsonObject in) {
		if (method.equals("GET") && arg == null) {
			if (a.plates.isEmpty()) return err(7580, "Nessuna targa registrata");
			JsonObject o = ok();
			o.add("plates", new Gson().toJsonTree(a.plates));
			return o;
		}
		if (method.equals("POST") && arg == null) {
			String p = str(in, "Code").trim().toUpperCase(Locale.ITALY);
			if (!p.matches("[A-Z0-9]{4,10}")) return err(100, "Targa non valida");
			if (a.plates.contains(p)) return err(409, "Targa gia' registrata");
			a.plates.add(p);
			return ok();
		}
		if (method.equals("DELETE") && arg != null) {
			if (!a.plates.remove(arg.trim().toUpperCase(Locale.ITALY))) return err(404, "Targa non trovata");
			return ok();
		}
		return null;
	}

	private JsonArray shelf(Account a) {
		JsonArray r = new JsonArray();
		for (Map.Entry<Integer, Integer> e : a.shelf.entrySet()) {
			if (e.getValue() <= 0) continue;
			JsonObject o = new JsonObject();
			o.addProperty("Pid", e.getKey());
			o.addProperty("Qty", e.getValue());
			o.addProperty("Qtbc", 0);
			Long t = a.shtime.get(e.getKey());
			o.addProperty("Shtime", t == null ? catalogTime : t);
			r.add(o);
		}
		return r;
	}

	private void shelve(Account a, int pid, int delta) {
		Integer q = a.shelf.get(pid);
		a.shelf.put(pid, (q == null ? 0 : q) + delta);
		a.shtime.put(pid, now());
	}

	/** Takes the amount: from the saved card if payments are on and its scope is purchases, else from the wallet. */
	private boolean pay(Account a, int amount, String what) {
		boolean card = paymentsPaid && a.card != null && num(a.card, "scope") == 1;
		if (!card && a.balance < amount) return false;
		if (!card) a.balance -= amount;
		ledger(a, -amount, card ? what + " (carta)" : what);
		return true;
	}

	private void credit(Account a, int amount, String what) {
		a.balance += amount;
		ledger(a, amount, what);
	}

	private void ledger(Account a, int amount, String what) {
		JsonObject t = new JsonObject();
		t.addProperty("Time", now()); t.addProperty("Amount", amount); t.addProperty("Description", what); t.addProperty("Balance", a.balance);
		a.ledger.add(t);
	}

	private JsonObject buy(Account a, JsonObject in) {
		JsonArray list = in.has("Products") && in.get("Products").isJsonArray() ? in.getAsJsonArray("Products") : new JsonArray();
		if (list.size() == 0) return err(100, "Nessun prodotto da acquistare");
		int total = 0;
		for (JsonElement e : list) {
			JsonObject p = find("Products", "Pid", num(e.getAsJsonObject(), "Pid"));
			String sku = str(e.getAsJsonObject(), "Pcode");
			if (p == null || p.get("Hidden").getAsBoolean()) return err(404, "Prodotto non disponibile");
			if (!sku.isEmpty() && !sku.equals(str(p, "Sku"))) return err(100, "Codice prodotto non valido");
			if (num(e.getAsJsonObject(), "Qty") < 1) return err(100, "Quantita' non valida");
			total += num(p, "Price") * num(e.getAsJsonObject(), "Qty");
		}
		if (!pay(a, total, "Acquisto")) return err(402, "Credito insufficiente: ricarica il Borsellino");
		for (JsonElement e : list) shelve(a, num(e.getAsJsonObject(), "Pid"), num(e.getAsJsonObject(), "Qty"));
		JsonObject o = ok();
		o.add("data", shelf(a));
		o.addProperty("nda", ""); o.addProperty("resptime", now()); o.addProperty("DC", "");
		return o;
	}

	private JsonObject redeem(Account a, JsonObject in) {
		JsonObject p = first(in);
		if (p == null) return err(100, "Nessun voucher da usare");
		int pid = num(p, "Pid"), qty = num(p, "Qty");
		JsonObject prod = find("Products", "Pid", pid);
		if (prod == null) return err(404, "Prodotto non trovato");
		JsonObject m = merchantOfTag(str(p, "Tag"));
		if (m == null || num(m, "Mid") != num(prod, "MerchantID")) return err(460, "Check-in non valido per questo esercente");
		if (qty < 1) return err(100, "Quantita' non valida");
		if (shelfQty(a, pid) < qty) return err(404, "Voucher non disponibile");
		shelve(a, pid, -qty);
		return redeemAnswer(pid, qty);
	}

	private int shelfQty(Account a, int pid) {
		Integer q = a.shelf.get(pid);
		return q == null ? 0 : q;
	}

	/** The check colour from a hash's first three hex digits, as Color.parseColor reads it: "1F9" gives "#11FF99". */
	private static String color(String hash) {
		return "#" + hash.substring(0, 3).toUpperCase(Locale.ITALY).replaceAll("(.)", "$1$1");
	}

	private JsonObject redeemAnswer(int pid, int qty) {
		String serial = String.format("V%08d", ++seq);
		Date d = new Date();
		JsonObject r = new JsonObject();
		r.addProperty("productid", pid);
		r.addProperty("qty", qty);
		r.addProperty("serial", serial);
		r.addProperty("dayc", color(md5(fmt("yyyyMMdd", d) + TAG_SALT)));
		r.addProperty("monthc", color(md5(fmt("yyyyMM", d) + TAG_SALT)));
		r.addProperty("visualcode", serial + "-" + md5(serial + TAG_SALT).substring(0, 8));
		r.addProperty("phonetime", fmt("yyyy-MM-dd'T'HH:mm:ssZ", d));
		JsonArray rs = new JsonArray();
		rs.add(r);
		JsonObject o = ok();
		o.addProperty("resptime", now());
		o.addProperty("USIGNATURE", md5(rs.toString() + TAG_SALT));
		o.addProperty("nda", ""); o.addProperty("kver", "1"); o.addProperty("DC", "");
		o.add("redeems", rs);
		return o;
	}

	/**
	 * A check-in hands the user the merchant's coupons not already held or used; the answer lists
	 * those new ones, which the app adds to its own.
	 */
	private JsonObject couponsAtCheckIn(Account a, String tag) {
		JsonObject m = merchantOfTag(tag);
		if (m == null) return err(460, "Tag di check-in non valido");
		JsonArray r = new JsonArray();
		for (JsonElement e : filter("Coupons", "MerchantID", num(m, "Mid"))) {
			int id = num(e.getAsJsonObject(), "ID");
			if (a.usedCoupons.contains(id) || heldCoupon(a, id) != null) continue;
			JsonObject c = e.getAsJsonObject();
			c.addProperty("Serial", String.format("C%08d", ++seq));
			a.coupons.add(c);
			r.add(c);
		}
		JsonObject o = ok();
		o.add("Coupons", copy(r));
		return o;
	}

	private JsonObject heldCoupon(Account a, int id) {
		for (JsonObject c : a.coupons)
			if (num(c, "ID") == id) return c;
		return null;
	}

	private JsonObject redeemCoupons(Account a, JsonObject in) {
		JsonArray list = in.has("Coupons") && in.get("Coupons").isJsonArray() ? in.getAsJsonArray("Coupons") : new JsonArray();
		if (list.size() == 0) return err(100, "Nessun coupon da usare");
		JsonObject m = merchantOfTag(str(in, "Tag"));
		List<JsonObject> used = new ArrayList<JsonObject>();
		for (JsonElement e : list) {
			JsonObject c = heldCoupon(a, num(e.getAsJsonObject(), "ID", "Id", "id"));
			if (c == null) return err(404, "Coupon non disponibile");
			if (m == null || num(m, "Mid") != num(c, "MerchantID")) return err(460, "Check-in non valido per questo esercente");
			used.add(c);
		}
		for (JsonObject c : used) {
			a.coupons.remove(c);
			a.usedCoupons.add(num(c, "ID"));
		}
		return ok();
	}

	private JsonObject topUpMobile(Account a, JsonObject in) {
		JsonObject p = find("Products", "Pid", num(in, "Pid"));
		String spec = p == null ? "" : str(p, "Spec"), mobile = digits(str(in, "Mobile"));
		if (spec.isEmpty() || !Character.isDigit(spec.charAt(0)) || spec.charAt(0) == '0') return err(404, "Ricarica non disponibile");
		if (mobile.length() < 6 || mobile.length() > 15) return err(100, "Numero di telefono non valido");
		if (!pay(a, num(p, "Price"), "Ricarica telefonica " + mobile)) return err(402, "Credito insufficiente: ricarica il Borsellino");
		int n = ++seq;
		JsonObject r = new JsonObject();
		r.addProperty("Telefono", mobile);
		r.addProperty("Progressivo", String.valueOf(n));
		r.addProperty("Terminale", "STUB0001");
		r.addProperty("Note", "Ricarica effettuata con successo");
		r.addProperty("NumOp", String.format("%08d", n));
		r.addProperty("Validita", "Credito senza scadenza");
		r.addProperty("TransId", hex(6).toUpperCase(Locale.ITALY));
		r.addProperty("Title", str(p, "Pname"));
		r.addProperty("Cab", "");
		r.addProperty("AbiCab", "");
		r.addProperty("Date", fmt("dd/MM/yyyy HH:mm", new Date()));
		r.addProperty("AuthId", String.format("%06d", rnd.nextInt(1000000)));
		r.addProperty("Importo", num(p, "Price"));
		r.addProperty("HelpDesk", "support@buyapp.example");
		r.addProperty("Logo", str(p, "Img"));
		JsonObject o = ok();
		o.add("Receipt", r);
		return o;
	}

	/** The key gets Amount from the wallet. No machine exists, so nothing is ever spent from a key. */
	private JsonObject insertKey(Account a, JsonObject in) {
		int amount = num(in, "Amount");
		String tag = str(in, "Tag");
		JsonObject m = merchantOfTag(tag);
		if (m == null || !tag.substring(tag.length() - 56, tag.length() - 52).equals("1004") || !categorySpec(m).startsWith("1"))
			return err(460, "Check-in al distributore non valido");
		if (amount <= 0) return err(100, "Importo non valido");
		if (!pay(a, amount, "Credito chiave " + str(m, "Name"))) return err(402, "Credito insufficiente: ricarica il Borsellino");
		Key k = new Key();
		k.owner = a;
		k.credit = amount;
		String oid = String.format("K%08d", ++seq);
		keys.put(oid, k);
		JsonObject o = ok();
		o.addProperty("oid", oid);
		o.addProperty("balance", amount);
		return o;
	}

	/** Returns the unspent credit (all of it) to the wallet; "balance" = the credit used = 0. */
	private JsonObject retrieveKey(Account a, JsonObject in) {
		String oid = str(in, "Oid");
		Key k = keys.get(oid);
		if (k == null || k.owner != a || k.retrieved) return err(404, "Chiave non trovata");
		k.retrieved = true;
		credit(a, k.credit, "Credito chiave restituito");
		JsonObject o = ok();
		o.addProperty("oid", oid);
		o.addProperty("balance", 0);
		return o;
	}

	// =========================================================================
	// Parking and permits
	// =========================================================================

	/** A quote, start, extension or stop. Start is now, to the minute; cost = Payrate * (seconds / Mintimebuy). */
	private JsonObject parking(Account a, String op, JsonObject in) {
		if (op.equals("terminaSosta")) {
			Parking p = parkings.get(str(in, "RepCode", "Repcode"));
			if (p == null || p.owner != a || p.stopped) return err(404, "Sosta non trovata o gia' terminata");
			p.stopped = true;
			p.stoppedAt = Math.min(p.end, now());	// no refund for the unused time
			return parkingAnswer(p);
		}
		boolean update = op.equals("aggiornaSosta");
		if (!update && !op.equals("richiediInfoSosta") && !op.equals("avviaSosta")) return null;
		Parking p = new Parking();
		if (update) {
			p = parkings.get(str(in, "Repcode", "RepCode"));
			if (p == null || p.owner != a || p.stopped || p.end <= now()) return err(404, "Sosta non trovata o gia' terminata");
		} else {
			p.zone = find("Zones", "ID", num(in, "Zone"));
			if (p.zone == null || !p.zone.get("Enabled").getAsBoolean() || num(p.zone, "Ztype") == 1) return err(404, "Zona di sosta non disponibile");
			p.plate = str(in, "Plate").trim().toUpperCase(Locale.ITALY);
			if (!a.plates.contains(p.plate)) return err(404, "Targa non registrata");
			p.start = now() / 60 * 60;
			p.owner = a;
		}
		long end = parseDate(str(in, "PEnd"));
		if (end < 0) return err(100, "Orario di fine sosta non valido");
		if (update && end < p.end) return err(100, "La nuova fine sosta non puo' essere precedente alla attuale");
		int unit = Math.max(60, num(p.zone, "Mintimebuy")), max = num(p.zone, "Maxtimebuy");
		long secs = end - p.start;
		if (secs < unit) return err(470, "La sosta minima e' di " + unit / 60 + " minuti");
		if (max > 0 && secs > max) return err(470, "La sosta massima e' di " + max / 60 + " minuti");
		int cost = (int) (num(p.zone, "Payrate") * (secs / unit));
		if (op.equals("richiediInfoSosta")) {
			p.end = end;
			p.paid = cost;
			JsonObject o = parkingAnswer(p);
			o.addProperty("RepCode", "");
			o.addProperty("OrderCode", "");
			return o;
		}
		if (!update)
			for (Parking q : parkings.values())
				if (q.plate.equals(p.plate) && !q.stopped && q.end > now()) return err(409, "Sosta gia' attiva per la targa " + p.plate);
		if (!pay(a, Math.max(0, cost - p.paid), "Sosta " + str(p.zone, "Zname"))) return err(402, "Credito insufficiente: ricarica il Borsellino");
		p.end = end;
		p.paid = Math.max(cost, p.paid);
		if (!update) {
			p.repCode = "RC" + String.format("%08d", ++seq);
			p.orderCode = "OS" + String.format("%08d", seq);
			parkings.put(p.repCode, p);
		}
		return parkingAnswer(p);
	}

	private JsonObject parkingAnswer(Parking p) {
		JsonObject o = ok();
		o.addProperty("RepCode", p.repCode);
		o.addProperty("OrderCode", p.orderCode);
		o.addProperty("Paidtime", p.end - p.start);
		o.addProperty("PaidAmount", p.paid);
		o.addProperty("EffectiveStart", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date(p.start * 1000)));
		o.addProperty("EffectiveEnd", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date((p.stopped ? p.stoppedAt : p.end) * 1000)));
		return o;
	}

	/** A permit runs for its "Days" (data file) from its start, to the second before. */
	private JsonObject permitQuote(JsonObject in) {
		JsonObject ag = find("Agevolazioni", "Pid", num(in, "PId", "Pid"));
		if (ag == null || ag.get("Hidden").getAsBoolean()) return err(404, "Agevolazione non disponibile");
		long start = parseDate(str(in, "TimeStart"));
		if (start < 0) return err(100, "Data di inizio non valida");
		JsonObject o = ok();
		o.addProperty("Amount", num(ag, "Price"));
		o.addProperty("EffectiveStart", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date(start * 1000)));
		o.addProperty("EffectiveEnd", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date(permitEnd(ag, start) * 1000)));
		return o;
	}

	private long permitEnd(JsonObject ag, long start) {
		return start + Math.max(1, num(ag, "Days")) * 86400L - 1;
	}

	private JsonObject buyPermit(Account a, JsonObject in) {
		JsonObject p = first(in);
		JsonObject ag = p == null ? null : find("Agevolazioni", "Pid", num(p, "Pid"));
		if (ag == null || ag.get("Hidden").getAsBoolean()) return err(404, "Agevolazione non disponibile");
		String plate = str(in, "Data").trim().toUpperCase(Locale.ITALY);
		if (!a.plates.contains(plate)) return err(404, "Targa non registrata");
		int qty = Math.max(1, num(p, "Qty"));
		long start = lng(str(in, "Time"));
		if (start <= 0) start = now();
		if (!pay(a, num(ag, "Price") * qty, "Agevolazione " + str(ag, "Pname"))) return err(402, "Credito insufficiente: ricarica il Borsellino");
		JsonObject o = redeemAnswer(num(ag, "Pid"), qty);
		JsonObject permit = new JsonObject();
		permit.addProperty("Pid", num(ag, "Pid"));
		permit.addProperty("Plate", plate);
		permit.addProperty("EffectiveStart", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date(start * 1000)));
		permit.addProperty("EffectiveEnd", fmt("yyyy-MM-dd'T'HH:mm:ss", new Date(permitEnd(ag, start) * 1000)));
		a.permits.add(permit);
		o.addProperty("EffectiveStart", str(permit, "EffectiveStart"));
		o.addProperty("EffectiveEnd", str(permit, "EffectiveEnd"));
		return o;
	}

	// =========================================================================
	// Billing stand-in: declined unless setPaymentsPaid(true)
	// =========================================================================

	private JsonObject paydata(String method, Account a, JsonObject in) {
		if (method.equals("GET")) {
			if (a.card != null) return (JsonObject) new JsonParser().parse(a.card.toString());
			JsonObject o = ok();
			o.addProperty("enable", false); o.addProperty("active", false); o.addProperty("cardid", ""); o.addProperty("scope", -1);
			o.addProperty("expm", -1); o.addProperty("expy", -1); o.addProperty("expdate", "");
			return o;
		}
		if (method.equals("DELETE")) { a.card = null; return ok(); }
		if (method.equals("PATCH")) {	// the app sends no body: the scope can only be switched over
			if (!paymentsPaid || a.card == null) return err(420, "Nessuna carta");
			a.card.addProperty("scope", num(a.card, "scope") == 1 ? 0 : 1);
			JsonObject o = ok();
			o.addProperty("scope", num(a.card, "scope"));
			return o;
		}
		if (!method.equals("POST")) return null;
		if (!paymentsPaid) return err(420, "Carta rifiutata");
		String pan = digits(str(in, "pan"));
		int m = num(in, "expm"), y = num(in, "expy") % 100;
		if (pan.length() < 13 || m < 1 || m > 12) return err(420, "Carta rifiutata");
		JsonObject c = ok();
		c.addProperty("enable", true); c.addProperty("active", true);
		c.addProperty("cardid", "**** **** **** " + pan.substring(pan.length() - 4));
		c.addProperty("scope", num(in, "scope") == 1 ? 1 : 0);
		c.addProperty("expm", m); c.addProperty("expy", y);
		c.addProperty("expdate", String.format("%02d/%02d", m, y));
		a.card = c;	// pan and cvv are never kept
		return (JsonObject) new JsonParser().parse(c.toString());
	}

	private JsonObject charge(String svc, Account a, JsonObject in) {
		if (!paymentsPaid || svc.equals("chargerequest")) return err(420, "Pagamento rifiutato");
		if (svc.equals("occharge") && a.card == null) return err(420, "Nessuna carta registrata");
		if (svc.equals("cccharge") && digits(str(in, "pan")).length() < 13) return err(420, "Carta rifiutata");
		int amount = num(in, "amount", "Amount");
		if (amount <= 0) return err(100, "Importo non valido");
		credit(a, amount, "Ricarica Borsellino con carta");
		JsonObject o = ok();
		o.addProperty("amount", amount);
		o.addProperty("realAmount", amount / 100.0);
		o.addProperty("Balance", a.balance);
		return o;
	}

	// =========================================================================
	// Parse push server: installations and any other class, stored as sent
	// =========================================================================

	private Reply parse(String method, String path, String body) {
		// No X-Parse-Application-Id or other Parse key header is checked here, so any request
		// under "parse/" is served, unlike Parse Server, which answers 403 unauthorized when the
		// application id is missing.
		JsonElement in;
		try {
			in = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
		} catch (RuntimeException e) {
			return new Reply(400, JSON, "{\"code\":107,\"error\":\"invalid JSON\"}");
		}
		if (path.equals("batch") && in.isJsonObject()) {
			JsonArray out = new JsonArray();
			for (JsonElement e : in.getAsJsonObject().getAsJsonArray("requests")) {
				JsonObject rq = e.getAsJsonObject();
				String p = str(rq, "path");
				Reply r = parseObject(str(rq, "method"), p.substring(p.indexOf("classes/") + 8),
						rq.has("body") ? rq.getAsJsonObject("body") : new JsonObject());
				JsonObject res = new JsonObject();
				res.add(r.status < 300 ? "success" : "error", new JsonParser().parse(r.text));
				out.add(res);
			}
			return new Reply(200, JSON, out.toString());
		}
		if (path.startsWith("classes/")) return parseObject(method, path.substring(8), in.isJsonObject() ? in.getAsJsonObject() : new JsonObject());
		// "config" always answers empty params, and any other non-class path such as events gets
		// "{}" with 200, whatever its method; Parse instead returns the parameters configured for
		// the app.
		return new Reply(200, JSON, path.equals("config") ? "{\"params\":{}}" : "{}");	// events, config, etc.
	}

	private Map<String, JsonObject> objects(String cls) {
		Map<String, JsonObject> m = parse.get(cls);
		if (m == null) parse.put(cls, m = new LinkedHashMap<String, JsonObject>());
		return m;
	}

	private Reply parseObject(String method, String path, JsonObject body) {
		String[] s = path.split("/");
		Map<String, JsonObject> objs = objects(s[0]);
		String id = s.length > 1 ? s[1] : null, at = iso(new Date());
		JsonObject o = id == null ? null : objs.get(id), r = new JsonObject();
		if (method.equals("POST") && id == null) {
			if (s[0].equals("_Installation") && body.has("installationId"))
				for (JsonObject x : objs.values())
					if (str(x, "installationId").equals(str(body, "installationId"))) o = x;
			boolean created = o == null;
			if (created) {
				o = new JsonObject();
				o.addProperty("objectId", hex(5));
				o.addProperty("createdAt", at);
				objs.put(str(o, "objectId"), o);
			}
			applyParseOps(o, body, at);
			r.add("objectId", o.get("objectId"));
			r.add("createdAt", o.get("createdAt"));
			if (!created) r.addProperty("updatedAt", at);
			// A new object comes back as 201 with only objectId and createdAt, and no Location
			// header is set, unlike Parse, which also sends the new object's URL in Location.
			return new Reply(created ? 201 : 200, JSON, r.toString());
		}
		// The query string never reaches this point, because route gets only the URI path, so
		// where, order, limit and skip are ignored and every stored object of the class is
		// returned; Parse applies those constraints and returns at most 100 results when no limit
		// is given.
		if (id == null && method.equals("GET")) {
			JsonArray all = new JsonArray();
			for (JsonObject x : objs.values()) all.add(x);
			r.add("results", all);
			return new Reply(200, JSON, r.toString());
		}
		if (o == null) return new Reply(404, JSON, "{\"code\":101,\"error\":\"object not found\"}");
		if (method.equals("PUT")) {
			applyParseOps(o, body, at);
			r.addProperty("updatedAt", at);
			return new Reply(200, JSON, r.toString());
		}
		if (method.equals("DELETE")) objs.remove(id);
		return new Reply(200, JSON, method.equals("GET") ? o.toString() : "{}");
	}

	/** Plain values are set; Delete, Increment, Add, AddUnique and Remove operations are applied. */
	private void applyParseOps(JsonObject o, JsonObject body, String at) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			String k = e.getKey();
			JsonElement v = e.getValue();
			if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt")) continue;
			String op = v.isJsonObject() ? str(v.getAsJsonObject(), "__op") : "";
			// Increment goes through lng, which casts to long, so an amount of 1.5 adds 1 and a
			// fractional stored value is truncated, whereas Parse keeps fractional increments; a
			// field that is not a number is counted as 0 here rather than refused.
			if (op.equals("Delete")) o.remove(k);
			else if (op.equals("Increment")) o.addProperty(k, lng(str(o, k)) + lng(str(v.getAsJsonObject(), "amount")));
			else if (op.equals("Add") || op.equals("AddUnique") || op.equals("Remove")) {
				JsonArray cur = o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(), out = new JsonArray();
				JsonArray objs = v.getAsJsonObject().getAsJsonArray("objects");
				for (JsonElement x : cur)
					if (!op.equals("Remove") || !contains(objs, x)) out.add(x);
				if (!op.equals("Remove"))
					for (JsonElement x : objs)
						if (op.equals("Add") || !contains(out, x)) out.add(x);
				o.add(k, out);
			} else o.add(k, v);
		}
		o.addProperty("updatedAt", at);
	}

	private static boolean contains(JsonArray a, JsonElement x) {
		for (JsonElement y : a)
			if (y.equals(x)) return true;
		return false;
	}

	// =========================================================================
	// Catalog data and helpers
	// =========================================================================

	/** A plain picture for an image name the store lists (none ship), else 404. */
	private Reply image(String name) {
		Reply r = new Reply(404, "text/plain; charset=utf-8", "Immagine non disponibile");
		if (name.isEmpty() || !data.toString().contains("\"" + name + "\"")) return r;
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
			// one solid colour for each name, so that pictures tell their things apart
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.45f, 0.9f));
			g.fillRect(0, 0, 64, 32);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			r = new Reply(200, "image/png", "");
			r.bytes = out.toByteArray();
		} catch (Exception e) {
			System.err.println("[stub] image failed: " + e);
		}
		return r;
	}

	private Reply policy(String which) {
		JsonObject pol = data.getAsJsonObject("Policies");
		String html = null;
		if (which.equals("contract") || which.equals("privacy")) html = str(pol, which);
		else {
			JsonObject m = find("Merchants", "Mid", (int) lng(which));
			if (m != null) html = String.format(str(pol, "merchant"), str(m, "Name"));
		}
		if (html == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>Pagina non trovata</body></html>");
		return new Reply(200, "text/html; charset=utf-8", html);
	}

	/** The merchant whose Code is in a check-in tag (the 83-character tag or its last 56), if the tag's hash holds. */
	private JsonObject merchantOfTag(String tag) {
		if (tag == null || tag.length() < 56) return null;
		String t = tag.substring(tag.length() - 56), head = t.substring(0, 24);
		if (!md5(head + TAG_SALT).equals(t.substring(24))) return null;
		for (JsonElement e : list("Merchants"))
			if (str(e.getAsJsonObject(), "Code").equalsIgnoreCase(head.substring(12, 20))) return e.getAsJsonObject();
		return null;
	}

	private String categorySpec(JsonObject m) {
		JsonObject c = find("Categories", "ID", num(m, "CategoryID"));
		return c == null ? "" : str(c, "Spec");
	}

	/** A copy of a catalog list, so answers never share objects with the store. */
	private JsonArray list(String name) {
		return data.has(name) ? new JsonParser().parse(data.get(name).toString()).getAsJsonArray() : new JsonArray();
	}

	private JsonArray filter(String name, String key, Object value) {
		JsonArray r = new JsonArray();
		for (JsonElement e : list(name)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && (value instanceof Boolean ? v.getAsBoolean() == (Boolean) value : v.getAsInt() == (Integer) value)) r.add(e);
		}
		return r;
	}

	private JsonObject find(String name, String key, int value) {
		JsonArray r = filter(name, key, value);
		return r.size() == 0 ? null : r.get(0).getAsJsonObject();
	}

	private static JsonObject first(JsonObject in) {
		JsonArray l = in.has("Products") && in.get("Products").isJsonArray() ? in.getAsJsonArray("Products") : null;
		return l == null || l.size() == 0 ? null : l.get(0).getAsJsonObject();
	}

	private static JsonArray copy(Iterable<? extends JsonElement> items) {
		JsonArray r = new JsonArray();
		for (JsonElement e : items) r.add(new JsonParser().parse(e.toString()));
		return r;
	}

	private static JsonObject wrap(String key, JsonArray items) {
		JsonObject o = ok();
		o.add(key, items);
		return o;
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("resp", 0);
		return o;
	}

	static JsonObject msg(String message) {
		JsonObject o = ok();
		o.addProperty("message", message);
		return o;
	}

	static JsonObject err(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("resp", code);
		o.addProperty("message", message);
		return o;
	}

	private static Reply json(JsonElement e) { return new Reply(200, JSON, e.toString()); }

	static String str(JsonObject o, String... keys) {
		for (String k : keys)
			if (o != null && o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
		return "";
	}

	static int num(JsonObject o, String... keys) {
		return (int) lng(str(o, keys));
	}

	static long lng(String s) {
		try { return (long) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
	}

	static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

	static long now() { return System.currentTimeMillis() / 1000; }

	static String fmt(String pattern, Date d) { return new SimpleDateFormat(pattern, Locale.ITALY).format(d); }

	static String iso(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/** Epoch seconds of a local "yyyy-MM-dd'T'HH:mm:ss" date, as the app sends them; -1 if unreadable. */
	static long parseDate(String s) {
		try { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ITALY).parse(s.trim()).getTime() / 1000; } catch (Exception e) { return -1; }
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
