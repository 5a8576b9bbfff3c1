/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.basic.io.zip;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers.
 */
public final class ZipUtil {

  private ZipUtil() {
  }

  /**
   * Zips the files of a folder that the filter accepts; the zip itself is left out.
   *
   * @param zipFile The zip to write; it is replaced.
   * @param folder The folder to zip.
   * @param filter Chooses the files.
   * @param recursive Whether subfolders are zipped too.
   * @param includeFolderName Whether the entries start with the folder's own name.
   * @throws IOException When reading or writing fails.
   */
  public static void zip(File zipFile, File folder, FileFilter filter, boolean recursive,
      boolean includeFolderName) throws IOException {
    try (OutputStream out = Files.newOutputStream(zipFile.toPath());
        ZipOutputStream zip = new ZipOutputStream(out)) {
      add(zip, zipFile, folder, includeFolderName ? folder.getName() + "/" : "", filter, recursive);
    }
  }

  private static void add(ZipOutputStream zip, File zipFile, File folder, String prefix, FileFilter filter,
      boolean recursive) throws IOException {
    File[] files = folder.listFiles();
    if (files == null) {
      throw new IOException("Cannot list " + folder);
    }
    for (File file : files) {
      if (file.isDirectory()) {
        if (recursive) {
          add(zip, zipFile, file, prefix + file.getName() + "/", filter, true);
        }
      } else if (!file.equals(zipFile) && filter.accept(file)) {
        zip.putNextEntry(new ZipEntry(prefix + file.getName()));
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
      }
    }
  }
}
