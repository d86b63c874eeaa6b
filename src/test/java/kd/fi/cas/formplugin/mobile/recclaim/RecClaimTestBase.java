/*
 * Before each test, clears the in-memory store and the form host, loads every entity's records
 * from the classpath seed JSON, saves them, and makes ALICE the current user. The seed maps an
 * entity name to a list of field maps. fill walks each field map, recursing into entry rows and
 * converting plain values by the field's declared class through convert. The static helpers open
 * list tabs under a parent page, open bills by pk, and read back bill numbers, notification texts
 * and the views a view opened. set, saved and update all apply name/value pairs and then save
 * through SaveServiceHelper.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.data.Store;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/**
 * Shared seed (src/test/resources/seed.json) and a few ways to reach the forms, for the tests.
 * Users: 11 Alice (current user), 12 Bob. Notices 101-109, claim bills 201-207; see the seed file.
 */
public abstract class RecClaimTestBase {

    protected static final long ALICE = 11L;
    protected static final long BOB = 12L;

    @BeforeEach
    void seed() throws Exception {
        // Both resets run before seeding, so records and views from an earlier test cannot leak
        // into this one.
        Store.reset();
        Host.reset();
        try (InputStream in = RecClaimTestBase.class.getResourceAsStream("/seed.json")) {
            // Jackson reads plain numbers as Integer, Long or Double and dates as text, which is
            // why fill converts values by field type.
            Map<String, List<Map<String, Object>>> seed = new ObjectMapper().readValue(in, Map.class);
            // Each entity's records go to the store in a single save call.
            seed.forEach((entity, records) -> SaveServiceHelper.save(records.stream()
                    .map(values -> fill(BusinessDataServiceHelper.newDynamicObject(entity), values))
                    .toArray(DynamicObject[]::new)));
        }
        // Every test starts as ALICE (11) unless it calls actAs.
        actAs(ALICE);
    }

    /**
     * An entry field gets one new row per nested map, filled recursively, so entries nested in
     * entries work too; a field unknown to the type is stored as read.
     */
    private static DynamicObject fill(DynamicObject o, Map<String, Object> values) {
        DynamicObjectType type = o.getDynamicObjectType();
        values.forEach((k, v) -> {
            IDataEntityProperty p = type.getProperty(k);
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(k);
                ((List<Map<String, Object>>) v).forEach(row -> fill(rows.addNew(), row));
            } else {
                // A simple property is converted by its declared class; an "id" that is not a
                // simple property becomes a Long, e.g. 201 read as Integer gives 201L.
                o.set(k, p instanceof DynamicSimpleProperty ? convert(((DynamicSimpleProperty) p).getPropertyType(), v)
                        : "id".equals(k) ? Long.valueOf(v.toString()) : v);
            }
        });
        return o;
    }

    /**
     * For example, "12.50" for a BigDecimal field gives 12.50, and 205 for a Long field gives
     * 205L; any other type, such as Boolean, keeps Jackson's value.
     */
    private static Object convert(Class<?> type, Object v) {
        if (type == BigDecimal.class) {
            return new BigDecimal(v.toString());
        } else if (type == Date.class) {
            // LocalDate.parse accepts only yyyy-MM-dd, so a seed date with a time part throws; the
            // result is local midnight.
            return Timestamp.valueOf(LocalDate.parse(v.toString()).atStartOfDay());
        } else if (type == Long.class) {
            return Long.valueOf(v.toString());
        }
        return v;
    }

    protected static void actAs(long userId) {
        // The context is one shared object, so the user stays until the next actAs or the next
        // test's seed.
        RequestContext.get().setUserId(String.valueOf(userId));
    }

    /** A notice list tab (undo_page, pending_page, ignore_page) opened inside the notice tab page. */
    protected static ListView noticeTab(String listType) {
        return (ListView) openUnder(Host.open("cas_claimnotice_m"), "cas_claimanno_moblist", listType);
    }

    /** A claim-bill list tab (tabdoing, tabdone, ...) opened inside the old claim page. */
    protected static ListView billTab(String listType) {
        return (ListView) openUnder(Host.open("cas_recclaim_m"), "cas_claimbill_moblist", listType);
    }

    protected static View openUnder(View parent, String formId, String listType) {
        FormShowParameter p = new MobileListShowParameter();
        p.setFormId(formId);
        // The tab key travels as the custom parameter listType; Host.open then opens the list as a
        // child of parent.
        p.setCustomParam("listType", listType);
        return Host.open(p, parent);
    }

    protected static View bill(String formId, long pk) {
        return Host.open(formId, pk, null);
    }

    protected static List<String> billnos(ListView list) {
        // Bill numbers in row order; a row without billno gives null.
        return list.rows().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Each entry reads "type:text", so a test can check type and text with one string.
        view.notifications().forEach(n -> texts.add(n.type() + ":" + n.text()));
        return texts;
    }

    /** The form ids of the views this view opened, in order. */
    protected static List<String> shownIds(View view) {
        return view.shown().stream().map(v -> v.getFormShowParameter().getFormId()).collect(Collectors.toList());
    }

    protected static View lastShown(View view) {
        List<View> shown = view.shown();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Sets the fields given as name, value pairs. */
    protected static DynamicObject set(DynamicObject o, Object... kv) {
        // kv must alternate a String name and a value; an odd length throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A new record of the entity with the fields given, saved. */
    protected static DynamicObject saved(String entity, Object... kv) {
        DynamicObject o = set(BusinessDataServiceHelper.newDynamicObject(entity), kv);
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    /** The stored record with the fields given, saved again. */
    protected static DynamicObject update(String entity, long pk, Object... kv) {
        // The stored record is loaded, changed and saved, so fields not named in kv keep their
        // stored values.
        DynamicObject o = set(load(entity, pk), kv);
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    protected static DynamicObject load(String entity, long pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }
}
