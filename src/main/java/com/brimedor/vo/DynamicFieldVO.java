/*
 * Plain holder of one dynamic field: its id and label as text, both starting as "", and a checked
 * flag that starts false until setChecked changes it.
 */
package com.brimedor.vo;

public class DynamicFieldVO {
    private String id = "";
    private String label = "";
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
