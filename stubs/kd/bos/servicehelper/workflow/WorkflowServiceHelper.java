// Stand-in of the host platform: workflow queries (approvers and rejections a driver seeds).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pending approvers and rejected bills by business key (the bill id). */
public class WorkflowServiceHelper {

    private static final Map<String, List<Long>> APPROVERS = new HashMap<>();
    private static final Set<String> REJECTED = new HashSet<>();

    /** Only the ids with seeded approvers are keys. */
    public static Map<String, List<Long>> getApproversMapByBusinessKeys(String[] ids) {
        Map<String, List<Long>> map = new HashMap<>();
        for (String id : ids) {
            if (APPROVERS.containsKey(id)) {
                map.put(id, new ArrayList<>(APPROVERS.get(id)));
            }
        }
        return map;
    }

    /** The ids the workflow rejected back to the submitter. */
    public static Set<String> getRejectedBusinessKeys(String[] ids) {
        Set<String> rejected = new HashSet<>();
        for (String id : ids) {
            if (REJECTED.contains(id)) {
                rejected.add(id);
            }
        }
        return rejected;
    }

    /** An empty list removes the bill's approvers. */
    public static void seedApprovers(String id, List<Long> userIds) {
        if (userIds.isEmpty()) {
            APPROVERS.remove(id);
        } else {
            APPROVERS.put(id, new ArrayList<>(userIds));
        }
    }

    public static void seedRejected(String id) {
        REJECTED.add(id);
    }

    public static void reset() {
        APPROVERS.clear();
        REJECTED.clear();
    }
}
