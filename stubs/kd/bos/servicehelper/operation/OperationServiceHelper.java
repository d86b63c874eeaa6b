// Stand-in of the host platform: running bill operations on stored records.
package kd.bos.servicehelper.operation;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.data.Store;

/**
 * submit (A to B), unsubmit (B to A), audit (B to C, with auditor and audit date), delete (A only).
 * A record in another status fails with a message; other operation keys succeed doing nothing.
 */
public class OperationServiceHelper {

    private static final String STATUS = "billstatus";

    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        String from = switch (operationKey) {
            case "submit", "delete" -> "A";
            case "unsubmit", "audit" -> "B";
            default -> null;
        };
        if (from == null) {
            return result;
        }
        for (Object pk : pks) {
            DynamicObject bill = Store.load(entity, pk);
            if (bill == null || !from.equals(bill.getString(STATUS))) {
                result.addErrorInfo(new OperateErrorInfo(String.format("%s: %s is not allowed in status %s.",
                        bill == null ? pk : bill.getString("billno"), operationKey, bill == null ? "-" : bill.getString(STATUS))));
                continue;
            }
            switch (operationKey) {
                case "delete" -> Store.delete(entity, List.of(bill.getPkValue()));
                case "submit" -> bill.set(STATUS, "B");
                case "unsubmit" -> bill.set(STATUS, "A");
                default -> {
                    bill.set(STATUS, "C");
                    bill.set("auditor", RequestContext.get().getUserId());
                    bill.set("auditdate", new Date());
                }
            }
            if (!"delete".equals(operationKey)) {
                Store.save(bill);
            }
        }
        return result;
    }
}
