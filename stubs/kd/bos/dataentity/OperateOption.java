// Stand-in of the host platform: the options of an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Named string variables handed to an operation. */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    public String getVariableValue(String key) {
        return variables.get(key);
    }
}
