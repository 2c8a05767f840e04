package com.norritec.shared.environ;

import java.io.Serializable;

/**
 * A constant that names a list of a service, so the list can be fetched without spelling its
 * name.
 */
public class ServiceListConstant implements Serializable {

  private final String name;

  public ServiceListConstant(String aName) {
    name = aName;
  }

  /**
   * The name of the list.
   */
  public String getName() {
    return name;
  }
}
