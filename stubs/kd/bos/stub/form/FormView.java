// Stand-in of the host platform: the view of a bill form or a plain form.
package kd.bos.stub.form;

import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * A bill form opens on the record of its pk (a new one when the pk is missing or gone) and runs
 * save, submit, unsubmit, audit, delete, deleteentry and refresh on the store (save and submit fail
 * while a visible field marked must-input is empty); a plain form (no entity, or no metadata) only
 * fires the operation events. The view status is state("view", "billStatus").
 */
public class FormView extends View implements IBillView {
    private static final Set<String> RELOADED = Set.of("save", "submit", "unsubmit", "audit", "refresh");

    private boolean isBill() {
        return meta != null && "bill".equals(meta.kind) && meta.entity != null;
    }

    @Override
    protected DynamicObject loadData() {
        DynamicObject data = isBill() && param instanceof BillShowParameter
                ? load(((BillShowParameter) param).getPkId()) : null;
        isNew = data == null;
        return isNew ? BusinessDataServiceHelper.newDynamicObject(getEntityId()) : data;
    }

    /** The stored record, or null for a missing, empty or unknown pk. */
    private DynamicObject load(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, meta.entity);
    }

    @Override
    protected OperationResult doOperate(String key, FormOperate operate) {
        if (!isBill()) {
            return success();
        }
        DynamicObject data = model.getDataEntity();
        OperationResult result;
        switch (key) {
            case "save":
            case "submit":
                result = mustInput();
                if (result.isSuccess()) {
                    save(data);
                    result = "submit".equals(key) ? execute(key, data, operate) : result;
                }
                break;
            case "unsubmit":
            case "audit":
            case "delete":
                result = execute(key, data, operate);
                break;
            case "deleteentry":
                deleteCurrentEntryRow();
                result = success();
                break;
            default:
                result = success();
        }
        if (result.isSuccess() && RELOADED.contains(key)) {
            DynamicObject fresh = load(model.getDataEntity().getPkValue());
            if (fresh != null) {
                model.setDataEntity(fresh);
            }
        }
        if ("refresh".equals(key)) {
            bind();
        }
        return result;
    }

    private void save(DynamicObject data) {
        SaveServiceHelper.save(new DynamicObject[]{data});
        model.setDataChanged(false);
    }

    /** An error naming (by caption, else key) each visible header field marked must-input that is empty. */
    private OperationResult mustInput() {
        OperationResult result = success();
        states().forEach((key, s) -> {
            boolean field = model.getDataEntity().getDynamicObjectType().getProperty(key) != null;
            Object value = field ? model.getValue(key) : null;
            if (field && Boolean.TRUE.equals(s.get("mustInput")) && !Boolean.FALSE.equals(s.get("visible"))
                    && (value == null || "".equals(value))) {
                Object name = s.get("caption") != null ? s.get("caption") : key;
                result.addErrorInfo(new OperateErrorInfo("\"" + name + "\" is required."));
            }
        });
        return result;
    }

    private OperationResult execute(String key, DynamicObject data, FormOperate operate) {
        return OperationServiceHelper.executeOperate(key, meta.entity, new Object[]{data.getPkValue()},
                operate.getOption());
    }

    /** Deletes the current row of the form's first entry. */
    private void deleteCurrentEntryRow() {
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(meta.entity).getProperties()) {
            if (p instanceof EntryProp) {
                int row = model.getEntryCurrentRowIndex(p.getName());
                if (row >= 0 && row < model.getEntryRowCount(p.getName())) {
                    model.deleteEntryRow(p.getName(), row);
                }
                return;
            }
        }
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        put("view", "billStatus", status);
    }

    @Override
    public void updateViewStatus() {
    }
}
