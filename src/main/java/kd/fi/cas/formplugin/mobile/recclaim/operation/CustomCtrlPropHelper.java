package kd.fi.cas.formplugin.mobile.recclaim.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

/**
 * Feeds a custom control: the new values are merged into its current state, so earlier ones stay.
 */
public class CustomCtrlPropHelper {

    @SuppressWarnings("unchecked")
    public static void setCustomCtrlProp(IFormView view, String controlKey, Map<String, Object> data) {
        CustomControl control = view.getControl(controlKey);
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        Map<String, Object> state = (Map<String, Object>) proxy.getViewState(control.getKey());
        Map<String, Object> merged = state == null ? new HashMap<>() : new HashMap<>(state);
        merged.putAll(data);
        control.setData(merged);
    }
}
