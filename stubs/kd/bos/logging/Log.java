// Stand-in of the host platform: a logger.
package kd.bos.logging;

/** Writes log lines. */
public interface Log {

    void info(String msg);

    void info(String msg, Throwable t);
}
