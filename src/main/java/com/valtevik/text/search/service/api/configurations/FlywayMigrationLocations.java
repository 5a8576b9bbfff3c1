package com.valtevik.text.search.service.api.configurations;

/**
 * Classpath roots for Flyway migrations. The array is handed over and returned without copying.
 */
public class FlywayMigrationLocations {

  /**
   * Migrations location for java.
   */
  public static final String JAVA_MIGRATION_LOCATION = "com/valtevik/text/search/service/migration/";

  /**
   * Migrations location for postgres.
   */
  public static final String SQL_MIGRATION_LOCATION = "db/migration/postgres/";

  /**
   * Test migrations location for postgres.
   */
  public static final String TEST_SQL_MIGRATION_LOCATION = "db/migration/test/";

  private String[] locations;

  public FlywayMigrationLocations(String[] locations) {
    this.locations = locations;
  }

  public String[] getLocations() {
    return locations;
  }

}
