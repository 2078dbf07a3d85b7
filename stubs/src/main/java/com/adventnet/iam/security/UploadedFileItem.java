/*
 * Stand-in for the security filter library's UploadedFileItem (com.adventnet.iam.security), which
 * no registry serves: one file of a multipart request, saved to a temporary file, with its content
 * type detected from its first bytes.
 */
package com.adventnet.iam.security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class UploadedFileItem {

    private final String fieldName;
    private final String fileName;
    private final File uploadedFile;
    private final String detectedContentType;

    UploadedFileItem(String fieldName, String fileName, File uploadedFile) throws IOException {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.uploadedFile = uploadedFile;
        try (InputStream in = new BufferedInputStream(Files.newInputStream(uploadedFile.toPath()))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            this.detectedContentType = type != null ? type : "application/octet-stream"; //No I18N
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }

    public long getFileSize() {
        return uploadedFile.length();
    }

    public boolean isEmpty() {
        return uploadedFile.length() == 0;
    }

    public String getDetectedContentType() {
        return detectedContentType;
    }
}
