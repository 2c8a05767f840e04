package com.norritec.shared.environ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The key properties of a batch job definition, held apart so they can be serialized/deserialized
 * with the ContextLoader mechanism.
 * 
 */
public class BatchJobData extends BusinessObjectData {

    private boolean rerunnable;

    private boolean multiThreaded;

    private boolean hasToDoCreation;

    private String toDoDrillKeyEntity;

    /**
     * Null when the job creates no to do entries.
     */
    private String[] toDoSortKeys;

    private String[] toDoMessageParameters;

    private List<BatchJobSoftParameterDefinition> batchJobSoftParameters =
            new ArrayList<BatchJobSoftParameterDefinition>();

    /**
     * Each call makes a new definition sharing this data object.
     */
    @Override
    public BusinessObjectDefinition createBusinessObjectDefinition() {
        return new BatchJobDefinition(this);
    }

    public void setRerunnable(boolean isRerunnable) {
        rerunnable = isRerunnable;
    }

    public void setMultiThreaded(boolean isMultiThreaded) {
        multiThreaded = isMultiThreaded;
    }

    public boolean isHasToDoCreation() {
        return hasToDoCreation;
    }

    public void setHasToDoCreation(boolean createsToDos) {
        hasToDoCreation = createsToDos;
    }

    public String getToDoDrillKeyEntity() {
        return toDoDrillKeyEntity;
    }

    public void setToDoDrillKeyEntity(String anEntity) {
        toDoDrillKeyEntity = anEntity;
    }

    public void setToDoSortKeys(String[] theSortKeys) {
        toDoSortKeys = theSortKeys;
    }

    public void setToDoMessageParameters(String[] theMessageParameters) {
        toDoMessageParameters = theMessageParameters;
    }

    /**
     * Returns the live list, so the definition adds its soft parameters through it.
     */
    public List<BatchJobSoftParameterDefinition> getBatchJobSoftParameters() {
        return batchJobSoftParameters;
    }

    /**
     * Every name that is a sort key or a message parameter, each once.
     */
    public Set<String> buildToDoParameters() {
        Set<String> result = new HashSet<String>();
        if (toDoSortKeys != null) {
            result.addAll(Arrays.asList(toDoSortKeys));
        }
        if (toDoMessageParameters != null) {
            result.addAll(Arrays.asList(toDoMessageParameters));
        }
        return result;
    }

    /**
     * The zero-based position of the name among the sort keys, or -1.
     */
    public int indexOfSortKey(String name) {
        return indexOf(toDoSortKeys, name);
    }

    /**
     * The zero-based position of the name among the message parameters, or -1.
     */
    public int indexOfMessageParameter(String name) {
        return indexOf(toDoMessageParameters, name);
    }

    private static int indexOf(String[] names, String name) {
        if (names == null) {
            return -1;
        }
        return Arrays.asList(names).indexOf(name);
    }
}
