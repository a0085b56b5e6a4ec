package com.elvalio.itelmobiledialer.topup;

/**
 * An entry of the top-up catalog: a module (the product, e.g. airtime) or one of its services (the
 * operator), each with the server's id and a display name.
 */
public final class TopUpModule {
    private final int id;
    private final String name;

    public TopUpModule(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
