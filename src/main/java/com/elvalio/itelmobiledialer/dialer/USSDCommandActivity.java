/*
 * Shows a list of USSD codes and account operations fetched as XML from the configured server, and
 * lets the user run them. onCreate wires an empty list into the adapter and starts XmlLoadTask,
 * which downloads the menu on a worker thread behind a progress dialog. onPostExecute then hands
 * the text to handleResponse on the main thread. handleResponse parses it, closes the screen on an
 * error result, turns each ITEM into a MenuItem2 with its ordered UssdBlock list, appends those to
 * the list the adapter shares and refreshes the view. Tapping a row either asks for a number
 * first, dials the joined USSD string, or sends an operation through BubbleActivator.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.bubbletone.BubbleActivator;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.SslHelper;
import com.elvalio.pbxdialer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class USSDCommandActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private UssdItemAdapter adapter;
    private ImageButton backButton;
    /**
     * Backing list shared by reference with the adapter: handleResponse appends to it and the
     * adapter reads from it, so additions must come before notifyDataSetChanged.
     */
    private ArrayList<MenuItem2> commands;
    /**
     * Opened in onCreate from the private "PBXDialer" file; a row tap reads the stored username
     * from it when sending an operation.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ussd_command);

        prefs = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new UssdBackButtonListener(this));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter keeps this exact instance, so items added later show up after
        // notifyDataSetChanged without replacing the adapter.
        commands = new ArrayList<>();
        adapter = new UssdItemAdapter(commands);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The single URL passed here becomes urls[0] in fetchXml; def carries the stored
        // DID_NUMBER, or nothing after "def=" when it is unset.
        XmlLoadTask xmlLoadTask = new XmlLoadTask();
        xmlLoadTask.execute(new String[]{"https://" + ServerConfig.bubbleToneAddress + "/MenuService.aspx?Method=GET_MENU&login=LOGIN_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&def="
                + DialerPrefs.getString("DID_NUMBER", "")});

    }

    /**
     * Raw AsyncTask, so parameters and result are plain Object: doInBackground casts the argument
     * array, and onPostExecute casts the result back to String.
     */
    final class XmlLoadTask extends AsyncTask {

        /**
         * Built with the activity as its context when the task is constructed; it is shown before
         * the download and dismissed on the main thread afterwards.
         */
        ProgressDialog progressDialog = new ProgressDialog(USSDCommandActivity.this);

        XmlLoadTask(){
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            // Runs on a worker thread. The cast holds because onCreate passes a String[] to
            // execute, and that array arrives here unchanged as the varargs array.
            return fetchXml((String[])p1);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Object result) {
            String feed = (String) result;
            // Dismissed before parsing, because handleResponse may finish the activity.
            if ( progressDialog.isShowing() ) progressDialog.dismiss();
            try {
                // Any exception from parsing or building the list is printed and swallowed,
                // leaving the screen open with whatever items were already added.
                handleResponse(feed);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Returns the whole response body with a newline after each line, or an empty string on
         * any failure or non-200 status. The empty string then fails to parse in handleResponse,
         * and the screen finishes.
         */
        private String fetchXml(String... urls) {
            try {
                URL url = null;
                try {
                    url = new URL(urls[0]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection urlConnection = null;
                try {
                    // Authenticator.setDefault is process-wide, so this authenticator also answers
                    // challenges for any later URL connection in the app.
                    Authenticator.setDefault(new UssdAuthenticator(this));
                    urlConnection = (HttpsURLConnection) url
                            .openConnection();
                    SslHelper sslHelper = new SslHelper();
                    SSLContext sslContext = SslHelper.createSslContext(getApplicationContext());
                    // The helper's SSL context replaces the socket factory only when it returns
                    // one; otherwise the connection keeps the platform's default factory.
                    if(sslContext!=null) {
                        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                    urlConnection.setHostnameVerifier(sslHelper.createHostnameVerifier());
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-length", "0");
                    urlConnection.setUseCaches(false);
                    urlConnection.setAllowUserInteraction(false);
                    // Allows 15 seconds each for connecting and reading; a timeout lands in the
                    // catch below and yields the empty string.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    urlConnection.connect();

                    int status = urlConnection.getResponseCode();

                    if (status == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        try {
                            String line;
                            StringBuilder sb = new StringBuilder();
                            // readLine strips line endings, so "\n" is re-added to keep lines
                            // apart; the XML parser accepts this separator.
                            while ((line = reader.readLine()) != null)
                            {
                                sb.append(line).append("\n");
                            }
                            return sb.toString();
                        } finally {
                            reader.close();
                        }
                    }
                } catch (Exception es) {
                    es.printStackTrace();
                } finally {
                    // Runs after the return value is built, so the connection is released on
                    // success and on failure alike.
                    if (urlConnection != null) urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Runs on the main thread. finish() only asks the activity to close, so code after it keeps
     * running unless the branch returns, as the null-document branch does.
     */
    final void handleResponse(String xmlContent) {
        Log.e("xml", xmlContent);
        Document document = parseXml(xmlContent);

        if (document == null) {
            finish();
            return;
        }
        // A result of "0" in any OPERATION_RESULT element counts as failure. In that case the
        // first ERROR_MSG text, if non-empty, is shown as a toast before finishing.
        NodeList nlist = document.getElementsByTagName("OPERATION_RESULT");
        if (nlist.getLength() == 0) {
            finish();
        }
        for (int i = 0; i < nlist.getLength(); ++i) {
            Element elem = (Element) nlist.item(i);
            String txt = elem.getTextContent();
            // Trimmed before comparing, so "<OPERATION_RESULT> 0 </OPERATION_RESULT>" still takes
            // the error path, while "1" or any other text is ignored here.
            txt = txt.trim();
            if (txt.equalsIgnoreCase("0")) {
                NodeList errorList = document.getElementsByTagName("ERROR_MSG");
                if (errorList.getLength() != 0) {
                    elem = (Element) errorList.item(0);
                    txt = elem.getTextContent();
                    if (txt.length() != 0) {
                        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
            }
        }
        // Each ITEM becomes a MenuItem2 whose fields come from the first descendant with the
        // matching tag, or are empty strings when that tag is absent.
        NodeList items = document.getElementsByTagName("ITEM");
        for (int i = 0; i < items.getLength(); ++i) {
            Element node = (Element) items.item(i);
            MenuItem2 menuItem2 = new MenuItem2();
            menuItem2.setLabel(getChildText(node, "Label"));
            menuItem2.setChannel(getChildText(node, "Channel"));
            menuItem2.setType(getChildText(node, "Type"));
            menuItem2.setDescription(getChildText(node, "Description"));
            menuItem2.setOperation(getChildText(node, "Operation"));
            // getElementsByTagName searches all descendants, so Command, UssdBlock and
            // OperationBlock elements are found at any depth.
            NodeList commands = node.getElementsByTagName("Command");
            for (int j = 0; j < commands.getLength(); ++j) {
                Element cmd = (Element) commands.item(j);
                NodeList ussdNode = cmd.getElementsByTagName("UssdBlock");
                for (int k = 0; k < ussdNode.getLength(); ++k) {
                    Element ussd = (Element)ussdNode.item(k);
                    System.out.println("USSDBLOCK USSDBLOCK: " + ussd.getAttribute("Position") + " " + ussd.getAttribute("Type") + " " + ussd.getAttribute("Title") + ussd.getTextContent());
                    menuItem2.blocks.add(new UssdBlock(ussd.getAttribute("Position"), ussd.getAttribute("Type"), ussd.getAttribute("Title"), ussd.getTextContent()));
                }
                // Within each Command, all UssdBlock elements are added before any OperationBlock,
                // whatever their Position attributes say; a dialed USSD string is later built in
                // this list order.
                NodeList operationBlockNode  =  cmd.getElementsByTagName("OperationBlock");
                for (int k_  =  0; k_<operationBlockNode.getLength(); ++k_){
                    Element operationBlock  =  (Element) operationBlockNode.item(k_);
                    menuItem2.blocks.add(new UssdBlock(operationBlock.getAttribute("Position"), operationBlock.getAttribute("Type"), operationBlock.getAttribute("Title"), operationBlock.getTextContent()));
                    System.out.println("USSDBLOCK OperationBlock: " + operationBlock.getAttribute("Position") + " " + operationBlock.getAttribute("Type") + " " + operationBlock.getAttribute("Title") + operationBlock.getTextContent());
                }
            }

            // Items whose Description is "Personal account" or "Follow me", in any letter case,
            // are parsed but never listed.
            if((menuItem2.getDescription() != null && menuItem2.getDescription().equalsIgnoreCase("Personal account"))||
                    (menuItem2.getDescription() != null && menuItem2.getDescription().equalsIgnoreCase("Follow me"))){
                continue;
            }
            this.commands.add(menuItem2);
        }
        // One refresh after all items have been appended to the shared list.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < commands.size(); i++) {
            Log.d("UssdLog", "Item: "+i+ " Label: " + commands.get(i).getLabel() + " Channel:" + commands.get(i).getChannel() + " Description: " + commands.get(i).getDescription());

            for (int j = 0; j < commands.get(i).blocks.size(); j++) {
                Log.d("UssdLog", "USSD: " +j+ " Position: " +commands.get(i).blocks.get(j).getPosition()+ "Title: " +commands.get(i).blocks.get(j).getTitle()+ "Type: " +commands.get(i).blocks.get(j).getType()+ "Value: " +commands.get(i).blocks.get(j).getValue());
            }
        }

        // Also covers a response that had items, all of them filtered out above; the toast tells
        // the user nothing is available before the screen closes.
        if(commands.size() == 0){
            Toast.makeText(this, R.string.ussed_not_available, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns null on any parse failure, including the empty string fetchXml returns on error; the
     * caller then finishes the screen.
     */
    private static Document parseXml(final String xmlContent) {
        DocumentBuilder documentBuilder = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xmlContent));
            Document doc = documentBuilder.parse(inputSource);
            return doc;
        } catch (ParserConfigurationException ex) {
            Log.e("Error: ", ex.getMessage());
        } catch (SAXException ex) {
            Log.e("Error: ", ex.getMessage());
        } catch (IOException ex) {
            Log.e("Error: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the first text child of the first descendant named tag, or "" when the tag is
     * missing or empty, without trimming. For example, "<Label>Balance</Label>" gives "Balance"
     * and "<Label/>" gives "". For "<Label>A<b/>C</Label>" it gives only "A".
     */
    private static String getChildText(final Element elem, final String tag) {
        NodeList items = elem.getElementsByTagName(tag);
        Node item = items.item(0);
        String text = "";
        if (item == null) {
            return text;
        }
        if (!item.hasChildNodes()) {
            return text;
        }
        for (Node child = item.getFirstChild(); child != null; child = child
                .getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                text = child.getNodeValue();
                break;
            }
        }
        return text;
    }



    /**
     * Binds the shared commands list to rows that show each item's label and a summary of its
     * blocks; the nested view holder handles taps.
     */
    public final class UssdItemAdapter extends RecyclerView.Adapter {
        private ArrayList<MenuItem2> items;
        final USSDCommandActivity outer = USSDCommandActivity.this;

        public final class UssdItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            public TextView titleView;
            public TextView descriptionView;
            public LinearLayout itemLayout;

            /**
             * Recomputed on every tap: hasInput becomes true when any block is not Static, and
             * inputIndex then points at the first such block.
             */
            boolean hasInput = false;
            int inputIndex = -1;
            final UssdItemAdapter adapter = UssdItemAdapter.this;

            public UssdItemViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.title);
                descriptionView = (TextView) view.findViewById(R.id.description);
                itemLayout  =  (LinearLayout) view.findViewById(R.id.ll_ussd_item);
                // The whole row layout receives the tap, not just the title text.
                itemLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position  =  getAdapterPosition();
                // The adapter position indexes straight into the shared list that was bound to
                // this row.
                MenuItem2 selectedItem  =  items.get(position);
                ArrayList<UssdBlock> blocks  =  selectedItem.getBlocks();

                hasInput = false;
                inputIndex = -1;
                for (int i =  0; i < blocks.size(); i++) {
                    // Example: blocks Static "*100*", Input "Amount", Static "#" give hasInput
                    // true and inputIndex 1, so a dialog opens instead of a direct dial.
                    if (!blocks.get(i).type.equalsIgnoreCase("Static"))  {
                        hasInput  =  true;
                        inputIndex = i;
                        break;
                    }
                }
                if (hasInput) {
                    // USSD items that need input show a numeric dialog titled by the first input
                    // block; the OK listener receives the whole block list and the EditText.
                    if (selectedItem.getType().equalsIgnoreCase("USSD")) {
                        final AlertDialog.Builder dialogBuilder  =  new AlertDialog.Builder(USSDCommandActivity.this);
                        if (blocks.get(inputIndex).getTitle() != null) {
                            dialogBuilder.setTitle(blocks.get(inputIndex).getTitle());
                        }
                        EditText editText  =  new EditText(USSDCommandActivity.this);
                        editText.setGravity(Gravity.CENTER);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialogBuilder.setView(editText);
                        dialogBuilder.setPositiveButton(R.string.ok_button,  new UssdOkInputListener(this, blocks, editText));
                        dialogBuilder.setNegativeButton(R.string.button_cancel,   new UssdCancelInputListener(this));
                        dialogBuilder.show();
                    } else {
                        // Items of any other type that need input show the same numeric dialog
                        // without a title, and pass the whole item to a separate OK listener.
                        final AlertDialog.Builder dialogBuilder  =  new AlertDialog.Builder(USSDCommandActivity.this);
                        EditText editText  =  new EditText(USSDCommandActivity.this);
                        editText.setGravity(Gravity.CENTER);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialogBuilder.setView(editText);
                        dialogBuilder.setPositiveButton(R.string.ok_button,  new UssdOkOperationListener(this, selectedItem, editText));
                        dialogBuilder.setNegativeButton(R.string.button_cancel,   new UssdCancelOperationListener(this));
                        dialogBuilder.show();
                    }
                } else {
                    // Send the request from here
                    if (selectedItem.getType().equalsIgnoreCase("USSD")) {
                        // With only Static blocks, the values are joined in list order, so "*100"
                        // and "#" give "*100#", which is then dialed.
                        StringBuilder ussd  =  new StringBuilder();
                        for (int i  =  0; i < blocks.size(); i++) {
                            ussd.append(blocks.get(i).getValue());
                        }
                        placeCall(ussd.toString());
                    } else if (selectedItem.getType().equalsIgnoreCase("Operation")) {
                        BubbleActivator activator = new BubbleActivator(USSDCommandActivity.this);
                        // Sends the item's Operation text with the username saved in prefs, or ""
                        // when none is stored.
                        activator.sendActivation(prefs.getString("username", ""), selectedItem.operation, "", false);
                    }
                }
            }

        }

        public @Override
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater  =  LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, as RecyclerView requires, because the recycler
            // attaches the row itself.
            View itemView = inflater.inflate(R.layout.ussd_item_list_row, parent, false);
            return new UssdItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UssdItemViewHolder vh = (UssdItemViewHolder) holder;
            MenuItem2 item = items.get(position);
            vh.titleView.setText(item.getLabel());

            // The description joins Static blocks by value and other blocks by title, each with a
            // leading space, so it starts with a space. For example, Static "*100*", Input titled
            // "Amount", Static "#" gives " *100* Amount #".
            String temp = "";
            for (int i =  0; i < item.blocks.size(); i++) {
                UssdBlock block  = item.blocks.get(i);
                if (block.type != null && block.type.equalsIgnoreCase("Static"))  {
                    temp  = temp + " " + block.value;
                }  else {
                    if (block.title != null)
                        temp  = temp + " " + block.title;
                }
            }
            vh.descriptionView.setText(temp);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the caller's list instance, not a copy, so the activity's later additions are
         * exactly what the adapter shows.
         */
        public UssdItemAdapter(ArrayList<MenuItem2> items) {
            this.items = items;
        }
    }

    /**
     * One parsed ITEM. Its blocks keep the order handleResponse added them in, and that order is
     * the dialing order.
     */
    final class MenuItem2 {
        private String label;
        private String description;
        private String type;
        private String channel;
        /**
         * Package-visible with no getter; the row tap reads it directly as the operation to send.
         */
        String operation;
        private ArrayList<UssdBlock> blocks = new ArrayList<>();

        public final String getLabel() {
            return label;
        }

        public final void setLabel(String label) {
            this.label = label;
        }

        public final String getDescription() {
            return description;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getChannel() {
            return channel;
        }

        public final void setChannel(String channel) {
            this.channel = channel;
        }

        public final ArrayList<UssdBlock> getBlocks() {
            return this.blocks;
        }

        public final void setOperation(String operation) {
            this.operation = operation;
        }

    }

    /**
     * One piece of a menu command. A Static block contributes its value to the dialed string, and
     * any other type makes a tap open an input dialog. position is only stored and logged; it
     * never affects order.
     */
    final class UssdBlock {

        private String position;
        private String type;
        private String value;
        private String title;

        /**
         * Takes title before value, unlike the field order; callers pass the Title attribute and
         * then the element's text content.
         */
        public UssdBlock(String position, String type, String title, String value) {
            this.position = position;
            this.type = type;
            this.title = title;
            this.value = value;
        }

        public final String getPosition() {
            return this.position;
        }

        public final String getType() {
            return this.type;
        }

        public final String getValue() {
            return this.value;
        }

        public final String getTitle() {
            return title;
        }

    }

    // '#' has to be percent-encoded inside a tel: URI
    private static Uri toTelUri(String phoneNumber) {
        // Adds the tel: scheme only when it is missing, then copies each character, turning every
        // # into its percent-encoded form "%23". For example, "*100#" becomes "tel:*100%23".
        String uriString = "";
        if (!phoneNumber.startsWith("tel:")) {
            uriString  =  uriString + "tel:";
        }
        for (char c : phoneNumber.toCharArray()) {
            if (c  ==  '#') {
                uriString  =  uriString + Uri.encode("#");
            } else {
                uriString  =  uriString + c;
            }
        }
        return Uri.parse(uriString);
    }

    final void placeCall( String number) {
        // Uses ACTION_CALL, which places the call directly instead of opening the dialer; Android
        // allows this only when the app holds the CALL_PHONE permission.
        Log.d("UssdLog", "Making Call to Native: "+number);
        Intent intent  =  new Intent("android.intent.action.CALL", toTelUri(number));
        startActivity(intent);
    }
}
