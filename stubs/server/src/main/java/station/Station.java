/*
 * Stand-in for the traffic radio station's data handler (/Handle/DataHandle.ashx), which can't be had.
 * It keeps members, tokens, coins, road reports, rider positions, the message wall, forum posts, event
 * sign-ups, exchanges, prizes and pushes in memory, seeded from station-seed.json with what only the
 * station's staff enter, and answers each action in the JSON shape the app's caller parses (the keys are
 * the field names of the app's com.dalvebex.data classes). Callers hold the lock of this object.
 */
package station;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

final class Station {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** A member, keyed by telephone. */
    static final class User {
        final String telephone;
        String pwd, token;
        String nickname, sex = "1", birthday = "", cartype = "", PlateNumber = "", Phone = "", Address = "",
                photo = "";
        int coins, thisGold;
        Double lon, lat;
        String place = "";
        LocalDate bonusDay;
        int bonusCount;
        final List<JsonObject> coinRecords = new ArrayList<>();
        final List<JsonObject> exchanges = new ArrayList<>();
        final List<JsonObject> prizes = new ArrayList<>();

        User(String telephone, String pwd) {
            this.telephone = telephone;
            this.pwd = pwd;
            this.nickname = telephone;
        }

        JsonObject json() {
            return obj("nickname", nickname, "sex", sex, "birthday", birthday, "cartype", cartype,
                    "PlateNumber", PlateNumber, "Phone", Phone, "Address", Address, "photo", photo,
                    "CoinNum", String.valueOf(coins));
        }

        void addCoins(int num, String getType) {
            coins += num;
            coinRecords.add(obj("GetType", getType, "CoinNum", String.valueOf(num),
                    "GetTime", LocalDateTime.now().format(TIME)));
        }
    }

    static final class Post {
        int id;
        String telephone, content, pic, time;
        final Set<String> praisedBy = new HashSet<>();
        final List<JsonObject> replies = new ArrayList<>();
    }

    static final class Push {
        int id;
        String telephone;
        int type;
        String value;
        final Set<String> deliveredTo = new HashSet<>();
    }

    private final JsonObject seed;
    private final Path memberDir;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> checkCodes = new HashMap<>();
    private final List<JsonObject> roads = new ArrayList<>();
    private final List<String> roadSenders = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Map<String, JsonObject> hosts = new LinkedHashMap<>();
    private final Map<String, Integer> hostPraise = new HashMap<>();
    private final Map<String, Integer> channelPraise = new HashMap<>();
    private final Map<String, JsonObject> cameras = new LinkedHashMap<>();
    private final Map<String, Set<String>> cameraPraise = new HashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, Set<String>> eventJoins = new HashMap<>();
    private final Map<String, JsonObject> goods = new LinkedHashMap<>();
    private final Map<String, JsonObject> prizes = new LinkedHashMap<>();
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();

