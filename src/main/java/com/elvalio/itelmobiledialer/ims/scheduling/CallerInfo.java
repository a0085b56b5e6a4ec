/*
 * Holds a caller id, number and group flag set once through the constructor; only the id and
 * number have getters, and isGroup shows only in toString.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

public final class CallerInfo
{
    private String callerId;
    private String number;
    private boolean isGroup;

    public CallerInfo(String callerId, String number, boolean isGroup)
    {
        this.callerId = callerId;
        this.number = number;
        this.isGroup = isGroup;
    }

    public final String getCallerId()
    {
        return this.callerId;
    }

    public final String getNumber()
    {
        return this.number;
    }

    /**
     * Leaves both strings null and the flag false.
     */
    public CallerInfo()
    {
    }

    @Override
    public final String toString()
    {
        return "callerid " + callerId + " number:" + number + " isGroup" + isGroup;
    }

}
