// Stand-in of the host platform: a progress bar control.
package kd.bos.form.control;

/** A progress bar; states "percent" and "text". */
public class ProgressBar extends Control {
    public void setPercent(int percent, String text) {
        put("percent", percent);
        put("text", text);
    }
}
