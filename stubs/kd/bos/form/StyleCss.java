// Stand-in of the host platform: inline style of an embedded form.
package kd.bos.form;

/** Margins of an embedded form. */
public class StyleCss {
    private String marginLeft;
    private String marginRight;

    public String getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(String marginLeft) {
        this.marginLeft = marginLeft;
    }

    public String getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(String marginRight) {
        this.marginRight = marginRight;
    }
}
