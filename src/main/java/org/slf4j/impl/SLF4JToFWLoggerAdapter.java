/*
 * Adapts an SLF4J logger onto one FrameworkLogger. Plain messages and message-plus-throwable calls
 * go straight to the matching FrameworkLogger method. The calls that take a format and arguments
 * first build the text with SLF4J's MessageFormatter, then pass it through log, which picks the
 * method by level. The is...Enabled checks ask the wrapped logger's getLevel, so they see a thread
 * override and default level, unlike FrameworkLogger's own isDebugEnabled. Markers are ignored,
 * because MarkerIgnoringBase hands marker calls to the unmarked ones.
 */
package org.slf4j.impl;

import com.norritec.shared.logging.FrameworkLogger;
import com.norritec.shared.logging.Level;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * An SLF4J logger that writes through a FrameworkLogger, so the framework's levels, including a
 * thread's override, decide what is written. Trace is written as debug.
 */
public class SLF4JToFWLoggerAdapter extends MarkerIgnoringBase {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: serializing the adapter leaves the framework logger out.
     */
    private final transient FrameworkLogger logger;

    /**
     * Package-private, so only code in org.slf4j.impl creates adapters; name is the protected
     * field inherited through MarkerIgnoringBase, which getName returns.
     */
    SLF4JToFWLoggerAdapter(FrameworkLogger logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    /**
     * True when the framework logger's effective level, thread override first, lets a message of
     * the given level through; e.g. a thread override of WARN makes isInfoEnabled false even if
     * log4j is set to DEBUG.
     */
    private boolean isEnabled(Level level) {
        return logger.getLevel().shouldLog(level);
    }

    /**
     * MessageFormatter puts a trailing Throwable argument into the tuple instead of the text, so
     * it still reaches the logger as the exception; without one, getThrowable is null.
     */
    private void log(Level level, FormattingTuple tuple) {
        log(level, tuple.getMessage(), tuple.getThrowable());
    }

    private void log(Level level, String message, Throwable t) {
        switch (level) {
            case DEBUG:
                logger.debug(message, t);
                break;
            case INFO:
                logger.info(message, t);
                break;
            case WARN:
                logger.warn(message, t);
                break;
            // Only DEBUG, INFO, WARN and ERROR reach here from the formatting methods, so default
            // serves ERROR; FATAL would also be written as error.
            default:
                logger.error(message, t);
        }
    }

    @Override
    public boolean isTraceEnabled() {
        return isEnabled(Level.DEBUG);
    }

    @Override
    public void trace(String msg) {
        debug(msg);
    }

    @Override
    public void trace(String format, Object arg) {
        debug(format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        debug(format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        debug(format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        debug(msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isEnabled(Level.DEBUG);
    }

    /**
     * Without arguments the message is passed as is, so placeholders such as {} stay in the text.
     */
    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String format, Object arg) {
        // The text is formatted before FrameworkLogger checks the level, so arguments are turned
        // into strings even when DEBUG is filtered out.
        log(Level.DEBUG, MessageFormatter.format(format, arg));
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(Level.DEBUG, MessageFormatter.format(format, arg1, arg2));
    }

    @Override
    public void debug(String format, Object... arguments) {
        log(Level.DEBUG, MessageFormatter.arrayFormat(format, arguments));
    }

    @Override
    public void debug(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isEnabled(Level.INFO);
    }

    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    @Override
    public void info(String format, Object arg) {
        log(Level.INFO, MessageFormatter.format(format, arg));
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(Level.INFO, MessageFormatter.format(format, arg1, arg2));
    }

    @Override
    public void info(String format, Object... arguments) {
        log(Level.INFO, MessageFormatter.arrayFormat(format, arguments));
    }

    @Override
    public void info(String msg, Throwable t) {
        logger.info(msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isEnabled(Level.WARN);
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void warn(String format, Object arg) {
        log(Level.WARN, MessageFormatter.format(format, arg));
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(Level.WARN, MessageFormatter.format(format, arg1, arg2));
    }

    @Override
    public void warn(String format, Object... arguments) {
        log(Level.WARN, MessageFormatter.arrayFormat(format, arguments));
    }

    @Override
    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return isEnabled(Level.ERROR);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String format, Object arg) {
        log(Level.ERROR, MessageFormatter.format(format, arg));
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(Level.ERROR, MessageFormatter.format(format, arg1, arg2));
    }

    @Override
    public void error(String format, Object... arguments) {
        log(Level.ERROR, MessageFormatter.arrayFormat(format, arguments));
    }

    @Override
    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
