// Stand-in of the host platform: the per-page string cache.
package kd.bos.form;

/** A page's cache of strings, living across that page's events. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
