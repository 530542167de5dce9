/*
 * Stub back-end: a stand-in for the app's real server, which cannot be had. It answers the app's
 * endpoints (POST /ajax/<name>.jsp with the DES-encrypted request XML in form field "xml",
 * GET /ajax/getDeptTimes.jsp, GET /update/<name>.apk) from state seeded from a plain data file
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
			} else if (path.startsWith("/ajax/") && path.endsWith(".jsp") && "POST".equals(ex.getRequestMethod())) {
				String name = path.substring(6, path.length() - 4);
				A a = answer(name, request(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				if (a == null) {
					status = 404;
					a = new A("0", "未知接口：" + name);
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

	private static String g(Map<String, String> m, String k) {
		return m == null ? "" : m.getOrDefault(k, "");
	}

	/** Text of the first direct child element called name (trimmed), or "". */
	private static String p(Element e, String name) {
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

	private static String f(double d, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String deptName(String code) {
		return g(find("dept", "code", code), "name");
	}

	private Map<String, String> jobView(Map<String, String> j) {
		Map<String, String> v = new LinkedHashMap<>();
		v.put("ID", g(j, "id"));
		v.put("Code", g(j, "code"));
		v.put("JobDate", g(j, "date"));
		v.put("Line", deptName(g(j, "from")) + "-" + deptName(g(j, "to")));
		v.put("Goods", g(j, "goods"));
		v.put("Weight", g(j, "weight"));
		v.put("Price", g(j, "yf"));
		v.put("OrderNum", g(j, "code"));
		v.put("LoadName", deptName(g(j, "from")));
		v.put("KKFee", g(j, "kk"));
		v.put("ClientName", g(j, "client"));
		v.put("SupplierName", g(j, "supplier"));
		v.put("WareName", g(j, "ware"));
		v.put("CargoShip", g(j, "ship"));
		v.put("DeptName", deptName(g(j, "from")));
		v.put("ToDeptName", deptName(g(j, "to")));
		v.put("AllowLack", g(j, "lack"));
		v.put("YFPrice", g(j, "yf"));
		v.put("WYPrice", g(j, "wy"));
		v.put("GZPrice", g(j, "gz"));
		v.put("LackPrice", g(j, "lackPrice"));
		return v;
	}

	/** Every field any screen reads under Consign (fields that do not apply are empty). */
	private Map<String, String> consignView(Map<String, String> c) {
		Map<String, String> j = find("job", "code", g(c, "job"));
		Map<String, String> v = new LinkedHashMap<>();
		Double w = num(g(c, "weight")), ew = num(g(c, "endWeight"));
		v.put("ID", g(c, "id"));
		v.put("ConsignID", g(c, "id"));
		v.put("ConsignCode", g(c, "code"));
		v.put("JobCode", g(c, "job"));
		v.put("BeginBillNo", g(c, "bill"));
		v.put("EndBillNo", g(c, "bill"));
		v.put("TruckCert", g(c, "truck"));
		v.put("VanCert", g(c, "van"));
		v.put("Cert", g(c, "van"));
		v.put("Driver", g(c, "driver"));
		v.put("DriverName", g(c, "driver"));
		v.put("Phone", g(c, "phone"));
		v.put("Mobile", g(c, "phone"));
		v.put("DriverPhone", g(c, "phone"));
		// the unload screen cuts 4 characters off these weights, so they carry 6 decimals
		v.put("BeginWeight", f(w == null ? 0 : w, 6));
		v.put("EndWeight", ew == null ? "" : f(ew, 6));
		v.put("Unloadable", String.valueOf(ew == null));
		v.put("Seal", g(c, "seals"));
		v.put("WareSeal", g(c, "wareSeal"));
		v.put("Goods", g(j, "goods"));
		v.put("WyPrice", g(j, "wy"));
		v.put("WYPrice", g(j, "wy"));
		v.put("GzPrice", g(j, "gz"));
		v.put("Price", g(j, "yf"));
		v.put("AllowLack", g(j, "lack"));
		v.put("LackPrice", g(j, "lackPrice"));
		v.put("CargoShip", g(j, "ship"));
		v.put("SdSite", deptName(g(j, "from")));
		v.put("RcSite", deptName(g(j, "to")));
		v.put("DeptName", deptName(g(j, "from")));
		v.put("ToDeptName", deptName(g(j, "to")));
		v.put("ToDeptCode", g(j, "to"));
		v.put("WareName", g(j, "ware"));
		v.put("SupplierName", g(j, "supplier"));
		v.put("CarrierName", g(j, "client"));
		v.put("ContractCode", g(j, "contract"));
		v.put("isWy", g(j, "isWy"));
		v.put("BeginTime", g(c, "begin"));
		v.put("RegTime", g(c, "begin"));
		v.put("EndTime", g(c, "end").isEmpty() ? now() : g(c, "end"));
		v.put("Tare", g(c, "tare"));
		v.put("TareWeight", g(c, "tare"));
		v.put("VanWeight", g(c, "tare").isEmpty() ? "0" : g(c, "tare"));
		v.put("GrossWeight", g(c, "gross"));
		v.put("NetWeight", g(c, "weight"));
		v.put("BWeight1", g(c, "net1"));
		v.put("BWeight2", g(c, "net2").isEmpty() ? "0" : g(c, "net2"));
		double loaded = 0;
		for (Map<String, String> o : where("consign", "job", g(c, "job"))) {
			loaded += g(o, "gross").isEmpty() ? 0 : num(g(o, "weight"));
		}
		v.put("SumNetWeight", f(loaded, 2));
		v.put("RemindWeight", f((j == null ? 0 : num(g(j, "weight"))) - loaded, 2));
		v.put("logisticsCode", "WL" + g(c, "id"));
		v.put("testRemark", "");
		v.put("splitStr", "");
		return v;
	}

	private static List<String> seals(Map<String, String> c) {
		List<String> l = new ArrayList<>();
		int n = g(c, "seals").isEmpty() ? 0 : Integer.parseInt(g(c, "seals"));
		for (int i = 1; i <= n; i++) {
			l.add(g(c, "code") + "-" + i);
		}
		return l;
	}

	// ---------------------------------------------------------------- answers

	/** One answer: ResultCode, ResultMsg and the elements added to it. */
	static final class A {
		final String code, msg;
		final StringBuilder body = new StringBuilder();
		/** UserId: the session id, sent by pda_login. */
		String uid = "";

		A(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		A add(String name, Object value) {
			body.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
			return this;
		}

		A open(String name) {
			body.append('<').append(name).append('>');
			return this;
		}

		A close(String name) {
			body.append("</").append(name).append('>');
			return this;
		}

		A rec(String name, Map<String, String> fields) {
			open(name);
			fields.forEach(this::add);
			return close(name);
		}

		A list(String name, String item, List<Map<String, String>> rows) {
			open(name);
			rows.forEach(r -> rec(item, r));
			return close(name);
		}
	}

	private static A ok(String msg) {
		return new A("1", msg);
	}

	private static A fail(String msg) {
		return new A("0", msg);
	}

	/** "更新成功" style answers (the app compares ResultMsg only). */
	private static A done(boolean ok, String msg) {
		return new A(ok ? "1" : "0", msg);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String xml(String name, A a) {
		Map<String, String> v = version();
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>");
		A h = new A(a.code, a.msg).add("ResultCode", a.code).add("ResultMsg", a.msg).add("UserId", a.uid)
				.add("MsgVersion", g(v, "version")).add("NeedUpdate", g(v, "forced")).add("UnreadBulletin", all("bulletin").size());
		b.append(h.body).append(a.body);
		if (!"1".equals(a.code) && a.body.length() == 0 && REQUIRED.containsKey(name)) {
			for (String field : REQUIRED.get(name)) {
				b.append(field.equals("Consign") ? new A("", "").rec("Consign", emptyConsign()).body : new A("", "").add(field, "").body);
			}
		}
		return b.append("</Response>").toString();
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
			b.append(b.length() == 0 ? "" : ",").append("{\"dept_code\":\"").append(g(d, "code")).append("\",\"print_times\":\"").append(g(d, "print")).append("\"}");
		}
		return all("dept").isEmpty() ? "{\"result\":false,\"resultMsg\":\"没有部门打印次数\",\"data\":[]}"
				: "{\"result\":true,\"resultMsg\":\"获取成功\",\"data\":[" + b + "]}";
	}

	private byte[] apk() {
		StringBuilder b = new StringBuilder();
		while (b.length() < 4096) {
			b.append("stub update package, version ").append(g(version(), "version")).append('\n');
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ---------------------------------------------------------------- endpoints

	private A answer(String name, Element r) {
		Map<String, String> u = sessions.get(p(r, "UserLogin"));
		if (name.equals("pda_login")) {
			return login(r);
		}
		if (name.equals("pda_register")) {
			return register(r);
		}
		if (u == null) {
			return fail(NOT_LOGGED_IN);
		}
		Map<String, String> c;
		Map<String, String> j;
		switch (name) {
		case "pda_logout":
			sessions.remove(p(r, "UserLogin"));
			return ok("退出成功");
		case "pda_modifypw":
			if (!u.get("pw").equals(p(r, "OldPw"))) {
				return fail("原密码错误");
			}
			if (p(r, "NewPw").isEmpty()) {
				return fail("新密码不能为空");
			}
			u.put("pw", p(r, "NewPw"));
			return ok("密码修改成功");
		case "pda_alive": {
			int max = 0;
			for (Map<String, String> b : all("bulletin")) {
				max = Math.max(max, Integer.parseInt(g(b, "id")));
			}
			return ok("在线").add("aliveMaxBulletinId", max);
		}
		case "pda_takedelivery":
			c = find("dispatch", "code", p(r, "DispatchCode"));
			if (c == null) {
				return fail("无此派车单");
			}
			c.put("fill", p(r, "FillcarState"));
			c.put("fillMemo", p(r, "Memo"));
			return ok("提货登记成功");
		case "pda_handover":
			c = find("dispatch", "code", p(r, "DispatchCode"));
			if (c == null) {
				return fail("无此派车单");
			}
			if (!g(c, "handover").isEmpty()) {
				return fail("该派车单已交接");
			}
			if ("0".equals(p(r, "HandoverState")) && p(r, "Memo").isEmpty()) {
				return fail("异常交接须填写备注");
			}
			c.put("handover", p(r, "HandoverState"));
			c.put("memo", p(r, "Memo"));
			return ok("交接成功");
		case "pda_dispatchsearch":
			c = find("dispatch", "code", p(r, "DispatchCode"));
			if (c == null) {
				return fail("无此派车单");
			}
			j = find("job", "code", g(c, "job"));
			return ok(g(c, "handover").isEmpty() ? "查询成功" : "该派车单已交接").add("IsCanhandover", g(c, "handover").isEmpty() ? "1" : "0")
					.add("Line", jobView(j).get("Line")).add("VanCert", g(c, "van")).add("Driver", g(c, "driver")).add("Phone", g(c, "phone"))
					.add("BillNumber", g(c, "bills")).add("TotalAmount", g(c, "amount"));
		case "pda_dispatch_list": {
			if (find("job", "code", p(r, "DispatchCode")) == null) {
				return fail("无此订单");
			}
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> d : where("dispatch", "job", p(r, "DispatchCode"))) {
				rows.add(Map.of("ID", g(d, "id"), "DispatchCode", g(d, "code"), "Driver", g(d, "driver"), "Phone", g(d, "phone")));
			}
			return ok("查询成功").list("DispatchList", "Dispatch", rows);
		}
		case "pda_unloadtask": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> d : where("dispatch", "handover", "")) {
				rows.add(Map.of("Code", g(d, "code"), "Version", "1", "Line", jobView(find("job", "code", g(d, "job"))).get("Line"), "VanLicense", g(d, "van")));
			}
			return new A("TRUE", "查询成功").list("Dispatchs", "Dispatch", rows);
		}
		case "pda_pricing_data": {
			A a = new A("TRUE", "查询成功").open("ToCities");
			all("dept").forEach(d -> a.rec("ToCity", Map.of("Code", g(d, "code"), "City", g(d, "name"))));
			a.close("ToCities");
			for (String kind : new String[] {"TransTo", "Remark", "DealType"}) {
				a.open(kind + "s");
				where("option", "kind", kind).forEach(o -> a.add(kind, g(o, "name")));
				a.close(kind + "s");
			}
			a.open("PayTypes");
			where("option", "kind", "PayType").forEach(o -> a.rec("PayType", Map.of("Name", g(o, "name"), "Code", g(o, "code"))));
			return a.close("PayTypes");
		}
		case "pda_pay_list": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> pay : where("pay", "state", "0")) {
				rows.add(Map.of("ID", g(pay, "id"), "PayCode", g(pay, "code"), "PayDate", g(pay, "date"), "Operator", g(pay, "operator")));
			}
			return ok("查询成功").list("PayList", "Pay", rows);
		}
		case "pda_pay_approval":
			c = find("pay", "id", p(r, "PayID"));
			if (c == null) {
				return fail("无此付款记录");
			}
			if (!"0".equals(g(c, "state"))) {
				return fail("该付款已审批");
			}
			c.put("state", "1");
			c.put("approver", u.get("name"));
			return ok("更新成功");
		case "pda_consign_list": {
			if (find("pay", "id", p(r, "PayID")) == null) {
				return fail("无此付款记录");
			}
			List<Map<String, String>> rows = new ArrayList<>();
			where("consign", "pay", p(r, "PayID")).forEach(x -> rows.add(consignView(x)));
			return ok("查询成功").list("ConsignList", "Consign", rows);
		}
		case "pda_job_list":
		case "pda_empty_job_list_noprice": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> x : where("job", "state", "2")) {
				if (x.get("from").equals(u.get("dept"))) {
					rows.add(jobView(x));
				}
			}
			return ok("查询成功").list("JobList", "Job", rows);
		}
		case "pda_approval_job_check":
			return jobs("0");
		case "pda_approval_job_list":
			return jobs("1");
		case "pda_job_details":
			j = find("job", "id", p(r, "JobID"));
			return j == null ? fail("无此订单") : ok("查询成功").rec("JobDetails", jobView(j));
		case "pda_approval_job_pass":
			return jobState(p(r, "JobID"), "0", "1");
		case "pda_approval_job_unpass":
			return jobState(p(r, "JobID"), "0", "9");
		case "pda_check_job_pass":
			return jobState(p(r, "JobID"), "1", "2");
		case "pda_check_job_unpass":
			return jobState(p(r, "JobID"), "1", "9");
		case "pda_job_approval":
			j = find("job", "code", p(r, "JobCode"));
			return j == null ? fail("无此订单") : jobState(j.get("id"), "2", "3");
		case "pda_price_list": {
			List<Map<String, String>> rows = new ArrayList<>();
			where("price", "state", "0").forEach(x -> rows.add(priceView(x)));
			return ok("查询成功").list("PriceList", "Price", rows);
		}
		case "pda_price_details":
			c = find("price", "id", p(r, "PriceTraceID"));
			return c == null ? fail("无此单价变更记录") : ok("查询成功").rec("Price", priceView(c));
		case "pda_approval_price":
		case "pda_approval_price_unpass":
			c = find("price", "id", p(r, "PriceTraceID"));
			if (c == null || !"0".equals(g(c, "state"))) {
				return fail(c == null ? "无此单价变更记录" : "该单价变更已处理");
			}
			if (name.equals("pda_approval_price")) {
				j = find("job", "id", c.get("job"));
				j.put("yf", c.get("newYf"));
				j.put("wy", c.get("newWy"));
			}
			c.put("state", name.equals("pda_approval_price") ? "1" : "9");
			c.put("approver", name.equals("pda_approval_price") ? u.get("name") : p(r, "UserName"));
			return ok("更新成功");
		case "pda_charge_list": {
			List<Map<String, String>> rows = new ArrayList<>();
			where("charge", "state", "0").forEach(x -> rows.add(Map.of("ID", g(x, "id"), "Amount", g(x, "amount"))));
			return ok("查询成功").list("ChargeList", "Charge", rows);
		}
		case "pda_approval_charge":
			c = find("charge", "id", p(r, "ChargeID"));
			if (c == null || !"0".equals(g(c, "state"))) {
				return fail(c == null ? "无此收费记录" : "该收费已审批");
			}
			c.put("state", "1");
			c.put("approver", u.get("name"));
			return ok("更新成功");
		case "pda_van_search":
			c = find("van", "cert", p(r, "VanCert").toUpperCase());
			return c == null ? fail("无此车辆") : ok("查询成功").add("Driver", g(c, "driver")).add("Phone", g(c, "phone"))
					.add("VanCert", g(c, "cert")).add("TruckCert", g(c, "truck"));
		case "pda_add_cons":
			return addConsign(r);
		default:
			return consigns(name, r, u);
		}
	}

	private A login(Element r) {
		Map<String, String> u = find("user", "login", p(r, "UserLogin"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.get("pw").equals(p(r, "Password"))) {
			return fail("密码错误");
		}
		if (!"1".equals(g(u, "state"))) {
			return fail("该用户尚未审核通过");
		}
		A a = ok("登录成功");
		a.uid = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		sessions.put(a.uid, u);
		return a.add("UserName", u.get("name")).add("Permission", g(u, "perm")).add("UserCompany", g(u, "company"))
				.add("DeptName", deptName(g(u, "dept"))).add("DeptCode", g(u, "dept")).add("LoadRole", g(u, "load")).add("UnloadRole", g(u, "unload"));
	}

	private A register(Element r) {
		String login = p(r, "UserLogin");
		if (!login.matches("\\d{6}")) {
			return fail("用户名须为6位数字");
		}
		if (find("user", "login", login) != null) {
			return fail("该用户名已被注册");
		}
		if (p(r, "Password").isEmpty() || p(r, "Name").isEmpty() || p(r, "Mobile").isEmpty()) {
			return fail("请填写密码、姓名和手机号");
		}
		Map<String, String> u = new LinkedHashMap<>();
		u.put("login", login);
		u.put("pw", p(r, "Password"));
		u.put("name", p(r, "Name"));
		u.put("mobile", p(r, "Mobile"));
		u.put("state", "0");
		all("user").add(u);
		return ok("注册成功，请等待审核");
	}

	private A jobs(String state) {
		List<Map<String, String>> rows = new ArrayList<>();
		where("job", "state", state).forEach(x -> rows.add(jobView(x)));
		return ok("查询成功").list("JobList", "Job", rows);
	}

	private A jobState(String id, String from, String to) {
		Map<String, String> j = find("job", "id", id);
		if (j == null) {
			return fail("无此订单");
		}
		if (!from.equals(j.get("state"))) {
			return fail("该订单当前状态不能办理此操作");
		}
		j.put("state", to);
		return ok("更新成功");
	}

	private Map<String, String> priceView(Map<String, String> x) {
		Map<String, String> j = find("job", "id", g(x, "job"));
		Map<String, String> v = new LinkedHashMap<>();
		v.put("ID", g(x, "id"));
		v.put("JobID", g(x, "job"));
		v.put("JobCode", g(j, "code"));
		v.put("Line", jobView(j).get("Line"));
		v.put("CargoShip", g(j, "ship"));
		v.put("ChangeDate", g(x, "date"));
		v.put("YFPrice", g(x, "newYf"));
		v.put("WYPrice", g(x, "newWy"));
		v.put("GZPrice", g(j, "gz"));
		v.put("OldYFPrice", g(x, "oldYf"));
		v.put("NewYFPrice", g(x, "newYf"));
		v.put("OldWYPrice", g(x, "oldWy"));
		v.put("NewWYPrice", g(x, "newWy"));
		v.put("FromSite", deptName(g(j, "from")));
		v.put("ToSite", deptName(g(j, "to")));
		v.put("WorkTime", g(j, "date"));
		v.put("ApplyName", g(x, "applicant"));
		return v;
	}

	private A addConsign(Element r) {
		Map<String, String> j = find("job", "code", p(r, "JobCode"));
		if (j == null || !"2".equals(j.get("state"))) {
			return fail("无此作业中的订单");
		}
		Double w = num(p(r, "BeginWeight"));
		if (w == null || w <= 0) {
			return fail("发重格式不正确");
		}
		if (!p(r, "Seal").matches("[1-6]")) {
			return fail("封签数量须为1至6");
		}
		if (p(r, "VanCert").isEmpty() || p(r, "Driver").isEmpty() || p(r, "Phone").isEmpty() || p(r, "BeginBillNo").isEmpty()) {
			return fail("请填写车号、司机、电话和起始单号");
		}
		Map<String, String> c = new LinkedHashMap<>();
		c.put("id", String.valueOf(nextId));
		c.put("code", "YD" + nextId++);
		c.put("job", j.get("code"));
		c.put("van", p(r, "VanCert").toUpperCase());
		c.put("truck", p(r, "TruckCert"));
		c.put("driver", p(r, "Driver"));
		c.put("phone", p(r, "Phone"));
		c.put("bill", p(r, "BeginBillNo"));
		c.put("weight", f(w, 2));
		c.put("seals", p(r, "Seal"));
		c.put("begin", now());
		all("consign").add(c);
		return ok("运单" + c.get("code") + "已生成").rec("Consign", consignView(c));
	}

	/** Endpoints about one consign (normal waybills and ore-loading registrations). */
	private A consigns(String name, Element r, Map<String, String> u) {
		String code = p(r, "ConsignCode").split("-")[0];
		Map<String, String> c = find("consign", "code", code);
		switch (name) {
		case "pda_sealLoadCheck":
			if (c == null) {
				return fail("无此运单");
			}
			if ("1".equals(g(c, "loadCheck"))) {
				return fail("装车封签已检验");
			}
			return withSeals(c, "获取成功");
		case "pda_save_seal":
		case "pda_sealUnloadCheck": {
			boolean load = name.equals("pda_save_seal");
			if (c == null) {
				return fail("无此运单");
			}
			if ("1".equals(g(c, load ? "loadCheck" : "unloadCheck"))) {
				return fail(load ? "装车封签已检验" : "卸货封签已检验");
			}
			List<String> sent = new ArrayList<>();
			boolean all = true;
			for (Node n = r.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals("Seal")) {
					String s = p((Element) n, load ? "Seal" : "Seal" + sent.size()), st = p((Element) n, load ? "State" : "State" + sent.size());
					sent.add(s);
					all &= "1".equals(st);
				}
			}
			List<String> expected = new ArrayList<>();
			seals(c).forEach(s -> expected.add(s.split("-")[1]));
			if (!"1".equals(g(c, "wareSeal")) && (!all || !sent.containsAll(expected) || sent.size() != expected.size())) {
				A a = fail("封签检验未通过，请核对封签");
				return load ? a : a.rec("Consign", consignView(c));
			}
			c.put(load ? "loadCheck" : "unloadCheck", "1");
			A a = ok(load ? "成功" : "卸货封签检验成功");
			return load ? a : a.rec("Consign", consignView(c));
		}
		case "pda_cons_firstscan":
			if (c == null) {
				return fail("无此运单");
			}
			if (!g(c, "endWeight").isEmpty()) {
				return fail("该运单已卸货");
			}
			if ("1".equals(g(c, "unloadCheck"))) {
				return fail("卸货封签已检验");
			}
			return withSeals(c, "获取成功");
		case "pda_sealLoadDkCheck":
			if (c == null || !g(c, "endWeight").isEmpty()) {
				return fail("该运单已经卸货或不存在此运单");
			}
			if (!"1".equals(g(c, "sealReg"))) {
				return fail("该运单不是封签登记制运单");
			}
			if ("1".equals(g(c, "loadCheck"))) {
				return fail("装车封签已检验");
			}
			return ok(c.get("code"));
		case "pda_ismsealreg":
			if (c == null) {
				return fail("无此运单");
			}
			if (!g(c, "endWeight").isEmpty()) {
				return fail("该运单已经卸货");
			}
			if (!"1".equals(g(c, "sealReg"))) {
				return fail("该运单不是封签登记制运单");
			}
			if (!g(c, "regSeals").isEmpty()) {
				return fail("该运单已进行封签登记");
			}
			return withSeals(c, "可以进行封签登记");
		case "pda_seal_relation": {
			if (c == null) {
				return fail("无此运单");
			}
			List<String> l = new ArrayList<>();
			for (String s : p(r, "sealInfo").split("abc")) {
				if (!s.isEmpty()) {
					l.add(s);
				}
			}
			if (l.isEmpty() || l.size() > 6 || new HashSet<>(l).size() != l.size()) {
				return fail("封签须为1至6个且不能重复");
			}
			c.put("regSeals", String.join(",", l));
			return ok("封签登记成功");
		}
		case "pda_cons_search":
			if (c == null) {
				return fail("无此运单");
			}
			return ok("1".equals(g(c, "exc")) ? "此运单未解除异常" : !"1".equals(g(c, "unloadCheck")) ? "运单没有检验封签" : "查询成功")
					.rec("Consign", consignView(c));
		case "pda_cons_unload": {
			String why = c == null ? "无此运单" : "1".equals(g(c, "exc")) ? "此运单未解除异常" : !"1".equals(g(c, "unloadCheck")) ? "运单没有检验封签"
					: !g(c, "endWeight").isEmpty() ? "该运单已卸货" : num(p(r, "EndWeight")) == null ? "卸重格式不正确" : null;
			if (why != null) {
				return fail(why);
			}
			c.put("endWeight", f(num(p(r, "EndWeight")), 2));
			c.put("end", now());
			c.put("unloader", u.get("name"));
			return ok("卸货成功").rec("Consign", consignView(c));
		}
		case "pda_sign_exception":
			c = find("consign", "id", p(r, "ConsignID"));
			if (c == null) {
				return fail("无此运单");
			}
			if ("1".equals(g(c, "exc"))) {
				return fail("该运单已标记异常");
			}
			c.put("exc", "1");
			return ok("标记异常成功");
		case "pda_exception_list":
			if (c == null || !"1".equals(g(c, "exc"))) {
				return fail("没有待解除异常");
			}
			Map<String, String> v = consignView(c), e = new LinkedHashMap<>();
			for (String k : new String[] {"ConsignID", "CargoShip", "DeptName", "ToDeptName", "WareName", "VanCert", "BeginTime"}) {
				e.put(k, v.get(k));
			}
			return ok("查询成功").rec("Exception", e);
		case "pda_exception_checkpass":
			if (c == null || !"1".equals(g(c, "exc"))) {
				return fail(c == null ? "无此运单" : "该运单没有异常");
			}
			c.put("exc", "0");
			return ok("清除异常成功").rec("Consign", consignView(c));
		default:
			return ore(name, r);
		}
	}

	private A withSeals(Map<String, String> c, String msg) {
		A a = ok(msg).open("Consign");
		consignView(c).forEach(a::add);
		a.open("Seals");
		seals(c).forEach(s -> a.add("Seal", s));
		return a.close("Seals").close("Consign");
	}

	/** Ore loading: empty-vehicle registrations (consigns with a tare) loaded per order. */
	private A ore(String name, Element r) {
		String plate = p(r, "LicenseNumber").toUpperCase();
		Map<String, String> c = null;
		for (Map<String, String> x : where("consign", "van", plate)) {
			c = g(x, "tare").isEmpty() ? c : x;
		}
		Map<String, String> j = find("job", "code", g(c, "job"));
		switch (name) {
		case "pda_cons_search_cert": {
			Map<String, String> van = find("van", "cert", plate);
			if (van == null && c == null) {
				return fail("无此车辆信息");
			}
			return ok("查询成功").rec("Consign", Map.of("Cert", plate, "Mobile", van != null ? g(van, "phone") : g(c, "phone"),
					"Tare", van != null ? g(van, "tare") : g(c, "tare")));
		}
		case "pda_save_regcar": {
			j = find("job", "id", p(r, "JobAndPriceID"));
			Double tare = num(p(r, "Tare"));
			String cert = p(r, "Cert").toUpperCase();
			if (j == null || !"2".equals(j.get("state"))) {
				return fail("无此作业中的订单");
			}
			if (cert.length() != 7 || p(r, "Mobile").isEmpty() || tare == null || tare <= 0) {
				return fail("请填写正确的车牌、手机号和皮重");
			}
			if (c != null && g(c, "gross").isEmpty()) {
				return fail("该车未卸车");
			}
			Map<String, String> n = new LinkedHashMap<>();
			n.put("id", String.valueOf(nextId));
			n.put("code", "KS" + nextId++);
			n.put("job", j.get("code"));
			n.put("van", cert);
			n.put("phone", p(r, "Mobile"));
			n.put("tare", f(tare, 2));
			n.put("begin", now());
			n.put("sealReg", "1");
			all("consign").add(n);
			return ok("登记成功");
		}
		case "pda_cons_search_forload":
			if (c == null) {
				return fail("该车辆未进行空车登记");
			}
			if (!"2".equals(g(j, "state"))) {
				return new A("3", "该车辆登记的订单已关闭");
			}
			return (g(c, "gross").isEmpty() ? ok("查询成功") : new A("2", "该车辆已发货")).rec("Consign", consignView(c));
		case "pda_update_consign": {
			Double gross = num(p(r, "GrossWeight")), n1 = num(p(r, "NetWeight1")), n2 = num(p(r, "NetWeight2"));
			String why = c == null ? "该车辆未进行空车登记" : !g(c, "gross").isEmpty() ? "该车辆已发货" : !"2".equals(g(j, "state")) ? "该车辆登记的订单已关闭"
					: gross == null || n1 == null || n2 == null ? "重量格式不正确" : gross <= num(c.get("tare")) || n1 <= 0 ? "毛重须大于皮重" : null;
			if (why != null) {
				return fail(why);
			}
			c.put("gross", f(gross, 2));
			c.put("net1", f(n1, 2));
			c.put("net2", f(n2, 2));
			c.put("weight", f(n1 + n2, 2));
			c.put("end", now());
			return ok("保存成功").rec("Consign", consignView(c));
		}
		case "pda_reg_consign_list":
		case "pda_del_consign": {
			j = find("job", "id", p(r, "OrderID"));
			if (j == null) {
				return fail("无此订单");
			}
			boolean del = name.equals("pda_del_consign"), loaded = "LOADLIST".equals(p(r, "Type"));
			String msg = "查询成功";
			if (del) {
				Map<String, String> x = find("consign", "id", p(r, "ConsignID"));
				if (x == null || !j.get("code").equals(x.get("job")) || g(x, "tare").isEmpty()) {
					return fail("无此登记记录");
				}
				if (!g(x, "gross").isEmpty()) {
					return fail("该车辆已装车，不能删除");
				}
				all("consign").remove(x);
				msg = "删除成功";
			} else if (!loaded && !"EMPTYLIST".equals(p(r, "Type"))) {
				return fail("未知的列表类型");
			}
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> x : where("consign", "job", j.get("code"))) {
				if (!g(x, "tare").isEmpty() && g(x, "gross").isEmpty() != loaded) {
					rows.add(consignView(x));
				}
			}
			return ok(msg).list("ConsignList", "Consign", rows);
		}
		case "pda_submit_modify": {
			c = find("consign", "id", p(r, "ConsignID"));
			Double tare = num(p(r, "Tare")), gross = num(p(r, "GrossWeight"));
			String why = c == null || g(c, "tare").isEmpty() ? "无此登记记录" : g(c, "gross").isEmpty() ? "该车辆尚未装车"
					: tare == null || gross == null ? "重量格式不正确" : gross <= tare ? "毛重须大于皮重" : null;
			if (why != null) {
				return fail(why);
			}
			c.put("tare", f(tare, 2));
			c.put("gross", f(gross, 2));
			c.put("net1", f(gross - tare, 2));
			c.put("net2", "0");
			c.put("weight", f(gross - tare, 2));
			return ok("修改成功");
		}
		case "pda_work_load_statistics": {
			j = find("job", "id", p(r, "OrderID"));
			String from = p(r, "StartDateAndTime"), to = p(r, "EndDateAndTime");
			if (j == null || from.isEmpty() || to.isEmpty()) {
				return fail(j == null ? "无此订单" : "请选择起止时间");
			}
			to = to.length() <= 8 ? to + " 23:59" : to;
			int n = 0;
			double tare = 0, net = 0;
			for (Map<String, String> x : where("consign", "job", j.get("code"))) {
				String t = g(x, "end").length() >= 16 ? g(x, "end").substring(2, 16) : "";
				if (!g(x, "gross").isEmpty() && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
					n++;
					tare += num(x.get("tare"));
					net += num(x.get("weight"));
				}
			}
			return ok("查询成功").add("LoadNum", n).add("SumVanWeight", f(tare, 2)).add("SumBeginWeight", f(net, 2));
		}
		default:
			return null;
		}
	}
}
