package com.valtevik.text.search.service.api.error;

import javax.validation.ConstraintViolationException;

import org.apache.lucene.queryparser.classic.ParseException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

import ro.sync.textsearch.FacetsConfigurationFileNotFoundException;
import ro.sync.textsearch.TaxonomyIndexNotFoundException;

/**
* Exception Handler.
*/
@ControllerAdvice
public class ApiExceptionHandler extends ResponseEntityExceptionHandler {
  /**
   * Method to handle Indexer Exceptions.
   *
   * @param ex Thrown indexer exception to be handled
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler(IndexerApiException.class)
  public final ResponseEntity<Object> handleIndexerApiException(final IndexerApiException ex) {
    // The status comes from the exception itself, so each IndexerApiException subclass picks its
    // own code, as DownloadResultException picks 500.
    return new ResponseEntity<>(ex.getMessage(), ex.getHttpStatus());
  }

  /**
   * Method to handle MethodArgumentTypeMismatchExceptions.
   *
   * @param methodArgumentTypeMismatchException Thrown type mismatch exception to be handled
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler(MethodArgumentTypeMismatchException.class)
  public final ResponseEntity<Object> handleInvalidUrlExceptions(
          final MethodArgumentTypeMismatchException methodArgumentTypeMismatchException) {
    // A path or query parameter that cannot be converted to the declared type answers 400 with the
    // converter's message as the body.
    return new ResponseEntity<>(methodArgumentTypeMismatchException.getMessage(), HttpStatus.BAD_REQUEST);
  }


  /**
   * Input validation exceptions method.
   *
   * @param constraintViolationException validation exception.
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler({ConstraintViolationException.class})
  public final ResponseEntity<Object> handleInputValidationExceptions(
          final ConstraintViolationException constraintViolationException) {
    // Bean validation failures answer 400; the body is the violation message text, not a
    // structured list.
    return new ResponseEntity<>(constraintViolationException.getMessage(), HttpStatus.BAD_REQUEST);
  }


  /**
   * Handle FacetsConfigurationFileNotFoundException.
   *
   * @param facetsConfigurationFileNotFound FacetsConfigurationFileNotFoundException.
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler({FacetsConfigurationFileNotFoundException.class})
  public final ResponseEntity<Object> handleFacetsConfigurationFileNotFoundException(
          final FacetsConfigurationFileNotFoundException facetsConfigurationFileNotFound) {
    // A missing facets configuration file answers 404, the same as a missing taxonomy index, so
    // clients tell the two apart only by the message.
    return new ResponseEntity<>(facetsConfigurationFileNotFound.getMessage(), HttpStatus.NOT_FOUND);
  }

  /**
   * Handle TaxonomyIndexNotFoundException.
   *
   * @param taxonomyIndexNotFoundException TaxonomyIndexNotFoundException.
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler({TaxonomyIndexNotFoundException.class})
  public final ResponseEntity<Object> handleTaxonomyIndexNotFoundException(
      final TaxonomyIndexNotFoundException taxonomyIndexNotFoundException) {
    return new ResponseEntity<>(taxonomyIndexNotFoundException.getMessage(),
        HttpStatus.NOT_FOUND);
  }

  /**
   * Handle ParseException.
   *
   * @param parseException ParseException.
   * @return ResponseEntity containing details about the error.
   * @see ResponseEntityExceptionHandler
   */
  @ExceptionHandler({ParseException.class})
  public final ResponseEntity<Object> handleParseException(final ParseException parseException) {
    // A malformed Lucene query answers 409 Conflict, not 400, with a fixed prefix before the
    // parser message; clients checking for 400 will not see these errors.
    return new ResponseEntity<>(
        "Search query is invalid. "
            + parseException.getMessage(),
        HttpStatus.CONFLICT);
  }
  
  
}
