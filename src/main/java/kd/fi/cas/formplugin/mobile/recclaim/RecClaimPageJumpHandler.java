/*
 * Builds show parameters for the claim flow's mobile pages and opens each one from the calling
 * plug-in's view. bill sets the form id of bill pages, and sets the primary key only when one is
 * given. show makes every page floating, attaches a close callback to the plug-in when an action
 * id is passed, and then calls showForm. A caller that passes an action id gets the closed page's
 * result in its close-callback handler under that id. Pages opened with a null action id send
 * nothing back.
 */
package kd.fi.cas.formplugin.mobile.recclaim;

import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.MobileListShowParameter;

/**
 * Opens the pages the claim plug-ins lead to, as floating mobile forms over the caller's view. Where
 * the caller reads a result, the close callback goes back to the calling plug-in.
 */
public class RecClaimPageJumpHandler {

    /**
     * Custom param naming the parent's entry row that a row page edits; MobileEntryUtil reads it
     * back, and when it is absent the row page works on a new row.
     */
    public static final String ENTRY_EDIT_INDEX = "entryeditindex";

    private static final String CLAIM_BILL_FORM = "cas_claimbill_m";
    private static final String ANNOUNCE_FORM = "cas_claimannounce_m";
    private static final String CLAIM_ENTRY_FORM = "cas_claimbill_detail_m";

    /**
     * Opens the claim bill page on the given id, with no callback.
     */
    public static void showClaimBillForm(AbstractFormPlugin plugin, Object id) {
        show(plugin, bill(CLAIM_BILL_FORM, id), null);
    }

    public static void claimBillToAnnounceBill(AbstractFormPlugin plugin, Object pk) {
        MobileBillShowParameter parameter = bill(ANNOUNCE_FORM, pk);
        // Tells the notice page it was reached from a claim bill; the value is the text "true".
        parameter.setCustomParam(RecClaimAnnounceMobBillPlugin.FROM_CLAIM_BILL, "true");
        show(plugin, parameter, null);
    }

    public static void showAnnounceBillAfterMerge(AbstractFormPlugin plugin, Long pkId, String generateNumber) {
        MobileBillShowParameter parameter = bill(ANNOUNCE_FORM, pkId);
        // The caption shows the merged notice's generated bill number.
        parameter.setCaption(generateNumber);
        show(plugin, parameter, null);
    }

    /**
     * Opens the row page on a new row (rowIndex -1) or on the claim bill's row at rowIndex.
     */
    public static void claimBillToClaimEntry(AbstractFormPlugin plugin, int rowIndex) {
        MobileBillShowParameter parameter = bill(CLAIM_ENTRY_FORM, null);
        // -1 stands for a new row, so no index param is set; the close callback uses the entry
        // form's id as its action id.
        if (rowIndex != -1) {
            parameter.setCustomParam(ENTRY_EDIT_INDEX, rowIndex);
        }
        show(plugin, parameter, CLAIM_ENTRY_FORM);
    }

    public static void claimAnnounceToAnnounceEntry(AbstractFormPlugin plugin, int rowIndex) {
        MobileBillShowParameter parameter = bill(CLAIM_ENTRY_FORM, null);
        // Opens the notice's row read-only. The index is always set, and no callback is attached.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam(ENTRY_EDIT_INDEX, rowIndex);
        show(plugin, parameter, null);
    }

    public static void showTranspondUserListPage(AbstractFormPlugin plugin) {
        MobileListShowParameter parameter = new MobileListShowParameter();
        // A multi-select lookup list of bos_user records; its selection returns under the action
        // id "transpond".
        parameter.setFormId("bos_moblisttabf7");
        parameter.setBillFormId("bos_user");
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.setCaption(ResManager.loadKDString("Forward to", "RecClaimPageJumpHandler_0", "fi-cas-mobile"));
        show(plugin, parameter, "transpond");
    }

    public static void showRejectClaimPage(AbstractFormPlugin plugin, String json) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("cas_rejectclaim_m");
        // The JSON goes to the reject page unchanged, and the page's result returns under the
        // page's form id.
        parameter.setCustomParam("rejectData", json);
        show(plugin, parameter, "cas_rejectclaim_m");
    }

    public static void showAnnounceCancelMergeListPage(AbstractFormPlugin plugin, Map<String, Object> dataMap, Object unClaimAmount) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("cas_claimannounce_cancelmerge_m");
        // Entries of dataMap become custom params, and unclaimamount is set after them, so it
        // replaces a same-named entry.
        parameter.getCustomParams().putAll(dataMap);
        parameter.setCustomParam("unclaimamount", unClaimAmount);
        show(plugin, parameter, "cancelMerge");
    }

    /**
     * The status page gets the current codes and the caller's entity, which tells notice statuses
     * from claim-bill statuses.
     */
    public static void showAnnounceListStatusFilterPage(AbstractFormPlugin plugin, String curFilterStr) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("cas_claim_m_status_select");
        parameter.setCustomParam("statusfilter", curFilterStr);
        // The entity id is passed so the status page knows which kind of statuses to offer.
        parameter.setCustomParam("entityid", plugin.getView().getEntityId());
        show(plugin, parameter, "cas_claim_m_status_select");
    }

    /**
     * A null pk leaves the primary key unset.
     */
    private static MobileBillShowParameter bill(String formId, Object pk) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        if (pk != null) {
            parameter.setPkId(pk);
        }
        return parameter;
    }

    private static void show(AbstractFormPlugin plugin, FormShowParameter parameter, String actionId) {
        // Every page opened through this class floats over the caller.
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        plugin.getView().showForm(parameter);
    }
}
