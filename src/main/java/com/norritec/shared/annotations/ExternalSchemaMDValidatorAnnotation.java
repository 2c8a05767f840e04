package com.norritec.shared.annotations;

/**
 * This class represents the information required to create an external schema validator.
 * 
 */
public class ExternalSchemaMDValidatorAnnotation implements Annotation {

    private String namespaceURI;

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
    }

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

}
