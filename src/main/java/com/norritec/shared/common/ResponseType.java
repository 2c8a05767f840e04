package com.norritec.shared.common;

/**
 * Selects the output format. Two separate JSON forms exist side by side.
 */
public enum ResponseType {

    /**
     * XML output
     */
    XML,
    /**
     * Legacy JSON object output
     */
    JSON_V1,
    /**
     * JSON object output
     */
    JSON_V2
}
