/*
 * Registers a Flyway Java migration at version 2.2 that hands its work to the script moving stored
 * index binaries into per-kind workspace subfolders.
 */
package com.valtevik.text.search.service.migration;

import com.valtevik.text.search.service.migration.script.UpdateIndexesLocationScript;

import org.flywaydb.core.api.MigrationVersion;

public class V2_2__UpdateIndexesLocation extends TextSearchServiceMigration {
	private static Integer MIGRATION_CHECKSUM = 1000;

	public V2_2__UpdateIndexesLocation() {
		super(MigrationVersion.fromVersion("2.2"), "Update root indexes location", MIGRATION_CHECKSUM,
				new UpdateIndexesLocationScript());
	}
}
