// Stand-in of the host platform: the driver's entry point to the form runtime.
package kd.bos.stub.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.MobileListShowParameter;

/** Opens forms as a user would and keeps every view opened since the last reset. */
public final class Host {
    private static final List<View> VIEWS = new ArrayList<>();
    private static long seq;

    private Host() {
    }

    /** Forgets every view (the store is reset separately, by kd.bos.stub.data.Store.reset()). */
    public static void reset() {
        VIEWS.clear();
        seq = 0;
    }

    /** Opens a form with no parent; pk (bills) and params may be null. */
    public static View open(String formId, Object pk, Map<String, Object> params) {
        FormMeta meta = FormMeta.load(formId);
        String kind = meta == null ? "" : meta.kind;
        FormShowParameter p = "bill".equals(kind) ? new MobileBillShowParameter()
                : "list".equals(kind) ? new MobileListShowParameter() : new MobileFormShowParameter();
        p.setFormId(formId);
        if (p instanceof BillShowParameter) {
            ((BillShowParameter) p).setPkId(pk);
        }
        if (params != null) {
            p.getCustomParams().putAll(params);
        }
        return open(p, null);
    }

    public static View open(String formId) {
        return open(formId, null, null);
    }

    /** Opens a form from the given parameters under parent (null for none). */
    public static View open(FormShowParameter p, View parent) {
        FormMeta meta = FormMeta.load(p.getFormId());
        View view = meta != null && "list".equals(meta.kind) ? new ListView() : new FormView();
        view.init("page" + (++seq), p, meta, parent);
        VIEWS.add(view);
        view.start();
        return view;
    }

    /** The open view with that page id, or null. */
    public static View get(String pageId) {
        for (View v : VIEWS) {
            if (!v.isClosed() && v.getPageId().equals(pageId)) {
                return v;
            }
        }
        return null;
    }
}
