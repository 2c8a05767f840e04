package com.norritec.shared.annotations;

/**
 * This class holds the information about a soft parameter of a batch job.
 * 
 */
public class BatchJobSoftParameterAnnotation extends SoftParameterAnnotation {
}
