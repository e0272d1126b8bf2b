package backend;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): thrown by a route to refuse a request. The reply then carries this code (not 0)
 * and message in its "err".
 */
public class Refused extends RuntimeException {
    public final int code;

    public Refused(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
