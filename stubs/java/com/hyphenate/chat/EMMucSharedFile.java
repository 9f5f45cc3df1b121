// Stand-in for the Hyphenate IM SDK's EMMucSharedFile: a file shared in a group, as the IM service lists it.
package com.hyphenate.chat;

public class EMMucSharedFile {
    private final String fileId, fileName;

    EMMucSharedFile(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    public String getFileId() { return fileId; }

    public String getFileName() { return fileName; }
}
