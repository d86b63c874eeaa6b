// Stand-in of the host platform: who hears that a child form closed.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The plug-in and action id that get closedCallBack when a child form closes. */
public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
