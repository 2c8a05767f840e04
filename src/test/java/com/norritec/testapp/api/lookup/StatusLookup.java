package com.norritec.testapp.api.lookup;

/** A lookup interface of the test application "testapp", with a discoverable StatusLookup_Impl. */
public interface StatusLookup {
}
