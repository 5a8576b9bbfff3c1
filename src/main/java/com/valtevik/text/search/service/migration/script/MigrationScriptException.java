/*
 * Checked exception thrown by migration scripts, carrying a message and the underlying cause.
 */
package com.valtevik.text.search.service.migration.script;

public class MigrationScriptException extends Exception {

  private static final long serialVersionUID = 1L;

  public MigrationScriptException(String message, Throwable cause) {
    super(message, cause);
  }

}
