// Stand-in of the host platform: buttons of a message box.
package kd.bos.form;

/** Button sets of a confirm box. */
public enum MessageBoxOptions {
    OKCancel
}
