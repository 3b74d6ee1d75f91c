/*
 * Holds one gallery image as a URL text, a base64 flag and a Bitmap. The URL starts as "", the
 * flag as false and the Bitmap as null, and nothing ties the three together.
 */
package com.brimedor.vo;

import android.graphics.Bitmap;

public class EventEditGallery {
    private String imagerUrl = "";
    private boolean base64;
    private Bitmap bmp;

    public String getImagerUrl() {
        return imagerUrl;
    }

    public void setImagerUrl(String imagerUrl) {
        this.imagerUrl = imagerUrl;
    }

    public boolean isBase64() {
        return base64;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }
}
