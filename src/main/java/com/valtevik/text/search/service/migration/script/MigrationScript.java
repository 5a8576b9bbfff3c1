package com.valtevik.text.search.service.migration.script;

import org.flywaydb.core.api.migration.Context;

/**
 * One unit of migration work, run by TextSearchServiceMigration.migrate with Flyway's context.
 */
public interface MigrationScript {

  /**
   * Executes the Java database migration .
   * 
   * @param context The context with the database connection and schemas.
   * 
   * @throws MigrationScriptException If the script execution failed.
   */
  void run(Context context) throws MigrationScriptException;

}
