package com.norritec.shared.common;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Test support: runs a main class in a new JVM on the test class path, as a user starts a program.
 */
public final class JavaRunner {

    private JavaRunner() {
    }

    /**
     * @return the exit status, a newline, then standard output and error together.
     */
    public static String run(Map<String, String> env, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", classPath()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor() + "\n" + output;
    }

    /**
     * The JVM class path, plus the entries of a launcher's own class loader (the JUnit console's
     * -cp) where the tests run in one.
     */
    private static String classPath() {
        StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
        ClassLoader loader = JavaRunner.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                path.append(File.pathSeparator).append(Paths.get(URI.create(url.toString())));
            }
        }
        return path.toString();
    }
}
