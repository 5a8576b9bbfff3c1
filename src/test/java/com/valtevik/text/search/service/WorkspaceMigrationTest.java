package com.valtevik.text.search.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The V2_2 Java migration on a fresh database: the test SQL adds a DITA index 9007 and an HTML
 * index 9008, whose workspace/ID folders move to workspace/dita and workspace/webhelp at start.
 */
@SpringBootTest
@ActiveProfiles({"migrationsTest", "forTests"})
class WorkspaceMigrationTest {

  private static final Path WORKSPACE = Paths.get("workspace");
  private static final boolean WORKSPACE_EXISTED = Files.exists(WORKSPACE);

  static {
    try {
      Files.createDirectories(WORKSPACE.resolve("9007/index"));
      Files.createDirectories(WORKSPACE.resolve("9008/index"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @DynamicPropertySource
  static void properties(DynamicPropertyRegistry registry) {
    TestEnvironment.createDatabase("textsearch_migration_test", true);
    TestEnvironment.register(registry, "textsearch_migration_test");
  }

  @AfterAll
  static void removeFolders() {
    if (WORKSPACE_EXISTED) {
      TestEnvironment.deleteTree(WORKSPACE.resolve("dita/9007"));
      TestEnvironment.deleteTree(WORKSPACE.resolve("webhelp/9008"));
    } else {
      TestEnvironment.deleteTree(WORKSPACE);
    }
  }

  @Test
  void indexFoldersMoveUnderTheirKind() {
    assertTrue(Files.isDirectory(WORKSPACE.resolve("dita/9007/index")));
    assertTrue(Files.isDirectory(WORKSPACE.resolve("webhelp/9008/index")));
    assertFalse(Files.exists(WORKSPACE.resolve("9007")));
    assertFalse(Files.exists(WORKSPACE.resolve("9008")));
  }
}
