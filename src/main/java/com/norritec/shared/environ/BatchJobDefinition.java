package com.norritec.shared.environ;

import com.norritec.shared.annotations.BatchJobAnnotation;
import com.norritec.shared.annotations.BatchJobSoftParameterAnnotation;
import com.norritec.shared.annotations.ToDoCreationAnnotation;
import com.norritec.shared.common.StringUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class to hold the definitional information for a batch job.
 */
public class BatchJobDefinition extends BusinessObjectDefinition {

  /**
   * This is null after the no-args constructor.
   */
  private BatchJobData batchJobData;
  /**
   * Starts empty, so getToDoProperties returns an empty list unless a constructor rebuilds this
   * set.
   */
  private Set<String> allToDoParameters = new HashSet<String>();
  /**
   * Set only by the annotation constructor; otherwise getModules returns null.
   */
  private List<String> modules;

  /**
   * No-args constructor.
   */
  public BatchJobDefinition() {
  }

  /**
   * Constructor that takes an annotation instance, and configures the data from it.
   *
   * @param batchJobAnnotation
   *            The annotation to use.
   */
  public BatchJobDefinition(BatchJobAnnotation batchJobAnnotation) {
    batchJobData = new BatchJobData();
    batchJobData.setRerunnable(batchJobAnnotation.getRerunnable());
    batchJobData.setMultiThreaded(batchJobAnnotation.getMultiThreaded());
    initializeModules(batchJobAnnotation);
    if (batchJobAnnotation.getToDoCreation() != null) {
      batchJobData.setHasToDoCreation(true);
      ToDoCreationAnnotation toDoCreationAnnotation = batchJobAnnotation.getToDoCreation();
      batchJobData.setToDoDrillKeyEntity(toDoCreationAnnotation.getDrillKeyEntity());
      batchJobData.setToDoSortKeys(toDoCreationAnnotation.getSortKeys());
      batchJobData.setToDoMessageParameters(toDoCreationAnnotation.getMessageParameters());
    }
    allToDoParameters = batchJobData.buildToDoParameters();
    BatchJobSoftParameterAnnotation[] annotationSoftParameters =
        batchJobAnnotation.getSoftParameters();
    if (annotationSoftParameters == null) {
      return;
    }

    // The sequence number passed to setData is 1-based. Three soft parameters get 1, 2 and 3,
    // while the array is read at 0, 1 and 2.
    for (int i = 1; i <= annotationSoftParameters.length; i++) {
      final BatchJobSoftParameterAnnotation annotationParam =
          annotationSoftParameters[i - 1];
      BatchJobSoftParameterDefinition paramDef = new BatchJobSoftParameterDefinition();
      paramDef.setData(annotationParam, i);
      batchJobData.getBatchJobSoftParameters().add(paramDef);
    }
  }

  /**
   * Constructor that takes a data object.
   *
   * @param batchJobData The data object to provide the definition.
   */
  public BatchJobDefinition(BatchJobData batchJobData) {
    this.batchJobData = batchJobData;
    allToDoParameters = batchJobData.buildToDoParameters();
  }

  private void initializeModules(BatchJobAnnotation batchJobAnnotation) {
    modules = new ArrayList<String>();
    final String[] annotationModules = batchJobAnnotation.getModules();
    if (annotationModules == null) {
      return;
    }

    for (int i = 0; i < annotationModules.length; i++) {
      String module = annotationModules[i];
      modules.add(module);
    }
  }

  public String getToDoDrillKeyEntity() {
    return batchJobData.getToDoDrillKeyEntity();
  }

  public List<BatchJobSoftParameterDefinition> getSoftParameters() {
    return batchJobData.getBatchJobSoftParameters();
  }

  public boolean hasToDoCreation() {
    return batchJobData.isHasToDoCreation();
  }

  public List<ToDoProperty> getToDoProperties() {
    List<ToDoProperty> result = new ArrayList<ToDoProperty>();
    // HashSet order is unspecified, so the order of the returned list is not stable.
    for (Iterator<String> iter = allToDoParameters.iterator(); iter.hasNext();) {
      result.add(new ToDoProperty(iter.next(), batchJobData));
    }
    return result;
  }

  @Override
  public BatchJobData getBusinessObjectData() {
    return this.batchJobData;
  }

  @Override
  public String getImplementationClassName() {
    return this.getNameCapitalized();
  }

  /**
   * Gets the modules.
   *
   * @return Returns the modules.
   */
  public List<String> getModules() {
    return modules;
  }

  /**
   * Structure for to do properties.
   */
  public static final class ToDoProperty {
    private String value;
    /**
     * -1 means not found. The constructor overwrites both indexes.
     */
    private int sortKeyIndex = -1;
    private int messageParmIndex = -1;

    /**
     * Constructor.
     *
     * @param value
     *            to do property value.
     * @param batchJobData
     *            batch job data.
     */
    protected ToDoProperty(String value, BatchJobData batchJobData) {
      this.value = value;
      this.messageParmIndex = batchJobData.indexOfMessageParameter(value);
      this.sortKeyIndex = batchJobData.indexOfSortKey(value);
    }

    /**
     * Gets the to do name.
     *
     * @return Name of this to do.
     */
    public String getName() {
      return value;
    }

    /**
     * Gets the capitalized to do name.
     *
     * @return the name with first letter capitalized.
     */
    public String getNameCapitalized() {
      return StringUtilities.capitalizeFirst(value);
    }

    /**
     * Is the to do a message parameter.
     *
     * @return {@code true} if it is a message parameter.
     */
    public boolean isMessageParm() {
      // Index 0 counts as a message parameter; only -1 means none.
      return messageParmIndex > -1;
    }

    /**
     * Is the to do a sort key.
     *
     * @return {@code true} if it is a sort key.
     */
    public boolean isSortKey() {
      return sortKeyIndex > -1;
    }

    /**
     * Gets the message parameter index.
     *
     * @return the index or <code>-1</code>.
     */
    public int getMessageParmIndex() {
      return messageParmIndex;
    }

    /**
     * Gets the sort key index.
     *
     * @return the index or <code>-1</code>.
     */
    public int getSortKeyIndex() {
      return sortKeyIndex;
    }
  }
}
