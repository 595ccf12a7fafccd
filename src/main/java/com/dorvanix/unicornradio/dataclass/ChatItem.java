/*
 * Holds one chat message as plain strings, with a getter and a setter for each field and no
 * checks. Every field starts as null until it is set. Nothing here derives date or time from
 * json_date, so a caller that builds an item fills all three itself.
 */
package com.dorvanix.unicornradio.dataclass;

/**
 * One chat message as shown in the chat list.
 */
public class ChatItem {

    private String messageId;
    private String name;
    private String image;
    private String message;
    private String time;
    private String date;
    /**
     * Stays null until setJson_date is called.
     */
    private String json_date;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The message's date_time as the server sent it.
     */
    public String getJson_date() {
        return json_date;
    }

    public void setJson_date(String json_date) {
        this.json_date = json_date;
    }
}
