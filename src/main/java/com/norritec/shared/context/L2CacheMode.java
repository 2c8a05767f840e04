package com.norritec.shared.context;

/**
 * Hibernate second level (L2) cache mode.
 */
public enum L2CacheMode {
    OFF
}
