package com.valtevik.text.search.service.api.error;

import java.net.URL;
import java.text.MessageFormat;

import org.springframework.http.HttpStatus;

/**
 * NOT_FOUND error, built from whichever key the lookup used: numeric id, token or base URL.
 */
public class IndexNotFoundApiException extends IndexerApiException
{

  /**
   * UID.
   */
  private static final long serialVersionUID = -8701300295634226879L;
  
  /**
   * Constructor that receives an index id as parameter.
   * 
   * @param indexId The index id.
   */
  public IndexNotFoundApiException(Long indexId)
  {
    // MessageFormat formats a Long with grouping, so id 12345 appears as "12,345" in the default
    // locale.
    super(MessageFormat.format(ApiExceptionMessage.INDEX_NOT_FOUND, indexId),
        HttpStatus.NOT_FOUND);
  }

  /**
   * Constructor that receives an index token as parameter.
   * 
   * @param token The index token.
   */
  public IndexNotFoundApiException(String token)
  {
    super(MessageFormat.format(ApiExceptionMessage.INDEX_NOT_FOUND_FOR_THE_GIVEN_TOKEN, token),
        HttpStatus.NOT_FOUND);
  }

  /**
   * Constructor that receives an index base URL as parameter.
   * 
   * @param baseUrl The index base URL.
   */
  public IndexNotFoundApiException(URL baseUrl)
  {
    // A null baseUrl throws NullPointerException here, before the exception is created.
    super(MessageFormat.format(ApiExceptionMessage.INDEX_NOT_FOUND_FOR_THE_GIVEN_BASE_URL, baseUrl.toExternalForm()),
        HttpStatus.NOT_FOUND);
  }
}
