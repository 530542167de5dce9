/*
 * Stub back-end: a stand-in for the app's real server, which cannot be had. It answers the app's
 * endpoints (POST /ajax/<name>.jsp with the DES-encrypted request XML in form field "xml",
 * GET /ajax/getDeptTimes.jsp, GET /update/<name>.apk) and the in-app browser's pages (/weixin/<name>.jsp,
 * plain HTML) from state seeded from a plain data file
 * (stubs/server/data.txt, format at its top) and changed by the requests. JDK only:
 *   java stubs/server/stub/StubServer.java <port> [data file]
 * Tests: StubServer s = StubServer.start(0); ... s.port(); ... s.stop();
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class StubServer {
	private static final String DATA = "stubs/server/data.txt";
	private static final String NOT_LOGGED_IN = "尚未登录！";
	/** Fields that the app's services read before ResultCode: sent empty with a failure. */
	private static final Map<String, String[]> REQUIRED = new HashMap<>();
	static {
		REQUIRED.put("pda_login", new String[] {"UserName", "Permission", "UserCompany", "DeptName", "DeptCode", "LoadRole", "UnloadRole"});
		REQUIRED.put("pda_dispatchsearch", new String[] {"IsCanhandover", "Line", "VanCert", "Driver", "Phone", "BillNumber", "TotalAmount"});
		REQUIRED.put("pda_van_search", new String[] {"Driver", "Phone", "VanCert", "TruckCert"});
		REQUIRED.put("pda_work_load_statistics", new String[] {"LoadNum", "SumVanWeight", "SumBeginWeight"});
		REQUIRED.put("pda_add_cons", new String[] {"Consign"});
		REQUIRED.put("pda_sealUnloadCheck", new String[] {"Consign"});
	}

	private final HttpServer http;
	private final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA);
		System.out.println("Stub back-end on http://127.0.0.1:" + s.port());
	}

	public static StubServer start(int port) throws IOException {
		return start(port, DATA);
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	private StubServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|", -1);
			Map<String, String> rec = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				rec.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			all(parts[0]).add(rec);
			if (rec.getOrDefault("id", "").matches("\\d+")) {
				nextId = Math.max(nextId, Integer.parseInt(rec.get("id")) + 1);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/xml;charset=UTF-8";
		int status = 200;
		byte[] out;
		try {
			if (path.startsWith("/update/") && path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				out = apk();
			} else if (path.equals("/ajax/getDeptTimes.jsp")) {
				type = "application/json;charset=UTF-8";
				out = deptTimes().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/weixin/") && (out = page(path, ex)) != null) {
				type = "text/html;charset=UTF-8";
			} else if (path.startsWith("/ajax/") && path.endsWith(".jsp") && "POST".equals(ex.getRequestMethod())) {
				String name = path.substring(6, path.length() - 4);
				Answer a;
				try {
					a = answer(name, request(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				} catch (Refusal no) {
					a = fail(no.getMessage());
				}
				if (a == null) {
					status = 404;
					a = new Answer("0", "未知接口：" + name);
				}
				out = xml(name, a).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				type = "text/plain;charset=UTF-8";
				out = ("无此页面：" + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			type = "text/plain;charset=UTF-8";
			out = ("请求无法解析：" + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Form field "xml": Base64 of DES/ECB/PKCS5Padding (key "hzjy2014") of the request XML. */
	private static Element request(String form) throws Exception {
		for (String pair : form.split("&")) {
			if (pair.startsWith("xml=")) {
				Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
				des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("hzjy2014".getBytes(StandardCharsets.US_ASCII), "DES"));
				byte[] plain = des.doFinal(Base64.getMimeDecoder().decode(URLDecoder.decode(pair.substring(4), "UTF-8")));
				return DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(new String(plain, StandardCharsets.UTF_8)))).getDocumentElement();
			}
		}
		throw new IllegalArgumentException("缺少xml参数");
	}

	// ---------------------------------------------------------------- state helpers

	private List<Map<String, String>> all(String type) {
		return db.computeIfAbsent(type, k -> new ArrayList<>());
	}

	private Map<String, String> find(String type, String key, String value) {
		for (Map<String, String> m : all(type)) {
			if (!value.isEmpty() && value.equals(m.get(key))) {
				return m;
			}
		}
		return null;
	}

	private List<Map<String, String>> where(String type, String key, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : all(type)) {
			if (value.equals(m.getOrDefault(key, ""))) {
				l.add(m);
			}
		}
		return l;
	}

	private static String value(Map<String, String> m, String k) {
		return m == null ? "" : m.getOrDefault(k, "");
	}

	/** Text of the first direct child element called name (trimmed), or "". */
	private static String childText(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}

	private static Double num(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String fixed(double d, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String deptName(String code) {
		return value(find("dept", "code", code), "name");
	}

	/** An ordered map of the given name, value pairs. */
	private static Map<String, String> mapOf(String... kv) {
		Map<String, String> v = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		return v;
	}

	private Map<String, String> jobView(Map<String, String> j) {
		String from = deptName(value(j, "from")), to = deptName(value(j, "to"));
		return mapOf("ID", value(j, "id"), "Code", value(j, "code"), "JobDate", value(j, "date"), "Line", from + "-" + to, "Goods", value(j, "goods"),
				"Weight", value(j, "weight"), "Price", value(j, "yf"), "OrderNum", value(j, "code"), "LoadName", from, "KKFee", value(j, "kk"),
				"ClientName", value(j, "client"), "SupplierName", value(j, "supplier"), "WareName", value(j, "ware"), "CargoShip", value(j, "ship"),
				"DeptName", from, "ToDeptName", to, "AllowLack", value(j, "lack"), "YFPrice", value(j, "yf"), "WYPrice", value(j, "wy"),
				"GZPrice", value(j, "gz"), "LackPrice", value(j, "lackPrice"));
	}

	/** Every field any screen reads under Consign (fields that do not apply are empty). */
	private Map<String, String> consignView(Map<String, String> c) {
		Map<String, String> j = find("job", "code", value(c, "job")), v = jobView(j);
		Double w = num(value(c, "weight")), ew = num(value(c, "endWeight"));
		double loaded = 0;
		for (Map<String, String> o : where("consign", "job", value(c, "job"))) {
			loaded += value(o, "gross").isEmpty() ? 0 : num(value(o, "weight"));
		}
		v.remove("ID");
		v.remove("Code");
		v.putAll(mapOf("ID", value(c, "id"), "ConsignID", value(c, "id"), "ConsignCode", value(c, "code"), "JobCode", value(c, "job"),
				"BeginBillNo", value(c, "bill"), "EndBillNo", value(c, "bill"), "TruckCert", value(c, "truck"), "VanCert", value(c, "van"), "Cert", value(c, "van"),
				"Driver", value(c, "driver"), "DriverName", value(c, "driver"), "Phone", value(c, "phone"), "Mobile", value(c, "phone"), "DriverPhone", value(c, "phone"),
				// the unload screen cuts 4 characters off these weights, so they carry 6 decimals
				"BeginWeight", w == null ? "" : fixed(w, 6), "EndWeight", ew == null ? "" : fixed(ew, 6), "Unloadable", String.valueOf(ew == null),
				"Seal", value(c, "seals"), "WareSeal", value(c, "wareSeal"), "WyPrice", value(j, "wy"), "GzPrice", value(j, "gz"),
				"SdSite", v.get("DeptName"), "RcSite", v.get("ToDeptName"), "ToDeptCode", value(j, "to"), "CarrierName", value(j, "client"),
				"ContractCode", value(j, "contract"), "isWy", value(j, "isWy"), "BeginTime", value(c, "begin"), "RegTime", value(c, "begin"),
				"EndTime", value(c, "end").isEmpty() ? now() : value(c, "end"), "Tare", value(c, "tare"), "TareWeight", value(c, "tare"),
				"VanWeight", value(c, "tare").isEmpty() ? "0" : value(c, "tare"), "GrossWeight", value(c, "gross"), "NetWeight", value(c, "weight"),
				"BWeight1", value(c, "net1"), "BWeight2", value(c, "net2").isEmpty() ? "0" : value(c, "net2"), "SumNetWeight", fixed(loaded, 2),
				"RemindWeight", fixed((j == null ? 0 : num(value(j, "weight"))) - loaded, 2), "logisticsCode", "WL" + value(c, "id"),
				"testRemark", "", "splitStr", ""));
		return v;
	}

	private static List<String> seals(Map<String, String> c) {
		List<String> l = new ArrayList<>();
		int n = value(c, "seals").isEmpty() ? 0 : Integer.parseInt(value(c, "seals"));
		for (int i = 1; i <= n; i++) {
			l.add(value(c, "code") + "-" + i);
		}
		return l;
	}

	// ---------------------------------------------------------------- answers

	/** One answer: ResultCode, ResultMsg and the elements added to it. */
	static final class Answer {
		final String code, msg;
		final StringBuilder body = new StringBuilder();
		/** UserId: the session id, sent by pda_login. */
		String uid = "";

		Answer(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		Answer add(String name, Object value) {
			body.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
			return this;
		}

		Answer open(String name) {
			body.append('<').append(name).append('>');
			return this;
		}

		Answer close(String name) {
			body.append("</").append(name).append('>');
			return this;
		}

		Answer rec(String name, Map<String, String> fields) {
			open(name);
			fields.forEach(this::add);
			return close(name);
		}

		Answer list(String name, String item, List<Map<String, String>> rows) {
			open(name);
			rows.forEach(r -> rec(item, r));
			return close(name);
		}
	}

	private static Answer ok(String msg) {
		return new Answer("1", msg);
	}

	private static Answer fail(String msg) {
		return new Answer("0", msg);
	}

	/** A request refused: answered with ResultCode "0" and the reason. */
	static final class Refusal extends RuntimeException {
		Refusal(String why) {
			super(why, null, false, false);
		}
	}

	private static void refuse(boolean condition, String why) {
		if (condition) {
			throw new Refusal(why);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The answer document: the common header (as MyApplication.setBasicResponse reads it), then the answer's own elements. */
	private String xml(String name, Answer a) {
		Map<String, String> v = version();
		Answer h = new Answer(a.code, a.msg).add("ResultCode", a.code).add("ResultMsg", a.msg).add("UserId", a.uid)
				.add("MsgVersion", value(v, "version")).add("NeedUpdate", value(v, "forced")).add("UnreadBulletin", all("bulletin").size());
		h.body.append(a.body);
		if (!"1".equals(a.code) && a.body.length() == 0 && REQUIRED.containsKey(name)) {
			for (String field : REQUIRED.get(name)) {
				if (field.equals("Consign")) {
					h.rec(field, emptyConsign());
				} else {
					h.add(field, "");
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>" + h.body + "</Response>";
	}

	private Map<String, String> emptyConsign() {
		Map<String, String> v = consignView(new HashMap<>());
		v.replaceAll((k, x) -> "");
		return v;
	}

	private Map<String, String> version() {
		return all("version").isEmpty() ? null : all("version").get(0);
	}

	private String deptTimes() {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> d : all("dept")) {
			b.append(b.length() == 0 ? "" : ",").append("{\"dept_code\":\"").append(value(d, "code")).append("\",\"print_times\":\"").append(value(d, "print")).append("\"}");
		}
		return all("dept").isEmpty() ? "{\"result\":false,\"resultMsg\":\"没有部门打印次数\",\"data\":[]}"
				: "{\"result\":true,\"resultMsg\":\"获取成功\",\"data\":[" + b + "]}";
	}

	private byte[] apk() {
		StringBuilder b = new StringBuilder();
		while (b.length() < 4096) {
			b.append("stub update package, version ").append(value(version(), "version")).append('\n');
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** The in-app browser's pages (X5_BrowserActivity): plain HTML from the same state; null for an unknown page. */
	private byte[] page(String path, HttpExchange ex) throws Exception {
		Map<String, String> f = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery(), msg = "", title, body = "";
		for (String pair : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).split("&")) {
			if (pair.indexOf('=') > 0) {
				f.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			}
		}
		switch (path) {
		case "/weixin/user_audit.jsp": {
			title = "微信用户审批";
			Map<String, String> u = find("user", "login", f.getOrDefault("approve", ""));
			if (u != null && "0".equals(value(u, "state"))) {
				// an approved user works as an ordinary yard user of the first department
				u.putAll(mapOf("state", "1", "company", "杭州金易物流有限公司", "dept", "330100", "perm", "1", "load", "2,3", "unload", "4"));
				msg = u.get("name") + "已审批通过";
			}
			for (Map<String, String> x : where("user", "state", "0")) {
				body += row(esc(value(x, "login")), esc(value(x, "name")), esc(value(x, "mobile")), "<a href=\"?approve=" + URLEncoder.encode(value(x, "login"), StandardCharsets.UTF_8) + "\">通过</a>");
			}
			body = "<table border=\"1\">" + row("用户名", "姓名", "手机号", "") + body + "</table>";
			break;
		}
		case "/weixin/empty_register.jsp": {
			title = "空车登记";
			String done = "";
			if ("POST".equals(ex.getRequestMethod())) { // the form's fields are those of pda_save_regcar
				Element r = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("ReqParam");
				f.forEach((k, v) -> r.appendChild(r.getOwnerDocument().createElement(k)).setTextContent(v));
				try {
					msg = ore("pda_save_regcar", r).msg;
					Map<String, String> c = all("consign").get(all("consign").size() - 1); // the new registration
					msg += "，运单号" + c.get("code");
					done = "<p><button onclick=\"app.registerSeal(this.name, this.value)\" name=\"" + esc(c.get("van")) + "\" value=\"" + c.get("code")
							+ "\">封签登记</button> " + loadButton(c.get("van")) + "</p>";
				} catch (Refusal no) {
					msg = no.getMessage();
				}
			}
			for (Map<String, String> j : where("job", "state", "2")) {
				body += "<option value=\"" + value(j, "id") + "\">" + esc(value(j, "code") + " " + value(j, "goods")) + "</option>";
			}
			body = done + "<form method=\"post\"><table>" + row("车牌号", "<input name=\"Cert\">") + row("订单", "<select name=\"JobAndPriceID\">" + body + "</select>")
					+ row("手机号", "<input name=\"Mobile\">") + row("皮重", "<input name=\"Tare\">") + "</table><input type=\"submit\" value=\"登记\"></form>";
			break;
		}
		case "/weixin/empty_list.jsp":
			title = "空机空车列表";
			for (Map<String, String> c : all("consign")) {
				if (!value(c, "tare").isEmpty() && value(c, "gross").isEmpty()) {
					body += row(esc(value(c, "van")), esc(value(c, "job")), esc(value(c, "phone")), value(c, "tare"), esc(value(c, "begin")), loadButton(value(c, "van")));
				}
			}
			body = "<table border=\"1\">" + row("车牌号", "订单", "手机号", "皮重", "登记时间", "") + body + "</table>";
			break;
		default:
			return null;
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + esc(msg)
				+ "</p>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A button that calls the browser's app.load (X5_BrowserActivity) with the plate. */
	private static String loadButton(String plate) {
		return "<button onclick=\"app.load(this.value)\" value=\"" + esc(plate) + "\">装车</button>";
	}

	private static String row(String... cells) {
		return "<tr><td>" + String.join("</td><td>", cells) + "</td></tr>";
	}

	// ---------------------------------------------------------------- endpoints

	private Answer answer(String name, Element r) {
		Map<String, String> u = sessions.get(childText(r, "UserLogin")), c, j;
		if (name.equals("pda_login")) {
			return login(r);
		}
		if (name.equals("pda_register")) {
			// the registration screen sends its 姓名 as UserLogin; the new user gets the next free 6-digit login instead
			int login = 100001;
			while (find("user", "login", "" + login) != null) {
				login++;
			}
			refuse(childText(r, "Password").isEmpty() || childText(r, "Name").isEmpty() || childText(r, "Mobile").isEmpty(), "请填写密码、姓名和手机号");
			all("user").add(mapOf("login", "" + login, "pw", childText(r, "Password"), "name", childText(r, "Name"), "mobile", childText(r, "Mobile"), "state", "0"));
			return ok("注册成功，您的登录名是" + login + "，请等待审核");
		}
		refuse(u == null, NOT_LOGGED_IN);
		List<Map<String, String>> rows = new ArrayList<>();
		switch (name) {
		case "pda_logout":
			sessions.remove(childText(r, "UserLogin"));
			return ok("退出成功");
		case "pda_modifypw":
			refuse(!u.get("pw").equals(childText(r, "OldPw")), "原密码错误");
			refuse(childText(r, "NewPw").isEmpty(), "新密码不能为空");
			u.put("pw", childText(r, "NewPw"));
			return ok("密码修改成功");
		case "pda_alive": {
			int max = 0;
			for (Map<String, String> b : all("bulletin")) {
				max = Math.max(max, Integer.parseInt(value(b, "id")));
			}
			return ok("在线").add("aliveMaxBulletinId", max);
		}
		case "pda_takedelivery":
			c = find("dispatch", "code", childText(r, "DispatchCode"));
			refuse(c == null, "无此派车单");
			c.put("fill", childText(r, "FillcarState"));
			c.put("fillMemo", childText(r, "Memo"));
			return ok("提货登记成功");
		case "pda_handover":
			c = find("dispatch", "code", childText(r, "DispatchCode"));
			refuse(c == null, "无此派车单");
			refuse(!value(c, "handover").isEmpty(), "该派车单已交接");
			refuse("0".equals(childText(r, "HandoverState")) && childText(r, "Memo").isEmpty(), "异常交接须填写备注");
			c.put("handover", childText(r, "HandoverState"));
			c.put("memo", childText(r, "Memo"));
			return ok("交接成功");
		case "pda_dispatchsearch":
			c = find("dispatch", "code", childText(r, "DispatchCode"));
			refuse(c == null, "无此派车单");
			return ok(value(c, "handover").isEmpty() ? "查询成功" : "该派车单已交接").add("IsCanhandover", value(c, "handover").isEmpty() ? "1" : "0")
					.add("Line", jobView(find("job", "code", value(c, "job"))).get("Line")).add("VanCert", value(c, "van")).add("Driver", value(c, "driver"))
					.add("Phone", value(c, "phone")).add("BillNumber", value(c, "bills")).add("TotalAmount", value(c, "amount"));
		case "pda_dispatch_list":
			refuse(find("job", "code", childText(r, "DispatchCode")) == null, "无此订单");
			for (Map<String, String> d : where("dispatch", "job", childText(r, "DispatchCode"))) {
				rows.add(mapOf("ID", value(d, "id"), "DispatchCode", value(d, "code"), "Driver", value(d, "driver"), "Phone", value(d, "phone")));
			}
			return ok("查询成功").list("DispatchList", "Dispatch", rows);
		case "pda_unloadtask":
			for (Map<String, String> d : where("dispatch", "handover", "")) {
				rows.add(mapOf("Code", value(d, "code"), "Version", "1", "Line", jobView(find("job", "code", value(d, "job"))).get("Line"), "VanLicense", value(d, "van")));
			}
			return new Answer("TRUE", "查询成功").list("Dispatchs", "Dispatch", rows);
		case "pda_pricing_data": {
			Answer a = new Answer("TRUE", "查询成功").open("ToCities");
			all("dept").forEach(d -> a.rec("ToCity", mapOf("Code", value(d, "code"), "City", value(d, "name"))));
			a.close("ToCities");
			for (String kind : new String[] {"TransTo", "Remark", "DealType"}) {
				a.open(kind + "s");
				where("option", "kind", kind).forEach(o -> a.add(kind, value(o, "name")));
				a.close(kind + "s");
			}
			where("option", "kind", "PayType").forEach(o -> rows.add(mapOf("Name", value(o, "name"), "Code", value(o, "code"))));
			return a.list("PayTypes", "PayType", rows);
		}
		case "pda_pay_list":
			for (Map<String, String> pay : where("pay", "state", "0")) {
				rows.add(mapOf("ID", value(pay, "id"), "PayCode", value(pay, "code"), "PayDate", value(pay, "date"), "Operator", value(pay, "operator")));
			}
			return ok("查询成功").list("PayList", "Pay", rows);
		case "pda_consign_list":
			refuse(find("pay", "id", childText(r, "PayID")) == null, "无此付款记录");
			where("consign", "pay", childText(r, "PayID")).forEach(x -> rows.add(consignView(x)));
			return ok("查询成功").list("ConsignList", "Consign", rows);
		case "pda_job_list":
		case "pda_empty_job_list_noprice":
			for (Map<String, String> x : where("job", "state", "2")) {
				if (x.get("from").equals(u.get("dept"))) {
					rows.add(jobView(x));
				}
			}
			return ok("查询成功").list("JobList", "Job", rows);
		case "pda_approval_job_check":
		case "pda_approval_job_list":
			where("job", "state", name.endsWith("check") ? "0" : "1").forEach(x -> rows.add(jobView(x)));
			return ok("查询成功").list("JobList", "Job", rows);
		case "pda_job_details":
			j = find("job", "id", childText(r, "JobID"));
			refuse(j == null, "无此订单");
			return ok("查询成功").rec("JobDetails", jobView(j));
		case "pda_approval_job_pass":
			return jobState(find("job", "id", childText(r, "JobID")), "0", "1");
		case "pda_approval_job_unpass":
			return jobState(find("job", "id", childText(r, "JobID")), "0", "9");
		case "pda_check_job_pass":
			return jobState(find("job", "id", childText(r, "JobID")), "1", "2");
		case "pda_check_job_unpass":
			return jobState(find("job", "id", childText(r, "JobID")), "1", "9");
		case "pda_job_approval":
			return jobState(find("job", "code", childText(r, "JobCode")), "2", "3");
		case "pda_price_list":
			where("price", "state", "0").forEach(x -> rows.add(priceView(x)));
			return ok("查询成功").list("PriceList", "Price", rows);
		case "pda_price_details":
			c = find("price", "id", childText(r, "PriceTraceID"));
			refuse(c == null, "无此单价变更记录");
			return ok("查询成功").rec("Price", priceView(c));
		case "pda_approval_price":
		case "pda_approval_price_unpass": {
			boolean pass = name.equals("pda_approval_price");
			c = find("price", "id", childText(r, "PriceTraceID"));
			refuse(c == null, "无此单价变更记录");
			refuse(!"0".equals(value(c, "state")), "该单价变更已处理");
			if (pass) {
				find("job", "id", c.get("job")).putAll(mapOf("yf", c.get("newYf"), "wy", c.get("newWy")));
			}
			c.putAll(mapOf("state", pass ? "1" : "9", "approver", pass ? u.get("name") : childText(r, "UserName")));
			return ok("更新成功");
		}
		case "pda_charge_list":
			where("charge", "state", "0").forEach(x -> rows.add(mapOf("ID", value(x, "id"), "Amount", value(x, "amount"))));
			return ok("查询成功").list("ChargeList", "Charge", rows);
		case "pda_approval_charge":
		case "pda_pay_approval":
			c = name.equals("pda_pay_approval") ? find("pay", "id", childText(r, "PayID")) : find("charge", "id", childText(r, "ChargeID"));
			refuse(c == null, name.equals("pda_pay_approval") ? "无此付款记录" : "无此收费记录");
			refuse(!"0".equals(value(c, "state")), "该记录已审批");
			c.putAll(mapOf("state", "1", "approver", u.get("name")));
			return ok("更新成功");
		case "pda_van_search":
			c = find("van", "cert", childText(r, "VanCert").toUpperCase());
			refuse(c == null, "无此车辆");
			return ok("查询成功").add("Driver", value(c, "driver")).add("Phone", value(c, "phone")).add("VanCert", value(c, "cert")).add("TruckCert", value(c, "truck"));
		case "pda_add_cons": {
			j = find("job", "code", childText(r, "JobCode"));
			Double w = num(childText(r, "BeginWeight"));
			refuse(j == null || !"2".equals(j.get("state")), "无此作业中的订单");
			refuse(w == null || w <= 0, "发重格式不正确");
			refuse(!childText(r, "Seal").matches("[1-6]"), "封签数量须为1至6");
			refuse(childText(r, "VanCert").isEmpty() || childText(r, "Driver").isEmpty() || childText(r, "Phone").isEmpty() || childText(r, "BeginBillNo").isEmpty(),
					"请填写车号、司机、电话和起始单号");
			c = mapOf("id", "" + nextId, "code", "YD" + nextId++, "job", j.get("code"), "van", childText(r, "VanCert").toUpperCase(), "truck", childText(r, "TruckCert"),
					"driver", childText(r, "Driver"), "phone", childText(r, "Phone"), "bill", childText(r, "BeginBillNo"), "weight", fixed(w, 2), "seals", childText(r, "Seal"), "begin", now());
			all("consign").add(c);
			return ok("运单" + c.get("code") + "已生成").rec("Consign", consignView(c));
		}
		default:
			return consigns(name, r, u);
		}
	}

	private Answer login(Element r) {
		Map<String, String> u = find("user", "login", childText(r, "UserLogin"));
		refuse(u == null, "用户不存在");
		refuse(!u.get("pw").equals(childText(r, "Password")), "密码错误");
		refuse(!"1".equals(value(u, "state")), "该用户尚未审核通过");
		Answer a = ok("登录成功");
		a.uid = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		sessions.put(a.uid, u);
		return a.add("UserName", u.get("name")).add("Permission", value(u, "perm")).add("UserCompany", value(u, "company"))
				.add("DeptName", deptName(value(u, "dept"))).add("DeptCode", value(u, "dept")).add("LoadRole", value(u, "load")).add("UnloadRole", value(u, "unload"));
	}

	/** Job workflow: 0 awaiting check (审核) → 1 awaiting approval (审批) → 2 open → 3 approved when done; 9 refused. */
	private Answer jobState(Map<String, String> j, String from, String to) {
		refuse(j == null, "无此订单");
		refuse(!from.equals(j.get("state")), "该订单当前状态不能办理此操作");
		j.put("state", to);
		return ok("更新成功");
	}

	private Map<String, String> priceView(Map<String, String> x) {
		Map<String, String> j = find("job", "id", value(x, "job")), v = jobView(j);
		return mapOf("ID", value(x, "id"), "JobID", value(x, "job"), "JobCode", value(j, "code"), "Line", v.get("Line"), "CargoShip", value(j, "ship"),
				"ChangeDate", value(x, "date"), "YFPrice", value(x, "newYf"), "WYPrice", value(x, "newWy"), "GZPrice", value(j, "gz"),
				"OldYFPrice", value(x, "oldYf"), "NewYFPrice", value(x, "newYf"), "OldWYPrice", value(x, "oldWy"), "NewWYPrice", value(x, "newWy"),
				"FromSite", v.get("DeptName"), "ToSite", v.get("ToDeptName"), "WorkTime", value(j, "date"), "ApplyName", value(x, "applicant"));
	}

	/** Endpoints about one consign (normal waybills and ore-loading registrations). */
	private Answer consigns(String name, Element r, Map<String, String> u) {
		Map<String, String> c = find("consign", "code", childText(r, "ConsignCode").split("-")[0]);
		switch (name) {
		case "pda_sealLoadCheck":
			refuse(c == null, "无此运单");
			refuse("1".equals(value(c, "loadCheck")), "装车封签已检验");
			return withSeals(c, "获取成功");
		case "pda_save_seal":
		case "pda_sealUnloadCheck": {
			boolean load = name.equals("pda_save_seal"), all = true;
			refuse(c == null, "无此运单");
			refuse("1".equals(value(c, load ? "loadCheck" : "unloadCheck")), load ? "装车封签已检验" : "卸货封签已检验");
			List<String> sent = new ArrayList<>(), expected = new ArrayList<>();
			for (Node n = r.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals("Seal")) {
					String i = load ? "" : "" + sent.size();
					sent.add(childText((Element) n, "Seal" + i));
					all &= "1".equals(childText((Element) n, "State" + i));
				}
			}
			seals(c).forEach(s -> expected.add(s.split("-")[1]));
			refuse(!"1".equals(value(c, "wareSeal")) && (!all || !sent.containsAll(expected) || sent.size() != expected.size()), "封签检验未通过，请核对封签");
			c.put(load ? "loadCheck" : "unloadCheck", "1");
			return load ? ok("成功") : ok("卸货封签检验成功").rec("Consign", consignView(c));
		}
		case "pda_cons_firstscan":
			refuse(c == null, "无此运单");
			refuse(!value(c, "endWeight").isEmpty(), "该运单已卸货");
			refuse("1".equals(value(c, "unloadCheck")), "卸货封签已检验");
			return withSeals(c, "获取成功");
		case "pda_sealLoadDkCheck":
			refuse(c == null || !value(c, "endWeight").isEmpty(), "该运单已经卸货或不存在此运单");
			refuse(!"1".equals(value(c, "sealReg")), "该运单不是封签登记制运单");
			refuse("1".equals(value(c, "loadCheck")), "装车封签已检验");
			return ok(c.get("code"));
		case "pda_ismsealreg":
			refuse(c == null, "无此运单");
			refuse(!value(c, "endWeight").isEmpty(), "该运单已经卸货");
			refuse(!"1".equals(value(c, "sealReg")), "该运单不是封签登记制运单");
			refuse(!value(c, "regSeals").isEmpty(), "该运单已进行封签登记");
			return withSeals(c, "可以进行封签登记");
		case "pda_seal_relation": {
			List<String> l = new ArrayList<>(Arrays.asList(childText(r, "sealInfo").split("abc")));
			l.removeAll(Collections.singleton(""));
			refuse(c == null, "无此运单");
			refuse(l.isEmpty() || l.size() > 6 || new HashSet<>(l).size() != l.size(), "封签须为1至6个且不能重复");
			c.put("regSeals", String.join(",", l));
			return ok("封签登记成功");
		}
		case "pda_cons_search":
			refuse(c == null, "无此运单");
			return ok("1".equals(value(c, "exc")) ? "此运单未解除异常" : !"1".equals(value(c, "unloadCheck")) ? "运单没有检验封签" : "查询成功")
					.rec("Consign", consignView(c));
		case "pda_cons_unload": {
			Double w = num(childText(r, "EndWeight"));
			refuse(c == null, "无此运单");
			refuse("1".equals(value(c, "exc")), "此运单未解除异常");
			refuse(!"1".equals(value(c, "unloadCheck")), "运单没有检验封签");
			refuse(!value(c, "endWeight").isEmpty(), "该运单已卸货");
			refuse(w == null || w <= 0, "卸重格式不正确");
			c.putAll(mapOf("endWeight", fixed(w, 2), "end", now().substring(0, 16), "unloader", u.get("name"))); // unload time to the minute
			return ok("卸货成功").rec("Consign", consignView(c));
		}
		case "pda_sign_exception":
			c = find("consign", "id", childText(r, "ConsignID"));
			refuse(c == null, "无此运单");
			refuse("1".equals(value(c, "exc")), "该运单已标记异常");
			c.put("exc", "1");
			return ok("标记异常成功");
		case "pda_exception_list": {
			refuse(c == null || !"1".equals(value(c, "exc")), "没有待解除异常");
			Map<String, String> v = consignView(c);
			v.keySet().retainAll(Arrays.asList("ConsignID", "CargoShip", "DeptName", "ToDeptName", "WareName", "VanCert", "BeginTime"));
			return ok("查询成功").rec("Exception", v);
		}
		case "pda_exception_checkpass":
			refuse(c == null, "无此运单");
			refuse(!"1".equals(value(c, "exc")), "该运单没有异常");
			c.put("exc", "0");
			return ok("清除异常成功").rec("Consign", consignView(c));
		default:
			return ore(name, r);
		}
	}

	private Answer withSeals(Map<String, String> c, String msg) {
		Answer a = ok(msg).open("Consign");
		consignView(c).forEach(a::add);
		a.open("Seals");
		seals(c).forEach(s -> a.add("Seal", s));
		return a.close("Seals").close("Consign");
	}

	/** Ore loading: empty-vehicle registrations (consigns with a tare), loaded per order (job). */
	private Answer ore(String name, Element r) {
		String plate = (childText(r, "LicenseNumber") + childText(r, "Cert")).toUpperCase();
		Map<String, String> c = null, j;
		for (Map<String, String> x : where("consign", "van", plate)) {
			c = value(x, "tare").isEmpty() ? c : x; // the plate's latest registration
		}
		j = find("job", "code", value(c, "job"));
		List<Map<String, String>> rows = new ArrayList<>();
		switch (name) {
		case "pda_cons_search_cert": {
			Map<String, String> van = find("van", "cert", plate);
			refuse(van == null && c == null, "无此车辆信息");
			return ok("查询成功").rec("Consign", mapOf("Cert", plate, "Mobile", van != null ? value(van, "phone") : value(c, "phone"),
					"Tare", van != null ? value(van, "tare") : value(c, "tare")));
		}
		case "pda_save_regcar": {
			Double tare = num(childText(r, "Tare"));
			j = find("job", "id", childText(r, "JobAndPriceID"));
			refuse(j == null || !"2".equals(j.get("state")), "无此作业中的订单");
			refuse(plate.length() != 7 || childText(r, "Mobile").isEmpty() || tare == null || tare <= 0, "请填写正确的车牌、手机号和皮重");
			refuse(c != null && value(c, "gross").isEmpty(), "该车未卸车");
			all("consign").add(mapOf("id", "" + nextId, "code", "KS" + nextId++, "job", j.get("code"), "van", plate, "phone", childText(r, "Mobile"),
					"tare", fixed(tare, 2), "begin", now(), "sealReg", "1"));
			return ok("登记成功");
		}
		case "pda_cons_search_forload":
			refuse(c == null, "该车辆未进行空车登记");
			if (!"2".equals(value(j, "state"))) {
				return new Answer("3", "该车辆登记的订单已关闭");
			}
			return (value(c, "gross").isEmpty() ? ok("查询成功") : new Answer("2", "该车辆已发货")).rec("Consign", consignView(c));
		case "pda_update_consign": {
			Double gross = num(childText(r, "GrossWeight")), n1 = num(childText(r, "NetWeight1")), n2 = num(childText(r, "NetWeight2"));
			refuse(c == null, "该车辆未进行空车登记");
			refuse(!value(c, "gross").isEmpty(), "该车辆已发货");
			refuse(!"2".equals(value(j, "state")), "该车辆登记的订单已关闭");
			refuse(gross == null || n1 == null || n2 == null, "重量格式不正确");
			refuse(gross <= num(c.get("tare")) || n1 <= 0, "毛重须大于皮重");
			c.putAll(mapOf("gross", fixed(gross, 2), "net1", fixed(n1, 2), "net2", fixed(n2, 2), "weight", fixed(n1 + n2, 2), "end", now()));
			return ok("保存成功").rec("Consign", consignView(c));
		}
		case "pda_reg_consign_list":
		case "pda_del_consign": {
			boolean loaded = "LOADLIST".equals(childText(r, "Type"));
			j = find("job", "id", childText(r, "OrderID"));
			refuse(j == null, "无此订单");
			if (name.equals("pda_del_consign")) {
				Map<String, String> x = find("consign", "id", childText(r, "ConsignID"));
				refuse(x == null || !j.get("code").equals(x.get("job")) || value(x, "tare").isEmpty(), "无此登记记录");
				refuse(!value(x, "gross").isEmpty(), "该车辆已装车，不能删除");
				all("consign").remove(x);
			} else {
				refuse(!loaded && !"EMPTYLIST".equals(childText(r, "Type")), "未知的列表类型");
			}
			for (Map<String, String> x : where("consign", "job", j.get("code"))) {
				if (!value(x, "tare").isEmpty() && value(x, "gross").isEmpty() != loaded) {
					rows.add(consignView(x));
				}
			}
			return ok(name.equals("pda_del_consign") ? "删除成功" : "查询成功").list("ConsignList", "Consign", rows);
		}
		case "pda_submit_modify": {
			Double tare = num(childText(r, "Tare")), gross = num(childText(r, "GrossWeight"));
			c = find("consign", "id", childText(r, "ConsignID"));
			refuse(c == null || value(c, "tare").isEmpty(), "无此登记记录");
			refuse(value(c, "gross").isEmpty(), "该车辆尚未装车");
			refuse(tare == null || gross == null, "重量格式不正确");
			refuse(gross <= tare, "毛重须大于皮重");
			c.putAll(mapOf("tare", fixed(tare, 2), "gross", fixed(gross, 2), "net1", fixed(gross - tare, 2), "net2", "0", "weight", fixed(gross - tare, 2)));
			return ok("修改成功");
		}
		case "pda_work_load_statistics": {
			String from = childText(r, "StartDateAndTime"), to = childText(r, "EndDateAndTime");
			j = find("job", "id", childText(r, "OrderID"));
			refuse(j == null, "无此订单");
			refuse(from.isEmpty() || to.isEmpty(), "请选择起止时间");
			to = to.length() <= 8 ? to + " 23:59" : to; // times come as "yy-MM-dd HH:mm", a date alone means the whole day
			int n = 0;
			double tare = 0, net = 0;
			for (Map<String, String> x : where("consign", "job", j.get("code"))) {
				String t = value(x, "end").length() >= 16 ? value(x, "end").substring(2, 16) : "";
				if (!value(x, "gross").isEmpty() && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
					n++;
					tare += num(x.get("tare"));
					net += num(x.get("weight"));
				}
			}
			return ok("查询成功").add("LoadNum", n).add("SumVanWeight", fixed(tare, 2)).add("SumBeginWeight", fixed(net, 2));
		}
		default:
			return null;
		}
	}
}
