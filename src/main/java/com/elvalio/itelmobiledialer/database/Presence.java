package com.elvalio.itelmobiledialer.database;

public final class Presence {
    public int state;
    public String note;
    public int id;
    public String number;
}
