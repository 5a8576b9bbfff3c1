/*
 * Serves the bundled UI files under /api/ui/ from classpath:/app/ui/ when the "jwt" profile is
 * active. Each response gets its own cache rule.
 */
package com.valtevik.text.search.service.api.configurations;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.CacheControl;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@Profile("jwt")
public class JwtWebConfig implements WebMvcConfigurer {

  @Override
  public void addResourceHandlers(ResourceHandlerRegistry registry) {
    // The entry script gets no-cache, so browsers revalidate it on every load and pick up a new
    // build. This more specific pattern takes precedence over the catch-all below.
    registry.addResourceHandler("/api/ui/{filename:mainEntry\\.js}")
      .addResourceLocations("classpath:/app/ui/")
      .setCacheControl(CacheControl.noCache());

    // Every other UI file may be cached for 365 days.
    registry.addResourceHandler("/api/ui/**")
      .addResourceLocations("classpath:/app/ui/")
      .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
  }
}
