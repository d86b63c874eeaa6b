// Stand-in of the host platform: an entity operation (any key but submit).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/** The operation object of keys other than submit. */
public class DefaultEntityOperate extends FormOperate {
}
