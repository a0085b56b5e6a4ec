/*
 * Strips the sendFILE:{{{ prefix and }}} suffix markers from a file-transfer message and cuts at
 * ':::::' to leave the server-side path, which it logs and returns.
 */
package com.elvalio.itelmobiledialer.util;

import android.util.Log;

public final class FilePathUtils {

    public static String extractUploadedPath(String filePath)
    {
        String uploadedFilePath =  filePath.replace("sendFILE:{{{","");
        uploadedFilePath = uploadedFilePath.replace("}}}","");
        int indx = uploadedFilePath.indexOf(":::::");
        // Only a separator after position 0 cuts, so ':::::x' comes back unchanged, while
        // 'a:::::b' becomes 'a'.
        if(indx>0)
        {
            uploadedFilePath = uploadedFilePath.substring(0,indx);
        }
        Log.d("Dev", "Server file Path of the uploaded file: " +uploadedFilePath);

        return uploadedFilePath;
    }
}
