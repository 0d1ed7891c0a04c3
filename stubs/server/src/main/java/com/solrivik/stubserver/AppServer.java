package com.solrivik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's HTTP server (BuildConfig.HOST): every request path of
 * src/main/assets/http.properties, the city list, and the product, event and share pages with
 * their images. Data is kept in memory, seeded from stubs/server/data/seed.json (system property
 * stub.seed); text messages such as SMS codes are written to stdout.
 */
public class AppServer {

    public static final int DEFAULT_PORT = 18080;

    private static final int PAGE_SIZE = 10;
    /** A code may be asked for once a minute and is good for ten. */
    private static final long CODE_INTERVAL = 60 * 1000L;
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final String COOKIE = "TOU360SSID";
    /** Fields that hold a path on this server; replies give them as full addresses. */
    private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList(
            "avatar", "imgUrl", "companyLogo", "linkUrl", "prodDetailHref", "url"));
    /** Account fields that a profile reply leaves out. */
    private static final String[] PRIVATE_KEYS = {"password", "type", "frozen", "agentId", "favorites",
            "coupons", "shareCode"};
    /** Profile fields request 101 may change (utils.Constants names); cityName sets city. */
    private static final Set<String> TEXT_KEYS = new HashSet<>(Arrays.asList("nickname", "realname", "gender",
            "birthday", "city", "institution", "brief", "email", "mobile", "qq", "weixin", "education",
            "toWorkDate", "certificate"));
    private static final Set<String> NUMBER_KEYS = new HashSet<>(Arrays.asList("cityId", "educationType"));
    private static final Pattern PAGE = Pattern.compile("/(product|event|share)/([^/]+)\\.htm");

    /** One request: its params, the session token it carries, its user, and a cookie to set. */
    private static class Req {
        Map<String, String> params = new HashMap<>();
        String token;
        JsonObject user;
        String setCookie;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private interface Handler {
        JsonObject handle(Req r);
    }

    private final Map<String, Handler> mApi = new HashMap<>();
    private final JsonObject mSeed;
    private final JsonArray mUsers, mProducts, mEvents, mCoupons, mMessages, mScoreLog;
    private final Map<String, Integer> mSessions = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Long> mCodeTimes = new HashMap<>();
    private final Map<String, String> mSigs = new HashMap<>();
    /** Chat messages between users, in the order sent, and the files they name by uuid. */
    private final JsonArray mImMessages = new JsonArray();
    private final Map<String, byte[]> mImFiles = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;
    private String mBase = "http://127.0.0.1:" + DEFAULT_PORT;

    public AppServer() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("stub.seed",
                "stubs/server/data/seed.json")), StandardCharsets.UTF_8)) {
            mSeed = JsonParser.parseReader(in).getAsJsonObject();
        }
        mUsers = mSeed.getAsJsonArray("users");
        mProducts = mSeed.getAsJsonArray("products");
        mEvents = mSeed.getAsJsonArray("events");
        mCoupons = mSeed.getAsJsonArray("coupons");
        mMessages = mSeed.getAsJsonArray("messages");
        mScoreLog = mSeed.getAsJsonArray("scoreLog");

        on("/app/checkVersion.htm", this::checkVersion);                 // 0
        on("/app/banners.htm", r -> list(events(0), "list"));            // 1
        on("/sms/sendCode.htm", this::sendCode);                         // 3
        on("/app/agreement.htm", this::agreement);                       // 4
        on("/sysmsg/all.htm", r -> list(messages(Integer.MAX_VALUE), "list")); // 5
        on("/sysmsg/hasNew.htm", this::hasNewMessage);                   // 10
        on("/sysmsg/latest.htm", this::latestMessage);                   // 11
        on("/sysmsg/more.htm", this::moreMessages);                      // 12
        on("/app/cities.htm", this::cities);                             // 6
        on("/allCity.htm", this::cities);                                // url.all_cities
        on("/agent/retrievePassword.htm", this::retrievePassword);       // 9
        on("/agent/register.htm", this::register);                       // 20
        on("/agent/login.htm", this::login);                             // 21
        on("/agent/autoLogin.htm", this::login);                         // 22
        on("/agent/autoLogout.htm", this::logout);                       // 23
        on("/agent/logout.htm", this::logout);                           // 24
        on("/agent/checkRegistration.htm", this::checkRegistration);     // 26
        on("/service/online.htm", this::onlineService);                  // 60
        onUser("/customer/info.htm", this::customer);                    // 62
        on("/product/list.htm", this::products);                         // 80
        on("/product/info.htm", this::product);                          // 81
        onUser("/product/follow.htm", this::follow);                     // 82
        onUser("/product/unfollow.htm", this::unfollow);                 // 83
        onUser("/my/profile.htm", this::profile);                        // 100
        onUser("/my/updateProfile.htm", this::updateProfile);            // 101
        onUser("/my/customers.htm", this::customers);                    // 102
        onUser("/my/products.htm", this::myProducts);                    // 103
        onUser("/my/shareCode.htm", this::shareCode);                    // 104
        onUser("/my/resetPassword.htm", this::resetPassword);            // 105
        onUser("/my/scores.htm", this::scores);                          // 106
        on("/my/activities.htm", r -> page(r, events(toInt(r.p("bannerType"), 0)), "list")); // 107
        onUser("/my/overview.htm", this::profile);                       // 108
        on("/coupon/list.htm", r -> page(r, coupons(), "coupons"));      // 109
        on("/coupon/info.htm", this::coupon);                            // 110
        onUser("/coupon/exchange.htm", this::exchange);                  // 111
        onUser("/my/coupons.htm", this::myCoupons);                      // 112
        onIm("/im/login", r -> result(1));                               // chat (com.tencent stand-in)
        onIm("/im/send", this::imSend);
        onIm("/im/fetch", this::imFetch);
        onIm("/im/file", this::imFile);
        onIm("/im/profile", this::imProfile);
    }

    public synchronized void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        mBase = "http://127.0.0.1:" + port;
        System.out.println("AppServer listening on " + mBase);
    }

    /** Stops outside the lock: the server waits for its handler thread, which may be waiting for the lock. */
    public void stop() {
        HttpServer server;
        synchronized (this) {
            server = mServer;
            mServer = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** The code last texted to phone, as the request named it, or null. */
    public synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    /** Whether sig is the chat signature this server gave the user with that chat identifier. */
    public synchronized boolean checkSig(String identifier, String sig) {
        return sig != null && sig.equals(mSigs.get(identifier));
    }

    public static void main(String[] args) throws Exception {
        new AppServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }

    private void on(String path, Handler h) {
        mApi.put(path, h);
    }

    /** A request that needs a logged-in user; without a session it answers result 0. */
    private void onUser(String path, final Handler h) {
        mApi.put(path, r -> r.user == null ? result(0) : h.handle(r));
    }

    //////////////////////////////HTTP//////////////////////////////////////

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            Handler h = mApi.get(path);
            Matcher page = PAGE.matcher(path);
            String html = page.matches() ? html(page.group(1), page.group(2)) : null;
            if (h != null) {
                Req r = request(ex);
                body = h.handle(r).toString().getBytes(StandardCharsets.UTF_8);
                if (r.setCookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
                }
                if (!path.equals("/im/fetch")) { // the chat clients poll it several times a second
                    System.out.println(ex.getRequestMethod() + " " + path + " " + r.params.keySet()
                            + (r.user != null ? " user " + id(r.user) : ""));
                }
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else if (path.startsWith("/im/file/") && mImFiles.containsKey(path.substring(9))) {
                type = "application/octet-stream";
                body = mImFiles.get(path.substring(9));
            } else if (html != null) {
                type = "text/html; charset=UTF-8";
                body = html.getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = result(0).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = result(0).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.getResponseHeaders().add("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Params from the query and the form body; the user from the session cookie. */
    private Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + buf.toString("UTF-8")).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                r.params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? Collections.<String>emptyList() : cookies) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith(COOKIE + "=")) {
                    r.token = c.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        Integer uid = r.token == null ? null : mSessions.get(r.token);
        r.user = uid == null ? null : byInt(mUsers, "userId", uid);
        return r;
    }

    //////////////////////////////ACCOUNTS//////////////////////////////////////

    /** 3: a new six-digit code, at most once a minute per number. */
    private JsonObject sendCode(Req r) {
        String phone = r.p("mobile");
        Long last = mCodeTimes.get(phone);
        long now = System.currentTimeMillis();
        if (phone.isEmpty() || last != null && now - last < CODE_INTERVAL) {
            return result(0);
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        mCodeTimes.put(phone, now);
        System.out.println("SMS to " + phone + ": " + code);
        return result(1);
    }

    /**
     * The key under which code was texted to phone and is still good, or null. A Hong Kong code is
     * asked for as "852" + number while the screens check it with the bare number, so both count.
     */
    private String codeKey(String phone, String code) {
        for (String key : new String[]{phone, "852" + phone}) {
            if (!code.isEmpty() && code.equals(mCodes.get(key))
                    && System.currentTimeMillis() - mCodeTimes.get(key) < CODE_LIFE) {
                return key;
            }
        }
        return null;
    }

    /** The account with that name, also as "852" + name (see codeKey). */
    private JsonObject findUser(String name) {
        for (JsonElement e : mUsers) {
            String u = str(e.getAsJsonObject(), "username");
            if (!name.isEmpty() && (u.equals(name) || u.equals("852" + name))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 26: registerStatus 1 the code is right and the number free, 3 wrong code, 4 taken. */
    private JsonObject checkRegistration(Req r) {
        String name = r.p("username");
        return result(1, "registerStatus", codeKey(name, r.p("validcode")) == null ? 3
                : findUser(name) != null ? 4 : 1);
    }

    /**
     * 20: registerStatus as 26, or 0 for an unknown shareCode. A known one links the new account to
     * that agent (it is then one of the agent's customers) and gives the agent inviteScore points.
     */
    private JsonObject register(Req r) {
        String name = r.p("username");
        String key = codeKey(name, r.p("vaildcode"));
        JsonObject agent = byString(mUsers, "shareCode", r.p("shareCode"));
        int status = key == null ? 3 : findUser(name) != null ? 4
                : !r.p("shareCode").isEmpty() && agent == null ? 0 : 1;
        if (status == 1) {
            mCodes.remove(key);
            int id = 0;
            for (JsonElement e : mUsers) {
                id = Math.max(id, id(e.getAsJsonObject()));
            }
            JsonObject u = new JsonObject();
            u.addProperty("userId", id + 1);
            u.addProperty("username", name);
            u.addProperty("mobile", name);
            u.addProperty("password", r.p("password").toLowerCase());
            u.addProperty("type", "1".equals(r.p("isAgent")) ? "agent" : "customer");
            if (agent != null) {
                u.addProperty("agentId", id(agent));
                addScore(agent, mSeed.get("inviteScore").getAsInt(), "邀请好友注册");
            }
            mUsers.add(u);
        }
        return result(1, "registerStatus", status);
    }

    /** 9: result 1 done, 3 wrong code, 4 no such user. */
    private JsonObject retrievePassword(Req r) {
        JsonObject u = findUser(r.p("username"));
        String key = codeKey(r.p("username"), r.p("code"));
        if (u == null || key == null || r.p("newpsd").isEmpty()) {
            return result(u == null ? 4 : key == null ? 3 : 0);
        }
        mCodes.remove(key);
        u.addProperty("password", r.p("newpsd").toLowerCase());
        return result(1);
    }

    /** 21, 22: loginStatus 0 wrong name or password, 1 logged in, 3 frozen, 6 a customer account. */
    private JsonObject login(Req r) {
        JsonObject u = findUser(r.p("username"));
        int status = u == null || !str(u, "password").equalsIgnoreCase(r.p("password")) ? 0
                : u.has("frozen") && u.get("frozen").getAsBoolean() ? 3
                : "customer".equals(str(u, "type")) ? 6 : 1;
        JsonObject o = result(1, "loginStatus", status);
        if (status == 1) {
            mSessions.remove(r.token);
            String token = hex();
            mSessions.put(token, id(u));
            r.setCookie = COOKIE + "=" + token + "; Path=/";
            String identifier = String.valueOf(id(u));
            if (!mSigs.containsKey(identifier)) {
                mSigs.put(identifier, hex());
            }
            o.addProperty("userId", id(u));
            o.addProperty("username", str(u, "username"));
            o.addProperty("sig", mSigs.get(identifier));
        }
        return o;
    }

    /** 23, 24: ends the session and clears its cookie; 0 when there was none. */
    private JsonObject logout(Req r) {
        r.setCookie = COOKIE + "=; Path=/";
        return result(r.token != null && mSessions.remove(r.token) != null ? 1 : 0);
    }

    /** 105: oldpsd and newpsd (MD5); 1 changed, 2 old password wrong, 0 no new password. */
    private JsonObject resetPassword(Req r) {
        if (!str(r.user, "password").equalsIgnoreCase(r.p("oldpsd"))) {
            return result(2);
        }
        if (r.p("newpsd").isEmpty()) {
            return result(0);
        }
        r.user.addProperty("password", r.p("newpsd").toLowerCase());
        return result(1);
    }

    /** 100, 108: the user's profile; scores is the sum of the score log. */
    private JsonObject profile(Req r) {
        JsonObject o = copy(r.user, PRIVATE_KEYS);
        o.addProperty("result", 1);
        o.addProperty("scores", scoresOf(r.user));
        return o;
    }

    /** 101: sets each editable profile field that the request names. */
    private JsonObject updateProfile(Req r) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String key = "cityName".equals(e.getKey()) ? "city" : e.getKey();
            if (TEXT_KEYS.contains(key)) {
                r.user.addProperty(key, e.getValue());
            } else if (NUMBER_KEYS.contains(key)) {
                r.user.addProperty(key, toInt(e.getValue(), 0));
            }
        }
        return result(1);
    }

    /** 104: the user's share code, made on first request and kept. */
    private JsonObject shareCode(Req r) {
        while (str(r.user, "shareCode").isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(mRandom.nextInt(32)));
            }
            if (byString(mUsers, "shareCode", sb.toString()) == null) {
                r.user.addProperty("shareCode", sb.toString());
            }
        }
        String code = str(r.user, "shareCode");
        JsonObject share = mSeed.getAsJsonObject("share");
        String name = str(r.user, "realname").isEmpty() ? str(r.user, "username") : str(r.user, "realname");
        JsonObject o = result(1);
        o.addProperty("shareCode", code);
        o.addProperty("titleTop", str(share, "titleTop"));
        o.addProperty("title", String.format(str(share, "title"), name, code));
        o.addProperty("linkUrl", mBase + "/share/" + code + ".htm");
        o.addProperty("imgUrl", mBase + str(share, "imgUrl"));
        return o;
    }

    //////////////////////////////CUSTOMERS//////////////////////////////////////

    /** The agent's customers: the accounts whose agentId is the agent's userId. */
    private List<JsonObject> customersOf(JsonObject agent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : mUsers) {
            if (intOf(e.getAsJsonObject(), "agentId") == id(agent)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** 102. */
    private JsonObject customers(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : customersOf(r.user)) {
            rows.add(pick(c, "userId", "realname", "avatar"));
        }
        return page(r, rows, "list");
    }

    /** 62: one of the agent's customers by id; result 0 for anyone else. */
    private JsonObject customer(Req r) {
        for (JsonObject c : customersOf(r.user)) {
            if (id(c) == toInt(r.p("id"), 0)) {
                JsonObject o = pick(c, "userId", "realname", "avatar", "city", "birthday", "gender");
                o.addProperty("result", 1);
                return o;
            }
        }
        return result(0);
    }

    /** 60: the customer-service staff; agentId is also the staff's chat identifier. */
    private JsonObject onlineService(Req r) {
        JsonObject staff = byString(mUsers, "type", "staff");
        if (staff == null) {
            return result(0);
        }
        JsonObject o = result(1, "agentId", id(staff));
        o.addProperty("realname", str(staff, "realname"));
        return o;
    }

    //////////////////////////////PRODUCTS//////////////////////////////////////

    private JsonObject productItem(JsonObject p) {
        JsonObject o = copy(p);
        o.addProperty("prodId", id(p));
        o.addProperty("prodDetailHref", mBase + "/product/" + id(p) + ".htm");
        return o;
    }

    /** 80: products whose age range meets applyAgeLow..applyAgeHigh, of riskClass, of discountProd. */
    private JsonObject products(Req r) {
        int low = toInt(r.p("applyAgeLow"), -1);
        int high = toInt(r.p("applyAgeHigh"), -1);
        int risk = toInt(r.p("riskClass"), 0);
        String discount = r.p("discountProd");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mProducts) {
            JsonObject p = e.getAsJsonObject();
            if ((low < 0 || intOf(p, "applyAgeHigh") >= low) && (high < 0 || intOf(p, "applyAgeLow") <= high)
                    && (risk == 0 || intOf(p, "riskClass") == risk)
                    && (discount.isEmpty() || discount.equals(str(p, "discountProd")))) {
                rows.add(productItem(p));
            }
        }
        return page(r, rows, "list");
    }

    private JsonArray favorites(JsonObject user) {
        if (!user.has("favorites")) {
            user.add("favorites", new JsonArray());
        }
        return user.getAsJsonArray("favorites");
    }

    /** 81: one product; isFavorite 1 when the logged-in user follows it. */
    private JsonObject product(Req r) {
        JsonObject p = byInt(mProducts, "id", toInt(r.p("id"), 0));
        if (p == null) {
            return result(0);
        }
        JsonObject o = productItem(p);
        o.addProperty("result", 1);
        o.addProperty("isFavorite", r.user != null && favorites(r.user).contains(new JsonPrimitive(id(p))) ? 1 : 0);
        return o;
    }

    /** 82. */
    private JsonObject follow(Req r) {
        JsonObject p = byInt(mProducts, "id", toInt(r.p("prodId"), 0));
        if (p == null) {
            return result(0);
        }
        JsonPrimitive id = new JsonPrimitive(id(p));
        if (!favorites(r.user).contains(id)) {
            favorites(r.user).add(id);
        }
        return result(1);
    }

    /** 83: 0 when the product was not followed. */
    private JsonObject unfollow(Req r) {
        return result(favorites(r.user).remove(new JsonPrimitive(toInt(r.p("prodId"), 0))) ? 1 : 0);
    }

    /** 103: followed products, the latest first. */
    private JsonObject myProducts(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : favorites(r.user)) {
            rows.add(0, productItem(byInt(mProducts, "id", e.getAsInt())));
        }
        return page(r, rows, "list");
    }

    //////////////////////////////EVENTS, SCORES, COUPONS//////////////////////////////////////

    /** Events of one bannerType (0 the start banners), each linking to its page here. */
    private List<JsonObject> events(int bannerType) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mEvents) {
            JsonObject ev = e.getAsJsonObject();
            if (intOf(ev, "bannerType") == bannerType) {
                JsonObject o = pick(ev, "activityStatus", "title", "imgUrl");
                o.addProperty("linkUrl", mBase + "/event/" + id(ev) + ".htm");
                rows.add(o);
            }
        }
        return rows;
    }

    private int scoresOf(JsonObject user) {
        int sum = 0;
        for (JsonElement e : mScoreLog) {
            if (intOf(e.getAsJsonObject(), "userId") == id(user)) {
                sum += intOf(e.getAsJsonObject(), "score");
            }
        }
        return sum;
    }

    private void addScore(JsonObject user, int score, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", id(user));
        o.addProperty("score", score);
        o.addProperty("scoreDetail", detail);
        o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        mScoreLog.add(o);
    }

    /** 106: the user's score log, the latest first. */
    private JsonObject scores(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mScoreLog) {
            if (intOf(e.getAsJsonObject(), "userId") == id(r.user)) {
                rows.add(0, pick(e.getAsJsonObject(), "score", "scoreDetail", "createTime"));
            }
        }
        return page(r, rows, "list");
    }

    private List<JsonObject> coupons() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mCoupons) {
            rows.add(copy(e.getAsJsonObject()));
        }
        return rows;
    }

    /** 110. */
    private JsonObject coupon(Req r) {
        JsonObject c = byInt(mCoupons, "id", toInt(r.p("id"), 0));
        JsonObject o = c == null ? result(0) : copy(c);
        o.addProperty("result", c == null ? 0 : 1);
        return o;
    }

    /** 111: coupon id for its score; 1 done (score is what is left), 2 too few points, 0 no such coupon. */
    private JsonObject exchange(Req r) {
        JsonObject c = byInt(mCoupons, "id", toInt(r.p("id"), 0));
        if (c == null || scoresOf(r.user) < intOf(c, "score")) {
            return result(c == null ? 0 : 2);
        }
        addScore(r.user, -intOf(c, "score"), "兑换" + str(c, "name"));
        if (!r.user.has("coupons")) {
            r.user.add("coupons", new JsonArray());
        }
        JsonObject mine = new JsonObject();
        mine.addProperty("id", id(c));
        mine.addProperty("code", String.format("JX%08d", mRandom.nextInt(100000000)));
        mine.addProperty("exchangeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        r.user.getAsJsonArray("coupons").add(mine);
        JsonObject o = result(1, "couponId", id(c));
        o.addProperty("score", scoresOf(r.user));
        return o;
    }

    /** 112: the user's exchanged coupons, the latest first, each with its code. */
    private JsonObject myCoupons(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.user.has("coupons") ? r.user.getAsJsonArray("coupons") : new JsonArray()) {
            JsonObject o = copy(byInt(mCoupons, "id", id(e.getAsJsonObject())));
            o.addProperty("code", str(e.getAsJsonObject(), "code"));
            o.addProperty("exchangeTime", str(e.getAsJsonObject(), "exchangeTime"));
            rows.add(0, o);
        }
        return page(r, rows, "coupons");
    }

    //////////////////////////////SYSTEM//////////////////////////////////////

    /** 0: needUpdate 1 when the app's version (a version code) is older than the server's. */
    private JsonObject checkVersion(Req r) {
        JsonObject v = mSeed.getAsJsonObject("version");
        JsonObject o = result(1, "needUpdate", toInt(r.p("version"), 0) < intOf(v, "code") ? 1 : 0);
        o.addProperty("version", str(v, "code"));
        o.addProperty("url", mBase + str(v, "url"));
        return o;
    }

    /** 4: type 1 the registration agreement, 3 the points rules; 0 for other types. */
    private JsonObject agreement(Req r) {
        JsonObject texts = mSeed.getAsJsonObject("agreements");
        if (!texts.has(r.p("type"))) {
            return result(0);
        }
        JsonObject o = result(1);
        o.add("content", texts.get(r.p("type")));
        return o;
    }

    /** 6 and allCity.htm: result, hots and map (index letter to cities). */
    private JsonObject cities(Req r) {
        JsonObject o = copy(mSeed.getAsJsonObject("cities"));
        o.addProperty("result", 1);
        return o;
    }

    /** System messages with an id below before, the latest first. */
    private List<JsonObject> messages(int before) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mMessages) {
            if (id(e.getAsJsonObject()) < before) {
                rows.add(0, copy(e.getAsJsonObject()));
            }
        }
        return rows;
    }

    /** 10: hasNew 1 when a message is newer than id; list holds those. */
    private JsonObject hasNewMessage(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messages(Integer.MAX_VALUE)) {
            if (id(m) > toInt(r.p("id"), 0)) {
                rows.add(m);
            }
        }
        JsonObject o = list(rows, "list");
        o.addProperty("hasNew", rows.isEmpty() ? 0 : 1);
        return o;
    }

    /** 11: the latest message. */
    private JsonObject latestMessage(Req r) {
        List<JsonObject> all = messages(Integer.MAX_VALUE);
        return list(all.subList(0, Math.min(1, all.size())), "list");
    }

    /** 12: the ten messages before id (all when id is missing), nextPage 1 when older ones remain. */
    private JsonObject moreMessages(Req r) {
        List<JsonObject> older = messages(toInt(r.p("id"), Integer.MAX_VALUE));
        JsonObject o = list(older.subList(0, Math.min(PAGE_SIZE, older.size())), "list");
        o.addProperty("nextPage", older.size() > PAGE_SIZE ? 1 : 0);
        return o;
    }

    //////////////////////////////PAGES//////////////////////////////////////

    /** The product, event or share page, or null when there is no such item. */
    private String html(String kind, String key) {
        String title;
        String body;
        if ("product".equals(kind)) {
            JsonObject p = byInt(mProducts, "id", toInt(key, 0));
            if (p == null) {
                return null;
            }
            title = str(p, "prodName");
            body = "<p>" + str(p, "companyName") + " · " + str(p, "prodLabel") + "</p><p>投保年龄 "
                    + intOf(p, "applyAgeLow") + "-" + intOf(p, "applyAgeHigh") + " 周岁，缴费期 "
                    + str(p, "paymentYear") + "</p><p>" + str(p, "summary") + "</p>";
        } else if ("event".equals(kind)) {
            JsonObject ev = byInt(mEvents, "id", toInt(key, 0));
            if (ev == null) {
                return null;
            }
            title = str(ev, "title");
            body = "<img src=\"" + str(ev, "imgUrl") + "\"><p>" + str(ev, "desc") + "</p>";
        } else {
            JsonObject u = byString(mUsers, "shareCode", key);
            if (u == null) {
                return null;
            }
            title = str(mSeed.getAsJsonObject("share"), "titleTop");
            body = "<p>" + str(u, "realname") + " 邀请您注册，邀请码：" + key + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** A square in a colour drawn from the name, for every image address. */
    private byte[] png(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    //////////////////////////////CHAT//////////////////////////////////////

    /**
     * A request of the chat stand-in: params id (chat identifier) and sig, which must be the sig
     * this server gave that user at login, else result 0 with code 70003.
     */
    private void onIm(String path, final Handler h) {
        mApi.put(path, r -> checkSig(r.p("id"), r.p("sig")) ? h.handle(r) : result(0, "code", 70003));
    }

    /** /im/send: msgId, to, elems (JSON array); code 6011 when to is no account. */
    private JsonObject imSend(Req r) {
        if (byInt(mUsers, "userId", toInt(r.p("to"), 0)) == null) {
            return result(0, "code", 6011);
        }
        JsonObject m = new JsonObject();
        m.addProperty("seq", mImMessages.size() + 1);
        m.addProperty("msgId", r.p("msgId"));
        m.addProperty("from", r.p("id"));
        m.addProperty("to", r.p("to"));
        m.addProperty("time", System.currentTimeMillis() / 1000);
        m.add("elems", JsonParser.parseString(r.p("elems")));
        mImMessages.add(m);
        return result(1, "seq", mImMessages.size());
    }

    /** /im/fetch: list = the user's messages (sent or received) with a seq above after. */
    private JsonObject imFetch(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : mImMessages) {
            JsonObject m = e.getAsJsonObject();
            if (intOf(m, "seq") > toInt(r.p("after"), 0)
                    && (r.p("id").equals(str(m, "from")) || r.p("id").equals(str(m, "to")))) {
                rows.add(m);
            }
        }
        return list(rows, "list");
    }

    /**
     * /im/file: keeps data (base64) and answers its uuid. An image (image 1) also gets a thumbnail
     * (thumb) and, unless level is 0, its kept original is compressed; code 6004 when it is no image.
     */
    private JsonObject imFile(Req r) {
        byte[] data = Base64.getDecoder().decode(r.p("data"));
        JsonObject o = result(1);
        if ("1".equals(r.p("image"))) {
            BufferedImage img;
            try {
                img = ImageIO.read(new ByteArrayInputStream(data));
            } catch (IOException e) {
                img = null;
            }
            if (img == null) {
                return result(0, "code", 6004);
            }
            o.addProperty("thumb", imPut(jpeg(img, 198)));
            if (toInt(r.p("level"), 1) != 0) {
                data = jpeg(img, 1280);
            }
        }
        o.addProperty("uuid", imPut(data));
        return o;
    }

    private String imPut(byte[] data) {
        String uuid = hex();
        mImFiles.put(uuid, data);
        return uuid;
    }

    /** The image as a JPEG at most max pixels a side. */
    private static byte[] jpeg(BufferedImage img, int max) {
        double k = Math.min(1, (double) max / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * k));
        int h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "jpg", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * /im/profile: list = identifier, nickName (nickname, else realname) and faceUrl (avatar) of
     * each account in ids (comma separated); nickName or faceUrl given set the user's own.
     */
    private JsonObject imProfile(Req r) {
        JsonObject self = byInt(mUsers, "userId", toInt(r.p("id"), 0));
        if (r.params.containsKey("nickName")) {
            self.addProperty("nickname", r.p("nickName"));
        }
        if (r.params.containsKey("faceUrl")) {
            self.addProperty("avatar", r.p("faceUrl"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : r.p("ids").split(",")) {
            JsonObject u = byInt(mUsers, "userId", toInt(id, 0));
            if (u != null) {
                JsonObject p = new JsonObject();
                p.addProperty("identifier", id);
                p.addProperty("nickName", str(u, "nickname").isEmpty() ? str(u, "realname") : str(u, "nickname"));
                String face = str(u, "avatar");
                p.addProperty("faceUrl", face.startsWith("/") ? mBase + face : face);
                rows.add(p);
            }
        }
        return list(rows, "list");
    }

    //////////////////////////////JSON//////////////////////////////////////

    private static JsonObject result(int result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    private static JsonObject result(int result, String key, int value) {
        JsonObject o = result(result);
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject list(List<JsonObject> rows, String key) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row);
        }
        JsonObject o = result(1);
        o.add(key, a);
        return o;
    }

    /** Page pageIndex (from 1) of ten rows; nextPage 1 when more rows follow. */
    private static JsonObject page(Req r, List<JsonObject> rows, String key) {
        int from = Math.min(rows.size(), (Math.max(1, toInt(r.p("pageIndex"), 1)) - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        JsonObject o = list(rows.subList(from, to), key);
        o.addProperty("nextPage", to < rows.size() ? 1 : 0);
        return o;
    }

    /** A copy without the dropped keys, paths on this server made full addresses. */
    private JsonObject copy(JsonObject src, String... drop) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!Arrays.asList(drop).contains(e.getKey())) {
                put(o, e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                put(o, k, src.get(k));
            }
        }
        return o;
    }

    private void put(JsonObject o, String key, JsonElement v) {
        boolean path = URL_KEYS.contains(key) && v.isJsonPrimitive() && v.getAsString().startsWith("/");
        o.add(key, path ? new JsonPrimitive(mBase + v.getAsString()) : v.deepCopy());
    }

    private static JsonObject byInt(JsonArray a, String key, int value) {
        for (JsonElement e : a) {
            if (intOf(e.getAsJsonObject(), key) == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byString(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** userId of an account, id of anything else. */
    private static int id(JsonObject o) {
        return o.has("userId") ? intOf(o, "userId") : intOf(o, "id");
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String hex() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", mRandom.nextInt(256)));
        }
        return sb.toString();
    }
}
