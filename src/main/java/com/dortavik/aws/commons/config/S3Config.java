/*
 * Holds the S3 secret key and access key, which Spring injects from the aws.s3 properties into
 * public fields that the getters return unchanged.
 */
package com.dortavik.aws.commons.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reading current AWS Credentials from appropriate AWS Properties
 */
@Component
public class S3Config {

    @Value("${aws.s3.secretKey}")
    public String secretKey;

    @Value("${aws.s3.accessKey}")
    public String accessKey;

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
