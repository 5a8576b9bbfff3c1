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
 * The indexing options stored for an {@link Index}.
 */
@Entity(name = "indexes_info")
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class IndexInfo {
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
	private Index index;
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
}
