package com.norritec.shared.environ;

/**
 * The definition of an algorithm component, a class that implements an algorithm spot. Its
 * implementation class name orders the components when a package is stored.
 * 
 */
public class AlgorithmComponentDefinition extends ComponentDefinition {
}
