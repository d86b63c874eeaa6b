// Stand-in of the host platform: application parameters.
package kd.bos.servicehelper.parameter;

import kd.bos.stub.data.Store;

/** App parameters a driver seeds; an unseeded one is false. */
public class SystemParamServiceHelper {

    public static Object getAppParameter(String appId, String viewType, Long orgId, String paramKey) {
        return Store.params().getOrDefault(appId + "|" + paramKey, Boolean.FALSE);
    }

    public static void setAppParameter(String appId, String key, Object value) {
        Store.params().put(appId + "|" + key, value);
    }
}
