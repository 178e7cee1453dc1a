/*
 * Stand-in for the reward wall's API server (the app's https://api.sample-host.example), served by
 * ReplacementServer. It keeps accounts, tokens, SMS codes, coins, task counts and withdrawals in
 * memory and answers every call of WallApi in the {code, msg, data} envelope, code 0 meaning OK.
 *
 * Rules it applies:
 * - Visitor login (by sid) and SMS phone login give an account with a token; every other call but
 *   the task list and task detail needs that token in the Authorization header (else 10401).
 * - Coins: 10000 coins are worth 1 CNY. Balances list GOLD (coins held), GOLD_TODAY (coins earned
 *   today) and CNY (the money value of the coins held).
 * - Tracking: the uaStatus must carry the activity's own code (type, or activityCode for the type 1/2
 *   tasks); code + 1 is the double reward, allowed once for each plain reward. Daily limits give
 *   30200 (msg LIMIT_MSG); sign-in twice on one dayTime and a second first-withdrawal reward give
 *   30201; the download task gives 30306 for a package rewarded before and 30102 past its daily
 *   downloadLimit. A day is the dayTime the app sends, else the server's date.
 * - Withdrawals need a withdraw SMS code, a configured amount, a registered account, enough coins
 *   and one application a day (errors 20000-20008); an accepted one is paid at once (billStatus 1).
 *   An amount's "times" is what is left of its limit, "" when none is left, "0" when it has none.
 * - Paged lists are newest first; a page past the end answers the last page and its pageNum. Their
 *   times (a coin entry's time, a withdrawal's createTime) are in seconds.
 */
