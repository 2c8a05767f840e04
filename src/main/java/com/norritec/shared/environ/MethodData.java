package com.norritec.shared.environ;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains all the information needed about a method to generate
 * calling code (either inheriting the same class or from another).
 * 
 */
public class MethodData {

    private final String name;

    private final String templateInfo;

    private final TypeData returnType;

    private final List<MethodParameterData> parameters;

    private final List<TypeData> throwTypes;

    /**
     * Leaves every field null, so any method that iterates parameters cannot be used on an
     * instance built this way.
     */
    @SuppressWarnings("unused")
    private MethodData() {
        name = null;
        returnType = null;
        parameters = null;
        templateInfo = null;
        throwTypes = null;
    }

    public MethodData(String name, TypeData returnType, List<MethodParameterData> parameters, String templateInfo,
            List<TypeData> throwTypes) {
        this.name = name;
        this.returnType = returnType;
        this.parameters = parameters;
        this.templateInfo = templateInfo;
        this.throwTypes = throwTypes;
    }

    /**
     * sometimes returns null
     */
    public String getTemplateInfo() {
        return templateInfo;
    }

    public List<TypeData> getThrowTypes() {
        return throwTypes;
    }

    /**
     * Returns something that looks like a signature for calling this method.
     * Single-letter parameter types are taken as template parameters and are
     * replaced by their bound from the template info, when one is found.
     */
    public String getMethodCallSignature() {
        String[] parmClassStrings = new String[parameters.size()];

        int i = 0;
        for (MethodParameterData param : parameters) {
            // Only a one-character qualified type is treated as a template parameter. For example,
            // "T" with template info "<T extends com.x.Foo>" becomes "com.x.Foo".
            String argumentQualifiedType = param.getType().getQualifiedType();
            if (argumentQualifiedType.length() == 1) {
                // The letter is spliced into the regex unescaped. The bound is read as word
                // characters and dots, so a generic bound keeps only the text before its "<".
                Pattern pattern = Pattern.compile(argumentQualifiedType + " extends ([\\w\\.]+)");
                // Template info must be non-null whenever some parameter type is a single
                // character, because it is matched here.
                Matcher matcher = pattern.matcher(templateInfo);
                // When no "extends" bound is found, the bare letter stays in the signature.
                if (matcher.find()) {
                    argumentQualifiedType = matcher.group(1);
                }
            }
            parmClassStrings[i++] = argumentQualifiedType;
        }

        return ReflectionUtils.createMethodSignature("", getName(), parmClassStrings);
    }

    public String getName() {
        return name;
    }

    public List<MethodParameterData> getParameters() {
        return parameters;
    }

    public TypeData getReturnType() {
        return returnType;
    }

    /**
     * A string that can be copied & pasted into a client program to provide a
     * stub to mimic this method. Allows an optional comment to include on what
     * to do with the stub.
     */
    public String getEmptyDeclaration(String bodyComment) {
        // A null return type stands for void, here and in getReturnString.
        StringBuilder builder = new StringBuilder("public ");
        if (returnType == null) {
            builder.append("void");
        } else {
            builder.append(returnType.getQualifiedType());
        }
        builder.append(" ");
        builder.append(name);
        builder.append("(");
        appendParameters(builder);
        builder.append(")");

        builder.append("{");
        builder.append("\n\t");
        if (bodyComment != null) {
            builder.append("\t// ");
            // Each newline continues the comment, so "a\nb" is written as "\t// a\n\t// b".
            builder.append(bodyComment.replaceAll("\n", "\n\t// "));
            builder.append("\n\t");
        }
        builder.append(getReturnString());
        builder.append("\n\t}\n");
        return builder.toString();

    }

    /**
     * like getEmptyDeclaration(String bodyComment) but without a body comment
     */
    public String getEmptyDeclaration() {
        return getEmptyDeclaration(null);
    }

    private void appendParameters(StringBuilder builder) {
        boolean isFirst = true;
        for (MethodParameterData param : parameters) {
            if (!isFirst) {
                builder.append(", ");
            }
            builder.append(param.getType().getQualifiedType());
            builder.append(" ");
            builder.append(param.getName());
            isFirst = false;
        }

    }

    /**
     * return the source code to return a value from this method for those times
     * when you don't care about it
     */
    private String getReturnString() {
        // Void stubs get no return statement at all.
        if (returnType == null) {
            return "";
        }

        // This is a quick list of primitive types whose default value has to be
        // non-null
        Map<String, String> primitiveReturnTypes = new HashMap<String, String>();
        primitiveReturnTypes.put("int", "0");
        primitiveReturnTypes.put("long", "0");
        primitiveReturnTypes.put("boolean", "false");
        primitiveReturnTypes.put("byte", "0");
        primitiveReturnTypes.put("short", "0");
        primitiveReturnTypes.put("char", "0");
        primitiveReturnTypes.put("float", "0");
        primitiveReturnTypes.put("double", "0");

        if (primitiveReturnTypes.containsKey(returnType.getQualifiedType())) {
            return "return " + primitiveReturnTypes.get(returnType.getQualifiedType()) + ";";
        } else {

            return "return null;";
        }

    }

}
