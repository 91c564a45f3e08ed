/*
 * Stand-in for the app's backend server (threats, account, subscriptions): the state and the
 * commands of the replacement server that BackendServer serves on 127.0.0.1. Every reply is
 * computed from what earlier requests stored (and from the optional data file); nothing is canned.
 *
 * Data file (optional): one record a line, fields separated by blanks, every field URL-encoded
 * (space = +), "~" for an empty field, '#' starts a comment line. The server rewrites it after
 * each change. Lines that may be written by hand as seed:
 *   region <x> <y> <density>        a region split into density x density areas (Regions reply)
 *   device <Escort|Iradar> <name>   a Bluetooth name for the get_devices lists
 * Lines the server writes itself: user, client, sub, threat (see write()).
 */
package com.dorneRa.stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

class BackendStore {

    // Error codes as TLTServerHelper names them
    static final int ERR_REQUEST = 0;       // ERROR_SERVICE_EXCEPTION
    static final int ERR_USER = 1;          // INVALID_USER_ID
    static final int ERR_GRID = 2;          // INVALID_GRID_ID
    static final int ERR_THREAT = 3;        // INVALID_THREAT_ID

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    // Threat types whose report carries the id of an existing threat in q1 and a vote in q2
    private static final int THREAT_UPDATE = 65;
    private static final int THREAT_AURA_UPDATE = 80;

    static class User {
        String email, password = "", first = "", last = "", regAid = "", resetToken = "";
        boolean notify, contactOptIn;
        long resetTime;
        Set<String> aids = new LinkedHashSet<>();
    }

    static class Client {
        String aid, token = "", m = "", p = "", n = "", gid = "", info = "";
    }

    static class Sub {
        String aid, type, receipt = "", annid = "", mno = "", serial = "";
        long start, expiry;
    }

    static class ThreatRec {
        int id, tp, q1, q2, p, h, s, f, st, version;
        double lats, lons, late, lone;
        String aid = "", pl = "", sn = "";
        long created, last;
        Map<String, Integer> votes = new LinkedHashMap<>(); // aid -> 1 real, other false

        int up() {
            int n = 0;
            for (int v : votes.values()) if (v == 1) n++;
            return n;
        }

        int down() {
            return votes.size() - up();
        }
    }

    private final File dataFile;
    private final Map<String, User> users = new LinkedHashMap<>();          // by lower-case email
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final List<Sub> subs = new ArrayList<>();
    private final Map<String, Integer> regions = new LinkedHashMap<>();      // "x,y" -> density
    private final Map<String, List<String>> devices = new LinkedHashMap<>(); // Escort / Iradar
    private final TreeMap<Integer, ThreatRec> threats = new TreeMap<>();
    private int nextThreatId = 1;
    // What each client (sid) was last sent per cell: threat id -> version. Not persisted.
    private final Map<String, Map<String, Map<Integer, Integer>>> views = new LinkedHashMap<>();

    BackendStore(File dataFile) throws IOException {
        this.dataFile = dataFile;
        devices.put("Escort", new ArrayList<String>());
        devices.put("Iradar", new ArrayList<String>());
        if (dataFile != null && dataFile.exists())
            read();
    }

    // ---------------------------------------------------------------- account

    synchronized String register(Map<String, String> q) {
        String aid = q.getOrDefault("s", "");
        if (aid.isEmpty())
            return error(ERR_USER, "Invalid User ID");
        Client c = client(aid);
        if (q.containsKey("t")) c.token = q.get("t");
        if (q.containsKey("m")) c.m = q.get("m");
        if (q.containsKey("p")) c.p = q.get("p");
        if (q.containsKey("n")) c.n = q.get("n");
        if (q.containsKey("gid")) c.gid = q.get("gid");
        save();
        return ok();
    }

    synchronized String userInfo(Map<String, String> q) {
        String email = q.getOrDefault("email", "");
        String key = q.getOrDefault("key", "");
        String value = q.getOrDefault("value", "");
        if (email.isEmpty())
            return error(ERR_USER, "An email address is required.");
        User u = users.get(email.toLowerCase(Locale.US));
        if (u == null) {
            u = new User();
            u.email = email;
        }
        switch (key) {
            case "first_name": u.first = value; break;
            case "last_name": u.last = value; break;
            case "contact_opt_in": u.contactOptIn = value.equalsIgnoreCase("true"); break;
            default: return error(ERR_REQUEST, "Unknown user field " + key);
        }
        users.put(email.toLowerCase(Locale.US), u);
        save();
        return ok();
    }

