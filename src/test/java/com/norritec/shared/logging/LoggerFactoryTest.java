/*
 * Tests for LoggerFactory and its loggers: one instance per name, levels set per thread,
 * elapsed-time formatting, Hibernate type loggers that follow a shared level, per-thread SQL
 * logging switches, and replacing the log4j setup from external properties. capture attaches a
 * temporary log4j appender to record what a test writes. inOtherThread reads a value on a fresh
 * thread to show that a setting made in the test thread does not carry over. The override test
 * runs main in a separate JVM and checks the log file it leaves behind.
 */
package com.norritec.shared.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.shared.common.JavaRunner;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.environ.ApplicationProperties;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

public class LoggerFactoryTest {

    /**
     * Returns what the named log4j logger, set to DEBUG meanwhile, writes while the action runs, as
     * "LEVEL message" lines.
     */
    static String capture(String loggerName, Executable action) throws Throwable {
        StringWriter out = new StringWriter();
        // The "%p %m%n" pattern gives one "LEVEL message" line per event, such as "DEBUG one",
        // which is the shape the expected strings use.
        Appender appender = WriterAppender.newBuilder().setName("capture").setTarget(out)
            .setLayout(PatternLayout.newBuilder().withPattern("%p %m%n").build()).build();
        appender.start();
        org.apache.logging.log4j.core.Logger log4jLogger =
            ((LoggerContext) LogManager.getContext(false)).getLogger(loggerName);
        // Kept so the finally block can put the log4j level back even when the action throws, so
        // later tests see the configured level.
        org.apache.logging.log4j.Level saved = log4jLogger.getLevel();
        log4jLogger.addAppender(appender);
        // With log4j opened to DEBUG, what gets written depends on the framework logger's own
        // level, which is what the tests check.
        Configurator.setLevel(loggerName, org.apache.logging.log4j.Level.DEBUG);
        try {
            action.execute();
        }
        finally {
            log4jLogger.removeAppender(appender);
            Configurator.setLevel(loggerName, saved);
        }
        return out.toString();
    }

    static <T> T inOtherThread(Supplier<T> supplier) {
        // The executor starts a new Thread for each call instead of using the common pool, so the
        // supplier never runs on a thread that already carries per-thread state; join rethrows any
        // failure wrapped in a CompletionException.
        return CompletableFuture.supplyAsync(supplier, runnable -> new Thread(runnable).start()).join();
    }

    @Test
    void j19OneLoggerPerNameGatedByThreadLevel() throws Throwable {
        String name = "com.norritec.test.j19";
        Logger logger = LoggerFactory.getLogger(name);
        // Repeated lookups by name give the identical instance, and the Class overload resolves to
        // the same logger as its class name.
        assertSame(logger, LoggerFactory.getLogger(name));
        assertSame(LoggerFactory.getLogger(getClass()), LoggerFactory.getLogger(getClass().getName()));
        String out = capture(name, () -> {
            logger.debug("one");
            // At WARN, "hidden" at INFO is suppressed while "two" at WARN passes.
            logger.setLevel(Level.WARN);
            logger.info("hidden");
            logger.warn("two");
            // A fresh thread still reports DEBUG, so the WARN set above applies only to the
            // calling thread.
            assertEquals(Level.DEBUG, inOtherThread(logger::getLevel));
            logger.setLevel(Level.DEBUG);
            logger.debug("three");
            ((FrameworkLogger) logger).setDefaultLevel(Level.WARN);
            ((FrameworkLogger) logger).setDefaultLevel(Level.DEBUG);
            // Moving the default level to WARN and back to DEBUG leaves this thread at DEBUG, so
            // "four" is written just as "three" was.
            logger.debug("four");
        });
        assertEquals("DEBUG one\nWARN two\nDEBUG three\nDEBUG four\n", out);
    }

    @Test
    void timesAreLoggedWithElapsedString() throws Throwable {
        Locale saved = Locale.getDefault(Locale.Category.FORMAT);
        // Setting the FORMAT locale to English makes the grouping separator a comma, as in
        // "125,000.000".
        Locale.setDefault(Locale.Category.FORMAT, Locale.ENGLISH);
        try {
            // 125000 ms is 2 minutes and 5 seconds, so the minutes-and-seconds form is appended in
            // parentheses; at exactly 60000 ms the line below shows no such part.
            assertEquals("125,000.000 ms(2 min 5.000 sec)", LoggerFactory.getElapsedString(125000));
            assertEquals("60,000.000 ms", LoggerFactory.getElapsedString(60000));
            Logger logger = LoggerFactory.getLogger("com.norritec.test.j19.time");
            double[] elapsed = new double[2];
            String out = capture("com.norritec.test.j19.time", () -> {
                // infoStart logs the message and returns a start time, which infoTime and
                // debugTime then measure from.
                long start = logger.infoStart("start");
                elapsed[0] = logger.infoTime("done", start);
                logger.setLevel(Level.INFO);
                // At INFO the debugTime line is not written, but it still returns the elapsed
                // time, which the assertion at the end compares with the first.
                elapsed[1] = logger.debugTime("hidden", start);
                logger.setLevel(Level.DEBUG);
            });
            // Only the shape of the time is matched, because the elapsed value differs from run to
            // run.
            assertTrue(out.matches("INFO start\nINFO done, time [0-9,]+\\.[0-9]{3} ms\n"), out);
            assertTrue(elapsed[0] >= 0 && elapsed[1] >= elapsed[0]);
        }
        finally {
            Locale.setDefault(Locale.Category.FORMAT, saved);
        }
    }

