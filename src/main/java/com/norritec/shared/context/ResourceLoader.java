package com.norritec.shared.context;

import java.io.InputStream;

/**
 * Finds resources and classes through a class loader.
 */
public class ResourceLoader {

    /**
     * Loads through the calling thread's context class loader.
     */
    public static final ResourceLoader DEFAULT_CLASSPATH_LOADER = new ResourceLoader();

    public static ResourceLoader getCurrentLoader() {
        return DEFAULT_CLASSPATH_LOADER;
    }

    public InputStream getResourceAsStream(String name) {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
    }

    /**
     * Whether the class is on the class path; it is looked up without being loaded.
     */
    public boolean javaFileExists(String className) {
        return Thread.currentThread().getContextClassLoader().getResource(className.replace('.', '/') + ".class") != null;
    }
}
