/*
 * Holds three independent boolean flags that describe a business method, each false until its
 * setter is called. No flag depends on another, and validate performs no checks, so every
 * combination is accepted; the methods are plain accessors over these fields.
 */
package com.norritec.shared.annotations;

/**
 * Class used to hold information from annotations for business methods.
 * 
 */
public class BusinessMethodAnnotation implements Annotation {
    private boolean customizationCallable;

    private boolean deferValidation;

    private boolean overrideGenMethod;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
    }

    public boolean isCustomizationCallable() {
        return customizationCallable;
    }

    public void setCustomizationCallable(boolean isCustomizationCallable) {
        this.customizationCallable = isCustomizationCallable;
    }

    public boolean isDeferValidation() {
        return deferValidation;
    }

    public void setDeferValidation(boolean shouldDeferValidation) {
        this.deferValidation = shouldDeferValidation;
    }

    public boolean isOverrideGenMethod() {
        return overrideGenMethod;
    }

    public void setOverrideGenMethod(boolean overrideGenMethod) {
        this.overrideGenMethod = overrideGenMethod;
    }
}
