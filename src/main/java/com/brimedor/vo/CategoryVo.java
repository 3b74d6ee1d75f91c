/*
 * Plain holder of a category's five text values. Each starts as "", so a getter returns "" rather
 * than null until a setter stores null.
 */
package com.brimedor.vo;

public class CategoryVo {
    private String id = "";
    private String title = "";
    private String img = "";
    private String icon = "";
    /**
     * is_data is kept as text like the rest; no value here is parsed or checked.
     */
    private String is_data = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIs_data() {
        return is_data;
    }

    public void setIs_data(String is_data) {
        this.is_data = is_data;
    }
}
