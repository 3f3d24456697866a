// Stand-in for the business platform: loggers that write to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            @Override
            public void info(String message) {
                System.err.println("INFO " + name + ": " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + ": " + message);
            }

            @Override
            public void error(String message, Throwable e) {
                // Drops the stack trace, which the platform's logger would write.
                error(message + (e == null ? "" : " " + e));
            }
        };
    }
}
