package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * What the money server has answered so far in this screen: the login nonce, the countries, the
 * amounts offered for the chosen country, the report and the pending transfer.
 */
public final class MoneyDataStore {
    public String nonce = "";
    public final ArrayList<String> countries = new ArrayList<>();
    public final ArrayList<String> amounts = new ArrayList<>();
    public final ArrayList<MoneyListItem> report = new ArrayList<>();
    /** The transfer being entered: country, amount, recipient number and name. */
    public String country = "";
    public String amount = "";
    public String recipientNumber = "";
    public String recipientName = "";
    /** The server's id and quote of the transfer awaiting confirmation. */
    public String transactionId = "";
    public String message = "";
}
