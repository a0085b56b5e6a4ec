/*
 * Logs a user in to a nonce-challenge HTTP service in two background GET requests and reports
 * whether the server returned a DID number. login stores the base URL and credentials in fields
 * and starts NonceTask, which fetches the nonce. When NonceTask finishes, it builds a digest of
 * nonce, user name and password and starts LoginTask with it. When LoginTask finishes, it passes
 * the status line to parseStatus, which calls the listener. Both tasks read the shared fields, so
 * a second login call made while a run is in flight replaces the values the pending task will use.
 */
package com.elvalio.itelmobiledialer.service.bubble;

import android.os.AsyncTask;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class BubbleLogin {
   private String baseUrl;
   private String userName;
   private String password;
   /**
    * Set when NonceTask finishes and read by LoginTask, so the same nonce is sent back; null until
    * the first reply arrives.
    */
   private String nonce;
   private Listener listener;

   public BubbleLogin(DidHandler loginListener) {
      this.listener = loginListener;
   }

   /**
    * Only records the arguments and starts the first request; results arrive later through the
    * listener. Nothing is reported when a reply lacks the nonce or the status prefix, or splits
    * into three or more pieces.
    */
   public final void login(String baseUrl, String user, String password) {
      this.baseUrl = baseUrl;
      this.userName = user;
      this.password = password;
      (new NonceTask()).execute(new String[0]);
   }

   /**
    * Strips a leading Status= or status= prefix, splits the rest on colons and chooses a callback
    * by the piece count. Status=DID:5551234 gives [DID, 5551234] and onDidFound("5551234").
    * Status=NONE gives one piece and onDidNotFound. Status=DID: also gives one piece, because
    * split drops trailing empty strings.
    */
   public final void parseStatus(String status) {
      int statusIndex = 0;
      if(status.startsWith("Status=")) {
         // 7 is the prefix length, so parsing starts right after the equals sign; without either
         // prefix the whole string is parsed.
         statusIndex = status.indexOf("Status=") + 7;
      } else if(status.startsWith("status=")) {
         statusIndex = status.indexOf("status=") + 7;
      }

      status = status.substring(statusIndex).trim();
      String[] statusInfo = status.split(":");
      if(statusInfo.length == 1) {
         listener.onDidNotFound();
         return;
      }
      if(statusInfo.length == 2) {
         listener.onDidFound(statusInfo[1].trim());
      }
   }

   private final class LoginTask extends AsyncTask {

      @Override
      protected final Object doInBackground(Object[] parameter) {
         String[] loginParameter = (String[])parameter;
         StringBuilder response = new StringBuilder();
         HttpURLConnection connection = null;

         try {
            // The password parameter is the hex digest passed to execute, inserted as given, and
            // the nonce is the one the first request stored.
            URL url = new URL(baseUrl + "?user=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + loginParameter[0] + "&nonce=" + URLEncoder.encode(nonce, "UTF-8"));
            connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Any other status code leaves the response empty, which onPostExecute ignores.
            if(connection.getResponseCode() == 200) {
               BufferedReader reader = new BufferedReader(new InputStreamReader(
                       connection.getInputStream()));

               try {
                  String line;
                  while((line = reader.readLine()) != null) {
                     response.append(line);
                  }
               } finally {
                  reader.close();
               }
            }
         } catch (IOException ioException) {
            // the response stays as read so far
         } finally {
            if(connection != null) {
               connection.disconnect();
            }
         }

         return response.toString();
      }

      @Override
      protected final void onPostExecute(Object result) {
         String bubbleResponse = (String)result;
         super.onPostExecute(bubbleResponse);
         // onPostExecute runs on the main thread, so the listener callbacks reached through
         // parseStatus run there too; bodies without the status prefix are dropped.
         if(bubbleResponse != null && bubbleResponse.length() > 0 && (bubbleResponse.startsWith("Status=") || bubbleResponse.startsWith("status="))) {
            parseStatus(bubbleResponse.trim());
         }
      }
   }

   private final class NonceTask extends AsyncTask {

      @Override
      protected final Object doInBackground(Object[] parameters) {
         StringBuilder nonce = new StringBuilder();
         HttpURLConnection connection = null;

         try {
            URL url = new URL(baseUrl + "?user=" + URLEncoder.encode(userName, "UTF-8"));
            connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "ANDROID");
            connection.setDoInput(true);
            if(connection.getResponseCode() == 200) {
               BufferedReader reader = new BufferedReader(new InputStreamReader(
                       connection.getInputStream()));

               try {
                  String line;
                  while((line = reader.readLine()) != null) {
                     nonce.append(line);
                  }
               } finally {
                  reader.close();
               }
            }
         } catch (IOException ioException) {
            // the response stays as read so far
         } finally {
            if(connection != null) {
               connection.disconnect();
            }
         }

         return nonce.toString();
      }

      @Override
      protected final void onPostExecute(Object result) {
         String bubbleResponse = (String)result;
         super.onPostExecute(bubbleResponse);
         if(bubbleResponse != null && bubbleResponse.length() > 0 && bubbleResponse.contains("nonce")) {
            // Takes everything from six characters after the first "nonce", skipping the word and
            // one separator: a body nonce=ab12 yields ab12.
            nonce = bubbleResponse.substring(bubbleResponse.indexOf("nonce") + 6);

            // digest input: nonce + user name + password
            ByteArray passwordArray = new ByteArray(100);
            ByteArray cPwdToHash = new ByteArray(100);
            cPwdToHash.append(nonce).append(userName).append(password);


            // Writes the hex text of the digest of cPwdToHash into passwordArray, whose string
            // form becomes LoginTask's single parameter.
            HexDigest.appendDigestHex(passwordArray, cPwdToHash);

            (new LoginTask()).execute(new String[]{passwordArray.toString()});
         }
      }
   }

   public interface Listener {

      void onDidFound(String didNumber);

      void onDidNotFound();
   }
}
