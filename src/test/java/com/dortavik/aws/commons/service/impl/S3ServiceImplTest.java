/*
 * Tests S3Service against AwsStub through a single Spring context built once for the class: folder
 * creation, uploads with and without a folder, refusal of empty files, printed reads, missing keys
 * and filename cleaning. The stub and the context are shared static state, so objects stored by
 * one test stay visible to later ones. Each test uses its own keys, so the result does not depend
 * on test order.
 */
package com.dortavik.aws.commons.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aws.AwsStub;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.dortavik.aws.commons.config.AWSConfig;
import com.dortavik.aws.commons.exception.S3UploadException;
import com.dortavik.aws.commons.service.S3Service;
import com.dortavik.aws.commons.utils.ExceptionStrings;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

class S3ServiceImplTest {

  private static final String URL = "https://documents.example.com";
  private static final String BUCKET = "documents";
  private static AnnotationConfigApplicationContext context;
  private static S3Service s3;

  @BeforeAll
  static void start() throws Exception {
    // Only the side effects of start are needed here. The server is left running, and start
    // returns the same instance to the other test classes in this JVM.
    AwsStub.start();
    context = new AnnotationConfigApplicationContext(AWSConfig.class);
    s3 = context.getBean(S3Service.class);
  }

  @AfterAll
  static void close() {
    context.close();
  }

  private static MockMultipartFile file(String name, String content) {
    // Builds a text/plain upload in form field file; the bytes come from String.getBytes in the
    // platform charset.
    return new MockMultipartFile("file", name, "text/plain", content.getBytes());
  }

  @Test
  void createFolderStoresAnEmptyObject() throws Exception {
    s3.createFolder(BUCKET, "empty");
    // A folder is an object whose key ends in a slash and whose length is zero.
    assertTrue(s3.fileExists(BUCKET, "empty/"));
    assertEquals(0L, s3.getFileLength(BUCKET, "empty/"));
  }

  @Test
  void uploadFileStoresUnderTheFolderOrAtTheRoot() throws Exception {
    // The returned URL is the base URL, then the bucket, then the key. The space in my
    // report_1.txt is dropped while the underscore and digit stay, giving docs/myreport_1.txt.
    assertEquals(URL + "/" + BUCKET + "/docs/myreport_1.txt",
        s3.uploadFile(URL, BUCKET, "docs", file("my report_1.txt", "in folder")));
    assertEquals("in folder", s3.readFromS3AsString(BUCKET, "docs/myreport_1.txt", null));
    // 9 is the byte count of in folder.
    assertEquals(9L, s3.getFileLength(BUCKET, "docs/myreport_1.txt"));
    // An empty folder string places the object at the bucket root, the same as the three-argument
    // overload below.
    assertEquals(URL + "/" + BUCKET + "/blank.txt",
        s3.uploadFile(URL, BUCKET, "", file("blank.txt", "blank")));
    assertEquals("blank", s3.readFromS3AsString(BUCKET, "blank.txt", null));
    assertEquals(URL + "/" + BUCKET + "/root.txt",
        s3.uploadFile(URL, BUCKET, file("root.txt", "root")));
    assertEquals("root", s3.readFromS3AsString(BUCKET, "root.txt", null));
  }

  @Test
  void emptyFileIsRefused() {
    S3UploadException refused = assertThrows(S3UploadException.class,
        () -> s3.uploadFile(URL, BUCKET, "docs", file("empty.txt", "")));
    assertEquals(ExceptionStrings.EMPTY_FILE, refused.getMessage());
    // The refusal comes before anything is stored, so no object exists under docs/empty.txt.
    assertFalse(s3.fileExists(BUCKET, "docs/empty.txt"));
  }

  @Test
  void readFromS3PrintsTypeLengthAndLines() throws Exception {
    s3.uploadFile(URL, BUCKET, file("lines.txt", "one\ntwo\n"));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      s3.readFromS3(BUCKET, "lines.txt", URL);
    } finally {
      System.setOut(out);
    }
    // readFromS3 is expected to print the content type, then the length (8 bytes for one, newline,
    // two, newline), then each line.
    assertEquals(List.of("text/plain", "8", "one", "two"), printed.toString().lines().toList());
  }

  @Test
  void missingKey() {
    // A missing key gives a null length and false existence, while reading it throws the SDK
    // exception carrying the stub's 404.
    assertNull(s3.getFileLength(BUCKET, "missing.txt"));
    assertFalse(s3.fileExists(BUCKET, "missing.txt"));
    AmazonS3Exception missing = assertThrows(AmazonS3Exception.class,
        () -> s3.readFromS3AsString(BUCKET, "missing.txt", null));
    assertEquals(404, missing.getStatusCode());
  }

  @Test
  void removeSpecialCharactersKeepsLettersDigitsUnderscoreDashAndDot() {
    // Space, parentheses, é and the slash are removed, so a Z0(9)_-é/.txt becomes aZ09_-.txt.
    assertEquals("aZ09_-.txt", s3.removeSpecialCharacters("a Z0(9)_-é/.txt"));
  }
}
