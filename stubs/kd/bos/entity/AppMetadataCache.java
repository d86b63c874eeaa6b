// Stand-in of the host platform: the cache of application metadata.
package kd.bos.entity;

/** Looks up applications by number. */
public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