    Station(JsonObject seed, Path memberDir) {
        this.seed = seed;
        this.memberDir = memberDir;
        for (JsonElement e : seed.getAsJsonArray("hosts")) {
            hosts.put(s(e, "HostID"), e.getAsJsonObject());
        }
        index(cameras, "cameras");
        index(goods, "goods");
        index(prizes, "prizes");
        index(articles, "articles");
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.addProperty("BeginTime", today.plusDays(event.get("beginDays").getAsInt()).format(DAY));
            event.addProperty("EndTime", today.plusDays(event.get("endDays").getAsInt()).format(DAY));
            events.put(s(event, "ID"), event);
            eventJoins.put(s(event, "ID"), new LinkedHashSet<>());
        }
        for (JsonElement e : seed.getAsJsonArray("roads")) {
            JsonObject road = e.getAsJsonObject().deepCopy();
            road.addProperty("SendTime", LocalDateTime.now().minusMinutes(road.remove("minutesAgo").getAsLong()).format(TIME));
            roads.add(road);
            roadSenders.add(null);
        }
        for (JsonElement e : seed.getAsJsonArray("pushes")) {
            addPush(null, e.getAsJsonObject().get("type").getAsInt(), s(e, "value"));
        }
    }

    private void index(Map<String, JsonObject> map, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(s(e, "ID"), e.getAsJsonObject().deepCopy());
        }
    }

    /** Answers one action; parameters come from the query and the form body. */
    JsonElement handle(String action, Map<String, String> p) throws IOException {
        switch (action) {
            case "login": return login(p);
            case "GetCheckCode": return checkCode(p);
            case "register": return register(p);
            case "resetpwd": return resetPwd(p);
            case "GetMember": return getMember(p);
            case "UpdateMember": return updateMember(p);
            case "update": return update(p);
            case "SendNearbyRoadInfo": return sendRoad(p);
            case "GetNearbyRoadInfo": return nearbyRoads(p);
            case "GetNearbyCameraInfo": return nearbyCameras(p);
            case "GetNearbyRiderInfo": return nearbyRiders(p);
            case "SendLocationData": return sendLocation(p);
            case "UpdateCoin": return updateCoin(p);
            case "PutUserThisGold": return putThisGold(p);
            case "GetPushData": return getPushData(p);
            case "GetNowChannel": return nowChannel();
            case "GetNewMsg": return newMessages(p);
            case "SendMsg": return sendMessage(p);
            case "AddPraiseHost": return praiseHost(p);
            case "SetChannelPraise": return praiseChannel(p);
            case "GetAllCamera": return allCameras();
            case "AddCameraWatch": return watchCamera(p);
            case "PraiseCamera": return praiseCamera(p);
            case "GetBBS": return posts(p, null);
            case "GetMyBbs": return myPosts(p);
            case "UpBbs": return addPost(p);
            case "PraiseBBS": return praisePost(p);
            case "GetBbsReply": return replies(p);
            case "UpBbsReply": return addReply(p);
            case "GetRelevantContent": return related(p);
            case "GetActivity": return events(p);
            case "GetActivityInfo": return eventInfo(p);
            case "JoinActivity": return joinEvent(p);
            case "GetJoinActivity": return joinedEvents(p);
            case "GetGoldCoinRank": return coinRank(p);
            case "GetGoldCoinRankByCarType": return coinRankByCarType(p);
            case "gettodaycoinrankofperson1": return personRank(p, this::todayCoins);
            case "getreportrankofperson1": return personRank(p, this::reportCount);
            case "GetGoodsList": return ok(page(new ArrayList<>(goods.values()), p));
            case "GoodsExchange": return exchange(p);
            case "GetMyExchange": return myExchanges(p);
            case "GetCoinRecord": return coinRecords(p);
            case "GetUserPrize": return userPrizes(p);
            case "getcarclss": return seed.getAsJsonArray("cars");
            default: return fail("未知的操作: " + action);
        }
    }

    // ---- members ----

    /**
     * A phone login (telephone and pwd), or with usertype=1 a WeChat one: the WeChat code stands for the member's
     * WeChat identity, whose member (no phone) is found or made here.
     */
    private JsonElement login(Map<String, String> p) throws IOException {
        User u;
        if ("1".equals(p.get("usertype"))) {
            String weChatId = "wx-" + str(p, "code");
            u = users.get(weChatId);
            if (u == null) {
                u = addUser(weChatId, newToken());
                u.nickname = "微信用户";
            }
        } else {
            u = users.get(str(p, "telephone"));
            if (u == null || !u.pwd.equals(str(p, "pwd"))) {
                return fail("手机号或密码错误");
            }
        }
        u.token = newToken();
        JsonObject r = ok(u.token);
        r.add("UserInfo", arr(u.json()));
        return r;
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private JsonElement checkCode(Map<String, String> p) {
        String tel = str(p, "telephone");
        if (tel.isEmpty()) {
            return fail("请输入手机号");
        }
        boolean reset = "getpwd".equals(p.get("type"));
        if (reset != users.containsKey(tel)) {
            return fail(reset ? "该手机号未注册" : "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        checkCodes.put(tel, code);
        StationServer.log("check code for " + tel + ": " + code);
        return ok("验证码已发送");
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = checkCodes.get(str(p, "telephone"));
        return code != null && code.equals(str(p, "code"));
    }

    private JsonElement register(Map<String, String> p) throws IOException {
        String tel = str(p, "telephone");
        if (users.containsKey(tel)) {
            return fail("该手机号已注册");
        }
        if (!codeMatches(p)) {
            return fail("验证码错误");
        }
        checkCodes.remove(tel);
        User u = addUser(tel, str(p, "pwd"));
        u.cartype = str(p, "cartype");
        return ok("注册成功");
    }

    User addUser(String tel, String pwd) throws IOException {
        User u = new User(tel, pwd);
        users.put(tel, u);
        Files.createDirectories(memberDir.resolve(tel));
        return u;
    }

    private JsonElement resetPwd(Map<String, String> p) {
        User u = users.get(str(p, "telephone"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!codeMatches(p)) {
            return fail("验证码错误");
        }
        checkCodes.remove(u.telephone);
        u.pwd = str(p, "pwd");
        return ok("密码修改成功");
    }

    /** The member whose telephone and token the request carries, or null. */
    private User member(Map<String, String> p) {
        User u = users.get(str(p, "telephone"));
        return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
    }

    private static JsonObject loginFirst() {
        return fail("登录已失效,请重新登录");
    }

    private JsonElement getMember(Map<String, String> p) {
        User u = member(p);
        return u == null ? loginFirst() : ok(arr(u.json()));
    }

    private JsonElement updateMember(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        if (p.containsKey("nickname")) u.nickname = p.get("nickname");
        if (p.containsKey("sex")) u.sex = p.get("sex");
        if (p.containsKey("birthday")) u.birthday = p.get("birthday");
        if (p.containsKey("cartype")) u.cartype = p.get("cartype");
        if (p.containsKey("PlateNumber")) u.PlateNumber = p.get("PlateNumber");
        if (p.containsKey("Phone")) u.Phone = p.get("Phone");
        if (p.containsKey("Address")) u.Address = p.get("Address");
        if (p.containsKey("photo")) u.photo = p.get("photo");
        return ok("更新完成");
    }

    private JsonElement update(Map<String, String> p) {
        boolean newer = compareVersions(s(seed, "latestVersion"), str(p, "version")) > 0;
        JsonObject r = new JsonObject();
        r.addProperty("result", newer ? "1" : "0");
        r.add("info", obj("msg", s(seed, "updateMsg"), "date",
                LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- map: road reports, cameras, riders, coins, pushes ----

    private static final String[] ROAD_KEYS = {"roadpic", "RoadType", "Address", "Direction", "Longitude",
            "Latitude", "SendTime", "RoadInfo", "senduser"};

    private JsonElement sendRoad(Map<String, String> p) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(str(p, "info")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("路况数据有误");
        }
        JsonObject road = new JsonObject();
        for (String key : ROAD_KEYS) {
            road.addProperty(key, sent.has(key) && !sent.get(key).isJsonNull() ? sent.get(key).getAsString() : "");
        }
        if (toDouble(s(road, "Latitude")) == null || toDouble(s(road, "Longitude")) == null) {
            return fail("缺少路况位置");
        }
        if (s(road, "SendTime").isEmpty()) {
            road.addProperty("SendTime", LocalDateTime.now().format(TIME));
        }
        User u = member(p);
        roads.add(road);
        roadSenders.add(u == null ? null : u.telephone);
        return ok(String.valueOf(roads.size()));
    }

    /** The box of lon1/lat1 and lon2/lat2 as {minLon, maxLon, minLat, maxLat}, or null. */
    private static double[] box(Map<String, String> p) {
        Double lon1 = toDouble(p.get("lon1")), lat1 = toDouble(p.get("lat1"));
        Double lon2 = toDouble(p.get("lon2")), lat2 = toDouble(p.get("lat2"));
        if (lon1 == null || lat1 == null || lon2 == null || lat2 == null) {
            return null;
        }
        return new double[] {Math.min(lon1, lon2), Math.max(lon1, lon2), Math.min(lat1, lat2), Math.max(lat1, lat2)};
    }

    private static boolean inBox(double[] b, Double lon, Double lat) {
        return lon != null && lat != null && lon >= b[0] && lon <= b[1] && lat >= b[2] && lat <= b[3];
    }

    private JsonElement nearbyRoads(Map<String, String> p) {
        double[] b = box(p);
        if (b == null) {
            return fail("范围有误");
        }
        JsonArray list = new JsonArray();
        for (JsonObject road : roads) {
            if (inBox(b, toDouble(s(road, "Longitude")), toDouble(s(road, "Latitude")))) {
                list.add(road);
            }
        }
        return ok(list);
    }

    private JsonElement nearbyCameras(Map<String, String> p) {
        double[] b = box(p);
        if (b == null) {
            return fail("范围有误");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : cameras.values()) {
            if (inBox(b, toDouble(s(c, "lon")), toDouble(s(c, "lat")))) {
                list.add(obj("ID", s(c, "ID"), "CameraName", s(c, "CameraName"),
                        "DeviceSerial", s(c, "DeviceSerial"), "lon", s(c, "lon"), "lat", s(c, "lat")));
            }
        }
        return ok(list);
    }

    private JsonElement nearbyRiders(Map<String, String> p) {
        double[] b = box(p);
        if (b == null) {
            return fail("范围有误");
        }
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            if (inBox(b, u.lon, u.lat)) {
                list.add(obj("UserID", u.telephone, "nickname", u.nickname,
                        "lon", String.valueOf(u.lon), "lat", String.valueOf(u.lat)));
            }
        }
        return ok(list);
    }

    private JsonElement sendLocation(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        Double lon = toDouble(p.get("lon")), lat = toDouble(p.get("lat"));
        if (lon != null && lat != null) {
            u.lon = lon;
            u.lat = lat;
            u.place = str(p, "Address");
        }
        return ok("");
    }

    private JsonElement updateCoin(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        int coin = toInt(p.get("coin"), 0);
        if (coin <= 0) {
            return fail("堵币数有误");
        }
        if (coin == 3) {
            // 3 is the bonus (welcome of the day, shake, WeChat share): a few a day
            LocalDate today = LocalDate.now();
            if (!today.equals(u.bonusDay)) {
                u.bonusDay = today;
                u.bonusCount = 0;
            }
            if (u.bonusCount >= seed.get("dailyBonusLimit").getAsInt()) {
                JsonObject r = obj("result", "-1", "info", "今日的分享堵币已经领取完了");
                r.addProperty("coin", String.valueOf(u.coins));
                return r;
            }
            u.bonusCount++;
        }
        u.addCoins(coin, "0");
        JsonObject r = ok("领取成功");
        r.addProperty("coin", String.valueOf(u.coins));
        return r;
    }

    private JsonElement putThisGold(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        u.thisGold = toInt(p.get("Coin"), 0);
        return ok("");
    }

    /** type: 0 notice, 1 radio text, 2 gift (value = prize ID), 3 coins (value = count); telephone null = all. */
    void addPush(String telephone, int type, String value) {
        Push push = new Push();
        push.id = nextId++;
        push.telephone = telephone;
        push.type = type;
        push.value = value;
        pushes.add(push);
    }

    private JsonElement getPushData(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        JsonArray notices = new JsonArray(), gifts = new JsonArray(), coins = new JsonArray();
        for (Push push : pushes) {
            if ((push.telephone != null && !push.telephone.equals(u.telephone)) || !push.deliveredTo.add(u.telephone)) {
                continue;
            }
            String id = String.valueOf(push.id);
            if (push.type == 0 || push.type == 1) {
                notices.add(obj("ID", id, "Infotype", String.valueOf(push.type), "Notice", push.value));
            } else if (push.type == 2 && prizes.containsKey(push.value)) {
                JsonObject prize = prizes.get(push.value);
                LocalDateTime now = LocalDateTime.now();
                u.prizes.add(obj("Name", s(prize, "Name"), "EndTime",
                        now.toLocalDate().plusDays(prize.get("validDays").getAsInt()).format(DAY),
                        "PrizeStatus", "0", "Pic", s(prize, "Pic"), "Time", now.format(TIME),
                        "Address", s(prize, "Address"), "DESC", s(prize, "DESC")));
                gifts.add(obj("ID", id, "Name", s(prize, "Name")));
            } else if (push.type == 3 && toInt(push.value, 0) > 0) {
                u.addCoins(toInt(push.value, 0), "1");
                coins.add(obj("Num", push.value, "CoinNum", push.value, "UserID", u.telephone));
            }
        }
        JsonArray info = new JsonArray();
        String[] types = {"1", "2", "3"};
        JsonArray[] data = {notices, gifts, coins};
        for (int i = 0; i < types.length; i++) {
            if (data[i].size() > 0) {
                JsonObject group = obj("Type", types[i]);
                group.add("Data", data[i]);
                info.add(group);
            }
        }
        return ok(info);
    }

    // ---- radio ----

    private JsonElement nowChannel() {
        LocalTime now = LocalTime.now();
        for (JsonElement e : seed.getAsJsonArray("programmes")) {
            JsonObject prog = e.getAsJsonObject();
            if (!now.isBefore(LocalTime.parse(s(prog, "BeginTime"))) && now.isBefore(LocalTime.parse(s(prog, "EndTime")))) {
                JsonObject channel = obj("Name", s(prog, "Name"), "BeginTime", s(prog, "BeginTime"),
                        "EndTime", s(prog, "EndTime"));
                JsonArray hostInfo = new JsonArray();
                for (JsonElement id : prog.getAsJsonArray("hosts")) {
                    hostInfo.add(hosts.get(id.getAsString()));
                }
                channel.add("HostInfo", hostInfo);
                return ok(arr(channel));
            }
        }
        return ok(new JsonArray());
    }

    /** gettype 0: newer than maxid, 1: older; ordertype 1 takes the newest pagesize of them, 0 the oldest. */
    private JsonElement newMessages(Map<String, String> p) {
        int maxId = toInt(p.get("maxid"), 0);
        boolean older = "1".equals(p.get("gettype"));
        String msgtype = p.getOrDefault("msgtype", "1");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages) {
            int id = toInt(s(m, "ID"), 0);
            if (s(m, "Msgtype").equals(msgtype) && (older ? id < maxId : id > maxId)) {
                found.add(m);
            }
        }
        if ("1".equals(p.get("ordertype"))) {
            java.util.Collections.reverse(found);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : page(found, p)) {
            User u = users.get(s(m, "UserID"));
            JsonObject row = m.deepCopy();
            row.addProperty("nickname", u == null ? "" : u.nickname);
            row.addProperty("photo", u == null ? "" : u.photo);
            list.add(row);
        }
        return ok(list);
    }

    private JsonElement sendMessage(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        String msg = str(p, "msg"), pic = str(p, "pic"), voice = str(p, "voice");
        int parts = (msg.isEmpty() ? 0 : 1) + (pic.isEmpty() ? 0 : 1) + (voice.isEmpty() ? 0 : 1);
        if (parts != 1) {
            return fail("消息内容有误");
        }
        String id = String.valueOf(messages.size() + 1);
        messages.add(obj("ID", id, "Time", LocalDateTime.now().format(TIME), "UserID", u.telephone,
                "Msg", msg, "Pic", pic, "Voice", voice, "Msgtype", p.getOrDefault("msgtype", "1")));
        return ok(id);
    }

    private JsonElement praiseHost(Map<String, String> p) {
        String host = str(p, "hostid");
        if (!hosts.containsKey(host)) {
            return fail("主持人不存在");
        }
        int n = Math.max(0, hostPraise.getOrDefault(host, 0) + ("1".equals(p.get("flag")) ? 1 : -1));
        hostPraise.put(host, n);
        return ok(String.valueOf(n));
    }

    private JsonElement praiseChannel(Map<String, String> p) {
        String channel = str(p, "channeled");
        int n = Math.max(0, channelPraise.getOrDefault(channel, 0) + ("1".equals(p.get("flag")) ? 1 : -1));
        channelPraise.put(channel, n);
        return ok(String.valueOf(n));
    }

    // ---- cameras ----

    private JsonElement allCameras() {
        JsonArray list = new JsonArray();
        for (JsonObject c : cameras.values()) {
            list.add(obj("ID", s(c, "ID"), "CameraName", s(c, "CameraName"), "DeviceSerial", s(c, "DeviceSerial"),
                    "desc", s(c, "desc"), "total", s(c, "total"), "PraiseNum", s(c, "PraiseNum")));
        }
        return ok(list);
    }

    private JsonElement watchCamera(Map<String, String> p) {
        JsonObject c = cameras.get(str(p, "id"));
        if (c == null) {
            return fail("摄像头不存在");
        }
        c.addProperty("total", String.valueOf(toInt(s(c, "total"), 0) + 1));
        return ok(s(c, "total"));
    }

    private JsonElement praiseCamera(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        JsonObject c = cameras.get(str(p, "id"));
        if (c == null) {
            return fail("摄像头不存在");
        }
        if (!cameraPraise.computeIfAbsent(s(c, "ID"), k -> new HashSet<>()).add(u.telephone)) {
            return fail("您已经赞过了");
        }
        c.addProperty("PraiseNum", String.valueOf(toInt(s(c, "PraiseNum"), 0) + 1));
        return ok(s(c, "PraiseNum"));
    }

    // ---- forum ----

    private Post post(String id) {
        for (Post post : posts) {
            if (String.valueOf(post.id).equals(id)) {
                return post;
            }
        }
        return null;
    }

    private JsonObject postJson(Post post, String viewer) {
        User author = users.get(post.telephone);
        return obj("ID", String.valueOf(post.id), "nickname", author.nickname, "Content", post.content,
                "Time", post.time, "photo", author.photo, "UserID", post.telephone, "Pic", post.pic,
                "ReplyCount", String.valueOf(post.replies.size()), "PraiseNum", String.valueOf(post.praisedBy.size()),
                "Praised", post.praisedBy.contains(viewer) ? "1" : "0");
    }

    /** Posts, newest first; only the author's when author is given. */
    private JsonElement posts(Map<String, String> p, String author) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (author == null || author.equals(posts.get(i).telephone)) {
                rows.add(postJson(posts.get(i), str(p, "telephone")));
            }
        }
        return ok(page(rows, p));
    }

    private JsonElement myPosts(Map<String, String> p) {
        User u = member(p);
        return u == null ? loginFirst() : posts(p, u.telephone);
    }

    private JsonElement addPost(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        if (str(p, "msg").isEmpty() && str(p, "pic").isEmpty()) {
            return fail("请输入内容");
        }
        Post post = new Post();
        post.id = posts.size() + 1;
        post.telephone = u.telephone;
        post.content = str(p, "msg");
        post.pic = str(p, "pic");
        post.time = LocalDateTime.now().format(TIME);
        posts.add(post);
        return ok(String.valueOf(post.id));
    }

    private JsonElement praisePost(Map<String, String> p) {
        String tel = str(p, "telephone");
        Post post = post(str(p, "id"));
        if (!users.containsKey(tel) || post == null) {
            return fail(post == null ? "帖子不存在" : "您还未登录,请登录");
        }
        if ("1".equals(p.get("flag"))) {
            post.praisedBy.add(tel);
        } else {
            post.praisedBy.remove(tel);
        }
        return ok(String.valueOf(post.praisedBy.size()));
    }

    private JsonElement replies(Map<String, String> p) {
        Post post = post(str(p, "id"));
        if (post == null) {
            return fail("帖子不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = post.replies.size() - 1; i >= 0; i--) {
            JsonObject reply = post.replies.get(i);
            User u = users.get(s(reply, "UserID"));
            JsonObject row = reply.deepCopy();
            row.addProperty("nickname", u.nickname);
            row.addProperty("photo", u.photo);
            rows.add(row);
        }
        return ok(page(rows, p));
    }

    private JsonElement addReply(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        Post post = post(str(p, "bbsid"));
        if (post == null) {
            return fail("帖子不存在");
        }
        if (str(p, "msg").isEmpty()) {
            return fail("请输入评论内容");
        }
        post.replies.add(obj("Content", str(p, "msg"), "Time", LocalDateTime.now().format(TIME),
                "UserID", u.telephone));
        return ok(String.valueOf(post.replies.size()));
    }

    private JsonElement related(Map<String, String> p) {
        JsonObject article = articles.get(str(p, "id"));
        if (article == null) {
            return fail("文章不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : article.getAsJsonArray("related")) {
            JsonObject a = articles.get(id.getAsString());
            list.add(obj("ID", s(a, "ID"), "Title", s(a, "Title"), "Pic", s(a, "Pic"), "Content", s(a, "Content")));
        }
        return ok(list);
    }

    /** The top article as a page, or null. */
    String articlePage(String id, String seededUrl) {
        JsonObject a = articles.get(id);
        if (a == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(s(a, "Title"))
                .append("</title></head><body><h3>").append(s(a, "Title")).append("</h3>").append(s(a, "Content"));
        for (String pic : s(a, "Pic").split("\\|")) {
            if (!pic.isEmpty()) {
                html.append("<img style=\"width:100%\" src=\"").append(seededUrl).append(pic).append("\">");
            }
        }
        return html.append("</body></html>").toString();
    }

    // ---- events ----

    private JsonObject eventJson(JsonObject event, int row, String viewer) {
        String id = s(event, "ID");
        return obj("ID", id, "Theme", s(event, "Theme"), "BeginTime", s(event, "BeginTime"),
                "EndTime", s(event, "EndTime"), "MaxPerson", s(event, "MaxPerson"), "Location", s(event, "Location"),
                "ConverPic", s(event, "ConverPic"), "Pic", s(event, "Pic"), "desc", s(event, "desc"),
                "PraiseNum", s(event, "PraiseNum"), "contentnum", "0",
                "JoinNum", String.valueOf(eventJoins.get(id).size()), "IsOver", isOver(event) ? "1" : "0",
                "isJoin", eventJoins.get(id).contains(viewer) ? "1" : "0", "RowNum", String.valueOf(row));
    }

    private static boolean isOver(JsonObject event) {
        return LocalDate.parse(s(event, "EndTime"), DAY).isBefore(LocalDate.now());
    }

    /** Events, newest first. */
    private JsonElement events(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject event : newestFirst(new ArrayList<>(events.values()))) {
            rows.add(eventJson(event, rows.size() + 1, str(p, "telephone")));
        }
        return ok(page(rows, p));
    }

    private JsonElement eventInfo(Map<String, String> p) {
        JsonObject event = events.get(str(p, "id"));
        if (event == null) {
            return fail("活动不存在");
        }
        User u = member(p);
        Set<String> joined = eventJoins.get(s(event, "ID"));
        JsonObject r = ok(s(event, "desc"));
        r.addProperty("IsJoin", u != null && joined.contains(u.telephone) ? "1" : "0");
        r.addProperty("JoinNum", String.valueOf(joined.size()));
        return r;
    }

    private JsonElement joinEvent(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        JsonObject event = events.get(str(p, "activityid"));
        if (event == null) {
            return fail("活动不存在");
        }
        Set<String> joined = eventJoins.get(s(event, "ID"));
        if (!"1".equals(p.get("flag"))) {
            return joined.remove(u.telephone) ? ok("取消成功") : fail("您还未报名");
        }
        if (isOver(event)) {
            return fail("活动已结束");
        }
        if (joined.contains(u.telephone)) {
            return fail("您已报名");
        }
        if (joined.size() >= toInt(s(event, "MaxPerson"), 0)) {
            return fail("报名名额已满");
        }
        joined.add(u.telephone);
        return ok("报名成功");
    }

    private JsonElement joinedEvents(Map<String, String> p) {
        String tel = str(p, "telephone");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject event : events.values()) {
            if (eventJoins.get(s(event, "ID")).contains(tel)) {
                rows.add(eventJson(event, rows.size() + 1, tel));
            }
        }
        return ok(page(rows, p));
    }

    // ---- rankings ----

    private int todayCoins(User u) {
        String today = LocalDate.now().format(DAY);
        int sum = 0;
        for (JsonObject record : u.coinRecords) {
            if (s(record, "GetTime").startsWith(today)) {
                sum += toInt(s(record, "CoinNum"), 0);
            }
        }
        return sum;
    }

    private int reportCount(User u) {
        int n = 0;
        for (String sender : roadSenders) {
            if (u.telephone.equals(sender)) {
                n++;
            }
        }
        return n;
    }

    private List<User> ranked(ToIntFunction<User> score, String cartype) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (cartype == null || cartype.equals(u.cartype)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt(score).reversed().thenComparing(u -> u.telephone));
        return list;
    }

    private static JsonObject rankJson(User u, int rank, int num) {
        return obj("Rank", String.valueOf(rank), "Nick", u.nickname, "Num", String.valueOf(num),
                "CarType", u.cartype, "UserID", u.telephone, "NickPic", u.photo);
    }

    private JsonElement coinRank(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : ranked(u -> u.coins, null)) {
            rows.add(rankJson(u, rows.size() + 1, u.coins));
        }
        return ok(page(rows, p));
    }

    private JsonElement coinRankByCarType(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : ranked(u -> u.coins, str(p, "cartype"))) {
            rows.add(obj("RowNum", String.valueOf(rows.size() + 1), "Nick", u.nickname, "num", String.valueOf(u.coins),
                    "UserID", u.telephone, "UserPhoto", u.photo));
        }
        return ok(page(rows, p));
    }

    /** The asking member's own entry first, then the top ten. */
    private JsonElement personRank(Map<String, String> p, ToIntFunction<User> score) {
        List<User> ranked = ranked(score, null);
        JsonArray list = new JsonArray();
        User me = users.get(str(p, "userid"));
        if (me != null) {
            list.add(rankJson(me, ranked.indexOf(me) + 1, score.applyAsInt(me)));
        }
        for (int i = 0; i < ranked.size() && i < 10; i++) {
            list.add(rankJson(ranked.get(i), i + 1, score.applyAsInt(ranked.get(i))));
        }
        return ok(list);
    }

    // ---- shop and prizes ----

    private JsonElement exchange(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        JsonObject item = goods.get(str(p, "goodsid"));
        if (item == null) {
            return fail("商品不存在");
        }
        int num = Math.max(1, toInt(p.get("num"), 1));
        int stock = toInt(s(item, "goodsstock"), 0);
        int cost = toInt(s(item, "neednum"), 0) * num;
        if (stock < num) {
            return fail("商品已兑完");
        }
        if (u.coins < cost) {
            return fail("您的堵币不足");
        }
        u.coins -= cost;
        item.addProperty("goodsstock", String.valueOf(stock - num));
        u.exchanges.add(obj("ID", s(item, "ID"), "Name", s(item, "name"), "NeedNum", String.valueOf(cost),
                "PrizeStatus", "0", "ExchangeTime", LocalDateTime.now().format(TIME), "Pic", s(item, "Pic"),
                "Goodsstock", s(item, "goodsstock")));
        return ok("兑换成功");
    }

    private JsonElement myExchanges(Map<String, String> p) {
        User u = member(p);
        return u == null ? loginFirst() : ok(page(newestFirst(u.exchanges), p));
    }

    private JsonElement coinRecords(Map<String, String> p) {
        User u = member(p);
        if (u == null) {
            return loginFirst();
        }
        String type = p.getOrDefault("getType", "0");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : newestFirst(u.coinRecords)) {
            if (type.equals("0") || type.equals(s(record, "GetType"))) {
                rows.add(record);
            }
        }
        return ok(page(rows, p));
    }

    private JsonElement userPrizes(Map<String, String> p) {
        User u = member(p);
        return u == null ? loginFirst() : ok(page(newestFirst(u.prizes), p));
    }

    // ---- helpers ----

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    /** The page'th block of pagesize rows (page counts from 0). */
    private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> p) {
        int size = toInt(p.get("pagesize"), 20), page = toInt(p.get("page"), 0);
        int from = Math.min(rows.size(), Math.max(0, page * size));
        return rows.subList(from, Math.max(from, Math.min(rows.size(), from + size)));
    }

    static JsonObject ok(Object info) {
        JsonObject r = obj("result", "0");
        if (info instanceof List) {
            JsonArray list = new JsonArray();
            for (Object row : (List<?>) info) {
                list.add((JsonElement) row);
            }
            r.add("info", list);
        } else if (info instanceof JsonElement) {
            r.add("info", (JsonElement) info);
        } else {
            r.addProperty("info", String.valueOf(info));
        }
        return r;
    }

    static JsonObject fail(String info) {
        return obj("result", "1", "info", info);
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return o;
    }

    private static JsonArray arr(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static String s(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static Double toDouble(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
