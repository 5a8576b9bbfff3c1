package com.valtevik.text.search.service.api.controllers.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 
 * DTO for search API request body.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SearchRequestBodyDTO {
	/**
	 * Search options for search scope, exact search...
	 */
	SearchOptionsDTO searchOptions;
}
