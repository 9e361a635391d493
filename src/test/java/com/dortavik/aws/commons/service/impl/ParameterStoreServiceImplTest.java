/*
 * Seeds two parameters into AwsStub, then asks ParameterStoreService for them plus one unknown
 * name, through a Spring context built from AWSConfig.
 */
package com.dortavik.aws.commons.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aws.AwsStub;
import com.dortavik.aws.commons.config.AWSConfig;
import com.dortavik.aws.commons.service.ParameterStoreService;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ParameterStoreServiceImplTest {

  @Test
  void returnsHeldValuesAndLeavesOutOthers() throws Exception {
    AwsStub stub = AwsStub.start();
    stub.parameters.put("/test/user", "reader");
    stub.parameters.put("/test/password", "secret");
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(AWSConfig.class)) {
      // The unknown name comes back in the stub's InvalidParameters list, and it must be left out
      // of the map, not mapped to null, for Map.of equality to hold.
      assertEquals(Map.of("/test/user", "reader", "/test/password", "secret"),
          context.getBean(ParameterStoreService.class)
              .getParametersByName(List.of("/test/user", "/test/password", "/test/missing")));
    }
  }
}
