/*
 * Sends a SOAP InvokeServiceCommand to the BubbleTone server and reports the outcome to the user
 * as a toast. sendActivation builds the XML envelope and hands it to an ActivationTask. That task
 * shows a progress dialog on the UI thread, posts the request over HTTPS on a background thread,
 * then parses the reply for a ResultCode element. The progress dialog lives in the outer instance
 * so the task's pre- and post-execute steps can both reach it. During the request,
 * ActivationAuthenticator is installed as the process-wide default authenticator to answer the
 * server's credential challenges.
 */
package com.elvalio.itelmobiledialer.bubbletone;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.util.SslHelper;
import com.elvalio.pbxdialer.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class BubbleActivator {
    /**
     * Used for the progress dialog, the toasts, string lookups and the SSL context, so it must
     * stay usable until the task finishes.
     */
    private Context context;
    /**
     * Set in onPreExecute and cleared in onPostExecute; it is null when no request is running or
     * when the dialog could not be shown.
     */
    private ProgressDialog progressDialog;

    public BubbleActivator(Context context) {
        this.context = context;
    }

    /**
     * contractNum, operation and userData are inserted into the XML as-is, so they must already be
     * valid element text. When hasUserData is false, the userData element is left out and the
     * userData argument is ignored. The method returns at once, and the result appears later as a
     * toast.
     */
    public final void sendActivation(
            String contractNum, String operation, String userData, boolean hasUserData) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
        sb.append("<s:Body>\n");
        sb.append("<InvokeServiceCommand>\n");
        sb.append("<login>LOGIN_PLACEHOLDER</login>\n");
        sb.append("<password>PASSWORD_PLACEHOLDER</password>\n");
        sb.append("<contractNum>").append(contractNum).append("</contractNum>\n");
        sb.append("<operation>").append(operation).append("</operation>\n");
        if (hasUserData) {
            sb.append("<userData>").append(userData).append("</userData>\n");
        }
        sb.append("</InvokeServiceCommand>\n");
        sb.append("</s:Body>\n");
        sb.append("</s:Envelope>");
        String soapReq = sb.toString();
        ActivationTask task = new ActivationTask();
        // AsyncTask requires execute to be called on the UI thread; only doInBackground runs off
        // it.
        task.execute(soapReq);
    }

    /**
     * Runs one request in order: the dialog first, the network call in the background, then
     * parsing and a toast back on the UI thread.
     */
    final class ActivationTask extends AsyncTask<String, Void, String> {
        ActivationTask() { }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = ProgressDialog.show(
                        context, "", context.getString(R.string.please_wait), true);
                // Cancelling only closes the dialog; the task keeps running and still shows its
                // toast.
                progressDialog.setCancelable(true);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        @Override
        protected final String doInBackground(String... strings) {
            return sendRequest(strings);
        }

        @SuppressWarnings("deprecation")
        private String sendRequest(String... strings) {
            HttpsURLConnection urlConnection = null;
            try {
                String Url = "https://" + ServerConfig.bubbleToneAddress + "/BubbleService.svc";

                String requestString = strings[0];

                // This replaces the JVM-wide default authenticator. ActivationAuthenticator only
                // supplies credentials for HTTPS challenges whose host:port equals
                // ServerConfig.bubbleToneAddress, the same value used to build this URL.
                Authenticator.setDefault(new ActivationAuthenticator(this));
                URL url = new URL(Url);
                urlConnection = (HttpsURLConnection) url.openConnection();
                SslHelper sslHelper = new SslHelper();
                SSLContext sslSocketFactory = SslHelper.createSslContext(context);
                // A null SSL context leaves the connection on its default socket factory.
                if (sslSocketFactory != null) {
                    urlConnection.setSSLSocketFactory(sslSocketFactory.getSocketFactory());
                }
                urlConnection.setHostnameVerifier(sslHelper.createHostnameVerifier());

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("SOAPAction", "http://tempuri.org/IBubbleService/InvokeServiceCommand");
                urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // This is the byte count of the request string in the platform default charset.
                urlConnection.setRequestProperty("Content-Length", "" + requestString.getBytes().length);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Both limits are 15000 ms, so a stalled connect or read ends after 15 seconds
                // with an IOException, which is caught below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);


                // The body must be written and the stream closed before getResponseCode, which
                // completes the exchange and waits for the reply.
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(requestString);

                os.flush();
                os.close();

                if (urlConnection.getResponseCode() == 200) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();
                    // Lines are rejoined with '\n' and the result is trimmed, so a one-line body
                    // comes back with no trailing newline.
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }
                    rd.close();
                    return response.toString().trim();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the return of a 200 body.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return "";
        }

        @Override
        protected final void onPostExecute(String soapResponse) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            super.onPostExecute(soapResponse);
            System.out.println("soapresponse: " + soapResponse);

            // An empty string stands for a non-200 reply or a network error from sendRequest.
            if (soapResponse == null || soapResponse.length() == 0) {
                showResult(2);
                return;
            }

            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                // With namespace awareness, getName returns the local name, so a prefixed element
                // such as a:ResultCode still matches.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(soapResponse));
                int eventType = xpp.getEventType();
                boolean getResponse = false;
                String response = null;

                // The flag is on only between a ResultCode start tag and the next end tag. Text
                // seen while it is on is stored, and a later ResultCode overwrites an earlier one.
                // Example: <a:ResultCode>1</a:ResultCode> gives START_TAG (flag on), then TEXT "1"
                // (stored), then END_TAG (flag off).
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String element = xpp.getName();

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            getResponse = element.equalsIgnoreCase("ResultCode");
                            break;

                        case XmlPullParser.TEXT:
                            if (getResponse) {
                                response = xpp.getText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            getResponse = false;
                            break;
                        default:
                    }
                    eventType = xpp.next();
                }

                // Only the exact strings "1" and "0" have a branch here; any other stored value
                // shows no toast.
                if (response == null) {
                    showResult(2);

                } else if (response.equals("1")) {
                    showResult(1);

                } else if (response.equals("0")) {
                    showResult(0);
                }

            } catch (XmlPullParserException e) {
                showResult(2);
                e.printStackTrace();
            } catch (IOException e) {
                showResult(2);
                e.printStackTrace();
            }
        }

        /**
         * Maps 1 to the success text, 0 to the failure text and 2 to the invalid-response text;
         * any other value shows nothing.
         */
        private void showResult(int status) {
            if (status == 1) {
                Toast.makeText(context, R.string.activation_done_successfully, Toast.LENGTH_SHORT).show();
            } else if (status == 0) {
                Toast.makeText(context, R.string.activation_not_successful, Toast.LENGTH_SHORT).show();
            } else if (status == 2) {
                Toast.makeText(context, R.string.invalid_response_from_server, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
