package com.norritec.shared.environ;

/**
 * A soft parameter of a batch job; filled by setData from a BatchJobSoftParameterAnnotation.
 * 
 */
public class BatchJobSoftParameterDefinition extends SoftParameterDefinition {
}
