/*
 * Fetches the BubbleTone menu over HTTPS in the background and turns it into a stored preference
 * and a local broadcast. MenuTask.doInBackground installs a process-wide password authenticator,
 * then opens the URL given as its first parameter with an app-specific SSL context and hostname
 * verifier. It returns the body, or an empty string on failure. onPostExecute parses the body with
 * parseXml and stops if any OPERATION_RESULT is 0; otherwise it walks the ITEM, Command and
 * OperationBlock elements to set the all-calls switch. MenuTask is an inner class, so it is
 * created through a BubbleMenu instance.
 */
package com.elvalio.itelmobiledialer.service.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.SslHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class BubbleMenu {

    final class MenuTask extends AsyncTask {

        /**
         * Used on the main thread in onPostExecute and for SSL setup; the preferences receive the
         * switch value.
         */
        private Context context;
        private SharedPreferences preferences;
        
        MenuTask(Context context, SharedPreferences preferences) {
            this.context = context;
            this.preferences = preferences;
        }
        
        @Override
        protected final Object doInBackground(Object[] params) {
            String[] uri = (String[]) params;
            // Stays empty on any failure or non-200 reply, and parsing an empty body yields no
            // document.
            String menuData = "";
            try {
                URL url = null;
                try {
                    // A malformed URL leaves url null; openConnection below then throws, the catch
                    // swallows it and the empty string is returned.
                    url = new URL(uri[0]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    // setDefault is process-wide, so this authenticator is asked about password
                    // challenges for every connection made after it.
                    Authenticator.setDefault(new TestApiAuthenticator(
                            this));
                    // The authenticator is set before opening, so a password challenge on this
                    // connection is answered by it.
                    HttpsURLConnection connection = (HttpsURLConnection) url
                            .openConnection();
                    SslHelper helper = new SslHelper();
                    // When createSslContext returns null, the connection keeps the platform's
                    // default socket factory, but the helper's hostname verifier is still
                    // installed.
                    SSLContext sslContext = SslHelper
                            .createSslContext(context);
                    if (sslContext != null) {
                        connection.setSSLSocketFactory(sslContext
                                .getSocketFactory());
                    }

                    connection.setHostnameVerifier(helper.createHostnameVerifier());
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-length", "0");
                    connection.setUseCaches(false);
                    connection.setAllowUserInteraction(false);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();

                    // Only a 200 reply is read; other codes return the empty string without
                    // reading the error stream.
                    if (responseCode == 200) {
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        StringBuilder response = new StringBuilder();

                        String inputLine;

                        try {
                            while ((inputLine = bufferedReader.readLine()) != null) {
                                // Newlines are kept so the parser sees the body line for line.
                                response.append(inputLine).append("\n");
                            }
                        } finally {
                            bufferedReader.close();
                        }
                        menuData = response.toString();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return menuData;
        }

        @Override
        protected final void onPostExecute(Object result) {
            String menuData = (String) result;
            try {
                // An empty or malformed body makes parseXml return null, so nothing below runs.
                Document document = parseXml(menuData);
                if (document != null) {
                    NodeList nodeList = document
                            .getElementsByTagName("OPERATION_RESULT");
                    // A reply with no OPERATION_RESULT element is ignored as a whole; with
                    // several, any one equal to 0 after trimming stops processing before any
                    // preference is touched.
                    if (nodeList.getLength() != 0) {

                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element elm = (Element) nodeList.item(i);
                            if (elm.getTextContent().trim()
                                    .equalsIgnoreCase("0")) {
                                return;
                            }
                        }

                        // get all the items
                        NodeList items = document.getElementsByTagName("ITEM");
                        Element item;
                        Element command;
                        NodeList commands;
                        Element operationBlock;
                        NodeList operationBlocks;


                        // getElementsByTagName searches all descendants, not just direct children,
                        // so ITEM, Command and OperationBlock elements are found at any depth
                        // below their parent.
                        for (int i = 0; i < items.getLength(); i++) {
                            item = (Element) items.item(i);
                            commands = item.getElementsByTagName("Command");
                            for (int j = 0; j < commands.getLength(); j++) {
                                command = (Element) commands.item(j);
                                operationBlocks = command
                                        .getElementsByTagName("OperationBlock");
                                for (int k = 0; k < operationBlocks.getLength(); k++) {
                                    operationBlock = (Element) operationBlocks
                                            .item(k);
                                    // Prints each block's Position, Type, Title, Data and text to
                                    // standard output.
                                    System.out.println("OPERATIONBLOCK : "
                                            + operationBlock
                                            .getAttribute("Position")
                                            + " "
                                            + operationBlock
                                            .getAttribute("Type")
                                            + " "
                                            + operationBlock
                                            .getAttribute("Title")
                                            + " "
                                            + operationBlock
                                            .getAttribute("Data")
                                            + " "
                                            + operationBlock
                                            .getTextContent());

                                    // Type and Data compare case-insensitively. A Switch block
                                    // with Data "on" stores true and "OFF" stores false. Any other
                                    // Data leaves the preference unchanged but still sends the
                                    // broadcast.
                                    if (operationBlock.getAttribute("Type")
                                            .equalsIgnoreCase("Switch")) {
                                        if (operationBlock.getAttribute("Data")
                                                .equalsIgnoreCase("ON")) {
                                            preferences
                                                    .edit().putBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", true)
                                                    .apply();
                                        } else if (operationBlock.getAttribute(
                                                "Data").equalsIgnoreCase("OFF")) {
                                            preferences
                                                    .edit().putBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false)
                                                    .apply();
                                        }
                                        // The broadcast follows apply, whose in-memory update is
                                        // immediate, so receivers reading the preference see the
                                        // new value.
                                        Intent intent = new Intent("ALL_CALLS_IN_BUBBLETONE_ENABLED_RESPONSE_RECEIVED_ACTION");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        // only the first switch of a command is handled
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a DOM Document from the string, turning off external general and parameter
         * entities when the parser supports those features. It logs and returns null on any
         * configuration, parse or read error.
         */
        private Document parseXml(final String xmlString) {


            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                    .newInstance();
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support these features
            }
            try {
                DocumentBuilder builder = builderFactory.newDocumentBuilder();

                InputSource inputSource = new InputSource();
                // The string is read as a character stream, so no byte encoding is involved.
                inputSource.setCharacterStream(new StringReader(xmlString));

                return builder.parse(inputSource);
            } catch (ParserConfigurationException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            } catch (SAXException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }
    }
}
