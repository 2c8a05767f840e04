package com.norritec.shared.common;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Wrapper class providing the more commonly used PropertyUtils functionality.
 */
@ThreadSafe
public final class PropertyUtils {

    private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);

    /**
     * Per-class cache from property name to getter/setter pair, filled on first use. Nothing is
     * ever removed, so every bean class seen stays referenced for the life of the class.
     */
    private static final ConcurrentMap<Class<?>, ConcurrentMap<String, MethodDescriptor>> CACHE
        = new ConcurrentHashMap<Class<?>, ConcurrentMap<String, MethodDescriptor>>();

    /**
     * Utility class; Disable constructor
     */
    private PropertyUtils() {
    }

    /**
     * Retrieve the value of the property of the specified property name on this specified bean.
     *
     * @param bean - non-null bean, must have a getter.
     * @param property - a property name identifying a getter.
     *
     * @return the value of the property in question.
     *
     * @throws NoSuchMethodException if the property name does not represent a valid getter.
     */
    public static Object getSimpleProperty(final Object bean,
        final String property) throws NoSuchMethodException {

        if (bean == null) {
            throw new IllegalArgumentException("No bean specified");
        }
        if (property == null) {
            throw new IllegalArgumentException("No property name specified for bean class '"
                + bean.getClass().getName() + "'");
        }

        final ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);
        // A dotted name is not split here. It is looked up as one property name, so "address.city"
        // fails with NoSuchMethodException unless a property has exactly that name.
        final MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, bean,
            property);
        return methodDescriptor.get(bean);
    }

    /**
     * Retrieve the value of the property of the specified property name path on this specified bean.
     * The method will attempt to invoke getter at (s) in the path
     * <example>
     * <code>
     *      person.getAddress().getAddress1();
     * </code>
     * </example>
     *
     * @param bean - non-null bean, must have a getter..
     * @param propertyPredicate - the path of property getter's to invoke serially..
     *
     * @return the value of the property in question.
     *
     * @throws NoSuchMethodException - if the property name is an invalid getter.
     * @throws LoggedException - wrapping a {@link IllegalAccessException} if the underlying getter
     *           method would throw this exception.
     * @throws LoggedException - wrapping a {@link InvocationTargetException} if the underlying
     *           getter method would throw this exception.
     */
    public static Object getProperty(final Object bean, final String propertyPredicate)
        throws NoSuchMethodException, LoggedException {
        if (bean == null) {
            throw new IllegalArgumentException("No bean specified");
        }
        if (propertyPredicate == null) {
            throw new IllegalArgumentException("No property name specified for bean class '"
                + bean.getClass().getName() + "'");
        }
        // The index of the first dot. A value of -1 means a single-segment name, which skips the
        // loop.
        int last = propertyPredicate.indexOf('.');
        // not a nested property - simple reflection.
        if (last == -1) {
            final ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);
            final MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, bean,
                propertyPredicate);
            return methodDescriptor.get(bean);
        }
        // Each pass reads one segment from the current object. For "address.city.code", the first
        // pass reads "address" (0 to 7), the next reads "city" (8 to 12), and "code" (from 13) is
        // read after the loop. Empty segments, as from "a..b" or a trailing dot, match no property
        // and raise NoSuchMethodException.
        int start = 0;
        Object current = bean;
        // we're figuring out a nested property path, so invoke successive nested objects.
        do {
            final String property = propertyPredicate.substring(start, last);
            final ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(current);
            final MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, current,
                property);
            // A null value from a getter in the middle of the path makes the next lookup call
            // getClass on null, which throws NullPointerException.
            current = methodDescriptor.get(current);
            start = last + 1;
            last = propertyPredicate.indexOf('.', start);
        } while (last != -1);
        final String property = propertyPredicate.substring(start);
        final ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(current);
        final MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, current,
            property);
        return methodDescriptor.get(current);
    }

    /**
     * Set the value of the property of the specified property name on this specified bean.
     *
     * @param bean - non-null bean, must have a setter.
     * @param property - a property name identifying a setter.
     * @param value the Object being set.
     *
     * @throws NoSuchMethodException if the property name does not represent a valid setter.
     */
    public static void setSimpleProperty(final Object bean,
        final String property, final Object value) throws NoSuchMethodException, LoggedException {

        if (bean == null) {
            throw new IllegalArgumentException("No bean specified");
        }
        if (property == null) {
            throw new IllegalArgumentException("No name specified for bean class '"
                + bean.getClass().getName() + "'");
        }
        final ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);
        final MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, bean,
            property);
        methodDescriptor.set(bean, value);
    }

    /**
     * putIfAbsent makes threads that race on a new class share one map. A thread that loses the
     * race drops its own map and uses the one already stored.
     */
    private static ConcurrentMap<String, MethodDescriptor> getMethodDescriptors(final Object bean) {
        ConcurrentMap<String, MethodDescriptor> result = CACHE.get(bean.getClass());
        if (result == null) {
            result = new ConcurrentHashMap<String, MethodDescriptor>();
            final ConcurrentMap<String, MethodDescriptor> old = CACHE.putIfAbsent(bean.getClass(),
                result);
            if (old != null) {
                result = old;
            }
        }
        return result;
    }

    /**
     * Unknown names are never cached, so every lookup of one repeats the class introspection
     * before throwing NoSuchMethodException.
     */
    private static MethodDescriptor getMethodDescriptor(
        final ConcurrentMap<String, MethodDescriptor> methodCache, final Object bean,
        final String property) throws NoSuchMethodException {

        MethodDescriptor result = methodCache.get(property);
        if (result == null) {
            // MISSING stands for "not found" until a matching descriptor turns up, and it is never
            // put into the cache.
            result = MethodDescriptor.MISSING;
            try {
                final Class<? extends Object> beanClass = bean.getClass();
                for (final PropertyDescriptor each : Introspector.getBeanInfo(beanClass)
                    .getPropertyDescriptors()) {
                    if (property.equals(each.getName())) {
                        final Method getter = each.getReadMethod();
                        final Method setter = getSetter(beanClass, each);
                        result = new MethodDescriptor(property, getter, setter);
                        // Only the first descriptor stored for a name is kept, so all threads
                        // share that instance.
                        final MethodDescriptor old = methodCache.putIfAbsent(property, result);
                        if (old != null) {
                            result = old;
                        }
                        break;
                    }
                }
            }
            catch (final IntrospectionException e) {
                // LoggedException is unchecked, which is why this method declares only
                // NoSuchMethodException.
                throw LoggedException.wrap(logger, "Unexpected IntrospectionException", e);
            }
        }
        // This is an identity check against the shared sentinel.
        if (result == MethodDescriptor.MISSING) {
            throw new NoSuchMethodException("Unknown property :" + property + " for bean class '"
                + bean.getClass().getName() + "'");
        }
        return result;
    }

    /**
     * The write method found by introspection is preferred. Otherwise this picks a public
     * one-argument set method whose parameter type accepts the getter's type, for example a setter
     * taking Object for a getter returning String.
     */
    private static Method getSetter(final Class<? extends Object> beanClass,
        final PropertyDescriptor descriptor) {
        final Method beanSetter = descriptor.getWriteMethod();
        if (beanSetter != null) {
            return beanSetter;
        }

        // PropertyDescriptor does not find a setter with same property type as
        // getter. Work around this by searching all class methods.

        final String setterName = "set" + StringUtilities.capitalizeFirst(descriptor.getName());
        List<Method> acceptableSetterMethods = new ArrayList<Method>();
        for (final Method each : beanClass.getMethods()) {
            if (setterName.equals(each.getName())) {
                final Class<?>[] types = each.getParameterTypes();
                if (types.length == 1) {
                    final Class<?> eachArg = types[0];
                    // if this setter accepts (something extending) the getter return type, use it
                    final Class<?> getterType = descriptor.getPropertyType();
                    if (eachArg.isAssignableFrom(getterType)) {
                        acceptableSetterMethods.add(each);
                        continue;
                    }
                }
            }
        }
        // With several candidates the first one is used. Class.getMethods returns methods in no
        // particular order, so which one that is can vary.
        final int numSetters = acceptableSetterMethods.size();
        if (numSetters == 0) {
            return null;
        }
        else if (numSetters == 1) {
            return acceptableSetterMethods.get(0);
        }
        else {
            logger.warn("Found multiple setters " + acceptableSetterMethods + " for property "
                + descriptor.getName() + " on " + beanClass.getName() + ", simply using the first one.");
            return acceptableSetterMethods.get(0);
        }
    }

    /**
     * Descriptor for property, consists of reference to getter and setter methods. It is
     * possible for the getter to be <code>null</code> or the setter to be <code>null</code>.
     */
    @Immutable
    private static final class MethodDescriptor {
        /**
         * Because lookups throw as soon as they see it, get and set are never called on this
         * sentinel.
         */
        private static final MethodDescriptor MISSING = new MethodDescriptor("missing", null, null);
        private final String property;
        private final Method getter;
        private final Method setter;

        MethodDescriptor(final String property, final Method getter, final Method setter) {
            this.property = property;
            this.getter = getter;
            this.setter = setter;
        }

        /**
         * A write-only property still gets a cached descriptor, so the missing getter is reported
         * here and not during lookup.
         */
        protected Object get(final Object bean) throws NoSuchMethodException {
            if (getter == null) {
                throw new NoSuchMethodException("No getter for property:" + property
                    + " for bean class '" + bean.getClass().getName()
                    + "'");
            }
            // Reflection failures leave as unchecked LoggedException. An exception thrown by the
            // getter itself arrives wrapped in InvocationTargetException.
            try {
                return getter.invoke(bean);
            }
            catch (final IllegalArgumentException e) {
                throw LoggedException.wrap(logger, "Unexpected IllegalArgumentException", e);
            }
            catch (final IllegalAccessException e) {
                throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
            }
            catch (final InvocationTargetException e) {
                throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
            }
        }

        protected void set(final Object bean, final Object value) throws NoSuchMethodException {
            if (setter == null) {
                throw new NoSuchMethodException("No setter for property:" + property
                    + " for bean class '" + bean.getClass().getName()
                    + "'");
            }
            try {
                // A null value for a primitive parameter, or a value of the wrong type, makes
                // invoke throw IllegalArgumentException, which is wrapped below.
                setter.invoke(bean, value);
            }
            catch (final IllegalArgumentException e) {
                throw LoggedException.wrap(logger, "Unexpected IllegalArgumentException", e);
            }
            catch (final IllegalAccessException e) {
                throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
            }
            catch (final InvocationTargetException e) {
                throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
            }
        }
    }

    // *********** DEPRECATED ************* //

    @Deprecated
    public static void setProperty(final Object bean, final String name, final Object value)
        throws NoSuchMethodException, LoggedException {

        try {
            // This delegates to commons-beanutils and does not use the descriptors cached above.
            org.apache.commons.beanutils2.PropertyUtils.setProperty(bean, name, value);
        }
        catch (final IllegalAccessException e) {
            throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
        }
        catch (final InvocationTargetException e) {
            throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
        }
    }

    @Deprecated
    public static PropertyDescriptor getPropertyDescriptor(final Object bean, final String name)
        throws NoSuchMethodException, LoggedException {
        try {
            return org.apache.commons.beanutils2.PropertyUtils.getPropertyDescriptor(bean, name);
        }
        catch (final IllegalAccessException e) {
            throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
        }
        catch (final InvocationTargetException e) {
            throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
        }
    }

    public static PropertyDescriptor[] getPropertyDescriptors(final Object bean) {

        if (bean == null) {
            throw new IllegalArgumentException("No bean specified");
        }
        return getPropertyDescriptors(bean.getClass());
    }

    public static PropertyDescriptor[] getPropertyDescriptors(@SuppressWarnings ( "rawtypes")
    final Class beanClass) {

        if (beanClass == null) {
            throw new IllegalArgumentException("No bean class specified");
        }

        // The result includes the read-only "class" property that comes from Object.getClass.
        try {
            final BeanInfo info = Introspector.getBeanInfo(beanClass);
            final PropertyDescriptor[] result = info.getPropertyDescriptors();
            return result != null ? result : new PropertyDescriptor[0];
        }
        catch (final IntrospectionException e) {
            // An introspection failure returns an empty array, so callers cannot tell it apart
            // from a class that has no properties.
            return new PropertyDescriptor[0];
        }
    }

}
