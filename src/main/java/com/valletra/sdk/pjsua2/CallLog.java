/*
 * A plain mutable holder for one call log entry, with a getter and a setter per field and no
 * checks. DialogHelper passes it to the call log dialog and uses its id for deletion.
 */
package com.valletra.sdk.pjsua2;

/**
 * One row of the "call_log" table. type: 1 incoming, 2 outgoing, 3 missed.
 */
public class CallLog {
    /**
     * This is the value the call log dialog's delete choice passes to onCallIdAction.
     */
    private int id;
    private long date;
    private long duration;
    private String number;
    private String name;
    /**
     * Only codes 1 to 3 have a meaning here, but the setter accepts any int.
     */
    private int type;
    private String accountId;
    private String statusCode;
    private String statusText;
    private String imgUrl;

    /**
     * A new CallLog has 0 in its numeric fields and null in its strings until they are set.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getStatusText() { return statusText; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
