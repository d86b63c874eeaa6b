// Stand-in of the host platform: null-safe collection helpers.
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

/** Null-safe emptiness tests. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }
}
