package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): a tiny JSON helper over Gson's tree.
 */
public final class Json {
    private Json() {
    }

    /** Builds an object from key/value pairs: obj("a", 1, "b", "x", "c", otherObject). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    /** Any plain value as a JSON element. */
    public static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return (long) e.getAsDouble();
        }
    }

    public static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    public static JsonArray arr(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        if (a == null) {
            a = new JsonArray();
            o.add(key, a);
        }
        return a;
    }

    public static JsonObject sub(JsonObject o, String key) {
        JsonObject s = o.getAsJsonObject(key);
        if (s == null) {
            s = new JsonObject();
            o.add(key, s);
        }
        return s;
    }

    /** True when the array holds a number equal to v. */
    public static boolean hasNum(JsonArray a, long v) {
        for (JsonElement e : a) {
            if (e.getAsLong() == v) {
                return true;
            }
        }
        return false;
    }

    public static void removeNum(JsonArray a, long v) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsLong() == v) {
                a.remove(i);
            }
        }
    }

    /**
     * One page of a list: puts the page's items under key and "hasMore" into out. page starts at
     * 1, size defaults to 20.
     */
    public static JsonObject page(JsonObject out, String key, List<JsonObject> all, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("size", 20);
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        out.add(key, el(all.subList(from, to)));
        out.addProperty("hasMore", to < all.size());
        return out;
    }
}