    synchronized String userRegistration(Map<String, String> q) {
        String email = q.getOrDefault("UserName", "");
        String password = q.getOrDefault("Password", "");
        if (email.isEmpty() || !email.contains("@"))
            return error(ERR_USER, "A valid email address is required.");
        if (password.isEmpty())
            return error(ERR_USER, "A password is required.");
        User u = users.get(email.toLowerCase(Locale.US));
        if (u != null && !u.password.isEmpty())
            return error(ERR_USER, "An account already exists for this email.");
        if (u == null) {
            u = new User();
            u.email = email;
        }
        u.password = password;
        if (q.containsKey("FirstName")) u.first = q.get("FirstName");
        if (q.containsKey("LastName")) u.last = q.get("LastName");
        u.notify = q.getOrDefault("IsNotify", "").equalsIgnoreCase("true");
        u.regAid = q.getOrDefault("aid", "");
        users.put(email.toLowerCase(Locale.US), u);
        save();
        return ok();
    }

    synchronized String userAuthentication(Map<String, String> q, String[] auth) {
        User u = login(auth);
        if (u == null)
            return error(ERR_USER, "Invalid email or password.");
        String aid = q.getOrDefault("aid", "");
        if (!aid.isEmpty() && u.aids.add(aid))
            save();
        return "{\"result\":\"true\",\"user\":{\"email\":" + str(u.email) + ",\"f\":" + str(u.first)
                + ",\"l\":" + str(u.last) + ",\"isnotify\":" + str(String.valueOf(u.notify))
                + ",\"p\":" + str(String.valueOf(subscriptionFlag(u.aids))) + "}}";
    }

    synchronized String forgotPassword(Map<String, String> q) {
        String email = q.getOrDefault("Email", "");
        // The app sends "<email>:<brand>"
        int colon = email.lastIndexOf(':');
        if (colon > 0 && email.substring(colon + 1).matches("\\d+"))
            email = email.substring(0, colon);
        User u = users.get(email.toLowerCase(Locale.US));
        if (u == null || u.password.isEmpty())
            return error(ERR_USER, "No account found for this email.");
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        u.resetToken = token.toString();
        u.resetTime = System.currentTimeMillis();
        save();
        return ok();
    }

    synchronized String updateOptInOut(Map<String, String> q, String[] auth) {
        User u = login(auth);
        if (u == null)
            return error(ERR_USER, "Invalid email or password.");
        String value = q.getOrDefault("IsNotify", "");
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
            return error(ERR_REQUEST, "IsNotify must be true or false.");
        u.notify = value.equalsIgnoreCase("true");
        save();
        return "{\"result\":\"true\",\"user\":{\"email\":" + str(u.email) + ",\"isnotify\":"
                + str(String.valueOf(u.notify)) + "}}";
    }

