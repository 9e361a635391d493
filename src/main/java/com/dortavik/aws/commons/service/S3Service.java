/*
 * Contract for putting objects into S3 and reading them back. Uploads take a multipart file and an
 * optional folder and return a URL for the stored object. Other calls create empty folder markers,
 * read an object's content, check whether an object exists and get its size, and strip characters
 * from file names before they become object keys.
 */
package com.dortavik.aws.commons.service;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.dortavik.aws.commons.exception.S3Error;
import com.dortavik.aws.commons.exception.S3UploadException;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public interface S3Service {

  String uploadFile(String documentProxyUrl, String bucketName, String folderName,
                    MultipartFile multiPart) throws S3UploadException, S3Error, IOException;

  void createFolder(String bucketName, String folderName) throws S3Error;

  String uploadFile(String documentProxyUrl, String bucketName, MultipartFile multiPart)
      throws S3UploadException, S3Error, IOException;

  void readFromS3(String s3BucketName, String key, String documentProxyUrl)
      throws S3Error, IOException, AmazonClientException, AmazonServiceException;

  String readFromS3AsString(String s3BucketName, String key, String documentProxyUrl)
      throws S3Error, AmazonClientException;

  /**
   * Turns an uploaded file name into a safe object key.
   */
  String removeSpecialCharacters(String original);

  Long getFileLength(String s3BucketName, String key);

  boolean fileExists(String s3BucketName, String key);
}
