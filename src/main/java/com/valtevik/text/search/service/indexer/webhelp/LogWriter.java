/*
 * Appends UTF-8 text to a per-index log file, creating the file on first write; the section writer
 * frames a heading in a box of dashes. Write failures are reported through SLF4J with the index id
 * and otherwise swallowed, so callers never see an IOException. Each call opens, appends to and
 * closes the file on its own, so no stream is held between calls.
 */
package com.valtevik.text.search.service.indexer.webhelp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogWriter {

  private static final Logger log = LoggerFactory.getLogger(LogWriter.class);
  private String indexId;
  private final File outputLog;

  public LogWriter(String indexId, File outputLog) {
    this.indexId = indexId;
    this.outputLog = outputLog;

  }

  /**
   * Write log into output log.
   * 
   * @param message The message to write into the file.
   */
  public void writeToFileLog(String message) {
    try {
      // No line break is added here, so callers must end each message with their own newline.
      Files.write(outputLog.toPath(), message.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
          StandardOpenOption.APPEND);
    } catch (IOException e) {
      if (log.isErrorEnabled()) {
        log.error("Could not write into task[id={}] log file", indexId, e);
      }
    }

  }

  /**
   * Write the exception log into output log.
   * 
   * @param e The exception for which the log message will be create.
   */
  public void writeExceptionToFileLog(Throwable e) {
    StringBuilder logMessage = new StringBuilder();
    logMessage.append("[Error] ");
    // A null exception message is appended as the text "null".
    logMessage.append(e.getMessage());
    logMessage.append('\n');
    writeToFileLog(logMessage.toString());
  }
  
  public void writeSectionToLogFile(String message) {
    try {
      String section = surroundWithCharacter(message, '-');
      Files.write(outputLog.toPath(), section.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
          StandardOpenOption.APPEND);
    } catch (IOException e) {
      if (log.isErrorEnabled()) {
        log.error("Could not write into task[id={}] log file", indexId, e);
      }
    }
  }

  private static String surroundWithCharacter(String message, char surroundingCharacter) {
    // The width adds 4 to cover the leading and trailing character-plus-space, so "Indexing
    // Options" (16 chars) gets 20-dash lines matching the 20-char middle line.
    String topAndBottomLine = repeatCharacter(surroundingCharacter, message.length() + 4);
    return "\n\n" + topAndBottomLine + "\n" + surroundingCharacter + " " + message + " " + surroundingCharacter + "\n"
        + topAndBottomLine + "\n\n";
  }

  private static String repeatCharacter(char surroundCharacter, int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      sb.append(surroundCharacter);
    }
    return sb.toString();
  }

}