    @Test
    void hibernateTypeLoggersDefaultToSplLevelUntilResetAll() {
        // The type logger's own log4j level is WARN, while the shared "spl." hibernatetypes logger
        // is at INFO.
        Configurator.setLevel("org.hibernate.type.LongType", org.apache.logging.log4j.Level.WARN);
        Configurator.setLevel("spl.com.norritec.base.support.hibernatetypes", org.apache.logging.log4j.Level.INFO);
        Logger typeLogger = LoggerFactory.getLogger("org.hibernate.type.LongType");
        // Before resetAll, the type logger reports the shared INFO level instead of its own WARN.
        assertEquals(Level.INFO, typeLogger.getLevel());
        LoggerFactory.resetAll();
        // After resetAll, the level follows the logger's own log4j setting.
        assertEquals(Level.WARN, typeLogger.getLevel());
    }

    @Test
    void j20SqlLoggingRaisesSqlLoggersForThisThreadOnly() {
        // Setting WARN on the parent makes both Hibernate loggers below inherit WARN.
        Configurator.setLevel("org.hibernate", org.apache.logging.log4j.Level.WARN);
        Logger sql = LoggerFactory.loggerLookupByLog4jName("org.hibernate.SQL");
        Logger param = LoggerFactory.loggerLookupByLog4jName("org.hibernate.type.StringType");
        // true also enables parameter logging, which raises the type logger as well as the SQL
        // logger.
        LoggerFactory.turnOnSQLLogging(true);
        try {
            assertTrue(LoggerFactory.isLoggingSQL() && LoggerFactory.isLoggingSQLParameters());
            assertEquals(Level.DEBUG, sql.getLevel());
            assertEquals(Level.DEBUG, param.getLevel());
            // Another thread still sees WARN, so SQL logging is switched on per thread.
            assertEquals(Level.WARN, inOtherThread(sql::getLevel));
            // Switching SQL logging on again while it is already on throws LoggedException.
            assertThrows(LoggedException.class, () -> LoggerFactory.turnOnSQLLogging(false));
        }
        finally {
            // Switched off in finally so that the raised levels cannot leak into later tests run
            // on this thread.
            LoggerFactory.turnOffSQLLogging();
        }
        assertFalse(LoggerFactory.isLoggingSQL());
        assertEquals(Level.WARN, sql.getLevel());
        assertEquals(Level.WARN, param.getLevel());
    }

    @Test
    void sqlLoggingWithoutParametersAndTurningOffWhenOff() {
        Configurator.setLevel("org.hibernate", org.apache.logging.log4j.Level.WARN);
        // false enables SQL without parameters, so the type logger below stays at WARN.
        LoggerFactory.turnOnSQLLogging(false);
        try {
            assertFalse(LoggerFactory.isLoggingSQLParameters());
            assertEquals(Level.WARN, LoggerFactory.loggerLookupByLog4jName("org.hibernate.type.StringType").getLevel());
        }
        finally {
            LoggerFactory.turnOffSQLLogging();
        }
        // Switching off again when logging is already off throws LoggedException.
        assertThrows(LoggedException.class, LoggerFactory::turnOffSQLLogging);
    }

    @Test
    void j21OverrideAppliesExternalLog4jProperties(@TempDir Path base) throws Exception {
        // The "etc" folder under the temporary base matches the override directory that main sets.
        Files.createDirectories(base.resolve("etc"));
        // ${j15.value} is "file" in spl.properties, whose entries are added to the override.
        Files.writeString(base.resolve("etc/log4j.properties"), String.join("\n",
            "log4j.rootLogger=ERROR, F",
            "log4j.logger.com.norritec.test.j21=DEBUG",
            "log4j.appender.F=org.apache.log4j.FileAppender",
            "log4j.appender.F.File=" + base + "/${j15.value}.log",
            "log4j.appender.F.layout=org.apache.log4j.PatternLayout",
            "log4j.appender.F.layout.ConversionPattern=%p %c %m%n"));
        // Runs main in a new JVM with SPLEBASE pointing at the temporary base; the test expects
        // the output to begin with a "0" line.
        String out = JavaRunner.run(Map.of("SPLEBASE", base.toString()), getClass().getName());
        assertTrue(out.startsWith("0\n"), out);
        // The file holds just one line: the logger created before the override writes through the
        // new configuration, and root ERROR drops the WARN from the other logger.
        assertEquals("DEBUG com.norritec.test.j21.A written\n", Files.readString(base.resolve("file.log")));
    }

    /**
     * Run in a new JVM by the override test, since SPLEBASE is read from the environment once.
     */
    public static void main(String[] args) {
        ApplicationMode.setRunMode(ApplicationRunMode.EJB);
        // The override directory has to be set before overrideLog4JProperties reads from it.
        ApplicationProperties.setOverridePropsDir("etc");
        // Taken before the override, which must not leave it dead.
        Logger earlier = LoggerFactory.getLogger("com.norritec.test.j21.A");
        LoggerFactory.overrideLog4JProperties();
        earlier.debug("written");
        // WARN is below the root ERROR level in the properties file, so this message never reaches
        // file.log.
        LoggerFactory.getLogger("com.norritec.test.other").warn("dropped");
    }
}
