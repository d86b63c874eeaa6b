/*
 * Holds a fixed success flag and message made through two factories, plus a map of extra values
 * that chained put calls fill in.
 */
package kd.fi.cas.formplugin.mobile.recclaim.result;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a claim service call: success flag, a message to show, and values by key.
 */
public class InvokeResult {

    private final boolean success;
    private final String msg;
    private final Map<String, Object> values = new HashMap<>();

    private InvokeResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static InvokeResult success() {
        return new InvokeResult(true, null);
    }

    /**
     * This is the only place a message is set; success() leaves it null.
     */
    public static InvokeResult fail(String msg) {
        return new InvokeResult(false, msg);
    }

    /**
     * Returns this so that calls chain, as in success().put("id", 1); putting the same key again
     * overwrites the earlier value.
     */
    public InvokeResult put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
