/*
 * Plain holder of a currency's id, code and name as text. Each starts as "", so an unset value
 * reads as "" and not null.
 */
package com.brimedor.vo;

public class CurrencyVo {
    private String currencyId = "";
    private String currencyCode = "";
    private String currencyName = "";

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}
