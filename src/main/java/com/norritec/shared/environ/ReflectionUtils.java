package com.norritec.shared.environ;

/**
 * Helpers for naming methods.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * The prefix, the method name and the parameter types in parentheses, separated by ", "; e.g.
     * ("", "find", {"java.lang.String", "int"}) gives "find(java.lang.String, int)".
     */
    public static String createMethodSignature(String prefix, String name, String[] parameterTypes) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(name);
        builder.append("(");
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(parameterTypes[i]);
        }
        builder.append(")");
        return builder.toString();
    }
}
