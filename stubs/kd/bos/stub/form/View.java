// Stand-in of the host platform: what every open view does (controls, state, events, user actions).
package kd.bos.stub.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.stub.data.DataModel;

/**
 * An open view. Drivers act on it as a user would (click, entryRowClick, setValue, invokeOperation,
 * answerConfirm, returnData, close, customEvent, f7) and read what it shows: state(key, what) per
 * control, notifications(), confirms(), shown() child views, the model, the page cache, isClosed().
 */
public abstract class View implements IFormView {
    /** A notification: type is "tip", "error" or "success". */
    public record Notice(String type, String text) {
    }

    /** A confirm box as shown. */
    public record Confirm(String text, ConfirmCallBackListener listener) {
    }

    protected FormShowParameter param;
    protected FormMeta meta;
    protected View parent;
    protected AbstractFormPlugin plugin;
    protected DataModel model;
    /** True when the view opened on new data (afterCreateNewData runs). */
    protected boolean isNew;
    private String pageId;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> state = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Set<String> clickKeys = new HashSet<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<View> shown = new ArrayList<>();
    private boolean closed;
    private Object returnData;
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    void init(String pageId, FormShowParameter p, FormMeta meta, View parent) {
        this.pageId = pageId;
        this.param = p;
        this.meta = meta;
        this.parent = parent;
    }

    /** The data the model opens on; sets isNew. */
    protected abstract DynamicObject loadData();

    /** The work of an operation that no plug-in cancelled. */
    protected abstract OperationResult doOperate(String key, FormOperate operate);

    /** Adds what a list knows (focus row, selection) to an operation. */
    protected void fillOperate(FormOperate operate) {
    }

    /** Runs after the bind events (a list loads its rows here). */
    protected void afterOpen() {
    }

