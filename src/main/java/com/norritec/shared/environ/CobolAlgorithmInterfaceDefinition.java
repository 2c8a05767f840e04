package com.norritec.shared.environ;

/**
 * The COBOL side of an algorithm spot, keyed by the spot's interface name. It hangs on the spot,
 * or, for a spot whose package is not known, in the extensions of the context managed objects.
 * 
 */
public class CobolAlgorithmInterfaceDefinition {

    private final String interfaceName;

    /**
     * For deserialization only.
     */
    @SuppressWarnings("unused")
    private CobolAlgorithmInterfaceDefinition() {
        interfaceName = null;
    }

    public CobolAlgorithmInterfaceDefinition(String algSpotInterface) {
        interfaceName = algSpotInterface;
    }

    /**
     * The interface name of the algorithm spot.
     */
    public String getInterfaceName() {
        return interfaceName;
    }
}
