/*
 * Describes one child collection of a business entity: its collection name, child table, the
 * column linking child to parent, and the order-by columns. validate requires the collection and
 * child table names, logs an error but continues when no order-by columns are given, and rejects
 * any order-by entry that is not a column name optionally followed by ASC or DESC.
 */
package com.norritec.shared.annotations;

import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * Holds the child collection information defined for a business entity.
 * 
 */
public class ChildAnnotation implements Annotation {
    private static Logger logger = LoggerFactory.getLogger(ChildAnnotation.class);

    private String collectionName;

    private String childTableName;

    private String childParentColumn;

    private String[] orderByColumnNames = new String[0];

    /**
     * @see com.norritec.shared.annotations.Annotation#validate()
     */
    public void validate() {
        if (collectionName == null) {
            throw LoggedException.raised(logger, "Collection name is required");
        }
        if (childTableName == null) {
            throw LoggedException.raised(logger, "Child table name is required");
        }

        // A missing order-by is only logged, not thrown, so validation still passes with an empty
        // array.
        if (orderByColumnNames.length == 0) {
            logger.error("Child table: " + childTableName + " requires Order By for collection: "
                    + collectionName);
        }

        for (String orderBy : orderByColumnNames) {
            // The whole string must match: a name of word characters, then optionally whitespace
            // and uppercase ASC or DESC. For example, 'SEQ_NO' and 'SEQ_NO DESC' pass, while
            // 'SEQ_NO desc' or a leading space fails.
            if (!orderBy.matches("[\\w-_]+(\\s*((ASC)|(DESC)))?")) {
                throw LoggedException.raised(logger,
                        "OrderByColumnNames should match 'fieldName (ASC|DESC)', with no extraneous spaces '" + orderBy + "'");
            }
        }
    }

    public String getChildTableName() {
        return childTableName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String[] getOrderByColumnNames() {
        return orderByColumnNames;
    }

    public void setChildTableName(String theChildTableName) {
        this.childTableName = theChildTableName;
    }

    public void setCollectionName(String theCollectionName) {
        this.collectionName = theCollectionName;
    }

    public void setOrderByColumnNames(String[] theOrderByColumnNames) {
        this.orderByColumnNames = theOrderByColumnNames;
    }
   

    public String[] getPropertyOrder() {
        // Fixed order of three properties; childParentColumn is not among them.
        return new String[] {"collectionName", "childTableName", "orderByColumnNames"};
    }


    public String toInfoString() {
        return "name=" + this.getCollectionName() + " childTableName=" + this.getChildTableName();
    }

    /**
     * @return Returns the childParentColumn.
     */
    public String getChildParentColumn() {
        return childParentColumn;
    }

    /**
     * @param aChildParentColumn The childParentColumn to set.
     */
    public void setChildParentColumn(String aChildParentColumn) {
        this.childParentColumn = aChildParentColumn;
    }
}
