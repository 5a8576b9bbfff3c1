-- The DITA indexes, one per content server token.
CREATE TABLE indexes (
  id BIGSERIAL PRIMARY KEY,
  token VARCHAR(255) NOT NULL UNIQUE,
  status VARCHAR(32) NOT NULL
);

-- The indexing options of each DITA index.
CREATE TABLE indexes_info (
  id BIGSERIAL PRIMARY KEY,
  indexid BIGINT NOT NULL UNIQUE REFERENCES indexes (id),
  index_content BOOLEAN NOT NULL,
  index_remote_content BOOLEAN NOT NULL,
  ignore_patterns TEXT,
  xml_aware BOOLEAN NOT NULL,
  encoding_nonxml_files VARCHAR(64),
  stop_words TEXT,
  language VARCHAR(16),
  xml_aware_content_size_limit INTEGER NOT NULL
);

-- The WebHelp indexes, one per published site.
CREATE TABLE webhelp_indexes (
  id BIGSERIAL PRIMARY KEY,
  resources_url VARCHAR(2048) NOT NULL,
  status VARCHAR(32) NOT NULL,
  creation_date BIGINT,
  update_date BIGINT
);

-- The indexing options and the sitemap state of each WebHelp index.
CREATE TABLE webhelp_indexes_info (
  id BIGSERIAL PRIMARY KEY,
  indexid BIGINT NOT NULL UNIQUE REFERENCES webhelp_indexes (id),
  sitemap_lastmodifiedtime BIGINT NOT NULL,
  ignored_elements TEXT,
  disable_automatic_indexing BOOLEAN NOT NULL,
  sitemap_last_entity_tag VARCHAR(1024),
  index_content BOOLEAN NOT NULL,
  index_remote_content BOOLEAN NOT NULL,
  ignore_patterns TEXT,
  xml_aware BOOLEAN NOT NULL,
  encoding_nonxml_files VARCHAR(64),
  stop_words TEXT,
  language VARCHAR(16),
  xml_aware_content_size_limit INTEGER NOT NULL,
  semantic_search_enabled BOOLEAN NOT NULL,
  semantic_search_token VARCHAR(1024)
);
