/*
 * Prints a fixed greeting to standard output and ignores its arguments.
 */
package com.dortavik.aws.commons.app;

public class App {

  public static void main(String[] args) {
    System.out.println("Hello World!");
  }
}
