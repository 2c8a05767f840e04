package com.norritec.shared.common;

/**
 * This enum describes the versions of the IWS REST operations.
 */
public enum IWSRestVersion {
    /**
     * Declaration order defines the ordinal and compareTo order: F110 before F120.
     */
    F110,
    F120;
}
