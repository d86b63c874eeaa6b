// Stand-in of the host platform: show parameters of a mobile list form.
package kd.bos.list;

/** Opens a mobile list. */
public class MobileListShowParameter extends ListShowParameter {
}
