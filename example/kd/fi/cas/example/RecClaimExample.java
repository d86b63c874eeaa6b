/*
 * Drives the mobile receipt-claim flow end to end against stub host views. It stores reference
 * records and two claim notices, opens the notice list's undo tab inside the tab page, and claims
 * one notice. It then fills a claim row through the row page, saves, submits and answers the
 * auto-audit dialog. Each step acts on the page the previous action opened, taken with last, so
 * the calls must run in this order. show prints what each view holds, and the final load reads the
 * stored claim bill back rather than the page's model.
 */
package kd.fi.cas.example;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.form.Host;
import kd.bos.stub.form.ListView;
import kd.bos.stub.form.View;

/**
 * The start: plays the host platform. Seeds a few records, opens the notice list on the undo tab, claims a
 * notice, adds a claim row through the row page, saves, submits, answers the auto-audit prompt, and prints
 * what each view showed on the way.
 */
public class RecClaimExample {

    public static void main(String[] args) {
        // The user is set before anything is saved, because list filters, creator fields and draft
        // checks read the current user from the request context; "11" matches the bos_user record
        // saved below.
        RequestContext.get().setUserId("11");
        // Seed records: notices refer to currency 1 and org 21, the claim row uses org 21 as
        // settlement org, and the bill takes receipt type 41.
        save("bd_currency", Map.of("id", 1L, "name", "Yuan", "sign", "¥", "amtprecision", 2));
        save("bos_user", Map.of("id", 11L, "name", "Alice"));
        save("bos_user", Map.of("id", 12L, "name", "Bob"));
        save("bos_org", Map.of("id", 21L, "name", "Head Office", "fisaccounting", true));
        save("bd_customer", Map.of("id", 31L, "name", "Acme Trading"));
        save("cas_recpaytype", Map.of("id", 41L, "name", "Sales receipt", "biztype", "100", "ispartreceivable", true));
        // Both notices start fully unclaimed (unclaimamount equals reamount), and each has a
        // claimtype 0 claimer row, so any user may claim them and both belong on the undo tab.
        notice(101L, "N001", "1250.50", "Acme Trading");
        notice(102L, "N002", "300", "Best Parts");

        View tabs = Host.open("cas_claimnotice_m");
        FormShowParameter p = new MobileListShowParameter();
        p.setFormId("cas_claimanno_moblist");
        p.setCustomParam("listType", "undo_page");
        // The list opens with the tab page as its parent, and the listType custom param picks the
        // undo tab.
        ListView list = (ListView) Host.open(p, tabs);
        for (DynamicObject row : list.rows()) {
            System.out.println("notice row: " + row.getString("billno") + " " + row.getString("oppunit") + " "
                    + row.getBigDecimal("reamount") + " registered " + row.getDate("registtime"));
        }
        show("notice list", list);
        show("notice tab page", tabs);

        // The position of N001 among the listed bill numbers is the row index selectRows takes.
        list.selectRows(billnos(list).indexOf("N001"));
        list.invokeOperation("claim");
        // The claim operation opens the claim bill page from the list, and it is the newest page
        // the list has shown.
        View bill = last(list);
        show("claim bill opened by the claim", bill);

        // The receipt type is set on the bill before the row page opens.
        bill.setValue("recpaytype", 41L);
        // The add-row button opens the row page without a row index, so it edits a new row, and
        // last(bill) picks that page up.
        bill.click("btn_addentry");
        View row = last(bill);
        // The claimed amount is the full 1250.50 of N001.
        row.setValue("e_receivableamt", new BigDecimal("1250.50"));
        row.setValue("e_settleorg", 21L);
        show("claim row page", row);
        // Saving the row page hands its row back to the bill and closes it, which the next line
        // prints.
        row.click("btn_save");
        System.out.println("row page closed: " + row.isClosed());
        show("claim bill after the row page", bill);

        // Save comes before submit, and the auto-audit prompt only follows the submit.
        bill.invokeOperation("save");
        bill.invokeOperation("submit");
        show("claim bill after submit", bill);
        // The dialog's own data is read from the view state and sent back with nodeKey btn_ok, as
        // a press of OK on the prompt.
        Object dialog = bill.state("custom_control_dialog", "data");
        Map<String, Object> answer = Map.of("nodeKey", "btn_ok", "data", dialog);
        bill.customEvent("custom_control_dialog", "click", SerializationUtils.toJsonString(answer));
        show("claim bill after the auto-audit prompt", bill);
        // After the answer, the result page is the last page the bill opened.
        View result = last(bill);
        System.out.println("result page: " + result.getFormShowParameter().getFormId() + " "
                + result.getFormShowParameter().getCustomParams());
        // The bill is loaded by the model's id, so the printed status, auditor and row count come
        // from the stored record.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(bill.getModel().getValue("id"), "cas_claimbill");
        System.out.println("stored claim bill " + saved.getString("billno") + ": status " + saved.getString("billstatus")
                + ", audited by " + saved.getString("auditor") + ", rows " + saved.getDynamicObjectCollection("entryentity").size());
    }

    /**
     * Stores a receipt notice ("rec") in currency 1 and org 21. The payer is customer 31, given by
     * type and id, while oppunit holds the printed name. The single claimtype 0 claimer row lets
     * any user claim it.
     */
    private static void notice(long id, String billno, String amount, String payer) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("cas_claimannounce");
        o.set("id", id);
        o.set("billno", billno);
        o.set("businesstype", "rec");
        o.set("reamount", new BigDecimal(amount));
        o.set("unclaimamount", new BigDecimal(amount));
        o.set("currency", 1L);
        o.set("org", 21L);
        o.set("oppunit", payer);
        o.set("paymenttype", "bd_customer");
        o.set("recpayer", "31");
        o.set("tradetime", new Date());
        o.getDynamicObjectCollection("entryentity1").addNew().set("claimtype", 0L);
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    /**
     * Saves one record of the entity with each map entry as a field; Map.of rejects null keys and
     * values.
     */
    private static void save(String entity, Map<String, Object> values) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        values.forEach(o::set);
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    /**
     * Bill numbers in the list's row order, so an index here is also a row index of the list.
     */
    private static List<String> billnos(ListView list) {
        return list.rows().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
    }

    /**
     * Returns the last view in view.shown(), which the flow treats as the page opened by the
     * latest action; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static View last(View view) {
        List<View> shown = view.shown();
        return shown.get(shown.size() - 1);
    }

    /**
     * Prints a heading with the form id, then each state, notification, confirm text and opened
     * form id, indented under it.
     */
    private static void show(String title, View view) {
        System.out.println("== " + title + " (" + view.getFormShowParameter().getFormId() + ")");
        view.states().forEach((key, state) -> System.out.println("   " + key + " " + state));
        view.notifications().forEach(n -> System.out.println("   " + n.type() + ": " + n.text()));
        view.confirms().forEach(c -> System.out.println("   confirm: " + c.text()));
        view.shown().forEach(v -> System.out.println("   opened " + v.getFormShowParameter().getFormId()));
    }
}
