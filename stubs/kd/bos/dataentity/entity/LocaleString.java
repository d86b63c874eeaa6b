// Stand-in of the host platform: a text for the current locale.
package kd.bos.dataentity.entity;

/** A localised text; only the current locale is kept. */
public class LocaleString {

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
