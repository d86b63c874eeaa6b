// Stand-in of the host platform: loads the rows of a list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Gives the list entity's records that match the list filters, newest first. */
public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] all = BusinessDataServiceHelper.load(entityId, "",
                qFilters.toArray(new QFilter[0]), "id desc");
        DynamicObjectCollection rows = all.length == 0 ? new DynamicObjectCollection()
                : new DynamicObjectCollection(all[0].getDynamicObjectType(), null);
        for (int i = start; i < all.length && i - start < limit; i++) {
            rows.add(all[i]);
        }
        return rows;
    }
}
