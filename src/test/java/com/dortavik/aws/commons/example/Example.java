/*
 * Runs both services end to end from a main method: each file is uploaded, read back and checked,
 * and then three parameter names are looked up. AwsStub is started before the Spring context, so
 * the system properties it sets are already in place when AWSConfig's beans are created.
 */
package com.dortavik.aws.commons.example;

import aws.AwsStub;
import com.dortavik.aws.commons.config.AWSConfig;
import com.dortavik.aws.commons.service.ParameterStoreService;
import com.dortavik.aws.commons.service.S3Service;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Uses the library as a caller's Spring program does, against the AWS stand-in in stubs/: uploads
 * each file named on the command line and reads it back, then reads two parameters.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    String baseUrl = "https://documents.example.com";
    String bucket = "documents";
    String folder = "uploads";
    AwsStub stub = AwsStub.start();
    stub.parameters.put("/app/user", "reader");
    stub.parameters.put("/app/password", "secret");
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(AWSConfig.class)) {
      S3Service s3 = context.getBean(S3Service.class);
      for (String name : args) {
        Path path = Path.of(name);
        MockMultipartFile file = new MockMultipartFile("file", path.getFileName().toString(),
            Files.probeContentType(path), Files.readAllBytes(path));
        s3.createFolder(bucket, folder);
        System.out.println(s3.uploadFile(baseUrl, bucket, folder, file));
        // The key is rebuilt the way uploadFile builds it: folder, a slash, then the cleaned
        // filename, so my report.txt in uploads becomes uploads/myreport.txt.
        String key = folder + "/" + s3.removeSpecialCharacters(file.getOriginalFilename());
        System.out.println(s3.readFromS3AsString(bucket, key, baseUrl));
        System.out.println("length " + s3.getFileLength(bucket, key)
            + ", exists " + s3.fileExists(bucket, key));
      }
      // /app/missing is not seeded, so the printed map is expected to hold only the two seeded
      // names.
      System.out.println(context.getBean(ParameterStoreService.class)
          .getParametersByName(List.of("/app/user", "/app/password", "/app/missing")));
    } finally {
      // Stopping the HTTPS server lets the JVM exit; finally runs it even if an upload fails.
      stub.stop();
    }
  }
}
