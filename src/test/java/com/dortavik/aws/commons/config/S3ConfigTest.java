/*
 * Builds a Spring context from AWSConfig, once with the test profile active and once with none,
 * and checks the access and secret keys on the S3Config bean.
 */
package com.dortavik.aws.commons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class S3ConfigTest {

  @AfterEach
  void clearProfile() {
    // The profile is a JVM-wide system property, so it must be cleared after each test or it would
    // leak into the no-profile test.
    System.clearProperty("spring.profiles.active");
  }

  @Test
  void readsTheActiveProfilesKeys() {
    System.setProperty("spring.profiles.active", "test");
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(AWSConfig.class)) {
      S3Config config = context.getBean(S3Config.class);
      assertEquals("test-access", config.getAccessKey());
      assertEquals("test-secret", config.getSecretKey());
    }
  }

  @Test
  void withNoProfileTheKeysAreBlank() {
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(AWSConfig.class)) {
      S3Config config = context.getBean(S3Config.class);
      // With no profile active, the keys are expected to be empty strings, not null.
      assertEquals("", config.getAccessKey());
      assertEquals("", config.getSecretKey());
    }
  }
}
