package kd.fi.cas.formplugin.mobile.recclaim.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.formplugin.mobile.recclaim.enums.MergeStatusEnum;

/**
 * Reads the notices merged into a merged notice.
 */
public class RecClaimHelper {

    /**
     * The notices merged into the given notice, with their references loaded; empty for none or a null pk.
     */
    public static List<DynamicObject> getAllChildNoticeBill(Object pk) {
        if (pk == null) {
            return new ArrayList<>();
        }
        DynamicObject[] children = BusinessDataServiceHelper.load("cas_claimannounce", "id", new QFilter[]{
                new QFilter("mergeparentid", "=", pk), new QFilter("mergestatus", "=", MergeStatusEnum.BEMARGE.getValue())});
        return new ArrayList<>(Arrays.asList(children));
    }
}
