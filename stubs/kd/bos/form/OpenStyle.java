// Stand-in of the host platform: how a form is shown.
package kd.bos.form;

/** Show type, target container and inline style of a form to open; only the target is kept. */
public class OpenStyle {
    private String targetKey;

    public void setShowType(ShowType showType) {
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }
}
