// Stand-in of the host platform: the view of a list form.
package kd.bos.stub.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A list of the entity's records: rows load through setFilter and the plug-in's data provider.
 * Drivers: clickRow, selectRows, search, cancelSearch, pullDownRefresh; rows() gives the rows.
 * Several rows can be selected only when a control's metadata has "ismul" true (set at run time),
 * else when the form is multiSelect.
 */
public class ListView extends AbstractListView {
    private static final int PAGE_SIZE = 1000;

    private List<DynamicObject> rows = new ArrayList<>();
    private int focus = -1;
    private final List<Integer> selection = new ArrayList<>();

    @Override
    protected DynamicObject loadData() {
        isNew = true;
        return BusinessDataServiceHelper.newDynamicObject(param.getFormId());
    }

    @Override
    protected void afterOpen() {
        loadRows();
    }

    private AbstractMobListPlugin listPlugin() {
        return plugin instanceof AbstractMobListPlugin ? (AbstractMobListPlugin) plugin : null;
    }

    /** The search filter (searchFields), setFilter, beforeCreateListDataProvider, then the provider's setQFilters and getData. */
    public void loadRows() {
        List<QFilter> filters = new ArrayList<>();
        ListDataProvider provider = null;
        AbstractMobListPlugin lp = listPlugin();
        MobileSearch box = search();
        if (box != null && !box.getText().isEmpty() && !meta.searchFields.isEmpty()) {
            QFilter match = null;
            for (String field : meta.searchFields) {
                QFilter f = new QFilter(field, "like", "%" + box.getText() + "%");
                match = match == null ? f : match.or(f);
            }
            filters.add(match);
        }
        if (lp != null) {
            lp.setFilter(new SetFilterEvent(this, filters));
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
            lp.beforeCreateListDataProvider(args);
            provider = args.getListDataProvider();
        }
        if (provider == null) {
            provider = new ListDataProvider();
        }
        provider.setEntityId(getEntityId());
        provider.setQFilters(filters);
        rows = provider.getData(0, PAGE_SIZE);
        focus = -1;
        selection.clear();
    }

    public List<DynamicObject> rows() {
        return rows;
    }

    private boolean isMulti() {
        for (Control c : getControls().values()) {
            Object m = state(c.getKey(), "metadata");
            if (m instanceof Map && ((Map<?, ?>) m).containsKey("ismul")) {
                return Boolean.TRUE.equals(((Map<?, ?>) m).get("ismul"));
            }
        }
        return meta.multiSelect;
    }

    private ListSelectedRow row(int i) {
        ListSelectedRow r = new ListSelectedRow(rows.get(i).getPkValue());
        r.setBillNo(rows.get(i).getString("billno"));
        return r;
    }

    /** The user taps a row: focus (and selection), listRowClick, then the billForm opens unless cancelled. */
    public View clickRow(int i) {
        focus = i;
        if (!isMulti()) {
            selection.clear();
        }
        if (!selection.remove(Integer.valueOf(i))) {
            selection.add(i);
        }
        ListRowClickEvent evt = new ListRowClickEvent(this);
        if (listPlugin() != null) {
            listPlugin().listRowClick(evt);
        }
        if (evt.isCancel() || meta.billForm == null) {
            return null;
        }
        MobileBillShowParameter p = new MobileBillShowParameter();
        p.setFormId(meta.billForm);
        p.setPkId(rows.get(i).getPkValue());
        showForm(p);
        return shown().get(shown().size() - 1);
    }

    /** The user selects rows (only the last one unless several may be selected); the last gets focus. */
    public void selectRows(int... indexes) {
        selection.clear();
        for (int i : indexes) {
            if (!isMulti()) {
                selection.clear();
            }
            selection.add(i);
            focus = i;
        }
    }

    private MobileSearch search() {
        for (Control c : getControls().values()) {
            if (c instanceof MobileSearch) {
                return (MobileSearch) c;
            }
        }
        return null;
    }

    /** The user types search text: mobileSearchTextChange, then the rows reload. */
    public void search(String text) {
        MobileSearch box = search();
        if (box != null) {
            box.setText(text);
        }
        if (listPlugin() != null) {
            listPlugin().mobileSearchTextChange(new MobileSearchTextChangeEvent(box != null ? box : this));
        }
        loadRows();
    }

    /** The user cancels the search: text cleared, the cancel listeners run, the rows reload. */
    public void cancelSearch() {
        MobileSearch box = search();
        if (box != null) {
            box.setText("");
            for (MobileSearchCancelListener l : box.getCancelListeners()) {
                l.cancel();
            }
        }
        loadRows();
    }

    /** The user pulls the list down: rows reload, then afterPushDownRefresh. */
    public void pullDownRefresh() {
        loadRows();
        if (listPlugin() != null) {
            listPlugin().afterPushDownRefresh(new AfterMobileListPushDownRefreshEvent(this));
        }
    }

    @Override
    protected void fillOperate(FormOperate operate) {
        operate.setListFocusRow(getCurrentSelectedRowInfo());
        operate.setListSelectedData(getSelectedRows());
    }

    /** submit, audit and delete act on the selected rows (else the focus row); refresh and a done delete reload. */
    @Override
    protected OperationResult doOperate(String key, FormOperate operate) {
        switch (key) {
            case "submit":
            case "audit":
            case "delete":
                List<Object> pks = new ArrayList<>();
                for (ListSelectedRow r : operate.getListSelectedData()) {
                    pks.add(r.getPrimaryKeyValue());
                }
                if (pks.isEmpty() && operate.getListFocusRow() != null) {
                    pks.add(operate.getListFocusRow().getPrimaryKeyValue());
                }
                OperationResult result = OperationServiceHelper.executeOperate(key, getEntityId(), pks.toArray(), operate.getOption());
                if ("delete".equals(key) && result.isSuccess()) {
                    loadRows();
                }
                return result;
            case "refresh":
                loadRows();
                return success();
            default:
                return success();
        }
    }

    /** Switching the selection mode ("ismul") empties the selection. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        super.updateControlMetadata(key, config);
        if (config.containsKey("ismul")) {
            selection.clear();
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection result = new ListSelectedRowCollection();
        for (int i : selection) {
            result.add(row(i));
        }
        return result;
    }

    @Override
    public void clearSelection() {
        selection.clear();
    }

    @Override
    public Object getFocusRowPkId() {
        return focus < 0 ? null : rows.get(focus).getPkValue();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus < 0 ? null : row(focus);
    }
}
