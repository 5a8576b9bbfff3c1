package com.valtevik.text.search.service.ai.converter;

import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.sync.textsearch.DocumentCreator;
import ro.sync.textsearch.io.TextSearchURIUtil;
import ro.sync.textsearch.webhelp.converter.IContentConverter;

public class HtmlToMarkdownConverter implements IContentConverter {
	
	protected static class ContentNotRecognizedException extends Exception {

    public ContentNotRecognizedException(String message) {
      super(message);
    }
    
  }
	
  private static final Logger logger = LoggerFactory.getLogger(HtmlToMarkdownConverter.class);
  private FlexmarkHtmlConverter.Builder mdConverterBuilder = FlexmarkHtmlConverter.builder();

  @Override
  public String getConvertedContent(InputSource input)
      throws IOException, URISyntaxException, DocumentCreator.ParseException {
    try {
      return convertHTMLToMarkdown(input);
    } catch (ContentNotRecognizedException e) {
      if(logger.isDebugEnabled()) {
        logger.debug("Stopped by sax exception.");
      }
      throw new DocumentCreator.ParseException(e);
    }
  }
  
	/**
	 * @param source was HTML and will be Markdown
	 * @return the Markdown version of the given HTML
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public String convertHTMLToMarkdown(InputSource source) 
	    throws IOException, URISyntaxException, ContentNotRecognizedException {
		String encoding = source.getEncoding();
		// UTF-8 is used when no encoding is declared, or when the declared name is unsupported. An
		// illegal charset name makes forName throw IllegalCharsetNameException, which is not
		// caught here.
		Charset charset = StandardCharsets.UTF_8;
		if (encoding != null) {
			try {
				charset = Charset.forName(encoding);
			} catch (UnsupportedCharsetException ex) {
				logger.debug("Content encoding '{}' not mappable to a Java charset, for URL: {}", 
						encoding, TextSearchURIUtil.maskPasswords(source.getSystemId()));
			}
		}
		// The byte stream is closed after parsing. A source that only provides a character stream
		// gives null here.
		try (InputStream inputStream = source.getByteStream()) {
		 	return convertHTMLToMarkdown(source.getSystemId(), inputStream, charset);
		}
	}

	/**
	 * @param uri the URI of the source of the input stream
	 * @param inputStream the HTML input stream
	 * @param charset the charset of the HTML input stream
	 * @return the Markdown version of this HTML
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws ContentNotRecognizedException
	 */
	protected String convertHTMLToMarkdown(String uri, InputStream inputStream, Charset charset) 
	    throws IOException, URISyntaxException, ContentNotRecognizedException {
		StringBuilder md = new StringBuilder();
		
		String htmlContent = getHTMLContent(uri, inputStream, charset);
		// An empty front-matter block, opened and closed. LuceneDocumentBuilder.readMetaHeader reads
		// it up to its closing "---" line and then takes the first body line as the title.
		md.append("---\n");
		md.append("---\n");
		// A new converter is built for each call, so concurrent calls do not share one converter
		// instance.
		md.append(mdConverterBuilder.build().convert(htmlContent));	
		
		return md.toString();
	}

	/**
   * Update the divContent element so that any images used have absolute image paths.
   * 
   * @param divContent The element to fix
   */
  private void editContentMakeImagesAbsolute(Elements divContent) {
    Elements imgTags = divContent.select("img");
    
    for (Element imgTag : imgTags) {

           // "abs:" resolves against the base URI given to Jsoup.parse. If the src cannot be
           // resolved, the result is an empty string and the src is cleared.
           String newSrc = imgTag.attr("abs:src");
           imgTag.attr("src", newSrc);
           
    }
    
  }

  /**
   * Update the divContent element so that any links used have absolute URL paths.
   * 
   * @param divContent The element to fix.
   */
  private void editContentMakeLinksAbsolute(Elements divContent) {
    Elements linkTags = divContent.select("a");
    for (Element linkTag : linkTags) {
           String newHref = linkTag.attr("abs:href");
           linkTag.attr("href", newHref);
    }
  }
 
