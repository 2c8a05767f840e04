/*
 * Exercises PropertyUtils on two small beans: simple and dotted reads and writes, descriptor
 * lookup, and the exception each failure raises. Person has no setter for address, so a write to
 * "address.city" can only reach the Address instance that its getter returns. The tag, age and
 * broken properties give a getter without a matching setter, a read-only property and a getter
 * that throws.
 */
package com.norritec.shared.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class PropertyUtilsTest {

    public static class Address {
        private String city;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    public static class Person {
        private final Address address = new Address();
        private String name;
        private Object tag;

        public Address getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The field is an Object, so a non-String value stored through setTag would make this cast
         * throw ClassCastException.
         */
        public String getTag() {
            return (String) tag;
        }

        /** Wider than the getter's type, so bean introspection finds no write method. */
        public void setTag(Object tag) {
            this.tag = tag;
        }

        public int getAge() {
            return 3;
        }

        public String getBroken() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    void j14GetsAndSetsSimpleAndNestedProperties() throws Exception {
        Person person = new Person();
        PropertyUtils.setSimpleProperty(person, "name", "Ann");
        PropertyUtils.setSimpleProperty(person, "tag", "t1");
        PropertyUtils.setProperty(person, "address.city", "Oslo");

        assertEquals("Ann", PropertyUtils.getSimpleProperty(person, "name"));
        assertEquals("t1", PropertyUtils.getProperty(person, "tag"));
        assertEquals("Oslo", PropertyUtils.getProperty(person, "address.city"));
        // For a dotted name the descriptor returned is the one for the last segment, on Address.
        assertEquals("city", PropertyUtils.getPropertyDescriptor(person, "address.city").getName());
        Set<String> names = Arrays.stream(PropertyUtils.getPropertyDescriptors(person))
            .map(PropertyDescriptor::getName).collect(Collectors.toSet());
        // "class" comes from Object.getClass under ordinary bean introspection, and read-only
        // properties such as age and broken are listed too.
        assertEquals(Set.of("address", "age", "broken", "class", "name", "tag"), names);
    }

    @Test
    void unknownReadOnlyAndFailingPropertiesRaise() {
        Person person = new Person();
        NoSuchMethodException unknown = assertThrows(NoSuchMethodException.class,
            () -> PropertyUtils.getSimpleProperty(person, "nope"));
        assertTrue(unknown.getMessage().contains("nope"));
        // The empty segment between the two dots names no property, so this fails the same way as
        // an unknown name.
        assertThrows(NoSuchMethodException.class, () -> PropertyUtils.getProperty(person, "address..city"));
        // age has only a getter, so a write is reported as a missing method.
        assertThrows(NoSuchMethodException.class, () -> PropertyUtils.setSimpleProperty(person, "age", 4));
        LoggedException failed = assertThrows(LoggedException.class,
            () -> PropertyUtils.getProperty(person, "broken"));
        // A throwing getter surfaces as LoggedException wrapping the reflective
        // InvocationTargetException, not as the IllegalStateException itself.
        assertInstanceOf(InvocationTargetException.class, failed.getCause());
        // An Integer passed to the String setter fails at invocation, so it is a LoggedException
        // rather than a missing method.
        assertThrows(LoggedException.class, () -> PropertyUtils.setSimpleProperty(person, "name", 5));
        assertThrows(IllegalArgumentException.class, () -> PropertyUtils.getProperty(null, "name"));
    }
}
