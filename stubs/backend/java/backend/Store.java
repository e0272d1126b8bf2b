package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): its whole state. The tables come from /backend/seed.json at start and live in
 * memory; uploads, SMS codes and image codes are kept here too. Every route runs while holding
 * this object's lock.
 */
public class Store {
    /** The seed's tables, changed in place by the routes. */
    public final JsonObject db;
    /** "http://127.0.0.1:port/dalrito/": the prefix of every URL handed out. */
    String base = "";

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<Long, String[]> sms = new HashMap<Long, String[]>();
    private final Map<String, String> otps = new HashMap<String, String>();
    private final Random random = new SecureRandom();
    private long nextFile = 1;
    private long nextSms = 1000;
    private long nextOtp = 5000;

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed /backend/seed.json not on the class path");
        }
        db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            // move every date of the seed so that its "seedDate" is yesterday (no seed time is
            // then later than now)
            Date seedDay = new SimpleDateFormat("yyyy-MM-dd").parse(Json.str(db, "seedDate"));
            long days = Math.round((today().getTime() - seedDay.getTime()) / 86400000.0) - 1;
            shiftDates(db, days);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date today() {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return f.parse(f.format(new Date()));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void shiftDates(JsonElement e, long days) throws java.text.ParseException {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isDate(a.get(i))) {
                    a.set(i, new com.google.gson.JsonPrimitive(shift(a.get(i).getAsString(), days)));
                } else {
                    shiftDates(a.get(i), days);
                }
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (isDate(en.getValue())) {
                    en.setValue(new com.google.gson.JsonPrimitive(shift(en.getValue().getAsString(), days)));
                } else {
                    shiftDates(en.getValue(), days);
                }
            }
        }
    }

    private static boolean isDate(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && e.getAsString().matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    }

    private static String shift(String date, long days) throws java.text.ParseException {
        String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(f.parse(date));
        c.add(java.util.Calendar.DAY_OF_MONTH, (int) days);
        return f.format(c.getTime());
    }

    // ---- tables ----

    /** A whole table of the seed (e.g. "lawyers"), as a list of its rows. */
    public List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Json.arr(db, table)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The row whose idKey equals id, or null. */
    public JsonObject find(String table, String idKey, long id) {
        for (JsonElement e : Json.arr(db, table)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.num(o, idKey) == id) {
                return o;
            }
        }
        return null;
    }

    /** Like find, but refuses the request when there is no such row. */
    public JsonObject need(String table, String idKey, long id, String what) {
        JsonObject o = find(table, idKey, id);
        if (o == null) {
            throw new Refused(2, what + "不存在");
        }
        return o;
    }

    public JsonObject lawyer(long lawyerId) {
        return need("lawyers", "lawyerId", lawyerId, "律师");
    }

    public JsonObject lawyerByPhone(String phoneNo) {
        for (JsonObject l : rows("lawyers")) {
            if (Json.str(l, "phoneNo").equals(phoneNo)) {
                return l;
            }
        }
        return null;
    }

    public JsonObject user(long userId) {
        return find("users", "userId", userId);
    }

    public JsonObject order(long orderId) {
        return need("orders", "orderId", orderId, "订单");
    }

    /** Adds a row to a table with the next free id under idKey, and returns that id. */
    public long insert(String table, String idKey, JsonObject row) {
        long max = 0;
        for (JsonObject o : rows(table)) {
            max = Math.max(max, Json.num(o, idKey));
        }
        row.addProperty(idKey, max + 1);
        Json.arr(db, table).add(row);
        return max + 1;
    }

    public void remove(String table, JsonObject row) {
        Json.arr(db, table).remove(row);
    }

    /** The name of a service type from the "services" table. */
    public String serviceName(long serviceType) {
        JsonObject s = find("services", "serviceType", serviceType);
        return s == null ? "" : Json.str(s, "serviceName");
    }

    // ---- urls and files ----

    /** A stored path ("img/x.png", "files/3.jpg") as a full URL of this server. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return base + path;
    }

    /** Keeps an uploaded file and returns its stored path ("files/<n>.<ext>"). */
    public String saveFile(Req.Upload up) {
        int dot = up.fileName.lastIndexOf('.');
        String ext = dot > 0 ? up.fileName.substring(dot + 1).toLowerCase() : "jpg";
        String path = "files/" + (nextFile++) + "." + ext;
        files.put(path, up.data);
        return path;
    }

    /** Bytes served for a path under the prefix: uploads, generated pictures, image codes. */
    byte[] fileBytes(String path) {
        byte[] b = files.get(path);
        if (b != null) {
            return b;
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            return solidPng(path);
        }
        if (path.startsWith("otp/") && path.endsWith(".png")) {
            String code = otps.get(path.substring(4, path.length() - 4));
            return code == null ? null : codePng(code);
        }
        return null;
    }

    // ---- SMS and image codes ----

    /** Makes a new 6-digit SMS code for the phone, prints it, and returns its codeId. */
    public long newSms(String phoneNo) {
        long id = nextSms++;
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(id, new String[]{phoneNo, code});
        System.out.println("SMS code for " + phoneNo + ": " + code + " (codeId " + id + ")");
        return id;
    }

    /** The latest SMS code made for the phone (for tests), or null. */
    public String smsCode(String phoneNo) {
        String code = null;
        long best = -1;
        for (Map.Entry<Long, String[]> e : sms.entrySet()) {
            if (e.getValue()[0].equals(phoneNo) && e.getKey() > best) {
                best = e.getKey();
                code = e.getValue()[1];
            }
        }
        return code;
    }

    /** Refuses unless codeId holds this code for this phone. A good code is used up. */
    public void checkSms(String phoneNo, long codeId, String code) {
        String[] t = sms.get(codeId);
        if (t == null || !t[1].equals(code.trim()) || (phoneNo != null && !t[0].equals(phoneNo))) {
            throw new Refused(3, "短信验证码错误");
        }
        sms.remove(codeId);
    }

    /** Makes a 4-digit image code and returns its id; the picture is at otp/<id>.png. */
    public String newOtp() {
        String id = "" + (nextOtp++);
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(id, code);
        System.out.println("Image code " + id + ": " + code);
        return id;
    }

    /** The text of an image code (for tests), or null. */
    public String otpCode(String otpcodeId) {
        return otps.get(otpcodeId);
    }

    /** The id of the image code made last (for tests), or null. */
    public String lastOtpId() {
        return nextOtp == 5000 ? null : "" + (nextOtp - 1);
    }

    public void checkOtp(String otpcodeId, String code) {
        String want = otps.get(otpcodeId);
        if (want == null || !want.equals(code.trim())) {
            throw new Refused(4, "图片验证码错误");
        }
        otps.remove(otpcodeId);
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- generated pictures ----

    /** A 120x120 picture of one colour taken from the path, for the seed's heads and pictures. */
    private static byte[] solidPng(String path) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = path.hashCode();
        g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        return png(img);
    }

    /** The digits drawn as seven-segment figures (no fonts needed). */
    private static byte[] codePng(String code) {
        int w = 24;
        BufferedImage img = new BufferedImage(code.length() * w + 12, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(30, 60, 140));
        // segments a..g as bits of each digit
        int[] segs = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        for (int i = 0; i < code.length(); i++) {
            int s = segs[code.charAt(i) - '0'];
            int x = 8 + i * w;
            int y = 6;
            int l = 14;
            int t = 3;
            if ((s & 1) != 0) g.fillRect(x, y, l, t);               // a
            if ((s & 2) != 0) g.fillRect(x + l - t, y, t, l);       // b
            if ((s & 4) != 0) g.fillRect(x + l - t, y + l, t, l);   // c
            if ((s & 8) != 0) g.fillRect(x, y + 2 * l - t, l, t);   // d
            if ((s & 16) != 0) g.fillRect(x, y + l, t, l);          // e
            if ((s & 32) != 0) g.fillRect(x, y, t, l);              // f
            if ((s & 64) != 0) g.fillRect(x, y + l - 1, l, t);      // g
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