  private void editContentRemoveEditLinks(Elements fragments) {
    Elements select = fragments.select("span.edit-link");
    select.remove();
  }
 
  /**
   * Whenever we extract a fragment from a page and put it on its own page, parent 
   * anchors are interpreted as having their target attributes relative to them.
   * 
   * For this reason, any ids should need
   * to be removed from any element descendant so that they do not get interpreted
   * in this way.
   *  
   * @param elements The elements to search for all ID attributes and remove them.
   */
  private void editContentRemoveIdAttributes(Elements elements) {  
    // Remove Ids from parent elements so we don't get unintended relative anchors
    Elements elementsWithId = elements.select("[id]");
    
    for (Element element : elementsWithId) {
      element.removeAttr("id");
    }
  }
 
 private void editContentUnwrapAWithOnlyNames(Elements elements) {
   // Unwrap a elements that contain only a name and no href
   Elements aElements = elements.select("a[name][href=''], a[name]:not([href])"); 
   for (Element aElem : aElements) {
     aElem.replaceWith(new TextNode(aElem.text()));
   }
 }

  protected String getHTMLContent(Document document) throws IOException, ContentNotRecognizedException {

    // Only the div.wh_topic_content elements are kept. Navigation and everything else on the page
    // is dropped.
    Elements content = document.select("div.wh_topic_content");

    if (!content.isEmpty()) {
      // Clean the HTML content.
      this.editApplyCommonFixes(content);
      this.editContentRemoveEditLinks(content);
      editContentReplaceAbbrWithContents(content);

      return content.html();
    } else {
      // Pages without that div throw this, and getConvertedContent turns it into a ParseException.
      throw new ContentNotRecognizedException("This is not an JSdoc page. Could not determine the content.");
    }

  }
 
  /**
   * Get the content HTML.
   * 
   * @param uri The URI of the page.
   * @param inputStream The page content.
   * @param charset The charset.
   * @return The extracted HTML that represents the page content.
   * @throws ContentNotRecognizedException Could not determine the page content.
   * @throws URISyntaxException 
   * @throws IOException 
   */
  private String getHTMLContent(String uri, InputStream inputStream, Charset charset) throws IOException, URISyntaxException, ContentNotRecognizedException {

		Document document = parseDocument(uri, inputStream, charset);
		String htmlContent = this.getHTMLContent(document);

    // Clean the HTML content.
		htmlContent = htmlContent.replace('\u00A0', ' ');
		// Only this exact serialization of br is removed. Variants such as "<br>" are kept.
		htmlContent = htmlContent.replace("<br />", "");
		htmlContent = htmlContent.replace("\r", "");
		htmlContent = htmlContent.replace("\t", " ");

    return htmlContent;
  }

  /**
   * Applies some common fixes to the page content.
   * 
   * @param topicContent div.wh_topic_content elements, containing what is to be preserved.
   */
  protected void editApplyCommonFixes(Elements topicContent) {
    // Ids are removed and name-only anchors unwrapped before links are made absolute, so none of
    // those attributes reach the Markdown.
    this.editContentRemoveIdAttributes(topicContent);
    this.editContentUnwrapAWithOnlyNames(topicContent);
    this.editContentMakeImagesAbsolute(topicContent);
    this.editContentMakeLinksAbsolute(topicContent);
  }
  
  public static Elements editContentReplaceAbbrWithContents(Elements fragments) {
    Elements abbrElements = fragments.select("abbr");
    for (Element abbr : abbrElements) {
      // The abbr is replaced by a span holding the same inner HTML, so its attributes (such as
      // title) are dropped.
      abbr.replaceWith(new Element(Tag.valueOf("span"),"").html(abbr.html()));
    }
    return fragments;
  }

  /**
   * Use jsoup to parse the content document to get the content in HTML format.
   * 
   * @param uri Base URI of the document.
   * @param inputStream Source stream.
   * @param charset Charset.
   * @return The result document.
   */
  protected static Document parseDocument(String uri, InputStream inputStream, Charset charset) throws IOException {
    // The uri becomes the base for the "abs:" attribute lookups.
    return Jsoup.parse(inputStream, charset.name(), uri);
  }
}
