// Stand-in of the host platform: the context of the current request (the signed-in user).
package kd.bos.context;

/** The current request; one for the whole process here. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String userId = "1";

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String id) {
        this.userId = id;
    }
}
