// Stand-in of the host platform: an open transaction.
package kd.bos.db.tx;

/** Closing commits: the writes made inside the block stand (the store has them already). */
public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
        // the store applied each write as it was made; nothing is held back
    }
}
