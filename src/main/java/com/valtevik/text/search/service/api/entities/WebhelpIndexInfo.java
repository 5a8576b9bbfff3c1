package com.valtevik.text.search.service.api.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * This is similar to {@link IndexInfo}, but has more fields.
 */
@Entity(name = "webhelp_indexes_info")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class WebhelpIndexInfo {
	/**
	 * The ID of this record.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * The index for which this info is related to.
	 */
	@OneToOne
	@JoinColumn(name = "indexid", referencedColumnName = "id")
	private WebhelpIndex index;
	/**
	 * The last modification time of the sitemap.
	 */
	@Column(name = "sitemap_lastmodifiedtime")
	private long sitemapLastModifiedTime;
	/**
	 * The elements from the fetched HTML pages that will be ignored.
	 */
	@Column(name = "ignored_elements")
	private String ignoredElements;
	/**
	 * If the automatic indexing for this webhelp should be disabled.
	 */
	@Column(name = "disable_automatic_indexing")
	private boolean disableAutomaticIndexing;
	/**
	 * The last known entity tag of the sitemap.
	 */
	@Column(name = "sitemap_last_entity_tag")
	private String sitemapLastETag;
	/**
	 * <code>true</code> if the indexed files text content should be extracted and
	 * indexed as well.
	 */
	@Column(name = "index_content")
	private boolean indexContent;
	/**
	 * <code>true</code> if the text content that is part of remote resources
	 * referenced by indexed files should be extracted and indexed for file content
	 * search.
	 */
	@Column(name = "index_remote_content")
	private boolean indexRemoteContent;
	/**
	 * Files matching these patterns should be ignored.
	 */
	@Column(name = "ignore_patterns")
	private String ignorePatterns;
	/**
	 * <code>true</code> if the xml files are treated as XML
	 * files, <code>false</code> if they are treated as text files. 
	 */
	@Column(name = "xml_aware")
	private boolean xmlAware;
	/**
	 * Indicates the character encoding for the files which are not XML files.
	 */
	@Column(name = "encoding_nonxml_files")
	private String encodingForNonXMLFiles;
	/**
	 * The words that should be removed from indexes.
	 */
	@Column(name = "stop_words")
	private String stopWords;
	/**
	 * The language of the documents.
	 */
	@Column(name = "language")
	private String lang;
	/**
	 * The content size limit for documents on which XML parsing is performed.
	 */
	@Column(name = "xml_aware_content_size_limit")
	private int xmlAwareContentSizeLimit;
	/**
	 * <code>true</code> if semantic search is enabled.
	 */
	@Column(name = "semantic_search_enabled")
	private boolean semanticSearchEnabled;
	/**
	 * The token used for semantic search.
	 */
	@Column(name = "semantic_search_token")
	private String semanticSearchToken;

	/**
	 * Sets the semantic search options.
	 * 
	 * @param semanticSearchEnabled <code>true</code> if semantic search is enabled.
	 * @param semanticSearchToken   the token used for semantic search.
	 */
	public void setSemanticSearchOptions(boolean semanticSearchEnabled, String semanticSearchToken) {
		// Set the token
		this.setSemanticSearchToken(semanticSearchToken);
		// Enable the feature only if the token is not null
		this.setSemanticSearchEnabled(semanticSearchEnabled && semanticSearchToken != null);
	}
}
