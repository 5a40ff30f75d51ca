/*
 * Starts the Spring Boot application from this class, so component scanning and auto-configuration
 * cover this package and its subpackages.
 */
package com.teltevik.datamanager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DataManagerApplication {

    public static void main(String[] args) {
        SpringApplication.run(DataManagerApplication.class, args);
    }
}
