// Stand-in of the host platform: base class of mobile list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;

/** A plug-in of a mobile list form; the list-only events do nothing here. */
public abstract class AbstractMobListPlugin extends AbstractFormPlugin {
    public void listRowClick(ListRowClickEvent evt) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
    }

    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
    }
}
