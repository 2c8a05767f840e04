package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class holds information about key value pairs found in Java Annotations.
 * 
 */
public class KeyValueAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(KeyValueAnnotation.class);

    private String _key;

    private String _value;

    /**
     * Creates a new key value object.
     * 
     * @param key
     *            name of key
     * @param value
     *            value of key
     */
    public KeyValueAnnotation(String key, String value) {
        _key = key;
        _value = value;
    }

    /**
     * Creates an empty key value object.
     */
    public KeyValueAnnotation() {
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        // Only null is rejected; an empty key or value passes.
        if (_key == null) {
            throw LoggedException.raised(logger, "Key is required");
        }
        if (_value == null) {
            throw LoggedException.raised(logger, "Value is required");
        }
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return _key;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * @param key The key to set.
     */
    public void setKey(String key) {
        _key = key;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        _value = value;
    }

    public String toInfoString() {
        return "key=" + this.getKey() + " value=" + this.getValue();
    }
}
