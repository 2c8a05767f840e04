package com.norritec.shared.environ;

/**
 * A definition of a service, kept in the package of its class.
 */
public interface ServiceDefinition {

  /**
   * The service name; service definitions are ordered and told apart by it.
   */
  public String getService();

  /**
   * The qualified name of the class implementing the service.
   */
  public String getClassName();
}
