package com.valtevik.text.search.service.api.error;

/**
 * Error messages.
 */
public final class ApiExceptionMessage {
  /**
   * Index already exists for the given URL.
   */
  public static final String DUPLICATE_INDEX_ID = "Index already exists for the specified URL.";

  /**
   * Invalid branch name.
   */
  public static final String INVALID_BRANCH_NAME = "Invalid branch name.";

  /**
   * When the user send us an invalid URL.
   */
  public static final String INVALID_URL = "Invalid URL.";

  /**
   * The indexing process is still in progress.
   */
  public static final String INDEX_IN_PROGRESS = "Indexing in progress.";

  /**
   * Invalid indexing options.
   */
  public static final String INVALID_INDEXING_OPTIONS = "Invalid indexing options.";

  /**
   * Something happen and the index files are corrupted.
   */
  public static final String INDEX_DATA_CORRUPTED = "Index data is corrupt. Try to refresh the index.";

   /**
   * The index with a given id not found.
   */
  public static final String INDEX_NOT_FOUND = "Index with the given id {0} not found.";

  /**
   * The index with a given token not found.
   */
  public static final String INDEX_NOT_FOUND_FOR_THE_GIVEN_TOKEN = "Index with the given token ''{0}'' not found.";

  /**
   * The index with a given base URL not found.
   */
  public static final String INDEX_NOT_FOUND_FOR_THE_GIVEN_BASE_URL = "Index with the given base URL ''{0}'' not found.";

  /**
   * Failed to delete the files of the index with a given id.
   */
  public static final String FAILED_TO_DELETE_RESOURCES =
          "Failed to delete resources for the given index id {0}.";

  /**
   * Failed to cancel the indexing task.
   */
  public static final String CANNOT_TERMINATE_TASK = "Cannot terminate indexing task.";

  /**
   * When the index has the status READY or FAILED.
   */
  public static final String INDEX_READY_OR_FAILED = "Cannot terminate. Index is {0}.";

  /**
   * Failed to zip the index result on the file system.
   */
  public static final String FAILED_TO_ZIP_RESULT = "Failed to zip the result on the file system.";

  /**
   * Failed to read index data from the zip.
   */
  public static final String FAILED_TO_READ_ZIP_FILE = "Failed to read zip file from the file system.";

  /**
   * Constructor.
   */
  private ApiExceptionMessage() {
  }
}
