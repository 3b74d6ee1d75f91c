/*
 * Plain holder of a draft event's id, title and image as text. Each value starts as "", so reading
 * one that was never set gives "" rather than null.
 */
package com.brimedor.vo;

public class DraftVo {
    private String id = "";
    private String event_title = "";
    private String event_image = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }
}
