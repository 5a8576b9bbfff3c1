package com.valtevik.text.search.service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.springframework.test.context.DynamicPropertyRegistry;

import standin.StandInServers;

/**
 * What every service test shares: the stand-in servers on a free port, serving a copy of
 * stubs/data, the test databases and the index roots under target/.
 */
public final class TestEnvironment {

  /** A copy of stubs/data that tests may change. */
  public static final Path DATA = Paths.get("target", "test-data").toAbsolutePath();
  /** The index roots of the tests. */
  public static final Path WORKSPACE = Paths.get("target", "test-workspace").toAbsolutePath();

  private static StandInServers servers;

  private TestEnvironment() {
  }

  /**
   * @return The stand-in servers, started on first use.
   */
  public static synchronized StandInServers servers() {
    if (servers == null) {
      try {
        deleteTree(DATA);
        copyTree(Paths.get("stubs", "data"), DATA);
        servers = StandInServers.start(0, DATA);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return servers;
  }

  /**
   * Points the service at the test database, the test workspace and the stand-in servers.
   *
   * @param registry The Spring properties.
   * @param database The database name.
   */
  public static void register(DynamicPropertyRegistry registry, String database) {
    String server = "http://127.0.0.1:" + servers().port();
    registry.add("spring.datasource.url", () -> "jdbc:postgresql://127.0.0.1:5432/" + database);
    registry.add("dita.indexes.root.location", () -> WORKSPACE.resolve("dita").toString());
    registry.add("webhelp.indexes.root.location", () -> WORKSPACE.resolve("webhelp").toString());
    registry.add("content.fusion.server.url", () -> server);
    registry.add("content.fusion.document.storage.resource.url.pattern",
        () -> server + "/storage/{0}/{1}?filePath={1}");
    registry.add("semantic.search.configuration.server.url", () -> server);
    registry.add("openai.embeddings.url", () -> server + "/v1/embeddings");
  }

  /**
   * Makes a database unless it exists; with fresh, drops it first.
   *
   * @param database The database name.
   * @param fresh Whether it starts empty.
   */
  public static void createDatabase(String database, boolean fresh) {
    try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
        Statement statement = connection.createStatement()) {
      if (fresh) {
        statement.execute("DROP DATABASE IF EXISTS " + database);
      }
      try (PreparedStatement query = connection.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
        query.setString(1, database);
        if (!query.executeQuery().next()) {
          statement.execute("CREATE DATABASE " + database);
        }
      }
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Deletes a folder with its content, if it exists.
   *
   * @param root The folder.
   */
  public static void deleteTree(Path root) {
    if (Files.exists(root)) {
      try (Stream<Path> walk = Files.walk(root)) {
        walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> walk = Files.walk(from)) {
      for (Path source : (Iterable<Path>) walk::iterator) {
        Path target = to.resolve(from.relativize(source).toString());
        if (Files.isDirectory(source)) {
          Files.createDirectories(target);
        } else {
          Files.copy(source, target);
        }
      }
    }
  }
}
