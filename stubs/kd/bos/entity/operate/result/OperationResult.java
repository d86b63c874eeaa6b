// Stand-in of the host platform: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Errors of an operation; it succeeded when there are none. */
public class OperationResult {

    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    /** The error messages, one per line. */
    public String getMessage() {
        return errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        errors.add(info);
    }
}
