/*
 * Builds the Flyway bean from the application DataSource and a locations bean, and registers the
 * Spring Boot initializer that runs those migrations when the context starts. The active profile
 * decides which locations bean is defined. Without the "migrationsTest" profile, Flyway scans the
 * production SQL and Java locations. With that profile, it also scans the test SQL folder.
 */
package com.valtevik.text.search.service.api.configurations;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.flyway.FlywayMigrationInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class FlywayConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(FlywayConfiguration.class);

  /**
   * Flyway reads migrations only from the locations passed in, so a script outside those folders
   * is never applied.
   */
  @Bean(value = "flyway")
  public Flyway flyway(DataSource dataSource, FlywayMigrationLocations locations) {
    LOGGER.debug("Creating flyway configuration");
    FluentConfiguration configure = Flyway.configure();
    configure.dataSource(dataSource);
    configure.locations(locations.getLocations());
    return configure.load();
  }

  /**
   * By default, FlywayMigrationInitializer calls migrate on the given Flyway when the bean is
   * initialized, so the schema is current before beans that depend on this one use it.
   */
  @Bean(value = "flywayInitializer")
  public FlywayMigrationInitializer flywayInitializer(Flyway flyway,
      DataSource dataSource) {
    LOGGER.debug("Creating flyway migration initializer.");
    return new FlywayMigrationInitializer(flyway);
  }

  /**
   * The two profile conditions exclude each other, so exactly one "locations" bean exists under
   * any profile set.
   */
  @Bean(value = "locations")
  @Profile(value = "!migrationsTest")
  public FlywayMigrationLocations getFlywayLocations() {
    return new FlywayMigrationLocations(new String[] {FlywayMigrationLocations.SQL_MIGRATION_LOCATION,
      FlywayMigrationLocations.JAVA_MIGRATION_LOCATION});
  }

  @Bean(value = "locations")
  @Profile(value = "migrationsTest")
  public FlywayMigrationLocations getTestsFlywayLocations() {
    // The test SQL location sits between the production SQL and Java locations.
    return new FlywayMigrationLocations(new String[] {FlywayMigrationLocations.SQL_MIGRATION_LOCATION,
      FlywayMigrationLocations.TEST_SQL_MIGRATION_LOCATION, FlywayMigrationLocations.JAVA_MIGRATION_LOCATION});
  }
}
