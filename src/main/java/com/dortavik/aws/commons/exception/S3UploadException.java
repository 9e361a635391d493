package com.dortavik.aws.commons.exception;

/**
 *  Exception class for uploading of file to S3
 */
public class S3UploadException extends Exception {
    /**
     * Thrown for an empty upload; S3Error covers blank credentials or bucket.
     */
    public S3UploadException(String message) {
        super(message);
    }
}
