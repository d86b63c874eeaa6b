package kd.fi.cas.formplugin.mobile.recclaim.utils;

/**
 * Small checks used by the claim pages.
 */
public class CasToolKit {

    public static boolean isEmpty(Object obj) {
        return EmptyUtil.isEmpty(obj);
    }
}