    synchronized String getDevices(String[] auth) {
        if (login(auth) == null)
            return error(ERR_USER, "Invalid email or password.");
        // A list the server has no names for is left out, so the app keeps its own list
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, List<String>> e : devices.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append(str(e.getKey())).append(":[");
            for (int i = 0; i < e.getValue().size(); i++)
                sb.append(i > 0 ? "," : "").append(str(e.getValue().get(i)));
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private User login(String[] auth) {
        if (auth == null) return null;
        User u = users.get(auth[0].toLowerCase(Locale.US));
        if (u == null || u.password.isEmpty() || !u.password.equals(auth[1])) return null;
        return u;
    }

    // ---------------------------------------------------------------- subscriptions

    synchronized String subscribe(Map<String, String> q) {
        String aid = q.getOrDefault("aid", "");
        String type = q.getOrDefault("type", "");
        if (aid.isEmpty())
            return error(ERR_USER, "Invalid User ID");
        if (type.isEmpty())
            return error(ERR_REQUEST, "A subscription type is required.");
        int days;
        try {
            days = Integer.parseInt(q.getOrDefault("duration", ""));
        } catch (NumberFormatException e) {
            return error(ERR_REQUEST, "Invalid duration.");
        }
        if (days <= 0)
            return error(ERR_REQUEST, "Invalid duration.");
        String receipt = q.getOrDefault("receipt", "");
        for (Sub s : subs) {
            // The same purchase sent again, or a second trial, changes nothing
            if (s.aid.equals(aid) && s.type.equals(type) && (s.receipt.equals(receipt) || type.equals("trial")))
                return ok();
        }
        Sub s = new Sub();
        s.aid = aid;
        s.type = type;
        s.receipt = receipt;
        s.annid = q.getOrDefault("annid", "");
        s.mno = q.getOrDefault("mno", "");
        s.serial = q.getOrDefault("serial_number", "");
        s.start = System.currentTimeMillis();
        s.expiry = s.start + days * DAY;
        subs.add(s);
        save();
        return ok();
    }

    synchronized String getAllSubscription(Map<String, String> q) {
        String aid = q.getOrDefault("aid", "");
        if (aid.isEmpty())
            return error(ERR_USER, "Invalid User ID");
        if (q.containsKey("info")) {
            client(aid).info = q.get("info");
            save();
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder("[");
        for (Sub s : subsOf(linkedAids(aid))) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"type\":").append(str(s.type)).append(",\"days\":").append(daysLeft(s, now))
                    .append(",\"Expiry\":").append(str(fmt.format(s.expiry))).append('}');
        }
        return sb.append(']').toString();
    }

    // The aid itself and every other aid of an account that logged in from it
    private Set<String> linkedAids(String aid) {
        Set<String> aids = new LinkedHashSet<>();
        aids.add(aid);
        for (User u : users.values())
            if (u.aids.contains(aid)) aids.addAll(u.aids);
        return aids;
    }

    private List<Sub> subsOf(Set<String> aids) {
        List<Sub> list = new ArrayList<>();
        for (Sub s : subs)
            if (aids.contains(s.aid)) list.add(s);
        return list;
    }

    private static long daysLeft(Sub s, long now) {
        long ms = s.expiry - now;
        return ms > 0 ? (ms + DAY - 1) / DAY : -(-ms / DAY);
    }

    // 2 = a paid subscription is running, 1 = only expired ones, 0 = none (trials do not count)
    private int subscriptionFlag(Set<String> aids) {
        long now = System.currentTimeMillis();
        int flag = 0;
        for (Sub s : subsOf(aids)) {
            if (s.type.equalsIgnoreCase("trial")) continue;
            flag = Math.max(flag, daysLeft(s, now) > 0 ? 2 : 1);
        }
        return flag;
    }

    // ---------------------------------------------------------------- regions and threats