    void start() {
        if (meta != null) {
            if (meta.entity != null) {
                addFieldControls(EntityMetadataCache.getDataEntityType(meta.entity));
            }
            meta.controls.forEach((key, type) -> addControl(key, newControl(type)));
        }
        model = new DataModel(loadData());
        if (meta != null && meta.plugin != null) {
            try {
                plugin = (AbstractFormPlugin) Class.forName(meta.plugin).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + meta.plugin, e);
            }
            model.setPropertyChangedListener(plugin::propertyChanged);
            EventObject e = new EventObject(this);
            plugin.setView(this);
            plugin.initialize();
            plugin.registerListener(e);
            plugin.preOpenForm(new PreOpenFormEventArgs(this));
            if (isNew) {
                plugin.afterCreateNewData(e);
            }
            bind();
        }
        afterOpen();
    }

    protected void bind() {
        if (plugin != null) {
            EventObject e = new EventObject(this);
            plugin.beforeBindData(e);
            plugin.afterBindData(e);
        }
    }

    private void addFieldControls(DynamicObjectType type) {
        if (type == null) {
            return;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            addControl(p.getName(), p instanceof BasedataProp ? new BasedataEdit()
                    : p instanceof ComboProp ? new ComboEdit() : p instanceof EntryProp ? new CardEntry() : new FieldEdit());
            if (p instanceof EntryProp) {
                addFieldControls(((EntryProp) p).getItemType());
            }
        }
    }

    private static Control newControl(String type) {
        switch (type) {
            case "Label": return new Label();
            case "Image": return new Image();
            case "Container": return new Container();
            case "TabPage": return new TabPage();
            case "FieldEdit": return new FieldEdit();
            case "BasedataEdit": return new BasedataEdit();
            case "ComboEdit": return new ComboEdit();
            case "CardEntry": return new CardEntry();
            case "ProgressBar": return new ProgressBar();
            case "CustomControl": return new CustomControl();
            case "BillList": return new BillList();
            case "MobileSearch": return new MobileSearch();
            default: return new Control();
        }
    }

    public void addControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    /** Drops a control and closes the forms embedded in it. */
    public void removeControl(String key) {
        controls.remove(key);
        for (View child : new ArrayList<>(shown)) {
            if (!child.closed && key.equals(child.param.getOpenStyle().getTargetKey())) {
                child.close();
            }
        }
    }

    public void listenClicks(String... keys) {
        Collections.addAll(clickKeys, keys);
    }

    /** Records what the control (or panel) with that key shows. */
    public void put(String key, String what, Object value) {
        state.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(what, value);
    }

    // ---- reading -------------------------------------------------------------------------------

    /**
     * What the control with that key shows: "visible", "enabled", "enabled[row]", "mustInput",
     * "text", "caption", "items", "percent", "url", "data", "metadata"; null when never set.
     */
    public Object state(String key, String what) {
        Map<String, Object> s = state.get(key);
        return s == null ? null : s.get(what);
    }

    /** Every recorded state: control key to (what to value); the view itself under "view". */
    public Map<String, Map<String, Object>> states() {
        return state;
    }

    public List<Notice> notifications() {
        return notices;
    }

    public List<Confirm> confirms() {
        return confirms;
    }

    /** The views this view opened, in order (their getFormShowParameter() tells how). */
    public List<View> shown() {
        return shown;
    }

    public boolean isClosed() {
        return closed;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    // ---- user actions --------------------------------------------------------------------------

    /** A click on a control; it reaches the plug-in when the key was registered. */
    public void click(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = new Control();
            control.setKey(key);
            control.setView(this);
        }
        if (plugin != null && clickKeys.contains(key)) {
            plugin.click(new EventObject(control));
        }
    }

    /** A click on a row of an entry: the row becomes current, then the grid's listeners run. */
    public void entryRowClick(String entryKey, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
        Control control = controls.get(entryKey);
        if (control instanceof AbstractGrid) {
            for (RowClickEventListener l : ((AbstractGrid) control).getRowClickListeners()) {
                l.entryRowClick(new RowClickEvent(control));
            }
        }
    }

    /** The user edits a field (of the current row for entry fields). */
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    /** The user answers the latest confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener l = confirms.get(confirms.size() - 1).listener();
        if (l != null && l.getPlugin() != null) {
            l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), result));
        }
    }

    /** This (child) form returns data and closes. */
    public void returnData(Object data) {
        returnData = data;
        close();
    }

    /** A custom control sends an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        if (plugin != null) {
            Object source = controls.containsKey(key) ? controls.get(key) : this;
            plugin.customEvent(new CustomEventArgs(source, key, eventName, eventArgs));
        }
    }

    /** The user opens the F7 list of a reference field: its listeners run on the list's parameters. */
    public ListShowParameter f7(String key) {
        BasedataEdit edit = getControl(key);
        ListShowParameter p = new MobileListShowParameter();
        p.setFormId("bos_listf7");
        for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) {
            l.beforeF7Select(new BeforeF7SelectEvent(edit, p));
        }
        return p;
    }

    // ---- IFormView -----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.get(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta != null && meta.entity != null ? meta.entity : param.getFormId();
    }

    @Override
    public <T> T getService(Class<T> cls) {
        IClientViewProxy proxy = key -> state(key, "data");
        return cls == IClientViewProxy.class ? cls.cast(proxy) : null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            put(key, "visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            put(key, "enabled", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            put(key, "enabled[" + row + "]", enable);
        }
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /** Merged into state "metadata"; a "vi" of "0" hides the control, any other shows it. */
    @SuppressWarnings("unchecked")
    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        Map<String, Object> m = (Map<String, Object>) state(key, "metadata");
        if (m == null) {
            m = new LinkedHashMap<>();
            put(key, "metadata", m);
        }
        m.putAll(config);
        if (config.containsKey("vi")) {
            put(key, "visible", !"0".equals(String.valueOf(config.get("vi"))));
        }
    }

    /** Opens a child form under this view (or under the view of the parameter's parentPageId). */
    @Override
    public void showForm(FormShowParameter p) {
        View under = p.getParentPageId() != null && Host.get(p.getParentPageId()) != null
                ? Host.get(p.getParentPageId()) : this;
        p.setParentFormId(under.param.getFormId());
        shown.add(Host.open(p, under));
    }

    @Override
    public void showTipNotification(String msg) {
        notices.add(new Notice("tip", msg));
    }

    @Override
    public void showTipNotification(String msg, int durationMs) {
        showTipNotification(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notices.add(new Notice("error", msg));
    }

    @Override
    public void showSuccessNotification(String msg) {
        notices.add(new Notice("success", msg));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, type, listener, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        confirms.add(new Confirm(msg, listener));
    }

    /**
     * Builds the operation, runs beforeDoOperation, the work unless cancelled (a failure shows its messages
     * as an error), then afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = "submit".equals(operateKey) ? new Submit() : new DefaultEntityOperate();
        operate.setOperateKey(operateKey);
        fillOperate(operate);
        if (plugin != null) {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                return null;
            }
        }
        OperationResult result = doOperate(operateKey, operate);
        if (!result.isSuccess()) {
            showErrorNotification(result.getMessage());
        }
        if (plugin != null) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result));
        }
        return result;
    }

    protected static OperationResult success() {
        return new OperationResult();
    }

    @Override
    public void sendFormAction(IFormView other) {
    }

    /** Fires beforeClosed, closes, then the opener's closedCallBack when a CloseCallBack was set. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (plugin != null) {
            plugin.beforeClosed(new BeforeClosedEvent(this));
        }
        closed = true;
        CloseCallBack callBack = param.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
