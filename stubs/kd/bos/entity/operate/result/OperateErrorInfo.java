// Stand-in of the host platform: an error of an operation.
package kd.bos.entity.operate.result;

/** One error message. */
public class OperateErrorInfo {

    private final String message;

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
