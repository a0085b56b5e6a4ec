/*
 * Switches the BubbleTone FOLLOW_ME service on or off for a contract and keeps the app's record of
 * that state. requestFollowMe builds a SOAP InvokeServiceCommand with userData
 * "Switch=<operation>" and runs a ToggleTask. The task shows a progress dialog, posts the envelope
 * over HTTPS while BubbleAuthenticator is the default authenticator, and parses the reply for
 * ResultCode. Only a ResultCode of "1" writes the requested state to the
 * "IS_ALL_CALLS_IN_BUBBLETONE_ENABLED" preference; the other handled outcomes report the stored
 * value unchanged. The context passed in acts as the ToggleListener that receives that state, and
 * each outcome also shows a toast.
 */
package com.elvalio.itelmobiledialer.bubbletone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public final class BubbleToneToggler {
    private Context context;
    private SharedPreferences preferences;
    /**
     * This is the constructor's context cast to ToggleListener; it is told the resulting on/off
     * state after a request.
     */
    private ToggleListener listener;
    /**
     * Shared by the task's pre- and post-execute steps; it is null when no dialog is showing.
     */
    private ProgressDialog progressDialog;

    public BubbleToneToggler(Context context) {
        this.context = context;
        // The context must implement ToggleListener; otherwise the cast throws ClassCastException
        // and no toggler is created.
        listener = (ToggleListener) context;
        // Uses the same private "PBXDialer" file from which the messaging service reads
        // is_chat_bubble_enabled.
        preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    /**
     * The operation argument is not sent as the SOAP operation, which is always FOLLOW_ME; it goes
     * into userData instead. Example: operation "ON" produces <userData>Switch=ON</userData> and a
     * task that turns the service on. contractNum and operation are inserted unescaped, so they
     * must already be valid element text.
     */
    public final void requestFollowMe(String contractNum, String operation) {

        String contractNumber = contractNum;
        String operationName = "FOLLOW_ME";
        String user_data = "Switch=" + operation;

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
        sb.append("<s:Body>\n");
        sb.append("<InvokeServiceCommand>\n");
        sb.append("<login>LOGIN_PLACEHOLDER</login>\n");
        sb.append("<password>PASSWORD_PLACEHOLDER</password>\n");
        sb.append("<contractNum>").append(contractNumber).append("</contractNum>\n");
        sb.append("<operation>").append(operationName).append("</operation>\n");
        sb.append("<userData>").append(user_data).append("</userData>\n");
        sb.append("</InvokeServiceCommand>\n");
        sb.append("</s:Body>\n");
        sb.append("</s:Envelope>");
        String soapReq = sb.toString();

        // Only the exact, case-sensitive string "ON" means turn on. Any other value, such as "OFF"
        // or "on", counts as turn off, both for storing the result and for choosing the toasts.
        boolean setBubbleToneEnabled = operation.equals("ON");

        ToggleTask task = new ToggleTask(setBubbleToneEnabled);
        task.execute(soapReq);
    }

    /**
     * Carries the requested direction, so onPostExecute knows which state to store and showResult
     * knows which message to pick.
     */
    final class ToggleTask extends AsyncTask<String, Void, String> {
        private boolean turnOn;

        public ToggleTask(boolean operation) {
            turnOn = operation;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = ProgressDialog.show(
                        context, "", context.getString(R.string.please_wait), true);
                // Dismissing the dialog does not cancel the task; the listener call and the toast
                // still follow.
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

                // Sets the process-wide default authenticator. BubbleAuthenticator answers only
                // HTTPS challenges from the host:port in ServerConfig.bubbleToneAddress, the same
                // value used to build this URL.
                Authenticator.setDefault(new BubbleAuthenticator(this));
                URL url = new URL(Url);
                urlConnection = (HttpsURLConnection) url.openConnection();

                SslHelper sslHelper = new SslHelper();
                SSLContext sslSocketFactory = SslHelper.createSslContext(context);
                // Without an SSL context from SslHelper, the connection keeps its default socket
                // factory.
                if (sslSocketFactory != null) {
                    urlConnection.setSSLSocketFactory(sslSocketFactory.getSocketFactory());
                }
                urlConnection.setHostnameVerifier(sslHelper.createHostnameVerifier());

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("SOAPAction", "http://tempuri.org/IBubbleService/InvokeServiceCommand");
                urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // This is the byte length of the request string in the platform default charset.
                urlConnection.setRequestProperty("Content-Length", "" + requestString.getBytes().length);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(15000);
                // Each limit is 15000 ms. A timeout surfaces as an IOException and ends in the
                // empty-string result.
                urlConnection.setReadTimeout(15000);


                // The body must be written and the stream closed before getResponseCode, which
                // completes the exchange.
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(requestString);

                os.flush();
                os.close();

                if (urlConnection.getResponseCode() == 200) {

                    BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }
                    rd.close();


                    String responseString = response.toString();
                    responseString = responseString.trim();
                    return responseString;

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // Disconnect runs on every exit path, including the return of a 200 body.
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

            // An empty string means sendRequest failed. The listener gets the stored state, so a
            // caller can show the switch as it was before the request.
            if (soapResponse == null || soapResponse.length() == 0) {
                listener.onResult(preferences.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
                showResult(2);
                return;
            }

            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                // Namespace awareness makes getName return local names, so a prefixed ResultCode
                // element matches.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(soapResponse));
                int eventType = xpp.getEventType();
                boolean getResponse = false;
                String response = null;

                // Keeps the last text found directly inside a ResultCode element; any end tag
                // clears the flag.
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

                // A reply without a ResultCode reports the previously stored state and shows the
                // invalid-response toast.
                if (response == null) {
                    listener.onResult(preferences.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
                    showResult(2);
                } else if (response.equals("1")) {

                    // On success, the requested state is stored before the listener is notified,
                    // so the listener and later reads agree. Example: turnOn is true, the stored
                    // flag is false, and ResultCode is "1"; the flag becomes true, onResult(true)
                    // is called, and the activation-successful toast appears.
                    if (turnOn) {
                        preferences.edit().putBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", true).apply();
                        listener.onResult(true);
                    } else {
                        preferences.edit().putBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false).apply();
                        listener.onResult(false);
                    }
                    showResult(1);

                } else if (response.equals("0")) {
                    // A refused request leaves the flag untouched. Example: turnOn is true, the
                    // stored flag is false, and ResultCode is "0"; onResult(false) is called and
                    // the activation-failed toast appears. Codes other than "1" and "0" reach no
                    // branch, so neither the listener nor a toast is called.
                    listener.onResult(preferences.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
                    showResult(0);
                }

            } catch (XmlPullParserException e) {
                // Parse errors are handled the same way as a missing ResultCode.
                listener.onResult(preferences.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
                showResult(2);
                e.printStackTrace();
            } catch (IOException e) {
                listener.onResult(preferences.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
                showResult(2);
                e.printStackTrace();
            }
        }

        /**
         * turnOn picks the activation or deactivation message for status 1 or 0. Status 2 gives
         * the same invalid-response text in either direction.
         */
        private void showResult(int status) {
            if (turnOn) {
                if (status == 1) {
                    Toast.makeText(context, R.string.all_calls_in_bubbletone_activation_successful, Toast.LENGTH_SHORT).show();
                } else if (status == 0) {
                    Toast.makeText(context, R.string.all_calls_in_bubbletone_activation_failed, Toast.LENGTH_SHORT).show();
                } else if (status == 2) {
                    Toast.makeText(context, R.string.invalid_response_from_server, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (status == 1) {
                    Toast.makeText(context, R.string.all_calls_in_bubbletone_deactivation_successful, Toast.LENGTH_SHORT).show();
                } else if (status == 0) {
                    Toast.makeText(context, R.string.all_calls_in_bubbletone_deactivation_failed, Toast.LENGTH_SHORT).show();
                } else if (status == 2) {
                    Toast.makeText(context, R.string.invalid_response_from_server, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called on the UI thread from onPostExecute with the on/off state the app should display.
     */
    public interface ToggleListener {
        void onResult(boolean isAllCallsInBubbleToneEnabled);
    }
}
