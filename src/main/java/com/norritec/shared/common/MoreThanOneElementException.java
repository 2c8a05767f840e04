package com.norritec.shared.common;

/**
 * Thrown when a single child element is expected but several of that name are present.
 */
public class MoreThanOneElementException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MoreThanOneElementException(String message) {
        super(message);
    }
}
