/*
 * Implements the S3 operations with the AWS SDK v1 and builds a default client in each method, so
 * region and credentials come from the SDK's default chains. An upload with a folder joins the
 * folder to the bucket argument and then delegates to the plain upload. The plain upload sanitises
 * the file name into the key, stores the object as publicly readable, and builds the returned URL
 * from the same pieces. The read, size and existence methods act on a bucket and key directly.
 */
package com.dortavik.aws.commons.service.impl;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.dortavik.aws.commons.exception.S3Error;
import com.dortavik.aws.commons.exception.S3UploadException;
import com.dortavik.aws.commons.service.S3Service;
import com.dortavik.aws.commons.utils.ExceptionStrings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class S3ServiceImpl implements S3Service {

  private static final Logger log = LoggerFactory.getLogger(S3ServiceImpl.class);

  /**
   * Trailing slash that makes an empty object appear as a folder in S3 listings.
   */
  public static final String SUFFIX = "/";


  @Override
  public void createFolder(String bucketName, String folderName) throws S3Error {
    AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();

    // create meta-data for your folder and set content-length to 0
    ObjectMetadata metadata = new ObjectMetadata();
    // A zero length matches the empty stream, so the SDK sends a body-less object without
    // buffering.
    metadata.setContentLength(0);

    // create empty content
    InputStream emptyContent = new ByteArrayInputStream(new byte[0]);

    // create a PutObjectRequest passing the folder name suffixed by /
    PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName,
        folderName + SUFFIX, emptyContent, metadata);

    // send request to S3 to create folder
    s3Client.putObject(putObjectRequest);
  }

  /**
   * Uploads the file into the given folder of the bucket and returns the document URL.
   */
  @Override
  public String uploadFile(String baseUrl, String bucketName, String folderName, MultipartFile multiPart)
      throws S3UploadException, S3Error, IOException {

    String fabricatedBucketName;

    if (StringUtils.isNotEmpty(folderName)) {
      // Folds the folder into the bucket argument, which the delegated upload then reuses in the
      // URL. For example, bucket docs with folder reports yields docs/reports. An empty or null
      // folder leaves the bucket unchanged.
      fabricatedBucketName = bucketName + "/" + folderName;
    } else {
      fabricatedBucketName = bucketName;
    }

    return uploadFile(baseUrl, fabricatedBucketName, multiPart);
  }

  @Override
  public String uploadFile(String baseUrl, String bucketName, MultipartFile multiPart)
      throws S3UploadException, S3Error, IOException {
    AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();
    // Rejects empty parts with S3UploadException before any request is made.
    if (!multiPart.isEmpty() && multiPart.getSize() != 0) {

      InputStream inputStream = multiPart.getInputStream();
      ObjectMetadata metadata = new ObjectMetadata();
      // Declaring the length up front lets the SDK stream the input instead of buffering it to
      // measure its size.
      metadata.setContentLength(multiPart.getSize());
      metadata.setContentType(multiPart.getContentType());

      // The key is the sanitised original name, so two uploads with the same name to the same
      // place overwrite each other. A null original name fails inside removeSpecialCharacters.
      String fileKey = removeSpecialCharacters(multiPart.getOriginalFilename());

      // The PublicRead ACL makes the object readable by anyone through the returned URL.
      s3Client
          .putObject(new PutObjectRequest(bucketName, fileKey, inputStream, metadata).withCannedAcl(
              CannedAccessControlList.PublicRead));

      // For baseUrl B, bucket docs/reports and key a.pdf, this returns B/docs/reports/a.pdf.
      return baseUrl + "/" + bucketName + "/" + fileKey;

    } else {
      throw new S3UploadException(ExceptionStrings.EMPTY_FILE);
    }
  }

  @Override
  public void readFromS3(String s3BucketName, String key, String documentProxyUrl)
      throws S3Error, IOException, AmazonClientException {

    AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();

    S3Object s3object = s3Client.getObject(new GetObjectRequest(s3BucketName, key));
    // Writes the content type and length, then each line of the object, to standard output.
    // Nothing is returned to the caller.
    System.out.println(s3object.getObjectMetadata().getContentType());
    System.out.println(s3object.getObjectMetadata().getContentLength());

    // Try-with-resources closes the reader, and through it the S3 content stream, even if reading
    // fails.
    try (BufferedReader reader =
        new BufferedReader(new InputStreamReader(s3object.getObjectContent()))) {
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }

        System.out.println(line);
      }
    }
  }

  @Override
  public String readFromS3AsString(String s3BucketName, String key, String documentProxyUrl)
      throws S3Error, AmazonClientException {

    AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();
    // Loads the whole object into memory as one string.
    return s3Client.getObjectAsString(s3BucketName, key);
  }

  @Override
  public Long getFileLength(String s3BucketName, String key) {
    try {

      AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();
      ObjectMetadata metadata = s3Client.getObjectMetadata(s3BucketName, key);

      // Any exception, including one for a missing key, is logged, and the method then returns
      // null.
      if (null == metadata) {
        return null;
      }
      return metadata.getContentLength();

    } catch (Exception e) {
      log.error("Exception occurred while retrieving file data", e);
    }
    return null;
  }

  @Override
  public boolean fileExists(String s3BucketName, String key) {
    try {

      AmazonS3 s3Client = AmazonS3ClientBuilder.defaultClient();
      ObjectMetadata metadata = s3Client.getObjectMetadata(s3BucketName, key);

      if (null == metadata) {
        return false;
      }
      return true;

    } catch (Exception e) {
      // The SDK signals a missing object by throwing, so a missing key lands here. Any other
      // failure, such as denied access, also yields false and is logged only at info level.
      log.info(e.getMessage());
    }
    return false;
  }

  @Override
  public String removeSpecialCharacters(String original) {
    // Keeps only ASCII letters, digits, underscore, hyphen and dot. For example, "my file/1.txt"
    // becomes "myfile1.txt", and a name made only of other characters becomes an empty string.
    return original.replaceAll("[^a-zA-Z0-9_\\-.]", "");
  }
  
}
