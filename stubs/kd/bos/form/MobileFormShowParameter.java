// Stand-in of the host platform: show parameters of a mobile form.
package kd.bos.form;

/** Opens a mobile form. */
public class MobileFormShowParameter extends FormShowParameter {
}
