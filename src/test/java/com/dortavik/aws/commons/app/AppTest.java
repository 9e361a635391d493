/*
 * Checks that App.main, run with no arguments, prints exactly Hello World! to standard output,
 * ignoring whitespace around it.
 */
package com.dortavik.aws.commons.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class AppTest {

  @Test
  void mainPrintsHelloWorld() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      App.main(new String[0]);
    } finally {
      // Restoring the saved stream in finally keeps later output on the console even if main
      // throws.
      System.setOut(out);
    }
    assertEquals("Hello World!", printed.toString().trim());
  }
}
