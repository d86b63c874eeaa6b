package kd.fi.cas.formplugin.mobile.recclaim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Copies one entry row between a parent page and the row page opened on it. The parent's row is the
 * one at the custom param entryeditindex (none: a new row); the row page holds it as its row 0.
 */
public class MobileEntryUtil {

    public static void setEntryDataOnSubPage(AbstractFormPlugin plugin, String entryKey) {
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        if (model.getEntryRowCount(entryKey) == 0) {
            model.createNewEntryRow(entryKey);
        }
        model.setEntryCurrentRowIndex(entryKey, 0);
        Integer index = editIndex(view);
        if (index == null) {
            return;
        }
        DynamicObject source = view.getParentView().getModel().getEntryEntity(entryKey).get(index);
        // No change events while copying: they would clear the copied core bill fields.
        model.beginInit();
        copy(source, model, entryKey, 0);
        model.endInit();
        view.updateView(entryKey);
    }

    public static void returnEntryDataToParentPage(AbstractFormPlugin plugin, String entryKey) {
        IFormView view = plugin.getView();
        IFormView parentView = view.getParentView();
        IDataModel parentModel = parentView.getModel();
        Integer index = editIndex(view);
        int row = index == null ? parentModel.createNewEntryRow(entryKey) : index;
        copy(view.getModel().getEntryEntity(entryKey).get(0), parentModel, entryKey, row);
        parentView.updateView(entryKey);
        view.sendFormAction(parentView);
    }

    private static Integer editIndex(IFormView view) {
        Object index = view.getFormShowParameter().getCustomParam(RecClaimPageJumpHandler.ENTRY_EDIT_INDEX);
        return index == null ? null : Integer.valueOf(index.toString());
    }

    /**
     * Copies the fields the source row and the target entry share, except the row's id and seq.
     */
    private static void copy(DynamicObject source, IDataModel target, String entryKey, int row) {
        for (IDataEntityProperty property : target.getEntryEntity(entryKey).getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name) && source.containsProperty(name)) {
                target.setValue(name, source.get(name), row);
            }
        }
    }
}
