// Stand-in of the host platform: filter operators.
package kd.bos.orm.query;

/** Operator constants of {@link QFilter}. */
public class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
