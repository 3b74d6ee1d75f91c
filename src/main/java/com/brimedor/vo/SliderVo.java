/*
 * Plain holder of one slider entry's seven text values: id, image, description, title, link, time
 * and day. Each starts as "", so an unset value reads as "" and not null.
 */
package com.brimedor.vo;

public class SliderVo {
    private String id = "";
    private String item_img = "";
    private String desc = "";
    private String item_title = "";
    private String item_link = "";
    /**
     * time and day are plain text; nothing here parses them or relates them to each other.
     */
    private String time = "";
    private String day = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getItem_img() {
        return item_img;
    }

    public void setItem_img(String item_img) {
        this.item_img = item_img;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public void setItem_link(String item_link) {
        this.item_link = item_link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
