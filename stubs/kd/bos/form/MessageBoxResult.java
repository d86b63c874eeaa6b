// Stand-in of the host platform: the button a user pressed in a message box.
package kd.bos.form;

/** Answer of a confirm box. */
public enum MessageBoxResult {
    Yes(6), Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
