// Stand-in of the host platform: the submit operation.
package kd.bos.entity.operate;

/** The operation object of the key "submit". */
public class Submit extends DefaultEntityOperate {
}
