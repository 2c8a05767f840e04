package com.norritec.testapp.api.lookup;

/** The discoverable implementation of StatusLookup. */
public class StatusLookup_Impl implements StatusLookup {
}
