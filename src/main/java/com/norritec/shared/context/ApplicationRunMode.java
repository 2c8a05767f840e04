package com.norritec.shared.context;

/**
 * How the application is being run.
 */
public enum ApplicationRunMode {
    WEB_APP,
    EJB,
    WL_TPW,
    STANDALONE
}
