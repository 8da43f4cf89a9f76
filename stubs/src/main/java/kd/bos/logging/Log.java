// Stand-in for the host's Log: writes to java.util.logging, "{}" placeholders filled in order, a trailing Throwable kept.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(String msg) {
        write(Level.FINE, msg);
    }

    public void debug(String format, Object... args) {
        write(Level.FINE, format, args);
    }

    public void info(String format, Object... args) {
        write(Level.INFO, format, args);
    }

    public void warn(Throwable e) {
        logger.log(Level.WARNING, e.getMessage(), e);
    }

    public void warn(String msg, Throwable e) {
        logger.log(Level.WARNING, msg, e);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
    }

    private void write(Level level, String format, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while ((at = format.indexOf("{}", from)) >= 0 && used < args.length) {
            sb.append(format, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        Throwable thrown = used < args.length && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        logger.log(level, sb.toString(), thrown);
    }
}
