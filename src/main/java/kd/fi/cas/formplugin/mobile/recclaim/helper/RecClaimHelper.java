package kd.fi.cas.formplugin.mobile.recclaim.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;

/**
 * Reads the notices a notice stands for: those merged into a merged notice, or the notice itself.
 */
public class RecClaimHelper {

    private static final String CHILD_FIELDS = "id,tradedetailno,detailid,accountbank,tradetime,bank,reamount,oppbanknumber,"
            + "oppbank,datasource,description,draftbilltype,draftbillexpiredate,drawername";

    /**
     * The notices merged into the given merged notice, or the given notice alone when it is not a merged
     * one, with their references loaded; empty for a null or missing pk.
     */
    public static List<DynamicObject> getAllChildNoticeBill(Object pk) {
        DynamicObject notice = pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, "cas_claimannounce");
        if (notice == null) {
            return new ArrayList<>();
        }
        if (!MergeStatusEnum.ALMARGE.getValue().equals(notice.getString("mergestatus"))) {
            return new ArrayList<>(List.of(notice));
        }
        DynamicObject[] children = BusinessDataServiceHelper.load("cas_claimannounce", CHILD_FIELDS, new QFilter[]{
                new QFilter("mergeparentid", "=", pk), new QFilter("mergestatus", "=", MergeStatusEnum.BEMARGE.getValue())});
        return new ArrayList<>(Arrays.asList(children));
    }
}
