package com.valtevik.text.search.service.migration;

import com.valtevik.text.search.service.migration.script.MigrationScript;
import com.valtevik.text.search.service.migration.script.MigrationScriptException;

import org.flywaydb.core.api.MigrationVersion;
import org.flywaydb.core.api.migration.Context;
import org.flywaydb.core.api.migration.JavaMigration;

/**
 * Adapts a MigrationScript to Flyway's JavaMigration so that version, description and checksum
 * come from the constructor instead of from the class name.
 */
public class TextSearchServiceMigration implements JavaMigration {

  /**
   * Fields are set once in the constructor and returned as given; null values are not checked
   * here.
   */
  private MigrationVersion version;
  private String description;
  private Integer checksum;
  private MigrationScript migrationScript;

  public TextSearchServiceMigration(MigrationVersion version, String description,
      Integer checksum, MigrationScript migrationScript) {
    this.version = version;
    this.description = description;
    // Flyway compares this checksum with the one stored for an applied migration, so changing it
    // for a migration that has already run makes validation report a mismatch.
    this.checksum = checksum;

    this.migrationScript = migrationScript;
  }

  /**
   * Gets the executed migration version.
   * 
   * @return The executed migration version.
   * 
   */
  @Override
  public MigrationVersion getVersion() {
    return version;
  }

  /**
   * Gets the migration description.
   * 
   * @return The migration description.
   * 
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * Gets the checksum used to verify the integrity of a migration.
   * 
   * @return The checksum used to verify the integrity of a migration..
   * 
   */
  @Override
  public Integer getChecksum() {
    return checksum;
  }

  /**
   * Verifies if this is an undo migration.
   * 
   * @return <code>true</code> if this is an undo migration.
   * 
   */
  @Override
  public boolean isUndo() {
    return false;
  }

  /**
   * Verifies if instructed to run this migration in a transaction.
   * 
   * @return {@code true} if we can.
   * 
   */
  @Override
  public boolean canExecuteInTransaction() {
    // Returning false makes Flyway run the script outside a transaction, so database work and file
    // moves are not rolled back on failure.
    return false;
  }

  /**
   * Executes the database migrations.
   * 
   * @param context Provides the information about the database connection and schemas.
   * 
   */
  @Override
  public void migrate(Context context) throws MigrationScriptException {
    // Any MigrationScriptException from the script propagates to Flyway and fails the migration.
    migrationScript.run(context);
  }

  /**
   * Determines if this migration is intended to define what the version of the database should be
   * baselined at.
   *
   * @return {@code true} if it is a baseline migration.
   */
  @Override
  public boolean isBaselineMigration() {
    return false;
  }

}
