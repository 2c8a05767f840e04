/*
 * Declares debug to fatal messages, each optionally with a throwable, plus timing helpers: the
 * value returned by getTime, debugStart or infoStart is later passed to getElapsedTime, debugTime
 * or infoTime, which log and return the time elapsed since then.
 */
package com.norritec.shared.logging;

/**
 * The framework's logger: messages are gated by getLevel(), which a thread can override.
 */
public interface Logger {

    void debug(Object message);

    void debug(Object message, Throwable exception);

    void info(Object message);

    void warn(Object message);

    void warn(Object message, Throwable exception);

    void error(Object message);

    void error(Object message, Throwable exception);

    void fatal(Object message);

    void fatal(Object message, Throwable exception);

    boolean isDebugEnabled();

    long getTime();

    long debugStart(Object message);

    long infoStart(Object message);

    double getElapsedTime(long start);

    double debugTime(Object message, long startNanos);

    double infoTime(Object message, long startNanos);

    Level getLevel();

    void setLevel(Level newLevel);
}
