/*
 * Stand-in for the text-search engine library, which no registry serves (see stubs/README.md).
 * Written from its callers in src/main; the work is handed on to Lucene.
 */
package ro.sync.basic.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * URL helpers.
 */
public final class URLUtil {

  private URLUtil() {
  }

  /**
   * Resolves a path against a base URL: "http://h/a/" and "b/c" give "http://h/a/b/c".
   *
   * @param base The base URL.
   * @param path The path; an absolute URL is returned as it is.
   * @return The absolute URL.
   */
  public static String makeAbsolute(String base, String path) {
    return URI.create(base).resolve(path).toString();
  }

  /**
   * Percent-encodes the characters that a URL may not hold as they are (spaces, non-ASCII and the
   * like); what is already encoded stays.
   *
   * @param url The URL.
   * @return The corrected URL.
   * @throws MalformedURLException When the result is no URL.
   */
  public static URL correct(URL url) throws MalformedURLException {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.toString().getBytes(StandardCharsets.UTF_8)) {
      int c = b & 0xFF;
      if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0) {
        sb.append('%').append(String.format("%02X", c));
      } else {
        sb.append((char) c);
      }
    }
    return new URL(sb.toString());
  }

  /**
   * Decodes percent escapes; unlike form decoding, "+" stays "+".
   *
   * @param component The encoded text.
   * @return The decoded text.
   */
  public static String decodeURIComponent(String component) {
    return URLDecoder.decode(component.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  /**
   * @param name A URL or path.
   * @return The name without its query and anchor: "a.html?x=1#t" gives "a.html".
   */
  public static String removeQueryOrAnchorFromName(String name) {
    int end = name.length();
    int query = name.indexOf('?');
    int anchor = name.indexOf('#');
    if (query >= 0) {
      end = query;
    }
    if (anchor >= 0 && anchor < end) {
      end = anchor;
    }
    return name.substring(0, end);
  }

  /**
   * @param path A URL or path.
   * @return true when it has no scheme, so it must be resolved against a base.
   */
  public static boolean isDefinitelyRelativePath(String path) {
    return !path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
  }
}
