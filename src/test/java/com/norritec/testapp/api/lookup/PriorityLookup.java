package com.norritec.testapp.api.lookup;

/** A lookup interface of the test application "testapp" without an _Impl class. */
public interface PriorityLookup {
}
