/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.textsearch.io;

/**
 * URI helpers.
 */
public final class TextSearchURIUtil {

  private TextSearchURIUtil() {
  }

  /**
   * Hides the password of the user info in a URI, so "http://u:p@h/" gives "http://u:***@h/".
   *
   * @param uri The URI, may be null.
   * @return The URI without its password.
   */
  public static String maskPasswords(String uri) {
    return uri == null ? null : uri.replaceAll("(//[^/@:]*):[^/@]*@", "$1:***@");
  }
}
