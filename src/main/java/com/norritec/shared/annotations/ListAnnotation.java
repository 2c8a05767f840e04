package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * This class represents the information required to build a SBO list.
 * 
 */
public class ListAnnotation extends HeaderBasedAnnotation {

    private static Logger logger = LoggerFactory.getLogger(ListAnnotation.class);

    private String name;

    /**
     * Size is held as text and is not parsed or range-checked here.
     */
    private String size;

    private boolean copy;

    private DataElementAnnotation body;

    private String program;
    
    private String service;

    private String constantName;

    /**
     * This defaults to true, while the other flags in this class default to false.
     */
    private boolean includeLCopybook = true;

    private String baseCobolGroupName;

    private boolean isUserGetMore = false;

    /**
     * The from, where and order-by clauses are stored as given and are never checked by
     * validate().
     */
    private String fromClause;

    private String whereClause;

    private String orderBy;

    /**
     * This is null by default, so callers must handle null.
     */
    private String[] childTables;

    public boolean isIncludeLCopybook() {
        return includeLCopybook;
    }

    public void setIncludeLCopybook(boolean shouldIncludeLCopybook) {
        this.includeLCopybook = shouldIncludeLCopybook;
    }

    public String getBaseCobolGroupName() {
        return baseCobolGroupName;
    }

    public void setBaseCobolGroupName(String aBaseCobolGroupName) {
        this.baseCobolGroupName = aBaseCobolGroupName;
    }

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */

    public void validate() {
        // The list name is the only value that is always required.
        if (name == null || name.length() == 0) {
            throw LoggedException.raised(logger, "List name is required");
        }
        // This applies only when user get more is set. Either a service or a program is enough.
        // For example, service null and program "P" passes, while both null or blank throws.
        if (isUserGetMore && StringUtilities.isBlankOrNull(service) 
        		&& StringUtilities.isBlankOrNull(program)) {
            throw LoggedException.raised(logger, "If user get more is true for list " + name + ", then it requires a service (or prorgam)");
        }
       
    }

    /**
     * @return Returns the Copy
     */
    public boolean getCopy() {
        return copy;
    }

    /**
     * @param allowsCopy
     *            true or false defines if Copy handling is allowed
     */
    public void setCopy(boolean allowsCopy) {
        this.copy = allowsCopy;
    }

    /**
     * @return Returns the name.
     */

    public String getName() {
        return name;
    }

    /**
     * @param theName
     *            The name to set.
     */
    public void setName(String theName) {
        name = theName;
    }

    /**
     * @return Returns the DataElementAnnotation body
     */
    public DataElementAnnotation getBody() {
        return body;
    }

    /**
     * @param theBody
     *            The dataElement body to set.
     */
    public void setBody(DataElementAnnotation theBody) {
        body = theBody;
    }

    /**
     * @return Returns the size.
     */
    public String getSize() {
        return size;
    }

    /**
     * @param theSize
     *            The size to set.
     */
    public void setSize(String theSize) {
        size = theSize;
    }

    /**
     * @return Returns the programName.
     */
    public String getProgram() {
        return program;
    }

    /**
     * @param programName
     *            The programName to set.
     */
    public void setProgram(String programName) {
        program = programName;
    }

    /**
     * @return Returns the constantName.
     */
    public String getConstantName() {
        return constantName;
    }

    /**
     * @param aConstantName
     *            The constantName to set.
     */
    public void setConstantName(String aConstantName) {
        constantName = aConstantName;
    }

    public void setOrderBy(String theOrderBy) {
        orderBy = theOrderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * @return Returns whether list is user get more.
     */
    public boolean isUserGetMore() {
        return isUserGetMore;
    }

    /**
     * Sets whether list is user get more.
     * 
     * @param shouldUserGetMore
     *            whether list is user get more
     */
    public void setUserGetMore(boolean shouldUserGetMore) {
        this.isUserGetMore = shouldUserGetMore;
    }
   
    /**
     * Service, copy, clauses, child tables and copybook settings are not in this order.
     * "userGetMore" is the bean property name taken from isUserGetMore and setUserGetMore.
     */
    public String[] getPropertyOrder() {
        return new String[] { "name", "size", "program", "constantName", "userGetMore", "body" }; 
    }


	public void setService(String aService) {
		this.service = aService;
	}

	public String getService() {
		return service;
	}

	/**
	 * Service is left out of this summary, even though validate() accepts it in place of program.
	 */
	public String toInfoString() {
        return "name=" + this.getName() + " program=" + this.getProgram() + " userGetMore=" + this.isUserGetMore();
    }

    /**
     * @return Returns the fromClause.
     */
    public String getFromClause() {
        return fromClause;
    }

    /**
     * @param theFromClause
     *            The fromClause to set.
     */
    public void setFromClause(String theFromClause) {
        fromClause = theFromClause;
    }

    /**
     * @return Returns the whereClause.
     */
    public String getWhereClause() {
        return whereClause;
    }

    /**
     * @param theWhereClause
     *            The whereClause to set.
     */
    public void setWhereClause(String theWhereClause) {
        whereClause = theWhereClause;
    }                                   

	public String[] getChildTables() {
		return childTables;
	}

	public void setChildTables(String[] childTables) {
		this.childTables = childTables;
	}

}
