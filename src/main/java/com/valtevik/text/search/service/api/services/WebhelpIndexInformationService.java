/*
 * Looks up, saves, deletes and updates stored webhelp index info entries, always addressing them
 * by index ID. Lookups that find no entry throw IndexNotFoundApiException carrying the requested
 * ID. The write methods are transactional. An update therefore reads the entry, copies the
 * indexing options onto it and saves it within one transaction.
 */
package com.valtevik.text.search.service.api.services;

import com.valtevik.text.search.service.api.entities.WebhelpIndexInfo;
import com.valtevik.text.search.service.api.error.IndexNotFoundApiException;
import com.valtevik.text.search.service.api.repositories.WebhelpIndexesInfoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ro.sync.textsearch.IndexingOptions;

@Service
public class WebhelpIndexInformationService {
	private static final Logger log = LoggerFactory.getLogger(WebhelpIndexInformationService.class);
	
	@Autowired
	private WebhelpIndexesInfoRepository indexesInfoRepository;

	/**
	 * Gets the info of the given webhelp index ID. If there is an index for this
	 * webhelp, the method returns the related entry. Otherwise an
	 * IndexNotFoundApiException is thrown.
	 * 
	 * @param indexId The webhelp index
	 * @return The webhelp info index
	 */
	public WebhelpIndexInfo  getIndexInfo(Long indexId) {
		// findByIndexId yields an Optional, so an unknown ID surfaces as IndexNotFoundApiException
		// and never as a null return.
		return indexesInfoRepository
				.findByIndexId(indexId)
				.orElseThrow(() -> new IndexNotFoundApiException(indexId));
	}

	@Transactional
	public WebhelpIndexInfo saveIndexInfo(WebhelpIndexInfo newInfo) {
		return indexesInfoRepository.save(newInfo);
	}
	
	@Transactional
	public void deleteIndexInfo(Long id) {
		log.debug("delete index info for index {}.", id);
		// The argument is matched through deleteByIndexId, so it is taken as an index ID and not
		// as the entry's own key.
		indexesInfoRepository.deleteByIndexId(id);
	}

	@Transactional
	public WebhelpIndexInfo updateIndexInfo(long indexId, IndexingOptions indexingOptions,
			List<String> ignoredElementsList, boolean semanticSearchEnabled, String semanticSearchToken) {
		WebhelpIndexInfo entity = indexesInfoRepository.findByIndexId(indexId)
				.orElseThrow(() -> new IndexNotFoundApiException(indexId));
		// Ignored elements are stored as one comma-joined string: ["a", "b"] becomes "a,b", and an
		// empty list becomes an empty string rather than null.
		entity.setIgnoredElements(ignoredElementsList.stream().collect(Collectors.joining(",")));
		entity.setIgnorePatterns(indexingOptions.getIgnorePatterns());
		entity.setEncodingForNonXMLFiles(indexingOptions.getEncodingForNonXMLFiles());
		entity.setIndexContent(indexingOptions.isIndexingContent());
		entity.setIndexRemoteContent(indexingOptions.isIndexingRemoteContent());
		entity.setLang(indexingOptions.getLang());
		// A null or empty stop-word list clears the previously stored stop words.
		if (indexingOptions.getStopWords() != null && !indexingOptions.getStopWords().isEmpty()) {
			entity.setStopWords(indexingOptions.getStopWords().stream().collect(Collectors.joining(",")));
		} else {
			entity.setStopWords(null);
		}
		entity.setXmlAware(indexingOptions.isXmlAware());
		entity.setXmlAwareContentSizeLimit(indexingOptions.getXmlAwareContentSizeLimit());
		// The enabled flag and the token are handed over in one call, so both are always updated
		// together.
		entity.setSemanticSearchOptions(semanticSearchEnabled, semanticSearchToken);

		// The returned entity is whatever save yields, so callers should use it instead of the
		// instance they passed in.
		return indexesInfoRepository.save(entity);
	}
}
