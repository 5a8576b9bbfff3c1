/*
 * Runs while the Spring context is being prepared and writes JVM-wide system properties. It first
 * sets the HTTPS protocol property to TLSv1.2. It then copies each listed proxy property that the
 * Spring environment resolves into a system property of the same name.
 */
package com.valtevik.text.search.service;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Configure HTTP protocol to be TLSv1.2 when application context is initialized.
 */
public class ServerInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

  private static final Logger log = LoggerFactory.getLogger(ServerInitializer.class);
  
  /**
   * Keys are used unchanged on both sides, so setting one of these names in any Spring property
   * source sets the matching JVM property.
   */
  private static final List<String> PROXY_PROPERTIES = Stream.of(
      "http.proxyHost",
      "http.proxyPort",
      "http.nonProxyHosts",
      "http.proxySet",
      "https.proxyHost",
      "https.proxyPort",
      "https.proxySet",
      "socksProxyHost",
      "socksProxyPort")
      .collect(Collectors.toList());
  
	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
	  log.info(" Configuring HTTPS request prorocol to TLSv1.2");
	  // A system property is global to the JVM, so this setting reaches beyond this application
	  // context and outlives it.
	  System.setProperty("https.protocols", "TLSv1.2");
	  setHttpProxySystemProperties(applicationContext);
	}

	/**
	 * Set the JVM system HTTP proxy properties read from the corresponding Spring application properties.
	 * @param applicationContext the application context
	 */
  private static void setHttpProxySystemProperties(ConfigurableApplicationContext applicationContext) {
    ConfigurableEnvironment environment = applicationContext.getEnvironment();
    for (String proxyProperty : PROXY_PROPERTIES) {
      String value = environment.getProperty(proxyProperty);
      // A name the environment lacks leaves any existing system property as it is.
      if (value != null) {
        log.info(" Configuring HTTP Proxy: {} = {}", proxyProperty, value);
        System.setProperty(proxyProperty, value);
      }
    }
  }
  
}
