/*
 * Supplies the text fields and the single file part that the MultipartRequest base asks for
 * through the two overridden methods. Both methods read the FileUploader held in the params field.
 * Its nested params object carries the field values, and its designation field holds the local
 * file path. The whole file is read into memory each time getByteData is called.
 */
package com.elvalio.itelmobiledialer.profile;

import com.elvalio.itelmobiledialer.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

final class FileUploadRequest extends MultipartRequest {
   final FileUploader params;

   FileUploadRequest(FileUploader params, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
      super(url, listener, errorListener);
      this.params = params;
   }

   @Override
   protected final Map<String, String> getParams() {
      HashMap map = new HashMap();
      // Form keys are paired with source fields exactly as written here, and requestType is always
      // the fixed value "upload".
      map.put("user", this.params.params.firstName);
      map.put("password", this.params.params.lastName);
      map.put("nonce", this.params.params.mobile);
      map.put("requestType", "upload");
      map.put("toUser", this.params.params.phone);
      map.put("toGroup", this.params.params.email);
      // the password is left out of the log on purpose
      Logger.d("FileUploadViaVolley", "FIle upload adding params: " + this.params.params.firstName + " " + this.params.params.mobile + " upload " + this.params.params.phone + " " + this.params.params.email);
      return map;
   }

   @Override
   protected final Map<String, FilePart> getByteData() {
      HashMap newPart = new HashMap();

      try {
         String e = this.params.params.designation;
         // The part name is the text after the last slash, so "/sdcard/a/pic.jpg" gives "pic.jpg".
         // With no slash, lastIndexOf returns -1 and the whole path is kept.
         String fileName = e.substring(e.lastIndexOf("/") + 1);
         File f = new File(e);
         // The buffer size is the file length narrowed to int, and a single read fills it.
         int size = (int)f.length();
         byte[] bytes = new byte[size];
         BufferedInputStream fileMime = new BufferedInputStream(new FileInputStream(f));
         try {
            fileMime.read(bytes, 0, size);
         } finally {
            fileMime.close();
         }
         String mimeType = FileUploader.determineMimeType(f);
         Logger.d("FileUploadViaVolley", "File Length: " + f.length() + " " + size);
         Logger.d("FileUploadViaVolley", "File name: " + fileName);
         Logger.d("FileUploadViaVolley", "File Mime Type: " + mimeType);
         newPart.put("newFile", new FilePart(fileName, bytes, mimeType));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return newPart;
   }
}
