// Stand-in for the business platform: a logger.
package kd.bos.logging;

public interface Log {

    boolean isInfoEnabled();

    void info(String message);

    void error(String message);

    void error(String message, Throwable e);
}
