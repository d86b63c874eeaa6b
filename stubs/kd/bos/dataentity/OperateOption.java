// Stand-in of the host platform: the options of an operation.
package kd.bos.dataentity;

/** Named string variables handed to an operation; nothing here reads them. */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String key, String value) {
    }
}