package com.billion.yishow.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class WallService {

    static final String LIMIT_MSG = "The current number of activities has reached the upper limit";
    static final int COINS_PER_YUAN = 10000;
    private static final String[] PHONE_PREFIX = {"13", "14", "15", "16", "17", "18", "19"};

    /** A task row: the JSON fields of the list plus the server's reward rules. */
    static final class Activity {
        final long id;
        final String code;
        final String name;
        final String redirectUrl;
        final int position;
        final int base;
        final int award;
        final int dailyLimit;
        final boolean once;
        final boolean hasDouble;

        Activity(long id, String code, String name, String redirectUrl, int base, int award,
                 int dailyLimit, boolean once, boolean hasDouble) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.redirectUrl = redirectUrl;
            this.position = (int) id;
            this.base = base;
            this.award = award;
            this.dailyLimit = dailyLimit;
            this.once = once;
            this.hasDouble = hasDouble;
        }

        Map<String, Object> row() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("code", code);
            m.put("name", name);
            m.put("redirectUrl", redirectUrl);
            m.put("position", position);
            m.put("status", 0);
            return m;
        }
    }

    static final class Account {
        String uk;
        String token;
        String phone = "";
        String nickname;
        String avatar;
        String country = "CN";
        long gold;
        final List<Map<String, Object>> coinLog = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final Map<String, Integer> counts = new HashMap<>();
        final Map<String, String> lastDay = new HashMap<>();
        final Map<String, Integer> doubles = new HashMap<>();
        final Set<String> rewardedPackages = new HashSet<>();
        String lastPackage = "";

        int count(String key) {
            Integer n = counts.get(key);
            return n == null ? 0 : n;
        }

        void add(String key) {
            counts.put(key, count(key) + 1);
        }
    }

    private static final class Sms {
        final String phone;
        final String code;
        final String purpose;

        Sms(String phone, String code, String purpose) {
            this.phone = phone;
            this.code = code;
            this.purpose = purpose;
        }
    }

    /** A withdrawal amount in CNY; limit 0 means no limit on how often it is taken. */
    private static final double[] AMOUNTS = {0.3, 1, 5, 10, 30, 50};
    private static final int[] AMOUNT_LIMITS = {1, 1, 0, 0, 0, 0};

    final List<Activity> activities = new ArrayList<>();
    private final String baseUrl;
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> bySid = new HashMap<>();
    private final Map<String, Account> byUk = new HashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Sms> smsById = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    WallService(String baseUrl) {
        this.baseUrl = baseUrl;
        activities.add(new Activity(1, "signin", "Daily sign-in", "", 10200, 100, 1, false, false));
        activities.add(new Activity(2, "firstWithdraw", "First withdrawal", "", 11300, 3000, 0, true, true));
        activities.add(new Activity(3, "kuaiShouNewUser", "New short-video user", "", 11200, 2000, 0, true, true));
        activities.add(new Activity(4, "turnTable", "Lucky wheel", baseUrl + "/game/turntable", 10300, 0, 10, false, false));
        activities.add(new Activity(5, "answerCall", "Answer calls", "", 11100, 1000, 10, false, true));
        activities.add(new Activity(6, "showPhoneNumber", "Set a call video", "", 10800, 5800, 0, true, true));
        activities.add(new Activity(7, "kuaiShou", "Watch short videos", "", 11000, 5000, 1, false, true));
        activities.add(new Activity(8, "videoads", "Watch a video", "", 10500, 600, 10, false, true));
        activities.add(new Activity(9, "download", "Try apps", "", 10600, 100, 5, false, false));
        activities.add(new Activity(10, "importVideo", "Import a video", "", 10900, 1000, 4, false, true));
        activities.add(new Activity(11, "crazy_777", "Crazy 777", baseUrl + "/crazy777", 12000, 0, 20, false, false));
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return envelope(0, "success", data);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    Account account(String token) {
        return token == null ? null : byToken.get(token);
    }

    String smsCode(String phone) {
        return lastCode.get(phone);
    }

    /** Answers one wall call; null when the path is not a wall path. */
    Map<String, Object> handle(String method, String path, Map<String, String> params, String body, String token) {
        switch (path) {
            case "/api/v1/login/visitor":
                return visitorLogin(params);
            case "/api/v1/sms/login":
                return sendSms(params, "login");
            case "/api/v1/login/phone":
                return phoneLogin(params);
            case "/api/v1/activities":
                return ok(rows());
            default:
                break;
        }
        if (path.startsWith("/api/v1/activities/")) {
            Activity a = activity(path.substring("/api/v1/activities/".length()));
            return a == null ? envelope(30104, "activity not found", null) : ok(detail(a));
        }
        if (!path.startsWith("/api/v1/") && !path.startsWith("/threshold/")) {
            return null;
        }
        Account acc = account(token);
        if (acc == null) {
            return envelope(10401, "token invalid", null);
        }
        switch (path) {
            case "/api/v1/account/balances":
                return ok(balances(acc));
            case "/api/v1/account/details":
                return ok(page(acc.coinLog, params));
            case "/api/v1/withdrawals":
                return "POST".equals(method) ? withdraw(acc, params) : ok(page(acc.withdrawals, params));
            case "/api/v1/withdrawals/amountType":
                return ok(amountTypes(acc));
            case "/api/v1/sms/withdraw":
                return sendSms(params, "withdraw");
            case "/api/v1/ua/tracking":
                return tracking(acc, body);
            default:
                break;
        }
        if (path.startsWith("/api/v1/ua/activities/")) {
            Activity a = activity(path.substring("/api/v1/ua/activities/".length()));
            return a == null ? envelope(30104, "activity not found", null) : ok(progress(acc, a));
        }
        return envelope(404, "no such api: " + path, null);
    }

    private List<Map<String, Object>> rows() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Activity a : activities) {
            list.add(a.row());
        }
        return list;
    }

    Activity activity(String id) {
        for (Activity a : activities) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    Activity byCode(String code) {
        for (Activity a : activities) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> detail(Activity a) {
        Map<String, Object> m = a.row();
        m.put("awardAmount", a.award);
        m.put("dailyLimit", a.dailyLimit);
        m.put("hasDouble", a.hasDouble);
        return m;
    }

    // ---- accounts ----

    private Account newAccount(String country) {
        Account a = new Account();
        seq++;
        a.uk = "uk" + seq;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.nickname = "User " + seq;
        a.avatar = baseUrl + "/files/avatar/" + a.uk + ".png";
        if (country != null && !country.isEmpty()) {
            a.country = country;
        }
        byToken.put(a.token, a);
        byUk.put(a.uk, a);
        return a;
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("gender", 0);
        info.put("age", 0);
        info.put("country", a.country);
        info.put("currency", "CNY");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", a.token);
        m.put("uk", a.uk);
        m.put("nickname", a.nickname);
        m.put("avatar", a.avatar);
        m.put("userStatus", a.phone.isEmpty() ? 0 : 1);
        m.put("number", a.phone);
        m.put("userInfo", info);
        return m;
    }

    private Map<String, Object> visitorLogin(Map<String, String> p) {
        String sid = p.get("sid");
        if (empty(sid) || empty(p.get("appkey"))) {
            return envelope(10001, "sid and appkey are required", null);
        }
        Account a = bySid.get(sid);
        if (a == null) {
            a = newAccount(p.get("country"));
            bySid.put(sid, a);
        }
        return ok(user(a));
    }

    private static boolean isPhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return false;
        }
        for (String prefix : PHONE_PREFIX) {
            if (phone.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Sends a code to the phone (kept as lastCode for it); a code given in vrCode is used as is. */
    private Map<String, Object> sendSms(Map<String, String> p, String purpose) {
        String phone = p.get("phone");
        if (!isPhone(phone)) {
            return envelope(10001, "invalid phone number", null);
        }
        if (empty(p.get("appkey"))) {
            return envelope(10001, "appkey is required", null);
        }
        String code = empty(p.get("vrCode")) ? String.format("%04d", random.nextInt(10000)) : p.get("vrCode");
        seq++;
        String vrId = empty(p.get("vrId")) ? "vr" + seq : p.get("vrId");
        smsById.put(vrId, new Sms(phone, code, purpose));
        lastCode.put(phone, code);
        return ok(single("vrId", vrId));
    }

    /** True when vrId names an unused code of that purpose for that phone (any phone if null). */
    private boolean takeSms(String vrId, String code, String purpose, String phone) {
        Sms sms = vrId == null ? null : smsById.get(vrId);
        if (sms == null || !sms.purpose.equals(purpose) || !sms.code.equals(code)
                || (phone != null && !sms.phone.equals(phone))) {
            return false;
        }
        smsById.remove(vrId);
        return true;
    }

    private Map<String, Object> phoneLogin(Map<String, String> p) {
        String phone = p.get("username");
        if (!isPhone(phone)) {
            return envelope(10001, "invalid phone number", null);
        }
        if (!takeSms(p.get("vrId"), p.get("vrCode"), "login", phone)) {
            return envelope(10002, "wrong verification code", null);
        }
        Account a = byPhone.get(phone);
        if (a == null) {
            Account visitor = empty(p.get("uk")) ? null : byUk.get(p.get("uk"));
            a = visitor != null && visitor.phone.isEmpty() ? visitor : newAccount("CN");
            a.phone = phone;
            byPhone.put(phone, a);
        }
        return ok(user(a));
    }

    // ---- coins ----

    private void credit(Account a, long coins, int type, String assetType, double money) {
        a.gold += coins;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("coinAmount", String.valueOf(coins));
        m.put("transactionType", String.format("%05d", type));
        m.put("transactionStatus", 1);
        m.put("transactionAmount", money);
        m.put("transactionAssetType", assetType);
        m.put("day", today());
        a.coinLog.add(0, m);
    }

    private static Map<String, Object> balance(String assetType, double value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("assetType", assetType);
        m.put("balance", value);
        return m;
    }

    private List<Map<String, Object>> balances(Account a) {
        long todayGold = 0;
        String day = today();
        for (Map<String, Object> t : a.coinLog) {
            long coins = Long.parseLong((String) t.get("coinAmount"));
            if (coins > 0 && day.equals(t.get("day"))) {
                todayGold += coins;
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(balance("GOLD", a.gold));
        list.add(balance("GOLD_TODAY", todayGold));
        list.add(balance("CNY", (double) a.gold / COINS_PER_YUAN));
        return list;
    }

    /** One page of a newest-first list; a page past the end gives the last page and its number. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int size = Math.max(1, parseInt(p.get("pageSize"), 20));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int num = Math.min(pages, Math.max(1, parseInt(p.get("pageNum"), 1)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : all.subList(Math.min(all.size(), (num - 1) * size), Math.min(all.size(), num * size))) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.remove("day");
            list.add(copy);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pageNum", num);
        m.put("pageSize", size);
        m.put("total", all.size());
        m.put("list", list);
        return m;
    }

    /** Awards coins from a game page (turntable, crazy 777) within the activity's daily limit. */
    Map<String, Object> play(Account a, String code, int type, long coins) {
        Activity act = byCode(code);
        String key = code + "@" + today();
        if (a.count(key) >= act.dailyLimit) {
            return envelope(30200, LIMIT_MSG, null);
        }
        a.add(key);
        credit(a, coins, type, "GOLD", (double) coins / COINS_PER_YUAN);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("awardAmount", coins);
        m.put("usedNum", a.count(key));
        m.put("limit", act.dailyLimit);
        return ok(m);
    }

    // ---- tracking ----

    private Map<String, Object> tracking(Account acc, String body) {
        JsonObject req;
        JsonObject ua;
        try {
            req = new JsonParser().parse(body).getAsJsonObject();
            ua = new JsonParser().parse(req.get("uaStatus").getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope(30100, "activityId and uaStatus are required", null);
        }
        JsonElement id = req.get("activityId");
        Activity a = id == null ? null : activity(id.getAsString());
        if (a == null) {
            return envelope(30104, "activity not found", null);
        }
        JsonElement codeEl = ua.has("activityCode") ? ua.get("activityCode") : ua.get("type");
        int txCode = codeEl == null ? -1 : codeEl.getAsInt();
        boolean bonus = a.hasDouble && txCode == a.base + 1;
        if (txCode != a.base && !bonus) {
            return envelope(30100, "uaStatus does not match the activity", null);
        }
        String day = ua.has("dayTime") ? ua.get("dayTime").getAsString() : today();
        String dayKey = a.code + "@" + day;
        if (bonus) {
            Integer pending = acc.doubles.get(a.code);
            if (pending == null || pending <= 0) {
                return envelope(30200, "The current activity does not allow to join", null);
            }
            acc.doubles.put(a.code, pending - 1);
        } else {
            String pkg = ua.has("packageName") ? ua.get("packageName").getAsString() : "";
            if ("download".equals(a.code)) {
                if (pkg.isEmpty()) {
                    return envelope(30100, "packageName is required", null);
                }
                if (acc.rewardedPackages.contains(pkg)) {
                    return envelope(30306, "The app was installed before", null);
                }
                if (acc.count(dayKey) >= a.dailyLimit) {
                    return envelope(30102, "The activity is finished today", null);
                }
            } else if ("signin".equals(a.code) && acc.count(dayKey) > 0
                    || "firstWithdraw".equals(a.code) && acc.count(a.code) > 0) {
                return envelope(30201, "The reward has been received", null);
            } else if (a.once ? acc.count(a.code) > 0 : acc.count(dayKey) >= a.dailyLimit) {
                return envelope(30200, LIMIT_MSG, null);
            }
            if ("firstWithdraw".equals(a.code) && !hasPaidWithdrawal(acc)) {
                return envelope(30200, "The current activity does not allow to join", null);
            }
            acc.add(dayKey);
            acc.add(a.code);
            acc.lastDay.put(a.code, day);
            if (!pkg.isEmpty()) {
                acc.rewardedPackages.add(pkg);
                acc.lastPackage = pkg;
            }
            if (a.hasDouble) {
                Integer pending = acc.doubles.get(a.code);
                acc.doubles.put(a.code, pending == null ? 1 : pending + 1);
            }
        }
        credit(acc, a.award, txCode, "GOLD", (double) a.award / COINS_PER_YUAN);
        ua.addProperty("dayTime", day);
        ua.addProperty("awardAmount", a.award);
        ua.addProperty("usedNum", acc.count(dayKey));
        ua.addProperty("downloadLimit", a.once ? 1 : a.dailyLimit);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityId", a.id);
        data.put("awardAmount", a.award);
        data.put("uaStatus", ua.toString());
        return ok(data);
    }

    private static boolean hasPaidWithdrawal(Account a) {
        for (Map<String, Object> w : a.withdrawals) {
            if (Integer.valueOf(1).equals(w.get("billStatus"))) {
                return true;
            }
        }
        return false;
    }

    /** Today's progress of one activity: the last reported day and what was used on it. */
    private Map<String, Object> progress(Account acc, Activity a) {
        String day = acc.lastDay.get(a.code);
        JsonObject ua = new JsonObject();
        ua.addProperty("packageName", "download".equals(a.code) ? acc.lastPackage : "");
        ua.addProperty("dayTime", day == null ? "" : day);
        ua.addProperty("downloadLimit", a.once ? 1 : a.dailyLimit);
        ua.addProperty("usedNum", day == null ? 0 : acc.count(a.code + "@" + day));
        ua.addProperty("awardAmount", a.award);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityId", a.id);
        data.put("uaStatus", ua.toString());
        return data;
    }

    // ---- withdrawals ----

    private static String times(Account a, int i) {
        if (AMOUNT_LIMITS[i] == 0) {
            return "0";
        }
        int left = AMOUNT_LIMITS[i] - a.count("withdraw@" + AMOUNTS[i]);
        return left > 0 ? String.valueOf(left) : "";
    }

    private List<Map<String, Object>> amountTypes(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < AMOUNTS.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("assetType", "CNY");
            m.put("amount", AMOUNTS[i]);
            m.put("symbol", "¥");
            m.put("coinAmount", AMOUNTS[i] * COINS_PER_YUAN);
            m.put("times", times(a, i));
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> withdraw(Account a, Map<String, String> p) {
        if (a.phone.isEmpty()) {
            return envelope(20001, "the account is not registered", null);
        }
        String type = p.get("paymentTypeCode");
        int txType = "Zhifubao".equals(type) ? 1 : "Weixin".equals(type) ? 3 : 0;
        if (txType == 0) {
            return envelope(20005, "unknown payment type", null);
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("paymentAmount"));
        } catch (RuntimeException e) {
            amount = -1;
        }
        if (!(amount > 0)) {
            return envelope(20003, "invalid amount", null);
        }
        int option = -1;
        for (int i = 0; i < AMOUNTS.length; i++) {
            if (AMOUNTS[i] == amount) {
                option = i;
            }
        }
        if (option < 0) {
            return envelope(20000, "no quota for this amount", null);
        }
        if (empty(p.get("paymentAccount")) || !takeSms(p.get("vrId"), p.get("vrCode"), "withdraw", null)) {
            return envelope(20006, "wrong verification code or account", null);
        }
        if (times(a, option).isEmpty()) {
            return envelope(20002, "this amount has been taken", null);
        }
        if (a.count("withdraw@" + today()) > 0) {
            return envelope(20008, "one withdrawal a day", null);
        }
        long coins = Math.round(amount * COINS_PER_YUAN);
        if (a.gold < coins) {
            return envelope(20004, "not enough coins", null);
        }
        a.add("withdraw@" + AMOUNTS[option]);
        a.add("withdraw@" + today());
        credit(a, -coins, txType, "CNY", -amount);
        seq++;
        String createTime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", "W" + seq);
        w.put("billStatus", 1);
        w.put("symbol", "¥");
        w.put("assetType", "CNY");
        w.put("amount", amount);
        w.put("createTime", createTime);
        a.withdrawals.add(0, w);
        Map<String, Object> data = new LinkedHashMap<>(w);
        data.put("billStatus", "1");
        data.put("amount", String.valueOf(amount));
        data.put("paymentAccount", p.get("paymentAccount"));
        data.put("paymentName", p.get("paymentName"));
        return ok(data);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
