/*
 * Stand-in for the FlowPlus backend (the real server can't be had): a small HTTP server on
 * 127.0.0.1 that answers the actions the app's tasks post to /fmp-app/appInterface/<action>, with
 * the envelope MsgUtil parses, and keeps real state: agents, SMS codes, access keys, orders,
 * trades and WeChat top-ups. Its SMS gateway prints each message and keeps it (lastSms).
 * Packages, carriers and settings come from the data files beside this one. WeChat Pay is a
 * billing service: a prepay order stays unpaid unless a test's own call to markPaid pays it.
 * Run alone: java -cp <test class path> backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final String DATA = "stubs/server/backend/";
    /** The keys the app's tasks encrypt new passwords with, as the tasks give them. */
    private static final String KEY_RETRIEVE = "AES_KEY_PLACEHOLDER";
    private static final String KEY_UPDATE = "YOUR_AES_KEY";

    public final Properties settings = load("settings.properties");
    private final Properties numbers = load("numbers.properties");
    private final List<String[]> packages = new ArrayList<>();
    private final Map<String, Agent> agents = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<String>> sms = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Prepay> prepays = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private long nextUserId = 1000;

    static class Agent {
        long id;
        String mobile, name, email, address, password, payPassword, accesskey = "";
        boolean initialPassword = true;
        double balance;
        List<JSONObject> trades = new ArrayList<>();
        List<JSONObject> topups = new ArrayList<>();
    }

    static class Order {
        Agent agent;
        String mobile;
        String[] pkg;
        boolean paid;
    }

    static class Prepay {
        Agent agent;
        double money;
        boolean paid;
    }

    /** A failure with its errorcode and errordescription. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    public BackendServer(int port) throws Exception {
        for (String line : Files.readAllLines(Paths.get(DATA + "packages.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty())
                packages.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fmp-app/appInterface/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("backend stand-in listening");
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS the gateway sent to a number, or null. */
    public synchronized String lastSms(String mobile) {
        List<String> list = sms.get(mobile);
        return list == null ? null : list.get(list.size() - 1);
    }

    /** WeChat Pay's notice that a prepay order was paid: credits the agent and lists the top-up. */
    public synchronized void markPaid(String prepayId) throws JSONException {
        Prepay prepay = prepays.get(prepayId);
        if (prepay == null || prepay.paid)
            throw new IllegalArgumentException("no unpaid prepay order " + prepayId);
        prepay.paid = true;
        prepay.agent.balance = round(prepay.agent.balance + prepay.money);
        prepay.agent.topups.add(0, new JSONObject().put("time", System.currentTimeMillis())
                .put("money", prepay.money).put("paytype", "1"));
    }

    private static Properties load(String name) {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA + name), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private void handle(HttpExchange exchange) {
        String action = exchange.getRequestURI().getPath().substring("/fmp-app/appInterface/".length());
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject body = new JSONObject();
            try {
                synchronized (this) {
                    body.put("msgContent", answer(action, request.getJSONObject("msgHeader"),
                            request.getJSONObject("msgBody").optJSONObject("msgContent")));
                }
                body.put("errorcode", "00").put("errordescription", "");
            } catch (Refusal r) {
                body.put("errorcode", r.code).put("errordescription", r.getMessage());
            }
            reply.put("msgHeader", new JSONObject().put("timestamp", now("yyyyMMddHHmmssSS")));
            reply.put("msgBody", body);
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String action, JSONObject header, JSONObject in) throws Exception {
        JSONObject out = new JSONObject();
        switch (action) {
            case "acquireCheckNo.ajax": {
                String mobile = in.getString("usermobile"), type = in.getString("type");
                if (!mobile.matches("1\\d{10}") || !type.matches("1[012]"))
                    throw new Refusal("02", "手机号码或类型不正确");
                if (type.equals("12") == agents.containsKey(mobile))
                    throw new Refusal("02", type.equals("12") ? "该号码已注册" : "该号码未注册");
                String code = digits(6);
                codes.put(mobile + "/" + type, code);
                sendSms(mobile, "您的验证码是" + code);
                return out;
            }
            case "userRegister.ajax": {
                String mobile = in.getString("usermobile");
                if (agents.containsKey(mobile))
                    throw new Refusal("02", "该号码已注册");
                useCode(mobile, "12", in.getString("checkno"));
                Agent agent = new Agent();
                agent.id = nextUserId++;
                agent.mobile = mobile;
                agent.name = in.optString("username");
                agent.email = in.optString("email");
                agent.address = in.optString("address");
                String password = digits(6), payPassword = digits(6);
                agent.password = md5(password);
                agent.payPassword = md5(payPassword);
                agent.balance = Double.parseDouble(settings.getProperty("opening.balance"));
                agents.put(mobile, agent);
                sendSms(mobile, "注册成功，您的登录密码为" + password + "，支付密码为" + payPassword);
                return out;
            }
            case "gyLogin.ajax": {
                Agent agent = agents.get(in.getString("usermobile"));
                if (agent == null || !agent.password.equals(in.getString("password")))
                    throw new Refusal("02", "用户名或密码错误");
                return login(agent);
            }
            case "userLogo.ajax": {
                Agent agent = agents.get(in.getString("usermobile"));
                String code = in.getString("checkno");
                if (agent == null || !md5(code + agent.password).equals(in.getString("password")))
                    throw new Refusal("02", "用户名或密码错误");
                useCode(agent.mobile, "10", code);
                return login(agent);
            }
            case "retrievePassWord.ajax": {
                String mobile = in.getString("usermobile");
                Agent agent = agents.get(mobile);
                String code = codes.get(mobile + "/11");
                if (agent == null || code == null || !md5(code).equals(in.getString("checkno")))
                    throw new Refusal("02", "验证码错误");
                codes.remove(mobile + "/11");
                agent.password = md5(decrypt(in.getString("newpassword"), KEY_RETRIEVE));
                agent.initialPassword = false;
                return out;
            }
            default:
                return answer(action, agent(header), in, out);
        }
    }

    /** The actions that carry the header token. */
    private JSONObject answer(String action, Agent agent, JSONObject in, JSONObject out) throws Exception {
        switch (action) {
            case "selectRechangeInfo.ajax": {
                String mobile = in.getString("usermobile");
                String carrier = numbers.getProperty(mobile.length() == 11 ? mobile.substring(0, 3) : "");
                if (carrier == null)
                    throw new Refusal("02", "无法识别该号码的运营商");
                String op = numbers.getProperty(mobile.substring(0, 7), numbers.getProperty("default.region")) + carrier;
                JSONArray flow = new JSONArray(), red = new JSONArray();
                for (String[] p : packages) {
                    if (p[1].equals(carrier) || p[1].equals("通用"))
                        (p[1].equals(carrier) ? flow : red).put(new JSONObject().put("flowPackageId", p[0])
                                .put("flowamount", Integer.parseInt(p[2])).put("productname", p[3])
                                .put("saleprice", Double.parseDouble(p[4])).put("realprice", Double.parseDouble(p[5]))
                                .put("carrieroperator", p[1].equals(carrier) ? op : "全国通用"));
                }
                return out.put("carrieroperator", op).put("flowlist", flow).put("flowRedlist", red);
            }
            case "rechargeRequest.ajax": {
                Order order = new Order();
                order.agent = agent;
                order.mobile = in.getString("usermobile");
                for (String[] p : packages) {
                    if (p[0].equals(in.getString("flowpackageid")))
                        order.pkg = p;
                }
                if (order.pkg == null)
                    throw new Refusal("02", "流量包不存在");
                String id = now("yyyyMMddHHmmss") + digits(6);
                orders.put(id, order);
                return out.put("orderid", id).put("usermobile", order.mobile).put("price", Double.parseDouble(order.pkg[5]))
                        .put("flowpackgename", order.pkg[3]).put("singnature", md5(id + agent.id));
            }
            case "confirmPay.ajax": {
                String id = in.getString("orderid");
                Order order = orders.get(id);
                if (order == null || order.agent != agent)
                    throw new Refusal("02", "订单不存在");
                if (order.paid)
                    throw new Refusal("02", "订单已支付");
                boolean pin = in.getString("flag").equals("1");
                if (!md5(id + agent.id + (pin ? agent.payPassword : agent.accesskey)).equals(in.getString("signature")))
                    throw new Refusal("02", pin ? "支付密码错误" : "签名错误");
                double price = Double.parseDouble(order.pkg[5]);
                if (agent.balance < price)
                    throw new Refusal("02", "余额不足");
                order.paid = true;
                agent.balance = round(agent.balance - price);
                agent.trades.add(0, new JSONObject().put("time", System.currentTimeMillis()).put("usermobile", order.mobile)
                        .put("productname", order.pkg[3]).put("saleprice", Double.parseDouble(order.pkg[4]))
                        .put("realprice", price).put("status", "0"));
                return out.put("remain", agent.balance);
            }
            case "tradeRecord.ajax":
                return out.put("tradelist", new JSONArray(agent.trades));
            case "tradeInfoByUserMobile.ajax": {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long from = f.parse(in.getString("starttime")).getTime(), to = f.parse(in.getString("endtime")).getTime();
                String mobile = in.optString("usermobile");
                JSONArray list = new JSONArray();
                for (JSONObject t : agent.trades) {
                    if ((mobile.isEmpty() || mobile.equals(t.getString("usermobile")))
                            && t.getLong("time") >= from && t.getLong("time") <= to)
                        list.put(t);
                }
                return out.put("resultlist", list);
            }
            case "selectGain.ajax": {
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                Calendar week = (Calendar) day.clone(), month = (Calendar) day.clone();
                week.setFirstDayOfWeek(Calendar.MONDAY);
                week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                month.set(Calendar.DAY_OF_MONTH, 1);
                JSONArray list = new JSONArray();
                String[] names = {"今日", "本周", "本月"};
                Calendar[] starts = {day, week, month};
                for (int i = 0; i < names.length; i++) {
                    double sale = 0, real = 0;
                    int count = 0;
                    for (JSONObject t : agent.trades) {
                        if (t.getLong("time") >= starts[i].getTimeInMillis()) {
                            sale += t.getDouble("saleprice");
                            real += t.getDouble("realprice");
                            count++;
                        }
                    }
                    list.put(new JSONObject().put("profitcycle", names[i]).put("revenue", String.valueOf(round(sale - real)))
                            .put("sale", String.valueOf(round(sale))).put("tradeno", count));
                }
                return out.put("profitlist", list);
            }
            case "versionUpdate.ajax": {
                String newest = settings.getProperty("version.newest");
                return out.put("hasnew", compareVersions(newest, in.getString("version").replaceFirst("^V", "")) > 0)
                        .put("isforce", Boolean.parseBoolean(settings.getProperty("version.force")))
                        .put("url", settings.getProperty("version.url"));
            }
            case "accountBalance.ajax":
                return out.put("remain", agent.balance).put("tradelist", new JSONArray(agent.topups));
            case "wxPay.ajax": {
                Prepay prepay = new Prepay();
                prepay.agent = agent;
                prepay.money = Double.parseDouble(in.getString("paymoney"));
                if (!(prepay.money > 0))
                    throw new Refusal("02", "充值金额不正确");
                String id = "wx" + UUID.randomUUID().toString().replace("-", "");
                prepays.put(id, prepay);
                String time = now("yyyyMMddHHmmss");
                return out.put("prepayid", id).put("time", time).put("sign", md5(md5(id) + time));
            }
            case "updateUserInfo.ajax":
                agent.name = in.optString("nickname");
                agent.address = in.optString("address");
                agent.email = in.optString("email");
                return out;
            case "updatePassWord.ajax":
                agent.password = changed(in, "oldpassword", "newpassword", agent.password, agent, "原密码错误");
                agent.initialPassword = false;
                return out;
            case "amendPayPassword.ajax":
                agent.payPassword = changed(in, "oldPayPwd", "newPayPwd", agent.payPassword, agent, "原支付密码错误");
                return out;
            case "resetPayPassword.ajax": {
                String payPassword = digits(6);
                agent.payPassword = md5(payPassword);
                sendSms(agent.mobile, "您的支付密码已重置为" + payPassword);
                return out;
            }
            default:
                throw new Refusal("02", "未知接口 " + action);
        }
    }

    /** The agent whose token MD5(userid + accesskey + timestamp) the header carries; "01" when none. */
    private Agent agent(JSONObject header) throws Exception {
        for (Agent agent : agents.values()) {
            if (agent.id == header.optLong("userid") && !agent.accesskey.isEmpty()
                    && md5(agent.id + agent.accesskey + header.optString("timestamp")).equals(header.optString("token")))
                return agent;
        }
        throw new Refusal("01", "登录状态已过期");
    }

    private JSONObject login(Agent agent) throws JSONException {
        agent.accesskey = UUID.randomUUID().toString().replace("-", "");
        JSONObject info = new JSONObject().put("usermobile", agent.mobile).put("userid", agent.id)
                .put("remain", agent.balance).put("nickname", agent.name).put("email", agent.email)
                .put("headpic", "").put("address", agent.address);
        return new JSONObject().put("userinfo", info).put("accesskey", agent.accesskey).put("isLogin", agent.initialPassword);
    }

    /** Checks the old password as MD5(randomstr + MD5(old) + accesskey); returns MD5 of the new one. */
    private String changed(JSONObject in, String oldField, String newField, String current, Agent agent, String refusal)
            throws Exception {
        if (!md5(in.getString("randomstr") + current + agent.accesskey).equals(in.getString(oldField)))
            throw new Refusal("02", refusal);
        return md5(decrypt(in.getString(newField), KEY_UPDATE));
    }

    private void useCode(String mobile, String type, String code) throws Refusal {
        if (!code.equals(codes.get(mobile + "/" + type)))
            throw new Refusal("02", "验证码错误");
        codes.remove(mobile + "/" + type);
    }

    private void sendSms(String mobile, String text) {
        System.out.println("[SMS to " + mobile + "] " + text);
        sms.computeIfAbsent(mobile, k -> new ArrayList<>()).add(text);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new java.util.Date());
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** The inverse of the app's AESUtil.encrypt: AES/ECB/PKCS5Padding, key MD5(key), Base64. */
    private static String decrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }
}
