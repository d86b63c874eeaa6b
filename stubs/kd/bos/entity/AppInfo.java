// Stand-in of the host platform: the description of an application.
package kd.bos.entity;

/** An application; its id is its number here. */
public class AppInfo {

    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
