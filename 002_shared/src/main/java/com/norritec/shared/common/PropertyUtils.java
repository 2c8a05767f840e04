package com.norritec.shared.common;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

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
 * Internal wrapper for apache beanutils property access.
 * 
 */
@ThreadSafe
public final class PropertyUtils {
  /**
   * Shared logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(PropertyUtils.class);
  
  /**
   * Cache of descriptors
   */
  private static final ConcurrentMap<Class, ConcurrentMap<String, MethodDescriptor>> CACHE = 
      new ConcurrentHashMap<Class, ConcurrentMap<String, MethodDescriptor>>();
  
  /**
   * Utility class.
   *
   */
  private PropertyUtils() {}

  /**
   * Similar to {@link org.apache.commons.beanutils.PropertyUtils#getSimpleProperty(Object, String)} but
   * uses cached results, does not throw the bastard <code>IllegalAccessException</code>, and 
   * catches many common configuration/programmer errors.
   * 
   * @param bean  The bean whose property is to be extracted
   * @param property  The name of the property to be extracted
   *  
   * @return either the property, or <code>null</code>
   * @throws NoSuchMethodException if there is no getter for the property
   * @throws LoggedException if there is something very technically bad
   */
  public static Object getSimpleProperty(Object bean,
      String property) throws NoSuchMethodException, LoggedException {
    
    // Argument null checks
    if (bean == null) {
      throw new IllegalArgumentException("No bean specified");
    }
    
    if (property == null) {
        throw new IllegalArgumentException("No property name specified for bean class '"
                + bean.getClass().getName() + "'");
    }
    
    // This retrieves or creates the methodcache but does no introspection
    ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);
      
    // Introspect, cache and retrieve descriptor
    MethodDescriptor methodDescriptor =  getMethodDescriptor(methodCache, bean, property);
    
