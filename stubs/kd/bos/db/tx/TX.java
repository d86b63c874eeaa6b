// Stand-in of the host platform: transactions.
package kd.bos.db.tx;

/** Starts transactions; the in-memory store writes at once, so each one commits what was done inside it. */
public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
