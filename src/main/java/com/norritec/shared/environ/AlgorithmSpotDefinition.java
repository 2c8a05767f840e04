package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of an algorithm spot: the interface that algorithm components implement, and
 * the algorithm entity values under which the spot is found.
 * 
 */
public class AlgorithmSpotDefinition extends ComponentDefinition {

    /**
     * Kept in insertion order; the first value orders the spots when a package is stored.
     */
    private List<String> algorithmEntityValues = new ArrayList<String>();

    /**
     * Null until a COBOL interface is created for this spot.
     */
    private CobolAlgorithmInterfaceDefinition cobolInterfaceDefinition;

    public List<String> getAlgorithmEntityValues() {
        return algorithmEntityValues;
    }

    public void addAlgorithmEntityValue(String algorithmEntityValue) {
        algorithmEntityValues.add(algorithmEntityValue);
    }

    public CobolAlgorithmInterfaceDefinition getCobolInterfaceDefinition() {
        return cobolInterfaceDefinition;
    }

    public void setCobolInterfaceDefinition(CobolAlgorithmInterfaceDefinition aDefinition) {
        cobolInterfaceDefinition = aDefinition;
    }
}