    return methodDescriptor.get(bean);
  }
  
  /**
   * Similar to {@link org.apache.commons.beanutils.PropertyUtils#getProperty(Object, String)} but
   * uses cached results, does not throw the bastard <code>IllegalAccessException</code>, and 
   * catches many common configuration/programmer errors.
   * 
   * @param bean  The bean whose property is to be extracted
   * @param propertyPredicate  The name of the property to be extracted
   *  
   * @return either the property, or <code>null</code>
   * @throws NoSuchMethodException if there is no getter for the property
   * @throws LoggedException if there is something very technically bad
   */
  public static Object getProperty(Object bean,
      String propertyPredicate) throws NoSuchMethodException, LoggedException {
    // Argument null checks
    if (bean == null) {
      throw new IllegalArgumentException("No bean specified");
    }
    
    if (propertyPredicate == null) {
        throw new IllegalArgumentException("No property name specified for bean class '"
                + bean.getClass().getName() + "'");
    }
    
    // Look for the delimiter for a nested property
    int last = propertyPredicate.indexOf('.');
    
    // Non-nested property case
    if (last == -1) {
      // This retrieves or creates the methodcache but does no introspection
      ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);
        
      // Introspect, cache and retrieve descriptor
      MethodDescriptor methodDescriptor =  getMethodDescriptor(methodCache, bean, propertyPredicate);
      
      return methodDescriptor.get(bean);
    }
    
    // Nested case: Iterate through the intermediary nested objects
    int start = 0;
    Object current = bean;
    String property;
    
    do {
      property = propertyPredicate.substring(start, last);
      
      // This retrieves or creates the methodcache but does no introspection
      ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(current);
      
      // Introspect, cache and retrieve descriptor
      MethodDescriptor methodDescriptor =  getMethodDescriptor(methodCache, current, property);
      
      current = methodDescriptor.get(current);
      
      start = last + 1;
      last = propertyPredicate.indexOf('.', start);
    }
    
    while (last != -1);
    
    property = propertyPredicate.substring(start);
    
    // This retrieves or creates the methodcache but does no introspection
    ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(current);
    
    // Introspect, cache and retrieve descriptor
    MethodDescriptor methodDescriptor =  getMethodDescriptor(methodCache, current, property);
    
    return methodDescriptor.get(current);
  }
  
  public static void setSimpleProperty(Object bean,
      String property, Object value) throws NoSuchMethodException, LoggedException {

    if (bean == null) {
      throw new IllegalArgumentException("No bean specified");
    }

    if (property == null) {
      throw new IllegalArgumentException("No name specified for bean class '"
          + bean.getClass().getName() + "'");
    }

    ConcurrentMap<String, MethodDescriptor> methodCache = getMethodDescriptors(bean);

    MethodDescriptor methodDescriptor = getMethodDescriptor(methodCache, bean, property);

    methodDescriptor.set(bean, value);
     
  }

  private static ConcurrentMap<String, MethodDescriptor> getMethodDescriptors(Object bean) {
    ConcurrentMap<String, MethodDescriptor> result = CACHE.get(bean.getClass());
    
    if (result == null) {
      result = new ConcurrentHashMap<String, MethodDescriptor>();
      ConcurrentMap<String, MethodDescriptor> old = CACHE.putIfAbsent(bean.getClass(), result);
      
      if (old != null) {
        result = old;
      }
    }
    
    return result;
  }
  
  /**
   * Builds or retrieves a single descriptor.
   * @param methodCache
   * @param bean
   * @param property
   * @return the descriptor for the property
   * @throws NoSuchMethodException if the property is unknown
   */
  private static MethodDescriptor getMethodDescriptor(ConcurrentMap<String, MethodDescriptor> methodCache, Object bean, String property)
      throws NoSuchMethodException {

    // See if the descriptor's there
    MethodDescriptor result = methodCache.get(property);
    Class<? extends Object> beanClass = bean.getClass();
    
    // No getMethod? Time to introspect
    if (result == null) {
      // Mark as missing for proper caching
      result = MethodDescriptor.MISSING;
      
      try {
        // Introspect
        for (PropertyDescriptor each : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
          if (property.equals(each.getName())) {
            Method getter = each.getReadMethod();
            Method setter = getSetter(beanClass, each);
            result = new MethodDescriptor(property, getter, setter);

            // Update the cache, or replace result with cached match
            MethodDescriptor old = methodCache.putIfAbsent(property, result);
            if (old != null) {
              result = old;
            }
            
            break;
          }
        }
      } catch (IntrospectionException e) {
        // Log and identify as a programmer bug
        throw LoggedException.wrap(logger, "Unexpected IntrospectionException", e);
      }
    }
    
    // Verify success
    if (result == MethodDescriptor.MISSING) {
      throw new NoSuchMethodException("Unknown property :" + property + " for bean class '"
          + bean.getClass().getName() + "'");
    }
    
    
    return result;
  }

  private static Method getSetter(Class<? extends Object> beanClass, PropertyDescriptor descriptor) {

    Method beanSetter = descriptor.getWriteMethod();
    
    // Prefer the introspected write method
    if (beanSetter != null) {
      return beanSetter;
    }
    
    // Look for the setter
    String setterName = "set" + StringUtilities.capitalizeFirst(descriptor.getName());
    
    List<Method> acceptableSetterMethods = new ArrayList<Method>();
    
    for (Method each : beanClass.getMethods()) {
      if (setterName.equals(each.getName())) {
        Class<?>[] types = each.getParameterTypes();
        
        if (types.length == 1) {
          Class<?> eachArg = types[0];
          Class<?> getterType = descriptor.getPropertyType();
          
          if (eachArg.isAssignableFrom(getterType)) {
            acceptableSetterMethods.add(each);
          }
        }
      }
    }
    
    int numSetters = acceptableSetterMethods.size();
    
    if (numSetters == 0) {
      return null;
    }
    
    if (numSetters == 1) {
      return acceptableSetterMethods.get(0);
    }
    
    logger.warn("Found multiple setters " + acceptableSetterMethods + " for property "
        + descriptor.getName() + " on " + beanClass.getName() + ", simply using the first one.");
    
    // Simply use the first one
    return acceptableSetterMethods.get(0);
  }

  /**
   * 
   * Cached getter and setter for a single bean property.
   *
   */
  @Immutable
  private static final class MethodDescriptor {
    /**
     * Marker for a property that was not found
     */
    private static final MethodDescriptor MISSING = new MethodDescriptor("missing", null, null);
    
    private final String property;
    private final Method getter;
    private final Method setter;

    MethodDescriptor(String property, Method getter, Method setter) {
      this.property = property;
      this.getter = getter;
      this.setter = setter;
    }
    

    protected Object get(Object bean) throws NoSuchMethodException {
      if (getter == null) {
        throw new NoSuchMethodException("No getter for property:" + property + " for bean class '"
            + bean.getClass().getName() + "'");
      }
      
      try {
        return getter.invoke(bean);
      } catch (IllegalArgumentException e) {
        throw LoggedException.wrap(logger, "Unexpected IllegalArgumentException", e);
      } catch (IllegalAccessException e) {
        throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
      } catch (InvocationTargetException e) {
        throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
      }
    }

    protected void set(Object bean, Object value) throws NoSuchMethodException {
      if (setter == null) {
        throw new NoSuchMethodException("No setter for property:" + property + " for bean class '"
            + bean.getClass().getName() + "'");
      }
      
      try {
        setter.invoke(bean, value);
      } catch (IllegalArgumentException e) {
        throw LoggedException.wrap(logger, "Unexpected IllegalArgumentException", e);
      } catch (IllegalAccessException e) {
        throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
      } catch (InvocationTargetException e) {
        throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
      }
    }
  }

  /**
   * Delegates to apache beanutils.
   * @param bean
   * @param name
   * @param value
   * @throws NoSuchMethodException
   * @throws LoggedException
   */
  @Deprecated
  public static void setProperty(Object bean, String name, Object value) throws NoSuchMethodException, LoggedException {
    try {
      org.apache.commons.beanutils.PropertyUtils.setProperty(bean, name, value);
    } catch (IllegalAccessException e) {
      throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
    } catch (InvocationTargetException e) {
      throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
    }
  }

  /**
   * Delegates to apache beanutils.
   * @param bean
   * @param name
   * @return the property descriptor
   * @throws NoSuchMethodException
   * @throws LoggedException
   */
  @Deprecated
  public static PropertyDescriptor getPropertyDescriptor(Object bean, String name) throws NoSuchMethodException, LoggedException {
    try {
      return org.apache.commons.beanutils.PropertyUtils.getPropertyDescriptor(bean, name);
    } catch (IllegalAccessException e) {
      throw LoggedException.wrap(logger, "Unexpected IllegalAccessException", e);
    } catch (InvocationTargetException e) {
      throw LoggedException.wrap(logger, "Unexpected InvocationTargetException", e);
    }
  }

  /**
   * Delegates to apache beanutils.
   * @param bean
   * @return the property descriptors
   */
  @Deprecated
  public static PropertyDescriptor[] getPropertyDescriptors(Object bean) {
    return org.apache.commons.beanutils.PropertyUtils.getPropertyDescriptors(bean);
  }
  
  /**
   * Delegates to apache beanutils.
   * @param beanClass
   * @return the property descriptors
   */
  @Deprecated
  public static PropertyDescriptor[] getPropertyDescriptors(Class beanClass) {
    return org.apache.commons.beanutils.PropertyUtils.getPropertyDescriptors(beanClass);
  }
}
