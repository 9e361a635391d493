package com.dortavik.aws.commons.utils;

/**
 * Messages of the exceptions that the library throws.
 */
public final class ExceptionStrings {

  public static final String EMPTY_FILE = "The file to upload is empty";

  private ExceptionStrings() {
  }
}
