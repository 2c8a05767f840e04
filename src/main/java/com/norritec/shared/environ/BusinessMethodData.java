/*
 * Wraps a MethodData and adds three per-method flags that callers set and read back, while the
 * call signature is always taken from the wrapped MethodData. The override flag is held as a
 * nullable Boolean so that false is never stored as a value.
 */
package com.norritec.shared.environ;

public class BusinessMethodData {

  private final MethodData methodData;
  private boolean customizationCallable;
  private boolean deferValidation;
  /**
   * Either null or TRUE, since the setter turns false into null.
   */
  private Boolean overrideGenMethod;

  @SuppressWarnings("unused")
  private BusinessMethodData() {
    // The final field must be assigned in every constructor, so it is set to null here.
    methodData = null;
  }

  public BusinessMethodData(MethodData data) {
    methodData = data;
  }

  public boolean isCustomizationCallable() {
    return customizationCallable;
  }

  public boolean isDeferValidation() {
    return deferValidation;
  }

  public boolean isOverridingGenMethod() {
    // a false setting is stored as null
    return overrideGenMethod != null && overrideGenMethod;
  }

  public String getMethodCallSignature() {
    return methodData.getMethodCallSignature();
  }

  public void setCustomizationCallable(boolean isCustomizationCallable) {
    customizationCallable = isCustomizationCallable;
  }

  public void setDeferValidation(boolean shouldDeferValidation) {
    deferValidation = shouldDeferValidation;
  }

  public void setOverrideGenMethod(boolean overrideGenMethod) {
    // Stores null rather than FALSE, and isOverridingGenMethod reads null as false, so both read
    // back the same.
    if (overrideGenMethod == false) {
      this.overrideGenMethod = null;
    } else {
      this.overrideGenMethod = overrideGenMethod;
    }
  }
}
