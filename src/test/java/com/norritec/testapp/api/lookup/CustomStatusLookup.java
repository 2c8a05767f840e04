package com.norritec.testapp.api.lookup;

/** A manually named StatusLookup implementation, for the ambiguous case. */
public class CustomStatusLookup implements StatusLookup {
}
