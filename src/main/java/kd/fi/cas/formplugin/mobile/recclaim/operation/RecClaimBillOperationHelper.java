package kd.fi.cas.formplugin.mobile.recclaim.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * Operations around submitting a claim bill: the workflow forecast, the user's "don't ask again"
 * choice for auto-audit, and the audit itself.
 */
public class RecClaimBillOperationHelper {

    private static final String CLAIM_BILL = "cas_claimbill";
    private static final String AUTO_AUDIT_TIP = "cas_claim_autoaudittip";

    /**
     * The approval steps the bill would go through, one map per approver; empty when no workflow
     * applies.
     */
    public static List<Map<String, Object>> forecastWorkflow(String billId) {
        Map<String, List<Long>> approvers = WorkflowServiceHelper.getApproversMapByBusinessKeys(new String[]{billId});
        List<Long> userIds = approvers.getOrDefault(billId, Collections.emptyList());
        List<Map<String, Object>> steps = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            Map<String, Object> step = new HashMap<>();
            step.put("approver", userId);
            steps.add(step);
        }
        return steps;
    }

    /**
     * The user's saved choice, or null when the user never chose.
     */
    public static String getIgnoreTipAutoAudit(long userId) {
        DynamicObject tip = QueryServiceHelper.queryOne(AUTO_AUDIT_TIP, "ignoretip",
                new QFilter[]{new QFilter("userid", "=", userId)});
        return tip == null ? null : tip.getString("ignoretip");
    }

    /**
     * Keeps one record per user: the older one is replaced.
     */
    public static void saveIgnoreTipAutoAudit(long userId, String value) {
        DynamicObject tip = BusinessDataServiceHelper.newDynamicObject(AUTO_AUDIT_TIP);
        tip.set("userid", userId);
        tip.set("ignoretip", value);
        try (TXHandle tx = TX.requiresNew()) {
            DeleteServiceHelper.delete(AUTO_AUDIT_TIP, new QFilter[]{new QFilter("userid", "=", userId)});
            SaveServiceHelper.save(new DynamicObject[]{tip});
        }
    }

    public static OperationResult executeOperateAuditById(String billId) {
        return OperationServiceHelper.executeOperate("audit", CLAIM_BILL, new Object[]{Long.valueOf(billId)},
                OperateOption.create());
    }

    /**
     * The messages of a failed result joined into one text.
     */
    public static String validateInfo(OperationResult result) {
        List<OperateErrorInfo> errors = result.getAllErrorOrValidateInfo();
        if (errors.isEmpty()) {
            return result.getMessage();
        }
        return errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("; "));
    }
}
