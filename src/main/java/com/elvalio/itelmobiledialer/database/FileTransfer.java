package com.elvalio.itelmobiledialer.database;

public final class FileTransfer {
    public int chunkCount;
    public String fileName;
    public short status;
    public String filePath;
    public long fileSize;
    public int chunkSize;
}
