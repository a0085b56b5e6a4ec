package com.elvalio.itelmobiledialer.database;

public final class Tariff {
    public int maxRate;
    public String unit;
    public int minRate;
    public String currency;
}
