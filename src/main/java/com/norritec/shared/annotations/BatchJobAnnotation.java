package com.norritec.shared.annotations;

/**
 * This class represents the information required to create a batch job.
 * 
 */
public class BatchJobAnnotation implements Annotation {

    private boolean rerunnable;

    private boolean multiThreaded;

    /**
     * The modules and soft parameters are null by default, so callers must handle null. A null
     * to do creation means the job creates no to do entries.
     */
    private String[] modules;

    private ToDoCreationAnnotation toDoCreation;

    private BatchJobSoftParameterAnnotation[] softParameters;

    /**
     * No checks are made at this level.
     */
    public void validate() {
    }

    public boolean getRerunnable() {
        return rerunnable;
    }

    public void setRerunnable(boolean isRerunnable) {
        rerunnable = isRerunnable;
    }

    public boolean getMultiThreaded() {
        return multiThreaded;
    }

    public void setMultiThreaded(boolean isMultiThreaded) {
        multiThreaded = isMultiThreaded;
    }

    public String[] getModules() {
        return modules;
    }

    public void setModules(String[] theModules) {
        modules = theModules;
    }

    public ToDoCreationAnnotation getToDoCreation() {
        return toDoCreation;
    }

    public void setToDoCreation(ToDoCreationAnnotation aToDoCreation) {
        toDoCreation = aToDoCreation;
    }

    public BatchJobSoftParameterAnnotation[] getSoftParameters() {
        return softParameters;
    }

    public void setSoftParameters(BatchJobSoftParameterAnnotation[] theSoftParameters) {
        softParameters = theSoftParameters;
    }
}
