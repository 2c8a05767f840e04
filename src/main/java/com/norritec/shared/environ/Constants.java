package com.norritec.shared.environ;

/**
 * Static constants
 */
public final class Constants {
  /**
   * Holds only static values and cannot be instantiated. PER_SUFFIX and PERSISTENT_SUFFIX share
   * "_Per", so a name built with one matches a check against the other. GEN_SUFFIX forms
   * CobolProgramDefinition superclass names.
   */
  private Constants() {
  }

  /**
   * The name of the file containing Context Managed Objects
   */
  public static final String CONTEXT_OBJECT_FILE_NAME = "contextManagedObjects.xml";

  /**
   * The name of the file containing package metainformation
   */
  public static final String PACKAGE_METAINFO_FILE_NAME = "packageMetaInfo.xml";

  /**
   * Suffix for generated Bean class names.
   */
  public static final String BEAN_NAME = "Bean";

  /**
   * Persistent suffix.
   */
  public static final String PER_SUFFIX = "_Per";
  
  /**
   * Implementation class.
   */
  public static final String IMPL_SUFFIX = "_Impl";
  
  /**
   * Control handler class.
   */
  public static final String CHANDLER_SUFFIX = "_CHandler";
  
  /**
   * Id class.
   */
  public static final String ID_SUFFIX = "_Id";
  
  /**
   * Gen class.
   */
  public static final String GEN_SUFFIX = "_Gen";
  
  /**
   * Persistent class.
   */
  public static final String PERSISTENT_SUFFIX = "_Per";

  /**
   * Language usage class.
   */
  public static final String LANGUAGE_SUFFIX = "_Language";
  
  /**
   * Language ID usage class.
   */
  public static final String LANGUAGE_ID_SUFFIX = "_LanguageId";
  
  /**
   * Data transfer object.
   */
  public static final String DTO_SUFFIX = "_DTO";
  
  /**
   * Hibernate persistent class.
   */
  public static final String HIBERNATE_PERSISTENT_CLASS_SUFFIX = "__";

  /**
   * Hibernate pojo class.
   */
  public static final String HIBERNATE_POJO_CLASS_SUFFIX = "_POJO";

  /**
   * Extra field to indicate a Non null key.
   */
  public static final String NON_NULL_KEY_FIELD = "isNonNullKey";
}
