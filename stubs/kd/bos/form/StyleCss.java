// Stand-in of the host platform: inline style of an embedded form.
package kd.bos.form;

/** Margins of an embedded form (nothing reads them). */
public class StyleCss {
    public void setMarginLeft(String marginLeft) {
    }

    public void setMarginRight(String marginRight) {
    }
}
