// Stand-in for the host's LogFactory: a Log per class over java.util.logging.
package kd.bos.logging;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}
