/*
 * Contract for service definitions that expose a package, an unqualified class name, and every
 * list nested beneath them at any depth.
 */
package com.norritec.shared.environ;

import java.util.Collection;

public interface ListContainingServiceDefinition extends ServiceDefinition {
  public String getPackageName();

  public Collection<ListDefinition> getAllListsRecursively();

  public String getUnqualifiedClassName();
}
