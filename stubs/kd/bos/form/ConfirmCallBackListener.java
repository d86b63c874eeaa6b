// Stand-in of the host platform: who hears the answer of a confirm box.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The plug-in and callback id that get confirmCallBack when a confirm is answered. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