    synchronized String regions() {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, Integer> e : regions.entrySet()) {
            if (e.getValue() <= 1) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append('[').append(e.getKey()).append(',').append(e.getValue()).append(']');
        }
        return sb.append(']').toString();
    }

    synchronized String areasChain(Map<String, String> q) {
        String aid = q.getOrDefault("aid", "");
        if (aid.isEmpty())
            return error(ERR_USER, "Invalid User ID");
        int[] gid = parseGid(q.getOrDefault("gid", ""));
        if (gid == null)
            return error(ERR_GRID, "Invalid Grid Id");
        String key = cellKey(gid);
        List<ThreatRec> list = new ArrayList<>();
        if (q.getOrDefault("t", "").equalsIgnoreCase("yes")) {
            list = cellThreats(gid, parseRid(q.get("rid")));
            view(q).put(key, versions(list));
        }
        int level = 0, certainty = 0;
        for (ThreatRec t : list) {
            level = Math.max(level, t.up());
            certainty = Math.max(certainty, certainty(t));
        }
        StringBuilder sb = new StringBuilder("{");
        sb.append(str("[" + key + "]")).append(":{\"l\":").append(level).append(",\"c\":").append(certainty)
                .append(",\"t\":{");
        appendThreats(sb, list);
        return sb.append("}}}").toString();
    }

    synchronized String areaThreatUpdate(Map<String, String> q) {
        String aid = q.getOrDefault("aid", "");
        if (aid.isEmpty())
            return error(ERR_USER, "Invalid User ID");
        int[] gid = parseGid(q.getOrDefault("gid", ""));
        if (gid == null)
            return error(ERR_GRID, "Invalid Grid Id");
        if (!q.getOrDefault("t", "").equalsIgnoreCase("yes"))
            return "{}";
        String key = cellKey(gid);
        List<ThreatRec> now = cellThreats(gid, parseRid(q.get("rid")));
        Map<String, Map<Integer, Integer>> view = view(q);
        Map<Integer, Integer> sent = view.get(key);
        if (sent == null) sent = new LinkedHashMap<>();
        List<ThreatRec> add = new ArrayList<>(), update = new ArrayList<>();
        for (ThreatRec t : now) {
            Integer v = sent.get(t.id);
            if (v == null) add.add(t);
            else if (v != t.version) update.add(t);
        }
        Map<Integer, Integer> current = versions(now);
        List<Integer> delete = new ArrayList<>();
        for (Integer id : sent.keySet())
            if (!current.containsKey(id)) delete.add(id);
        view.put(key, current);
        return pushReply(add, update, delete, null);
    }

    synchronized String report(Map<String, String> q) {
        ThreatRec r = new ThreatRec();
        try {
            r.tp = Integer.parseInt(q.get("tp"));
            r.q1 = Integer.parseInt(q.get("q1"));
            r.q2 = Integer.parseInt(q.get("q2"));
            r.lats = Double.parseDouble(q.get("lats"));
            r.lons = Double.parseDouble(q.get("lons"));
            r.late = Double.parseDouble(q.getOrDefault("late", q.get("lats")));
            r.lone = Double.parseDouble(q.getOrDefault("lone", q.get("lons")));
            r.p = Integer.parseInt(q.getOrDefault("p", "0"));
            r.h = Integer.parseInt(q.getOrDefault("h", "0"));
            r.s = Integer.parseInt(q.getOrDefault("s", "0"));
            r.f = Integer.parseInt(q.getOrDefault("f", "0"));
            r.st = Integer.parseInt(q.getOrDefault("st", "0"));
        } catch (RuntimeException e) {
            return "{\"success\":false,\"error\":[" + ERR_REQUEST + ",\"Invalid report\"]}";
        }
        if (Math.abs(r.lats) > 90 || Math.abs(r.lons) > 180 || Math.abs(r.late) > 90 || Math.abs(r.lone) > 180)
            return "{\"success\":false,\"error\":[" + ERR_REQUEST + ",\"Invalid report\"]}";
        String aid = q.getOrDefault("aid", "");
        long now = System.currentTimeMillis();
        String result = "\"result\":[{\"type\":" + r.tp + ",\"q1\":" + r.q1 + ",\"q2\":" + r.q2;

        if (r.tp == THREAT_UPDATE || r.tp == THREAT_AURA_UPDATE) {
            // A vote on the threat whose id is q1: q2 1 = still there, otherwise not there / false
            ThreatRec t = threats.get(r.q1);
            if (t == null)
                return "{\"success\":false,\"error\":[" + ERR_THREAT + ",\"Invalid Threat Id\"]}";
            t.votes.put(aid, r.q2 == 1 ? 1 : 0);
            t.last = now;
            t.version++;
            result += ",\"id\":" + t.id + "}]";
            if (t.down() > t.up()) {
                threats.remove(t.id);
                save();
                return pushReply(null, null, Arrays.asList(t.id), result);
            }
            save();
            return pushReply(null, Arrays.asList(t), null, result);
        }

        r.id = nextThreatId++;
        r.aid = aid;
        r.pl = q.getOrDefault("pl", "");
        r.sn = q.getOrDefault("sn", "");
        r.created = r.last = now;
        r.votes.put(aid, 1);
        threats.put(r.id, r);
        save();
        return pushReply(Arrays.asList(r), null, null, result + ",\"id\":" + r.id + "}]");
    }

    // {"add":{"t":{..}},"update":{"t":{..}},"delete":{"t":{"id":{}}}}, empty groups left out;
    // a report reply leads with "success" and "result"
    private String pushReply(List<ThreatRec> add, List<ThreatRec> update, List<Integer> delete, String result) {
        StringBuilder sb = new StringBuilder("{");
        if (result != null)
            sb.append("\"success\":true,").append(result);
        if (add != null && !add.isEmpty()) {
            sb.append(sb.length() > 1 ? "," : "").append("\"add\":{\"t\":{");
            appendThreats(sb, add);
            sb.append("}}");
        }
        if (update != null && !update.isEmpty()) {
            sb.append(sb.length() > 1 ? "," : "").append("\"update\":{\"t\":{");
            appendThreats(sb, update);
            sb.append("}}");
        }
        if (delete != null && !delete.isEmpty()) {
            sb.append(sb.length() > 1 ? "," : "").append("\"delete\":{\"t\":{");
            for (int i = 0; i < delete.size(); i++)
                sb.append(i > 0 ? "," : "").append(str(String.valueOf(delete.get(i)))).append(":{}");
            sb.append("}}");
        }
        return sb.append('}').toString();
    }

    private void appendThreats(StringBuilder sb, List<ThreatRec> list) {
        long now = System.currentTimeMillis();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < list.size(); i++) {
            ThreatRec t = list.get(i);
            long decay = t.last / 1000 + 3600;
            sb.append(i > 0 ? "," : "").append(str(String.valueOf(t.id))).append(":{")
                    .append("\"tp\":").append(t.tp)
                    .append(",\"q\":[").append(t.q1).append(',').append(t.q2).append(']')
                    .append(",\"v\":[").append(num(t.lats)).append(',').append(num(t.lons)).append(',')
                    .append(num(t.late)).append(',').append(num(t.lone)).append(']')
                    .append(",\"p\":").append(t.p)
                    .append(",\"lst\":").append(str(fmt.format(t.last)))
                    .append(",\"c1\":").append(now - t.last < HOUR ? 1 : 2)
                    .append(",\"l\":[").append(t.up()).append(',').append(decay).append(']')
                    .append(",\"c\":[").append(certainty(t)).append(',').append(decay).append(']')
                    .append(",\"f\":").append(t.f)
                    .append(",\"pid\":").append(chainedTo(t))
                    .append(",\"ch\":0,\"hs\":0")
                    .append(",\"hd\":").append(t.h)
                    .append(",\"ls\":0}");
        }
    }

    private static int certainty(ThreatRec t) {
        return t.votes.isEmpty() ? 0 : Math.round(100f * t.up() / t.votes.size());
    }

    // The latest other threat of the same radar type (66 and up) whose end lies within 60 m of
    // this one's start, the chaining rule the app's SpeedTrap uses; -1 when there is none
    private int chainedTo(ThreatRec t) {
        if (t.tp < 66) return -1;
        for (ThreatRec o : threats.descendingMap().values()) {
            if (o.id != t.id && o.tp == t.tp && distance(o.late, o.lone, t.lats, t.lons) < 60)
                return o.id;
        }
        return -1;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1) / 2, dLon = Math.toRadians(lon2 - lon1) / 2;
        double a = Math.sin(dLat) * Math.sin(dLat)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon) * Math.sin(dLon);
        return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // "x,y" (region mode) or "x,y,density,areaX,areaY"
    private static int[] parseGid(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2 && parts.length != 5) return null;
        int[] g = new int[]{0, 0, 1, 0, 0};
        try {
            for (int i = 0; i < parts.length; i++) g[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (g[2] < 1 || g[3] < 0 || g[4] < 0 || g[3] >= g[2] || g[4] >= g[2]) return null;
        return g;
    }

    private static String cellKey(int[] g) {
        return g[0] + "," + g[1] + "," + g[2] + "," + g[3] + "," + g[4];
    }

    // Same naming as ThreatGrid.locationToArea (density 1 gives area 0,0)
    private static boolean inCell(double lat, double lon, int[] g) {
        double size = 1.0 / g[2];
        return (int) (Math.floor(lon) + 180) == g[0] && (int) (Math.floor(lat) + 85) == g[1]
                && (int) ((lon - Math.floor(lon)) / size) == g[3] && (int) ((lat - Math.floor(lat)) / size) == g[4];
    }

    private List<ThreatRec> cellThreats(int[] gid, Set<Integer> rid) {
        List<ThreatRec> list = new ArrayList<>();
        for (ThreatRec t : threats.values())
            if (inCell(t.lats, t.lons, gid) && !excluded(t, rid)) list.add(t);
        return list;
    }

    private static Map<Integer, Integer> versions(List<ThreatRec> list) {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (ThreatRec t : list) m.put(t.id, t.version);
        return m;
    }

    private Map<String, Map<Integer, Integer>> view(Map<String, String> q) {
        String sid = q.getOrDefault("sid", "");
        if (sid.isEmpty() || sid.equals("null")) sid = q.get("aid");
        Map<String, Map<Integer, Integer>> v = views.get(sid);
        if (v == null) views.put(sid, v = new LinkedHashMap<>());
        return v;
    }

    private static Set<Integer> parseRid(String s) {
        Set<Integer> rid = new HashSet<>();
        if (s == null) return rid;
        for (String part : s.split(",")) {
            try {
                rid.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // "null" when the app has nothing to leave out
            }
        }
        return rid;
    }

    /*
     * rid lists the kinds the user switched off. The ids come from Utility.getRidForThreatQuery
     * (id <- setting) and the types from ThreatValidation.isThreatSettingOn (setting <- type/q1/q2).
     */
    private static boolean excluded(ThreatRec t, Set<Integer> rid) {
        if (rid.isEmpty()) return false;
        boolean redLight = rid.contains(11) || rid.contains(24);
        boolean speedCam = rid.contains(10) || rid.contains(22);
        switch (t.tp) {
            case 1: case 2: case 3: case 16: case 24: return redLight;
            case 15: return redLight && speedCam;
            case 22: return speedCam;
            case 29: case 30: return rid.contains(19);
            case 31: case 32: return rid.contains(20);
            case 64:
                switch (t.q1) {
                    case 1: return rid.contains(t.q2 == 2 ? 13 : 12);
                    case 2: return t.q2 == 1 ? redLight : t.q2 == 2 ? speedCam : t.q2 == 3 && rid.contains(2);
                    case 4: return rid.contains(5);
                    case 5: return rid.contains(6);
                    case 6: return rid.contains(7);
                    case 7: return rid.contains(8);
                    case 8: return rid.contains(9);
                    default: return false;
                }
            case 66: case 67: case 68:
                switch (t.q1) {
                    case 0: return rid.contains(500);
                    case 1: return rid.contains(502);
                    case 2: case 3: return rid.contains(503);
                    case 4: case 69: return rid.contains(505);
                    default: return false;
                }
            case 69: return rid.contains(505);
            default: return false;
        }
    }

    private Client client(String aid) {
        Client c = clients.get(aid);
        if (c == null) {
            c = new Client();
            c.aid = aid;
            clients.put(aid, c);
        }
        return c;
    }

    // ---------------------------------------------------------------- JSON pieces

    static String ok() {
        return "{\"result\":\"true\"}";
    }

    static String error(int code, String message) {
        return "{\"result\":\"false\",\"error\":[" + code + "," + str(message) + "]}";
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).toPlainString();
    }

    // ---------------------------------------------------------------- data file

    private void read() throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] raw = line.split("\\s+");
            String[] f = new String[raw.length];
            for (int i = 0; i < raw.length; i++) f[i] = raw[i].equals("~") ? "" : dec(raw[i]);
            try {
                switch (f[0]) {
                    case "region":
                        regions.put(Integer.parseInt(f[1]) + "," + Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                        break;
                    case "device":
                        List<String> names = devices.get(f[1]);
                        if (names == null) devices.put(f[1], names = new ArrayList<>());
                        names.add(f[2]);
                        break;
                    case "user": {
                        User u = new User();
                        u.email = f[1]; u.password = f[2]; u.first = f[3]; u.last = f[4];
                        u.notify = Boolean.parseBoolean(f[5]); u.contactOptIn = Boolean.parseBoolean(f[6]);
                        u.regAid = f[7];
                        for (String a : f[8].split(",")) if (!a.isEmpty()) u.aids.add(a);
                        u.resetToken = f[9]; u.resetTime = Long.parseLong(f[10]);
                        users.put(u.email.toLowerCase(Locale.US), u);
                        break;
                    }
                    case "client": {
                        Client c = client(f[1]);
                        c.token = f[2]; c.m = f[3]; c.p = f[4]; c.n = f[5]; c.gid = f[6]; c.info = f[7];
                        break;
                    }
                    case "sub": {
                        Sub s = new Sub();
                        s.aid = f[1]; s.type = f[2]; s.receipt = f[3]; s.annid = f[4]; s.mno = f[5]; s.serial = f[6];
                        s.start = Long.parseLong(f[7]); s.expiry = Long.parseLong(f[8]);
                        subs.add(s);
                        break;
                    }
                    case "threat": {
                        ThreatRec t = new ThreatRec();
                        t.id = Integer.parseInt(f[1]); t.tp = Integer.parseInt(f[2]);
                        t.q1 = Integer.parseInt(f[3]); t.q2 = Integer.parseInt(f[4]);
                        t.lats = Double.parseDouble(f[5]); t.lons = Double.parseDouble(f[6]);
                        t.late = Double.parseDouble(f[7]); t.lone = Double.parseDouble(f[8]);
                        t.p = Integer.parseInt(f[9]); t.h = Integer.parseInt(f[10]); t.s = Integer.parseInt(f[11]);
                        t.f = Integer.parseInt(f[12]); t.st = Integer.parseInt(f[13]);
                        t.aid = f[14]; t.pl = f[15]; t.sn = f[16];
                        t.created = Long.parseLong(f[17]); t.last = Long.parseLong(f[18]);
                        for (String v : f[19].split(",")) {
                            int at = v.lastIndexOf(':');
                            if (at >= 0) t.votes.put(dec(v.substring(0, at)), Integer.parseInt(v.substring(at + 1)));
                        }
                        t.version = Integer.parseInt(f[20]);
                        threats.put(t.id, t);
                        nextThreatId = Math.max(nextThreatId, t.id + 1);
                        break;
                    }
                    default:
                        System.err.println("data file: unknown line: " + line);
                }
            } catch (RuntimeException e) {
                System.err.println("data file: bad line: " + line);
            }
        }
    }

    private void save() {
        if (dataFile == null) return;
        List<String> out = new ArrayList<>();
        out.add("# backend stand-in data (see BackendStore.java); fields URL-encoded, ~ = empty");
        for (Map.Entry<String, Integer> e : regions.entrySet()) {
            String[] xy = e.getKey().split(",");
            out.add(write("region", xy[0], xy[1], e.getValue()));
        }
        for (Map.Entry<String, List<String>> e : devices.entrySet())
            for (String name : e.getValue()) out.add(write("device", e.getKey(), name));
        for (User u : users.values())
            out.add(write("user", u.email, u.password, u.first, u.last, u.notify, u.contactOptIn, u.regAid,
                    String.join(",", u.aids), u.resetToken, u.resetTime));
        for (Client c : clients.values())
            out.add(write("client", c.aid, c.token, c.m, c.p, c.n, c.gid, c.info));
        for (Sub s : subs)
            out.add(write("sub", s.aid, s.type, s.receipt, s.annid, s.mno, s.serial, s.start, s.expiry));
        for (ThreatRec t : threats.values()) {
            StringBuilder votes = new StringBuilder();
            for (Map.Entry<String, Integer> v : t.votes.entrySet())
                votes.append(votes.length() > 0 ? "," : "").append(enc(v.getKey())).append(':').append(v.getValue());
            out.add(write("threat", t.id, t.tp, t.q1, t.q2, num(t.lats), num(t.lons), num(t.late), num(t.lone),
                    t.p, t.h, t.s, t.f, t.st, t.aid, t.pl, t.sn, t.created, t.last, votes.toString(), t.version));
        }
        try {
            File tmp = new File(dataFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), out, StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("data file: cannot write " + dataFile + ": " + e);
        }
    }

    private static String write(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            String s = String.valueOf(fields[i]);
            sb.append(i > 0 ? " " : "").append(s.isEmpty() ? "~" : enc(s));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
