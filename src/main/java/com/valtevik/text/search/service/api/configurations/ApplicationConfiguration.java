/*
 * Declares one shared RestTemplate bean for the application context.
 */
package com.valtevik.text.search.service.api.configurations;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ApplicationConfiguration {

  /**
   * Provide a RestTemplate bean.
   * @return A RestTemplate bean.
   */
  @Bean(value = "restTemplate")
  public RestTemplate restTemplate() {
    return new RestTemplate();
  }
}
