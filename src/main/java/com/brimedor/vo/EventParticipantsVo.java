/*
 * Plain holder of one participant record: event, ticket, dates, name, e-mail, phone, amount,
 * transaction and status values, thirteen in all. Every value is kept as text and starts as "", so
 * an unset value reads as "" rather than null.
 */
package com.brimedor.vo;

public class EventParticipantsVo {
    private String id = "";
    private String event_name = "";
    private String email = "";
    private String ticketName = "";
    /**
     * The ticket count is kept as text, so a caller must parse it before counting; "" means it was
     * never set.
     */
    private String numberTicket = "";
    /**
     * Dates are stored as received; nothing parses them or checks their order.
     */
    private String startDate = "";
    private String endDate = "";
    private String name = "";
    /**
     * The amount is also text, in whatever format the setter was given, so parse it before any
     * arithmetic.
     */
    private String amount = "";
    private String phone = "";
    /**
     * status and payu_status are separate fields, and setting one leaves the other unchanged.
     */
    private String status = "";
    private String txnid = "";
    private String payu_status = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getNumberTicket() {
        return numberTicket;
    }

    public void setNumberTicket(String numberTicket) {
        this.numberTicket = numberTicket;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public void setPayu_status(String payu_status) {
        this.payu_status = payu_status;
    }
}
