// Stand-in of the host platform: localised texts.
package kd.bos.dataentity.resource;

/** Returns the text given, unchanged; there is one locale here. */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
