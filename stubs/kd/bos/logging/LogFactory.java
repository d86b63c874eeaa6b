// Stand-in of the host platform: the logger factory (java.util.logging at FINE).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands out loggers that write at FINE, so runs stay quiet. */
public class LogFactory {

    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return new Log() {
            @Override
            public void info(String msg) {
                logger.log(Level.FINE, msg);
            }

            @Override
            public void info(String msg, Throwable t) {
                logger.log(Level.FINE, msg, t);
            }
        };
    }
}
