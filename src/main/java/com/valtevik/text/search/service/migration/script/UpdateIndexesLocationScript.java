/*
 * Moves index binary directories under the relative workspace folder into separate subfolders, one
 * pass per index table. run handles the indexes table into dita first, then webhelp_indexes into
 * webhelp. Each pass makes sure both subfolders exist, then renames workspace/<id> to
 * workspace/<subfolder>/<id> for every id row. SQL and rename failures are wrapped in
 * MigrationScriptException.
 */
package com.valtevik.text.search.service.migration.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.flywaydb.core.api.migration.Context;

public class UpdateIndexesLocationScript implements MigrationScript {

  private static final String WEBHELP = "webhelp", DITA = "dita";

  @Override
  public void run(Context context) throws MigrationScriptException {
    final Connection connection = context.getConnection();

    // The dita pass runs first, so if it throws, the webhelp table is never processed.
    updateIndexesLocation(connection, "indexes", DITA);
    updateIndexesLocation(connection, "webhelp_indexes", WEBHELP);
  }

  public void updateIndexesLocation(Connection connection, String indexesTable, String moveTo)
      throws MigrationScriptException {
    try (final PreparedStatement indexesToUpdateLocation =
        connection.prepareStatement("SELECT id FROM " + indexesTable + ";")) {
      // Resolved against the process working directory; if it is absent or a subfolder cannot be
      // created, the pass returns quietly without querying.
      File workspace = new File("workspace");
      if (workspace.exists()) {
        if (areIndexesSeparationDirsCreated(workspace)) {
          try (ResultSet indexes = indexesToUpdateLocation.executeQuery()) {
            while (indexes.next()) {
              updateIndexLocation(moveTo, workspace, indexes);
            }
          } catch (IOException e) {
            throw new MigrationScriptException(e.getMessage(), e);
          }
        }
      }
    } catch (SQLException e) {
      throw new MigrationScriptException("Failed to execute script", e);
    }
  }

  private void updateIndexLocation(String moveTo, File workspace, ResultSet indexes)
      throws SQLException, IOException {
    // Starts true so a missing source directory counts as already moved, e.g. id 7 with no
    // workspace/7 is skipped without error.
    boolean isBinaryMoved = true;
    int indexId = indexes.getInt("id");
    File indexBinaries = new File(workspace, String.valueOf(indexId));
    if (indexBinaries.exists()) {
      isBinaryMoved = indexBinaries.renameTo(new File(workspace,
          moveTo
              .concat(FileSystems.getDefault().getSeparator())
              .concat(String.valueOf(indexId))));
    }
    if (!isBinaryMoved) {
      throw new IOException("Cannot move index binaries for id = " + indexId);
    }
  }

  private boolean areIndexesSeparationDirsCreated(File workspace) {
    File ditaDirectory = new File(workspace, DITA);
    File webhelpDirectory = new File(workspace, WEBHELP);

    // Each flag stays true when its folder already exists, so only a failed mkdir makes the check
    // fail.
    boolean isDitaDirCreated = true, isWebhelpDirCreated = true;

    if (!ditaDirectory.exists()) {
      isDitaDirCreated = ditaDirectory.mkdir();
    }
    if (!webhelpDirectory.exists()) {
      isWebhelpDirCreated = webhelpDirectory.mkdir();
    }
    return isDitaDirCreated && isWebhelpDirCreated;
  }

}
