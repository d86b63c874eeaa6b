// Stand-in of the host platform: confirm box types.
package kd.bos.form;

/** Kind of a confirm box. */
public enum ConfirmTypes {
    Default
}
