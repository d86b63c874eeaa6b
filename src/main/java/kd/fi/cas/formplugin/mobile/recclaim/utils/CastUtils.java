package kd.fi.cas.formplugin.mobile.recclaim.utils;

/**
 * Unchecked cast to the type the caller assigns to.
 */
public class CastUtils {

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
