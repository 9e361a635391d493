package com.dortavik.aws.commons.exception;

/**
 *  Exception class for general AWS S3 errors
 */
public class S3Error extends Exception{
    /**
     * Checked and unrelated to S3UploadException, so callers must catch each one separately.
     */
    public S3Error(String message) {
        super(message);
    }
}
