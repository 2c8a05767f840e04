package com.norritec.shared.environ;

/**
 * A constant that names a list of a service, so the list can be fetched without spelling its
 * name.
 */
public class ServiceListConstant {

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
