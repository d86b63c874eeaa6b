// Stand-in of the host platform: the view of an open form.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** An open form as its plug-ins see it. */
public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    /** Any open view by its page id, or null. */
    IFormView getView(String pageId);

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    <T> T getService(Class<T> cls);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> config);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String msg);

    void showTipNotification(String msg, int durationMs);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames);

    /** Runs an operation; null when a plug-in cancelled it. */
    OperationResult invokeOperation(String operateKey);

    void sendFormAction(IFormView other);

    void close();
}
