// Stand-in of the host platform: an image control.
package kd.bos.form.control;

/** An image; its URL is state "url". */
public class Image extends Control {
    public void setUrl(String url) {
        put("url", url);
    }
}
