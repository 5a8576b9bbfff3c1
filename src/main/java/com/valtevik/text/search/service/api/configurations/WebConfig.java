/*
 * Outside the "jwt" profile, enables Spring MVC with @EnableWebMvc, which replaces Spring Boot's
 * MVC auto-configuration, and opens CORS for every path.
 */
package com.valtevik.text.search.service.api.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
@Profile("!jwt")
public class WebConfig implements WebMvcConfigurer {

  @Override
  public void addCorsMappings(CorsRegistry registry) {
    // Default CORS settings apply: any origin, the methods GET, HEAD and POST, and any request
    // header.
    registry.addMapping("/**");
  }
}
