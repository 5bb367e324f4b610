/*
 * Holds one system message as filled in from the reply. The shown adapter reads only the message
 * text and creation time; type and value have setters but no getters.
 */
package com.zendatix.baic.models;

/**
 * One system message of the gethistorysysmsg reply (msgArray entry).
 */
public class MessageBean {

    private int type;
    private String value;
    private String message;
    private String createTime;

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
