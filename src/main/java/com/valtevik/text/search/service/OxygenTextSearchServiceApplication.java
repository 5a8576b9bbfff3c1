/*
 * Starts the Spring Boot service with Spring Security's servlet auto-configuration left out, async
 * methods enabled and components scanned from the service package.
 */
package com.valtevik.text.search.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Application main entry point.
 */
@SpringBootApplication(exclude = {SecurityAutoConfiguration.class })
@EnableAsync
@ComponentScan("com.valtevik.text.search.service")
public class OxygenTextSearchServiceApplication {

	public static void main(String[] args) {
		SpringApplication springApplication = new SpringApplication(OxygenTextSearchServiceApplication.class);
		// Register the initializer to set request protocol to TLSv1.2
    springApplication.addInitializers(new ServerInitializer());
    // ServerInitializer must be added before run, since initializers are applied while run
    // prepares the context, before beans are created.
    springApplication.run(args);	
 	}
	
}
