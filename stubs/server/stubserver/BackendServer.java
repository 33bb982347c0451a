/*
 * BackendServer: a small stand-in for the app's backend (util/URL.web, paths /vip/...) and for the
 * two /api/ paths of SubscriptionActivity, for local runs and tests. It is written from the app's
 * callers only. All state lives in memory and is computed from the requests; nothing is canned.
 *
 *   - SMS gateway stand-in: sendMsg makes a random 6-digit code, prints
 *     "[sms stand-in] phone <phone> code <code>" and keeps it for lastCode(phone).
 *   - Billing stand-in: pay/createOrder and /api/create_wxpay_order make prepay orders that are
 *     never paid; /api/member_status therefore never reports an active member.
 *   - Sign-in stand-in: wechat/login keys a user by its auth code; sts/getTempKeys hands out fresh
 *     random temporary keys.
 *
 * Wire: every POST body is JSON; every reply is 200 JSON. /vip replies carry success and msg
 * (sts/getTempKeys replies with the bare key object, /api/ replies are {success, data}); wrong
 * input gets success false and a message. Unknown paths get 404. Binds 127.0.0.1 only.
 * Run: java -cp gson.jar:. stubserver.BackendServer [port=8085] [second port, e.g. 80]
 * Only com.sun.net.httpserver and Gson are used.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {
    static final long DAY = 86_400_000L, CODE_TTL = 5 * 60_000L, KEY_TTL_S = 1800;
    static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /** Mainland plate: province char, letter, 5 (ordinary) or 6 (new energy) letters/digits. */
    static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}");
    static final Set<String> APP_CODES = Set.of("CAR", "RENAME");
    static final String PRICE_BIZ = "VIP_RENAME", MCH_ID = "1900000001", PAY_APP_ID = "wx0000000000000000";
    static final Set<String> POST_PATHS = new HashSet<>(Arrays.asList("/vip/api/feedback", "/vip/api/price/rename",
            "/vip/api/pay/createOrder", "/vip/api/wechat/login", "/vip/user/closeAccount", "/vip/sts/getTempKeys",
            "/api/create_wxpay_order"));
    static {
        for (String op : ("sendMsg rigVerifyMsg loginPwd addAdmin getAdminList getAdminById getAdminByUserId deleteAdminById"
                + " addCarUser getCarList getCarUserById deleteCarById addCarRecord getTravelRecord getCarRecordById").split(" "))
            POST_PATHS.add("/vip/customer/" + op);
    }

    /** Admin record (serverenity/Admin); accountType 0 super, 1 ordinary; accountStatus 0 added, 1 registered. */
    static final class Admin {
        Integer id; String name, phone, maskName, maskPhone; Long plotCode;
        int accountStatus, accountType; Long createTime, modifyTime; transient Long userId;
        Admin(int id, String name, String phone, long plot, int type) {
            this.id = id; this.name = name; this.phone = phone; plotCode = plot; accountType = type;
            maskName = name.substring(0, name.offsetByCodePoints(0, 1)) + "*";
            maskPhone = maskPhone(phone);
            createTime = modifyTime = System.currentTimeMillis();
        }
    }
    /** Registered car (serverenity/CarUserVo); start/end are local-midnight epoch ms. */
    static final class Car {
        Integer id; String carNo, phone, maskCarno, maskPhone; Long startTime, endTime; transient long plotCode;
        Car(int id, String carNo, String phone, long start, long end, long plot) {
            this.id = id; this.carNo = carNo; this.phone = phone; startTime = start; endTime = end; plotCode = plot;
            maskCarno = maskPlate(carNo);
            maskPhone = maskPhone(phone);
        }
    }
    /** Passage record (serverenity/TravelRecord). */
    static final class Passage {
        Integer id; String carNo, phone, maskCarNo, maskPhone; Long inTime; transient long plotCode;
        Passage(int id, Car c, long time) {
            this.id = id; carNo = c.carNo; phone = c.phone; maskCarNo = c.maskCarno; maskPhone = c.maskPhone;
            inTime = time; plotCode = c.plotCode;
        }
    }
    /** Price plan (serverenity/RenamePriceItem). */
    static final class Plan {
        final String planName, billingCycle; final BigDecimal price; String discountText = "";
        Plan(String n, String c, String p) { planName = n; billingCycle = c; price = new BigDecimal(p); }
    }
    static final class User { long id, plotCode; String phone, salt, hash; }
    static final class Sms { String code; long expires; boolean used; }
    static final class WxUser { String openId, nickname, endDate; }
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Bad(String m) { super(m, null, false, false); }
    }

    /** Plans of /vip/api/price/rename; discountText is computed against paying monthly. */
    static final List<Plan> PLANS = List.of(new Plan("月度会员", "monthly", "9.9"), new Plan("年度会员", "yearly", "69.9"));
    static {
        BigDecimal month = PLANS.get(0).price;
        for (Plan p : PLANS) if (p.billingCycle.equals("yearly"))
            p.discountText = "比按月省" + month.multiply(BigDecimal.valueOf(12)).subtract(p.price).stripTrailingZeros().toPlainString() + "元";
    }
    /** Plans of /api/create_wxpay_order (SubscriptionActivity), plan -> price. */
    static final Map<String, BigDecimal> API_PLANS = Map.of("monthly", new BigDecimal("9.9"),
            "quarterly", new BigDecimal("25.9"), "yearly", new BigDecimal("69.9"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final byte[] signKey = new byte[32];
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });

    private final Map<String, Sms> codes = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Set<Long> plots = new HashSet<>();
    private final Map<Integer, Admin> admins = new TreeMap<>();
    private final Map<Integer, Car> cars = new TreeMap<>();
    private final Map<Integer, Passage> passages = new TreeMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, WxUser> wxUsers = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, String> lastApiPlan = new HashMap<>();
    private long nextUser = 10001, nextPlot = 880001;
    private int nextAdmin = 1, nextCar = 1, nextPassage = 1, nextOrder = 1;

    private BackendServer() { rnd.nextBytes(signKey); }

    // ---------------------------------------------------------------- lifecycle

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        s.listen(port);
        return s;
    }

    /** Also serves every path on another port (e.g. 80 for the /api/ paths). */
    public synchronized void listen(int port) {
        HttpServer h;
        try {
            h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        h.createContext("/", this::handle);
        h.setExecutor(pool);
        h.start();
        servers.add(h);
    }

    public synchronized int port() { return servers.get(0).getAddress().getPort(); }

    public synchronized void stop() {
        for (HttpServer h : servers) h.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String lastCode(String phone) {
        Sms s = codes.get(phone);
        return s == null ? null : s.code;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        if (args.length > 1) s.listen(Integer.parseInt(args[1]));
        System.out.println("stub backend on 127.0.0.1:" + s.port() + (args.length > 1 ? " and :" + args[1] : ""));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
            if (method.equals("GET") || method.equals("HEAD")) {
                if (path.startsWith("/vip/avatar/") && path.endsWith(".png")) {
                    byte[] png = avatar(path.substring(12, path.length() - 4));
                    if (png == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, "image/png", png);
                } else if (path.equals("/vip/sts/getTempKeys")) {
                    json(ex, 200, tempKeys());
                } else if (path.equals("/api/member_status")) {
                    json(ex, 200, memberStatus(query(ex.getRequestURI().getRawQuery()).get("user_id")));
                } else {
                    boolean post = POST_PATHS.contains(path);
                    json(ex, post ? 405 : 404, fail(post ? "请使用POST" : "未知接口"));
                }
                return;
            }
            if (!POST_PATHS.contains(path)) { json(ex, 404, fail("未知接口")); return; }
            if (!method.equals("POST")) { json(ex, 405, fail("不支持的请求方法")); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req;
            try {
                JsonElement e = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                if (!e.isJsonObject()) throw new IllegalStateException();
                req = e.getAsJsonObject();
            } catch (RuntimeException e) {
                json(ex, 200, fail("请求格式错误"));
                return;
            }
            Object reply;
            try {
                reply = dispatch(path, req, host);
            } catch (Bad b) {
                reply = fail(b.getMessage());
            }
            if (reply == null) json(ex, 404, fail("未知接口"));
            else json(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, fail("服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    /** Routes a POST to its handler; null for an unknown path. */
    private synchronized Object dispatch(String path, JsonObject req, String host) {
        if (path.startsWith("/vip/customer/")) {
            switch (path.substring(14)) {
                case "sendMsg": return sendMsg(req);
                case "rigVerifyMsg": return register(req);
                case "loginPwd": return loginPwd(req);
                case "addAdmin": return addAdmin(req);
                case "getAdminList": return ok("查询成功", "adminList", page(req, byPlot(admins.values(), plot(req), a -> a.plotCode)));
                case "getAdminById": return ok("查询成功", "admin", find(admins, intOf(req, "id"), "管理员不存在"));
                case "getAdminByUserId": return ok("查询成功", "admin", adminOfUser(longOf(req, "userId")));
                case "deleteAdminById": return deleteAdmin(req);
                case "addCarUser": return addCar(req);
                case "getCarList": return ok("查询成功", "list", page(req, byPlot(cars.values(), plot(req), c -> c.plotCode)));
                case "getCarUserById": return ok("查询成功", "carUserVo", find(cars, intOf(req, "id"), "车辆不存在"));
                case "deleteCarById": cars.remove(find(cars, intOf(req, "carUserId"), "车辆不存在").id);
                    return ok("删除成功");
                case "addCarRecord": return addCarRecord(req);
                case "getTravelRecord": return ok("查询成功", "list", page(req, byPlot(passages.values(), plot(req), p -> p.plotCode)));
                case "getCarRecordById": return ok("查询成功", "travelRecord", find(passages, intOf(req, "id"), "通行记录不存在"));
                default: return null;
            }
        }
        switch (path) {
            case "/vip/api/feedback": return feedback(req);
            case "/vip/api/price/rename": return prices(req);
            case "/vip/api/pay/createOrder": return createOrder(req);
            case "/vip/api/wechat/login": return wechatLogin(req, host);
            case "/vip/user/closeAccount": return closeAccount(req);
            case "/vip/sts/getTempKeys": return tempKeys();
            case "/api/create_wxpay_order": return apiOrder(req);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account and plot

    private Object sendMsg(JsonObject r) {
        String phone = phone(r, "phone");
        codes(r);
        if (usersByPhone.containsKey(phone)) throw new Bad("该手机号已注册");
        Sms s = new Sms();
        s.code = String.format("%06d", rnd.nextInt(1_000_000));
        s.expires = System.currentTimeMillis() + CODE_TTL;
        codes.put(phone, s);
        System.out.println("[sms stand-in] phone " + phone + " code " + s.code);
        return ok("验证码已发送");
    }

    private Object register(JsonObject r) {
        String phone = phone(r, "phone"), code = str(r, "msgCode"), pwd = str(r, "pwd");
        codes(r);
        if (pwd == null || pwd.length() < 6 || pwd.length() > 32) throw new Bad("密码长度应为6到32位");
        if (usersByPhone.containsKey(phone)) throw new Bad("该手机号已注册");
        Sms s = codes.get(phone);
        if (s == null) throw new Bad("请先获取验证码");
        if (s.used || s.expires < System.currentTimeMillis()) throw new Bad("验证码已失效，请重新获取");
        if (!s.code.equals(code)) throw new Bad("验证码错误");
        s.used = true;
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.salt = hex(bytes(16));
        u.hash = hash(u.salt, pwd);
        long now = System.currentTimeMillis();
        Admin invited = admins.values().stream()
                .filter(a -> a.phone.equals(phone) && a.accountType == 1 && a.userId == null).findFirst().orElse(null);
        if (invited != null) {                       // added by a plot's super admin: join that plot
            invited.userId = u.id;
            invited.accountStatus = 1;
            invited.modifyTime = now;
            u.plotCode = invited.plotCode;
        } else {                                     // new plot with this user as its super admin
            u.plotCode = nextPlot++;
            plots.add(u.plotCode);
            Admin a = newAdmin("管理员" + phone.substring(7), phone, u.plotCode, 0);
            a.userId = u.id;
            a.accountStatus = 1;
        }
        users.put(u.id, u);
        usersByPhone.put(phone, u);
        return ok("注册成功", "plotCode", u.plotCode, "userId", u.id);
    }

    private Object loginPwd(JsonObject r) {
        User u = usersByPhone.get(str(r, "phone"));
        String pwd = str(r, "pwd");
        if (u == null || pwd == null || !hash(u.salt, pwd).equals(u.hash)) throw new Bad("手机号或密码错误");
        adminOfUser(u.id);
        return ok("登录成功", "plotCode", u.plotCode, "userId", u.id);
    }

    private Object addAdmin(JsonObject r) {
        String name = str(r, "cusName"), phone = phone(r, "phone");
        long plot = plot(r);
        if (name == null || name.isEmpty() || name.length() > 20) throw new Bad("请输入1到20个字的姓名");
        if (admins.values().stream().anyMatch(a -> a.phone.equals(phone))) throw new Bad("该手机号已是管理员");
        Admin a = newAdmin(name, phone, plot, 1);
        User u = usersByPhone.get(phone);           // a registered user whose admin record was removed
        if (u != null) {
            a.userId = u.id;
            a.accountStatus = 1;
            u.plotCode = plot;
        }
        return ok("添加成功");
    }

    private Admin newAdmin(String name, String phone, long plot, int type) {
        Admin a = new Admin(nextAdmin++, name, phone, plot, type);
        admins.put(a.id, a);
        return a;
    }

    private Object deleteAdmin(JsonObject r) {
        Admin a = find(admins, intOf(r, "customerId"), "管理员不存在");
        if (a.accountType == 0) throw new Bad("超级管理员不能删除");
        admins.remove(a.id);
        return ok("删除成功");
    }

    private Admin adminOfUser(Long userId) {
        if (userId == null || !users.containsKey(userId)) throw new Bad("用户不存在");
        return admins.values().stream().filter(a -> userId.equals(a.userId)).findFirst()
                .orElseThrow(() -> new Bad("该账号已不是管理员"));
    }

    // ---------------------------------------------------------------- cars and passages

    private Object addCar(JsonObject r) {
        long plot = plot(r);
        String phone = phone(r, "phone"), carNo = plate(str(r, "carNo"));
        Long start = longOf(r, "startTime"), end = longOf(r, "endTime");
        if (!PLATE.matcher(carNo).matches()) throw new Bad("车牌号格式不正确");
        if (start == null || end == null) throw new Bad("请选择开始和结束日期");
        if (start > end) throw new Bad("开始日期不能晚于结束日期");
        if (end + DAY <= System.currentTimeMillis()) throw new Bad("结束日期已过");
        if (cars.values().stream().anyMatch(c -> c.plotCode == plot && c.carNo.equals(carNo)))
            throw new Bad("车辆 " + carNo + " 已备案");
        Car c = new Car(nextCar++, carNo, phone, start, end, plot);
        cars.put(c.id, c);
        return ok("备案成功");
    }

    private Object addCarRecord(JsonObject r) {
        long plot = plot(r);
        String raw = str(r, "urlDecode"), carNo;
        if (raw == null || raw.isEmpty()) throw new Bad("未识别到二维码内容");
        try {
            carNo = plate(URLDecoder.decode(raw, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new Bad("二维码内容无法识别");
        }
        Car c = cars.values().stream().filter(x -> x.plotCode == plot && x.carNo.equals(carNo)).findFirst()
                .orElseThrow(() -> new Bad("车辆 " + carNo + " 未在本小区备案，禁止通行"));
        long now = System.currentTimeMillis();
        if (now < c.startTime || now >= c.endTime + DAY) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            throw new Bad("车辆 " + carNo + " 不在有效期内（" + f.format(new Date(c.startTime)) + " 至 "
                    + f.format(new Date(c.endTime)) + "），禁止通行");
        }
        Passage p = new Passage(nextPassage++, c, now);
        passages.put(p.id, p);
        return ok("车辆 " + carNo + " 验证通过，已记录通行");
    }

    // ---------------------------------------------------------------- feedback, plans, orders, sign-in

    private Object feedback(JsonObject r) {
        String app = str(r, "appCode"), content = str(r, "content"), contact = str(r, "contact");
        if (!APP_CODES.contains(app)) throw new Bad("appCode无效");
        if (content == null || content.isEmpty()) throw new Bad("反馈内容不能为空");
        if (content.length() > 500) throw new Bad("反馈内容不能超过500字");
        if (contact != null && contact.length() > 50) throw new Bad("联系方式过长");
        feedback.add(map("id", feedback.size() + 1, "appCode", app, "contact", contact == null ? "" : contact,
                "content", content, "createTime", System.currentTimeMillis()));
        return ok("反馈已收到");
    }

    private Object prices(JsonObject r) {
        String biz = str(r, "bizCode");
        if (!PRICE_BIZ.equals(biz)) return map("success", false, "msg", "不支持的业务: " + biz, "bizCode", biz);
        return ok("查询成功", "bizCode", biz, "list", PLANS);
    }

    private Object createOrder(JsonObject r) {
        String appId = str(r, "appId"), biz = str(r, "bizCode"), cycle = str(r, "billingCycle");
        if (appId == null || appId.isEmpty()) throw new Bad("appId不能为空");
        if (!PRICE_BIZ.equals(biz)) throw new Bad("不支持的业务: " + biz);
        Plan p = PLANS.stream().filter(x -> x.billingCycle.equals(cycle)).findFirst()
                .orElseThrow(() -> new Bad("不支持的计费周期: " + cycle));
        Map<String, String> pay = prepay(appId, biz + "/" + cycle, p.price, null);
        return ok("下单成功", "partnerId", pay.get("partnerid"), "prepayId", pay.get("prepayid"),
                "timestamp", pay.get("timestamp"), "noncestr", pay.get("noncestr"), "sign", pay.get("sign"));
    }

    private Object apiOrder(JsonObject r) {
        String plan = str(r, "plan"), user = str(r, "user_id");
        BigDecimal price;
        try { price = new BigDecimal(String.valueOf(str(r, "price"))); } catch (NumberFormatException e) { price = null; }
        if (user == null || user.isEmpty()) throw new Bad("user_id不能为空");
        BigDecimal want = API_PLANS.get(String.valueOf(plan));
        if (want == null) throw new Bad("不支持的套餐: " + plan);
        if (price == null || want.compareTo(price) != 0) throw new Bad("价格与套餐不符，应为 " + want.toPlainString());
        lastApiPlan.put(user, plan);
        return ok("下单成功", "data", prepay(PAY_APP_ID, "member/" + plan, want, user));
    }

    /** Creates an unpaid prepay order and the client-side pay parameters, signed with the server key. */
    private Map<String, String> prepay(String appId, String what, BigDecimal amount, String user) {
        long now = System.currentTimeMillis();
        // The prepay id is made up here from the clock and a counter; no order is placed with
        // WeChat Pay, which is where a real prepay id comes from, so the WeChat client has nothing
        // to pay.
        String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%06d", nextOrder++);
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", appId);
        pay.put("noncestr", hex(bytes(16)));
        pay.put("package", "Sign=WXPay");
        pay.put("partnerid", MCH_ID);
        pay.put("prepayid", prepayId);
        pay.put("timestamp", String.valueOf(now / 1000));
        StringBuilder sb = new StringBuilder();
        pay.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        // Signed with HMAC-SHA256 under a random key made once per run, over the sorted fields
        // with key=server appended; WeChat Pay checks the sign against the merchant's API key
        // instead, so it would not accept these parameters.
        pay.put("sign", hmac(sb.append("key=server").toString()));
        orders.put(prepayId, map("prepayId", prepayId, "item", what, "amount", amount, "user", user,
                "state", "NOTPAY", "createTime", now));
        return pay;
    }

    private synchronized Object memberStatus(String user) {
        if (user == null || user.isBlank()) return fail("user_id不能为空");
        return ok("查询成功", "data", map("plan", lastApiPlan.getOrDefault(user, "none"), "expiry_date", "",
                "is_active", false));           // orders are never paid here, so never active
    }

    private Object wechatLogin(JsonObject r, String host) {
        String code = str(r, "code"), appId = str(r, "appId");
        if (code == null || code.isEmpty()) throw new Bad("授权码不能为空");
        if (appId == null || appId.isEmpty()) throw new Bad("appId不能为空");
        // The openId is a hash of appId and code, with no exchange with WeChat: the same code
        // signs in the same user again, whereas WeChat honours each authorisation code only once
        // and ties it to the user who granted it.
        String openId = "o" + hex(sha256(appId + ":" + code)).substring(0, 27);
        WxUser u = wxUsers.computeIfAbsent(openId, k -> {
            WxUser w = new WxUser();
            w.openId = k;
            w.nickname = "微信用户" + k.substring(k.length() - 4);
            w.endDate = LocalDate.now().toString();
            return w;
        });
        return ok("登录成功", "openId", u.openId, "nickname", u.nickname,
                "avatar", "http://" + host + "/vip/avatar/" + u.openId + ".png", "endDate", u.endDate);
    }

    private Object closeAccount(JsonObject r) {
        String openId = str(r, "openId");
        if (openId == null || openId.isEmpty()) throw new Bad("openId不能为空");
        if (str(r, "appId") == null || str(r, "appId").isEmpty()) throw new Bad("appId不能为空");
        if (wxUsers.remove(openId) == null) throw new Bad("账户不存在");
        return ok("账户已注销");
    }

    private Map<String, Object> tempKeys() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return map("expiredTime", System.currentTimeMillis() / 1000 + KEY_TTL_S, "token", b64.encodeToString(bytes(48)),
                "tmpSecretKey", b64.encodeToString(bytes(24)), "tmpSecretId", "AKID" + hex(bytes(16)).toUpperCase(Locale.ROOT));
    }

    private synchronized byte[] avatar(String openId) throws IOException {
        if (!wxUsers.containsKey(openId)) return null;
        byte[] h = sha256(openId);
        int rgb = ((h[0] & 0xff) << 16) | ((h[1] & 0xff) << 8) | (h[2] & 0xff);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++)
            img.setRGB(x, y, ((h[3 + (x / 16) % 4 + 4 * (y / 16)] & 1) == 0) ? rgb : 0xF0F0F0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private long plot(JsonObject r) {
        Long p = longOf(r, "plotCode");
        if (p == null || !plots.contains(p)) throw new Bad("小区编码无效");
        return p;
    }

    private static void codes(JsonObject r) {
        if (!APP_CODES.contains(str(r, "appCode"))) throw new Bad("appCode无效");
        if (!"RIG".equals(str(r, "bizCode"))) throw new Bad("bizCode无效");
    }

    private static String phone(JsonObject r, String key) {
        String p = str(r, key);
        if (p == null || !PHONE.matcher(p).matches()) throw new Bad("手机号格式不正确");
        return p;
    }

    private static <T> T find(Map<Integer, T> m, Integer id, String missing) {
        T t = id == null ? null : m.get(id);
        if (t == null) throw new Bad(missing);
        return t;
    }

    private static <T> List<T> byPlot(Collection<T> all, long plot, java.util.function.ToLongFunction<T> plotOf) {
        List<T> l = new ArrayList<>();
        for (T t : all) if (plotOf.applyAsLong(t) == plot) l.add(t);
        Collections.reverse(l);                      // maps are id-ordered: newest first
        return l;
    }

    private static <T> List<T> page(JsonObject r, List<T> newestFirst) {
        Long num = longOf(r, "pageNum"), size = longOf(r, "pageSize");
        if (num == null || num < 1) throw new Bad("pageNum无效");
        if (size == null || size < 1 || size > 100) throw new Bad("pageSize应为1到100");
        long from = (num - 1) * size;
        if (from >= newestFirst.size()) return new ArrayList<>();
        return new ArrayList<>(newestFirst.subList((int) from, (int) Math.min(from + size, newestFirst.size())));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
    }

    static Long longOf(JsonObject o, String k) {
        String s = str(o, k);
        try { return s == null ? null : new BigDecimal(s).longValueExact(); }
        catch (NumberFormatException | ArithmeticException e) { return null; }
    }

    static Integer intOf(JsonObject o, String k) {
        Long l = longOf(o, k);
        return l == null || l != l.intValue() ? null : l.intValue();
    }

    static String plate(String s) { return s == null ? "" : s.replaceAll("[\\s·.-]", "").toUpperCase(Locale.ROOT); }

    static String maskPhone(String p) { return p.length() < 8 ? p : p.substring(0, 3) + "****" + p.substring(p.length() - 4); }

    static String maskPlate(String c) { return c.length() < 3 ? c : c.substring(0, 2) + "*".repeat(c.length() - 3) + c.substring(c.length() - 1); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = map("success", true, "msg", msg);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) { return map("success", false, "msg", msg); }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private byte[] bytes(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return b; }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] sha256(String s) {
        try { return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hash(String salt, String pwd) { return hex(sha256(salt + ":" + pwd)); }

    private String hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return hex(mac.doFinal(s.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.ROOT);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
