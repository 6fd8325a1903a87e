/*
 * A small stand-in for the app's server, which cannot be had. It keeps its data in memory,
 * seeded from the plain data file stubs/server/standin.json (read afresh by every instance),
 * answers the HTTP calls the app makes (JDK HttpServer) and runs the MQTT broker
 * (moquette 0.15) to which it pushes the server messages on topic GPS/<mqttid>. Not 0.16 or 0.17:
 * they may close a connection whose SUBSCRIBE comes right after the CONNACK, as the app's does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandIn {
	static final String BAD = "用户名或密码错误！";

	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Map<String, List<JSONObject>> t = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> gpsOff = new HashSet<>();
	private JSONObject version;
	private HttpServer http;
	private Server mqtt;
	private int mqttPort;

	public static StandIn start(int httpPort, int mqttPort) throws Exception {
		StandIn s = new StandIn();
		s.calls();
		s.load(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/server/standin.json"))), StandardCharsets.UTF_8));
		if (mqttPort == 0) {
			try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				mqttPort = ss.getLocalPort();
			}
		}
		s.mqttPort = mqttPort;
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(mqttPort));
		props.setProperty("allow_anonymous", "true");
		s.mqtt = new Server();
		s.mqtt.startServer(new MemoryConfig(props));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int httpPort() { return http.getAddress().getPort(); }
	public int mqttPort() { return mqttPort; }
	public String baseUrl() { return "http://127.0.0.1:" + httpPort(); }
	public String mqttUrl() { return "tcp://127.0.0.1:" + mqttPort; }
	/** Changes the app version offered by GetNewVersion.ashx (tests of the update check). */
	public void offerVersion(String ver, String update) throws Exception { version.put("AndroidVer", ver).put("AndroidUpdate", update); }

	public void stop() {
		http.stop(0);
		mqtt.stopServer();
	}

	public static void main(String[] args) throws Exception {
		StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093, args.length > 1 ? Integer.parseInt(args[1]) : 1883);
		System.out.println("server stand-in: " + s.baseUrl());
		System.out.println("MQTT broker:     " + s.mqttUrl());
	}

	// ---- data ----

	private void load(String text) throws Exception {
		JSONObject data = new JSONObject(text);
		version = data.getJSONObject("version");
		String time = data.getString("time");
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String name = it.next();
			if (!(data.get(name) instanceof JSONArray)) continue;
			JSONArray rows = data.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				if (!r.has("id")) r.put("id", UUID.nameUUIDFromBytes((name + i).getBytes(StandardCharsets.UTF_8)).toString());
				if (!r.has("Created")) r.put("Created", time);
				if (!r.has("Updated")) r.put("Updated", r.getString("Created"));
				r.put("_u", df.parse(r.getString("Updated")).getTime());
				tab(name).add(r);
			}
		}
	}

	private List<JSONObject> tab(String name) {
		return t.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private List<JSONObject> rows(String name, Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : tab(name)) if (p.test(r)) l.add(r);
		return l;
	}

	private JSONObject find(String name, String key, String val) {
		for (JSONObject r : tab(name)) if (r.optString(key).equals(val)) return r;
		return null;
	}

	private JSONObject row(String name, String k1, String v1, String k2, String v2) {
		for (JSONObject r : tab(name)) if (r.optString(k1).equals(v1) && r.optString(k2).equals(v2)) return r;
		return null;
	}

	private JSONObject add(String name, JSONObject r) throws Exception {
		if (!r.has("id")) r.put("id", UUID.randomUUID().toString());
		r.put("Created", df.format(System.currentTimeMillis()));
		tab(name).add(touch(r));
		return r;
	}

	private JSONObject touch(JSONObject r) throws Exception {
		long now = System.currentTimeMillis();
		return r.put("Updated", df.format(now)).put("_u", now);
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String k : keys) if (from.has(k)) to.put(k, from.get(k));
		return to;
	}

	/** The row as the app sees it: no password, no internal keys. */
	private JSONObject out(JSONObject r) throws Exception {
		JSONObject o = new JSONObject();
		for (Iterator<String> it = r.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.startsWith("_") && !k.equals("Pwd") && !k.equals("Lead")) o.put(k, r.get(k));
		}
		return o;
	}

	private JSONObject user(String id) {
		return find("B_User", "id", id);
	}

	/** Member rows, each with its "User". */
	private JSONArray withUser(List<JSONObject> l) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : l) a.put(out(r).put("User", out(user(r.getString("B_User_id")))));
		return a;
	}

	/** Rows whose Updated is after the request's LastUpdated (all rows without it). */
	private List<JSONObject> since(Map<String, String> p, List<JSONObject> l) throws Exception {
		String s = p.get("LastUpdated");
		long last = s == null || s.isEmpty() ? Long.MIN_VALUE : df.parse(s).getTime();
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l) if (o.getLong("_u") > last) r.add(o);
		return r;
	}

	private JSONArray arr(List<JSONObject> l) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : l) a.put(out(r));
		return a;
	}

	private JSONArray newestFirst(List<JSONObject> l, boolean logo) throws Exception {
		l.sort((a, b) -> b.optString("Created").compareTo(a.optString("Created")));
		JSONArray a = new JSONArray();
		for (JSONObject r : l) {
			JSONObject o = out(r);
			if (logo) o.put("Logo", baseUrl() + r.getString("Logo"));
			a.put(o);
		}
		return a;
	}

	private int userCount(String orgId) {
		int n = rows("B_UserInOrg", r -> r.optString("B_Org_id").equals(orgId)).size();
		for (JSONObject c : rows("B_Org", r -> r.optString("Parent_id").equals(orgId))) n += userCount(c.optString("id"));
		return n;
	}

	private JSONArray orgs(Iterable<JSONObject> l) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : l) a.put(out(r).put("UserCount", userCount(r.getString("id"))));
		return a;
	}

	/** The owner or an approved member. */
	private boolean member(JSONObject g, String uid) {
		JSONObject r = row("GPS_UserInGroup", "GPS_Group_id", g.optString("id"), "B_User_id", uid);
		return g.optString("B_User_id").equals(uid) || r != null && r.optString("State").equals("批准");
	}

	private JSONObject link(String owner, String friend) {
		return row("GPS_Friend", "B_User_id", owner, "Friend_id", friend);
	}

	private static JSONObject message(Map<String, String> p, String from) throws Exception {
		return new JSONObject().put("id", p.getOrDefault("id", UUID.randomUUID().toString())).put("Type", 0)
				.put("Content", p.get("Msg")).put("IsRead", 0).put("_from", from);
	}

	private List<JSONObject> friendLinks(String uid, String state) {
		return rows("GPS_Friend", r -> r.optString("B_User_id").equals(uid) && r.optString("State").equals(state));
	}

	/** Friend rows as CFriendMgr reads them: the other user's object with the link's keys. */
	private JSONArray friendRows(List<JSONObject> links, String userKey) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject l : links) a.put(copy(l, out(user(l.getString(userKey))), "B_User_id", "Friend_id", "State", "Created", "Updated"));
		return a;
	}

	// ---- push ----

	private void push(JSONObject to, String code, String msg, String... children) throws Exception {
		JSONArray ch = new JSONArray();
		for (int i = 0; i < children.length; i += 2) ch.put(new JSONObject().put(children[i], children[i + 1]));
		JSONObject m = new JSONObject().put("id", UUID.randomUUID().toString()).put("code", code).put("msg", msg)
				.put("created", df.format(System.currentTimeMillis())).put("children", ch);
		mqtt.internalPublish(MqttMessageBuilders.publish().topicName("GPS/" + to.getString("mqttid")).retained(false)
				.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(m.toString().getBytes(StandardCharsets.UTF_8))).build(), "standin");
	}

	// ---- HTTP ----

	interface Call {
		Object run(JSONObject me, String uid, Map<String, String> p) throws Exception;
	}

	interface GroupCall {
		Object run(JSONObject me, String uid, JSONObject g, String gid, JSONObject owner, Map<String, String> p) throws Exception;
	}

	private final Map<String, Call> calls = new HashMap<>();
	private final Set<String> open = new HashSet<>();

	private void on(String path, Call c) {
		calls.put(path.toLowerCase(), c);
	}

	/** A call on one group (GroupId); ownerOnly calls are refused to everyone but its owner. */
	private void onGroup(String path, boolean ownerOnly, GroupCall c) {
		on(path, (me, uid, p) -> {
			JSONObject g = find("GPS_Group", "id", p.get("GroupId"));
			if (g == null) return err("该群不存在！");
			if (ownerOnly && !g.getString("B_User_id").equals(uid)) return err("只有群主可以操作！");
			return c.run(me, uid, g, g.getString("id"), user(g.getString("B_User_id")), p);
		});
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<>();
			Object reply;
			if (ct != null && ct.startsWith("multipart/form-data")) {
				reply = upload(path.toLowerCase(), ct, body);
			} else {
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(body, StandardCharsets.UTF_8), p);
				reply = route(path, p);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", (byte[]) reply);
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static JSONObject ok(Object ret) throws Exception {
		return new JSONObject().put("Status", 1).put("Err", "").put("Ret", ret);
	}

	private static JSONObject err(String e) throws Exception {
		return new JSONObject().put("Status", 0).put("Err", e);
	}

	private Object route(String raw, Map<String, String> p) throws Exception {
		String path = raw.toLowerCase();
		Call c = calls.get(path);
		if (c != null) {
			if (open.contains(path)) return c.run(null, null, p);
			JSONObject me = user(p.get("Uid"));
			if (me == null || !me.getString("Pwd").equals(p.get("Pwd"))) return err(BAD);
			return c.run(me, me.getString("id"), p);
		}
		int i = raw.lastIndexOf('/');
		if (path.startsWith("/gps/service/uploadimg/") || path.startsWith("/gps/service/uploadaudio/")) {
			return files.get(path.substring(0, i) + raw.substring(i));
		}
		if (raw.equals(version.getString("AndroidUrl"))) {
			return ("SchoolFootball " + version.getString("AndroidVer") + " (stand-in package)\n").repeat(64).getBytes(StandardCharsets.UTF_8);
		}
		return find("Classmate_News", "Logo", raw) == null ? null : png(raw.hashCode() & 0xffffff);
	}

	/** Multipart upload: the file part's bytes are kept under the text field "name". */
	private Object upload(String path, String ct, byte[] body) throws Exception {
		if (!path.equals("/gps/service/uploadimg.ashx") && !path.equals("/gps/service/uploadaudio.ashx")) return null;
		String boundary = ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		byte[] data = null;
		String fileName = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && body[pos + delim.length] != '-') {
			int start = pos + delim.length + 2;
			int hend = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, hend - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, hend + 4);
			byte[] part = Arrays.copyOfRange(body, hend + 4, next - 2);
			String fn = attr(head, "filename");
			if (fn == null) {
				fields.put(attr(head, "name"), new String(part, StandardCharsets.UTF_8));
			} else {
				data = part;
				fileName = fn;
			}
			pos = next;
		}
		if (data == null) return err("没有上传文件！");
		String name = fields.getOrDefault("name", fileName);
		files.put(path.replace(".ashx", "/") + name, data);
		return ok(new JSONObject().put("name", name));
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[ ;]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] s, int from) {
		outer:
		for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A small striped PNG in the given colour (the news logos). */
	private static byte[] png(int rgb) throws IOException {
		int w = 96, h = 64;
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			for (int y = 0; y < h; y++) {
				d.write(0);
				for (int x = 0; x < w; x++) {
					int c = (x + y) / 16 % 2 == 0 ? rgb : 0xffffff;
					d.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
				}
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(o);
		d.writeInt(data.length);
		byte[] tb = type.getBytes(StandardCharsets.ISO_8859_1);
		d.write(tb);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(tb);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	// ---- the calls ----

	private void calls() {
		open.add("/classmate/service/getnewversion.ashx");
		on("/classmate/Service/GetNewVersion.ashx", (me, uid, p) -> new JSONObject().put("Status", 1).put("Err", "")
				.put("AndroidVer", version.getString("AndroidVer")).put("AndroidUrl", baseUrl() + version.getString("AndroidUrl"))
				.put("AndroidUpdate", version.getString("AndroidUpdate")));
		open.add("/gps/service/login.ashx");
		on("/GPS/Service/Login.ashx", (me, uid, p) -> {
			JSONObject u = find("B_User", "Name", p.get("Name"));
			return u == null || !u.getString("Pwd").equals(p.get("Pwd")) ? err(BAD) : ok(out(u));
		});
		open.add("/gps/service/reg.ashx");
		on("/GPS/Service/Reg.ashx", (me, uid, p) -> {
			JSONObject j = new JSONObject(p.get("Json"));
			if (j.optString("Name").isEmpty() || find("B_User", "Name", j.getString("Name")) != null) return err("该账号已存在！");
			JSONObject u = copy(j, new JSONObject(), "Name", "Pwd", "TName", "Sex", "QQ", "Email", "Phone");
			u.put("Type", 0).put("mqttid", "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
			return ok(new JSONObject().put("id", add("B_User", u).getString("id")));
		});

		// users
		on("/GPS/Service/UpdateUserInfo.ashx", (me, uid, p) -> ok(out(touch(copy(new JSONObject(p.get("Json")), me, "TName", "Sex", "QQ", "Email", "Phone")))));
		on("/GPS/Service/ModPwd.ashx", (me, uid, p) -> {
			touch(me.put("Pwd", p.get("NewPwd")));
			return ok(new JSONObject());
		});
		on("/GPS/Service/SearchUser.ashx", (me, uid, p) -> {
			String k = p.getOrDefault("Key", "");
			return ok(arr(rows("B_User", r -> r.optString("Name").contains(k) || r.optString("TName").contains(k))));
		});
		on("/GPS/Service/GetUserList.ashx", (me, uid, p) -> {
			List<String> ids = Arrays.asList(p.getOrDefault("Ids", "").toLowerCase().split(","));
			return ok(arr(rows("B_User", r -> ids.contains(r.optString("id")))));
		});
		on("/Classmate/Service/GetLeadList.ashx", (me, uid, p) -> ok(arr(rows("B_User", r -> r.optInt("Lead") == 1))));
		on("/Classmate/Service/GetUserInfo.ashx", (me, uid, p) -> ok(arr(rows("Classmate_UserInfo", r -> r.optString("B_User_id").equals(p.get("UserId"))))));
		on("/Classmate/Service/UpdateUserInfoEx.ashx", (me, uid, p) -> {
			JSONObject j = new JSONObject(p.get("Json"));
			JSONObject r = find("Classmate_UserInfo", "B_User_id", uid);
			if (r == null) r = add("Classmate_UserInfo", new JSONObject().put("B_User_id", uid).put("IsAudit", 0));
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				if (!Arrays.asList("id", "B_User_id", "Created", "Creator", "Updated", "Updator").contains(k)) r.put(k, j.get(k));
			}
			return ok(out(touch(r)));
		});

		// friends
		on("/GPS/Service/GetFriendList.ashx", (me, uid, p) -> ok(friendRows(since(p, friendLinks(uid, "批准")), "Friend_id")));
		on("/GPS/Service/GetBlackFriendList.ashx", (me, uid, p) -> ok(friendRows(since(p, friendLinks(uid, "黑名单")), "Friend_id")));
		on("/GPS/Service/GetApplyFriendList.ashx", (me, uid, p) -> ok(friendRows(since(p,
				rows("GPS_Friend", r -> r.optString("Friend_id").equals(uid) && r.optString("State").equals("申请"))), "B_User_id")));
		on("/GPS/Service/ApplyFriend.ashx", (me, uid, p) -> {
			JSONObject f = user(p.get("FriendId"));
			if (f == null) return err("该用户不存在！");
			JSONObject l = link(uid, f.getString("id"));
			if (l != null && l.optString("State").equals("批准")) return err("对方已是您的好友！");
			if (l == null) l = add("GPS_Friend", new JSONObject().put("B_User_id", uid).put("Friend_id", f.getString("id")));
			touch(l.put("State", "申请"));
			push(f, "ApplyFriend", me.optString("TName") + "请求添加您为好友", "FriendId", uid);
			return ok(new JSONObject());
		});
		on("/GPS/Service/AuditFriend.ashx", (me, uid, p) -> {
			JSONObject f = user(p.get("FriendId"));
			if (f == null) return err("该用户不存在！");
			String fid = f.getString("id");
			String st = p.containsKey("State") ? p.get("State") : "1".equals(p.get("Audit")) ? "批准" : "2".equals(p.get("Audit")) ? "黑名单" : "拒绝";
			JSONObject req = link(fid, uid);
			if (st.equals("批准")) {
				touch((req != null ? req : add("GPS_Friend", new JSONObject().put("B_User_id", fid).put("Friend_id", uid))).put("State", st));
			} else if (req != null) {
				tab("GPS_Friend").remove(req);
			}
			if (!st.equals("拒绝")) {
				JSONObject mine = link(uid, fid);
				touch((mine != null ? mine : add("GPS_Friend", new JSONObject().put("B_User_id", uid).put("Friend_id", fid))).put("State", st));
			}
			String what = st.equals("批准") ? "同意了您的好友请求" : st.equals("拒绝") ? "拒绝了您的好友请求" : "将您加入了黑名单";
			push(f, "AuditFriend", me.optString("TName") + what, "FriendId", uid, "State", st);
			return ok(new JSONObject());
		});
		on("/GPS/Service/DelFriend.ashx", (me, uid, p) -> {
			JSONObject f = user(p.get("FriendId"));
			if (f == null) return err("该用户不存在！");
			tab("GPS_Friend").remove(link(uid, f.getString("id")));
			tab("GPS_Friend").remove(link(f.getString("id"), uid));
			push(f, "DelFriend", me.optString("TName") + "已将您从好友中删除", "FriendId", uid);
			return ok(new JSONObject());
		});

		// messages kept by the server
		on("/GPS/Service/SendChatMsg.ashx", (me, uid, p) -> {
			if (user(p.get("FriendId")) == null) return err("该用户不存在！");
			return ok(new JSONObject().put("id", add("GPS_Message", message(p, uid).put("B_User_id", p.get("FriendId"))
					.put("Code", "Chat").put("FriendId", uid)).getString("id")));
		});
		on("/GPS/Service/SendGroupChatMsg.ashx", (me, uid, p) -> {
			JSONObject g = find("GPS_Group", "id", p.get("GroupId"));
			if (g == null || !member(g, uid)) return err("您不是该群成员！");
			return ok(new JSONObject().put("id", add("GPS_Message", message(p, uid).put("B_User_id", uid).put("Code", "GroupChat")
					.put("GroupId", g.getString("id")).put("FriendId", p.get("FriendId")).put("IsPublic", p.get("IsPublic"))).getString("id")));
		});
		on("/GPS/Service/DelMsg.ashx", (me, uid, p) -> {
			JSONObject m = find("GPS_Message", "id", p.get("MessageId"));
			if (m == null || !m.optString("_from").equals(uid) && !m.optString("B_User_id").equals(uid)) return err("该消息不存在！");
			tab("GPS_Message").remove(m);
			return ok(new JSONObject());
		});

		// positions
		on("/GPS/Service/PostPosition.ashx", (me, uid, p) -> {
			JSONObject r = find("GPS_Position", "B_User_id", uid);
			if (r == null) r = add("GPS_Position", new JSONObject().put("B_User_id", uid));
			return ok(out(touch(r.put("X", Integer.parseInt(p.get("X"))).put("Y", Integer.parseInt(p.get("Y"))))));
		});
		on("/GPS/Service/EnableGPS.ashx", (me, uid, p) -> {
			JSONObject g = find("GPS_Group", "id", p.get("GroupId"));
			if (g == null || !member(g, uid)) return err("您不是该群成员！");
			if ("1".equals(p.get("Enable"))) gpsOff.remove(g.getString("id") + uid);
			else gpsOff.add(g.getString("id") + uid);
			return ok(new JSONObject());
		});
		on("/GPS/Service/GetPositionList.ashx", (me, uid, p) -> {
			Set<String> ids = new HashSet<>();
			if (p.containsKey("GroupId")) {
				JSONObject g = find("GPS_Group", "id", p.get("GroupId"));
				if (g == null || !member(g, uid)) return err("您不是该群成员！");
				for (JSONObject u : tab("B_User")) {
					String id = u.getString("id");
					if (member(g, id) && !gpsOff.contains(g.getString("id") + id)) ids.add(id);
				}
			} else {
				for (JSONObject l : friendLinks(uid, "批准")) ids.add(l.getString("Friend_id"));
			}
			ids.remove(uid);
			return ok(arr(rows("GPS_Position", r -> ids.contains(r.optString("B_User_id")))));
		});

		// school
		on("/Classmate/Service/GetOrgList.ashx", (me, uid, p) -> {
			if (!p.containsKey("MYear")) return ok(orgs(since(p, tab("B_Org"))));
			Set<JSONObject> l = new LinkedHashSet<>();
			for (JSONObject c : rows("B_Org", r -> String.valueOf(r.optInt("MYear")).equals(p.get("MYear"))))
				for (JSONObject o = c; o != null; o = find("B_Org", "id", o.optString("Parent_id"))) l.add(o);
			return ok(orgs(l));
		});
		on("/Classmate/Service/GetMyOrgList.ashx", (me, uid, p) -> ok(orgs(rows("B_Org",
				o -> row("B_UserInOrg", "B_Org_id", o.optString("id"), "B_User_id", uid) != null))));
		on("/Classmate/Service/GetUserInOrgList.ashx", (me, uid, p) -> ok(withUser(since(p,
				rows("B_UserInOrg", r -> r.optString("B_Org_id").equals(p.get("OrgId")))))));

		// groups
		on("/GPS/Service/GetGroupList.ashx", (me, uid, p) -> {
			// a group counts as changed for the user when it or the user's membership did (a join)
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : rows("GPS_Group", g -> member(g, uid))) {
				JSONObject r = row("GPS_UserInGroup", "GPS_Group_id", g.getString("id"), "B_User_id", uid);
				if (!since(p, Arrays.asList(g, r != null ? r : g)).isEmpty()) l.add(g);
			}
			return ok(arr(l));
		});
		on("/GPS/Service/CreateGroup.ashx", (me, uid, p) -> {
			JSONObject j = new JSONObject(p.get("Json"));
			JSONObject g = copy(j, new JSONObject(), "Name", "Code", "Remark").put("B_User_id", uid);
			if (g.optString("Code").isEmpty()) g.put("Code", String.valueOf(10001 + tab("GPS_Group").size()));
			g.put("mqttid", j.optString("mqttid").isEmpty() ? "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) : j.getString("mqttid"));
			add("GPS_Group", g);
			add("GPS_UserInGroup", new JSONObject().put("B_User_id", uid).put("GPS_Group_id", g.getString("id")).put("State", "批准"));
			return ok(new JSONObject().put("id", g.getString("id")));
		});
		on("/GPS/Service/SearchGroup.ashx", (me, uid, p) -> {
			String k = p.getOrDefault("Key", "");
			return ok(arr(rows("GPS_Group", g -> g.optString("Name").contains(k) || g.optString("Code").equals(k))));
		});
		on("/GPS/Service/GetUserInGroupList.ashx", (me, uid, p) -> ok(withUser(since(p, rows("GPS_UserInGroup",
				r -> r.optString("GPS_Group_id").equals(p.get("GroupId")) && r.optString("State").equals("批准"))))));
		onGroup("/GPS/Service/DelGroup.ashx", true, (me, uid, g, gid, owner, p) -> {
			for (JSONObject r : rows("GPS_UserInGroup", r -> r.optString("GPS_Group_id").equals(gid) && r.optString("State").equals("批准")))
				if (!r.optString("B_User_id").equals(uid))
					push(user(r.getString("B_User_id")), "DelGroup", "群" + g.optString("Name") + "已被解散", "FriendId", uid, "GroupId", gid);
			tab("GPS_UserInGroup").removeIf(r -> r.optString("GPS_Group_id").equals(gid));
			tab("GPS_Group").remove(g);
			return ok(new JSONObject());
		});
		onGroup("/GPS/Service/ApplyGroup.ashx", false, (me, uid, g, gid, owner, p) -> {
			if (member(g, uid)) return err("您已是该群成员！");
			JSONObject r = row("GPS_UserInGroup", "GPS_Group_id", gid, "B_User_id", uid);
			touch((r != null ? r : add("GPS_UserInGroup", new JSONObject().put("B_User_id", uid).put("GPS_Group_id", gid))).put("State", "申请"));
			push(owner, "ApplyGroup", me.optString("TName") + "申请加入群" + g.optString("Name"), "FriendId", uid, "GroupId", gid);
			return ok(new JSONObject());
		});
		onGroup("/GPS/Service/AuditGroup.ashx", true, (me, uid, g, gid, owner, p) -> {
			JSONObject u = user(p.get("UserId"));
			if (u == null) return err("该用户不存在！");
			String st = "批准".equals(p.get("State")) ? "批准" : "拒绝";
			JSONObject r = row("GPS_UserInGroup", "GPS_Group_id", gid, "B_User_id", u.getString("id"));
			if (st.equals("批准")) {
				touch((r != null ? r : add("GPS_UserInGroup", new JSONObject().put("B_User_id", u.getString("id")).put("GPS_Group_id", gid))).put("State", st));
			} else if (r != null && !r.optString("State").equals("批准")) {
				tab("GPS_UserInGroup").remove(r);
			}
			push(u, "AuditGroup", "群主" + (st.equals("批准") ? "同意" : "拒绝") + "您加入群" + g.optString("Name"), "FriendId", uid, "GroupId", gid, "State", st);
			return ok(new JSONObject());
		});
		onGroup("/GPS/Service/ExitGroup.ashx", false, (me, uid, g, gid, owner, p) -> {
			tab("GPS_UserInGroup").remove(row("GPS_UserInGroup", "GPS_Group_id", gid, "B_User_id", uid));
			// to the member who left: his other sessions drop the group too; the owner keeps it
			push(me, "ExitGroup", "您已退出群" + g.optString("Name"), "FriendId", uid, "GroupId", gid);
			return ok(new JSONObject());
		});
		onGroup("/GPS/Service/KickOutGroup.ashx", true, (me, uid, g, gid, owner, p) -> {
			JSONObject u = user(p.get("UserId"));
			if (u == null) return err("该用户不存在！");
			tab("GPS_UserInGroup").remove(row("GPS_UserInGroup", "GPS_Group_id", gid, "B_User_id", u.getString("id")));
			push(u, "KickOutGroup", "您已被移出群" + g.optString("Name"), "FriendId", uid, "GroupId", gid);
			return ok(new JSONObject());
		});

		// hospitals, pensions, news, bulletins, laws, publications
		on("/Classmate/Service/GetHospitalList.ashx", (me, uid, p) -> ok(arr(since(p, tab("Classmate_Hospital")))));
		on("/Classmate/Service/GetUserInHospitalList.ashx", (me, uid, p) -> ok(arr(since(p,
				rows("Classmate_UserInHospital", r -> r.optString("Classmate_Hospital_id").equals(p.get("HospitalId")))))));
		on("/Classmate/Service/GetPensionList.ashx", (me, uid, p) -> ok(arr(since(p, tab("Classmate_Pension")))));
		on("/Classmate/Service/GetUserInPensionList.ashx", (me, uid, p) -> ok(arr(since(p,
				rows("Classmate_UserInPension", r -> r.optString("Classmate_Pension_id").equals(p.get("PensionId")))))));
		on("/Classmate/Service/GetNewsList.ashx", (me, uid, p) -> ok(newestFirst(since(p, tab("Classmate_News")), true)));
		on("/Classmate/Service/GetBulletList.ashx", (me, uid, p) -> ok(newestFirst(since(p, tab("Classmate_Bullet")), false)));
		on("/Classmate/Service/GetLawList.ashx", (me, uid, p) -> ok(arr(since(p, tab("Classmate_Law")))));
		on("/Classmate/Service/GetPublicationList.ashx", (me, uid, p) -> ok(arr(since(p, tab("Classmate_Publication")))));
	}
}
