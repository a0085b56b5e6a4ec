package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * One row of the money transfer report: a past transfer as the server lists it
 * ("date|recipient|amount|status").
 */
public final class MoneyListItem {
    public final String date;
    public final String recipient;
    public final String amount;
    public final String status;

    public MoneyListItem(String date, String recipient, String amount, String status) {
        this.date = date;
        this.recipient = recipient;
        this.amount = amount;
        this.status = status;
    }

    /** Parses one report entry; missing parts stay empty. */
    static MoneyListItem parse(String entry) {
        String[] parts = (entry + "|||").split("\\|", -1);
        return new MoneyListItem(parts[0], parts[1], parts[2], parts[3]);
    }

    @Override
    public String toString() {
        return date + "  " + recipient + "  " + amount + "  " + status;
    }
}
