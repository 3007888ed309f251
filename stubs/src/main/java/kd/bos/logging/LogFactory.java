// Stand-in for the host platform's log factory: logs to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return (message, error) -> System.err.println(type.getName() + ": " + message + ": " + error);
    }
}
