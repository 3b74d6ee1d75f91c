/*
 * Plain holder of one event entry: id, title, image, status, paid flag, start and end dates,
 * ticket name and count, amount and a ticket detail URL. These are eleven text values, each
 * starting as "".
 */
package com.brimedor.vo;

public class MyEventVo {
    private String id = "";
    private String event_title = "";
    private String event_image = "";
    private String event_status = "";
    /**
     * is_paid is text, not a boolean, so callers compare its content themselves.
     */
    private String is_paid = "";
    /**
     * Both dates stay as unparsed text, with no check that the end follows the start.
     */
    private String event_date = "";
    private String event_end_date = "";
    private String ticket_name = "";
    /**
     * Count and amount are also text, so arithmetic needs parsing first, and "" marks an unset
     * value.
     */
    private String noOfTicket = "";
    private String amount = "";
    /**
     * Stored as given; nothing checks that it is a well-formed URL.
     */
    private String ticketDetail_url = "";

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

    public String getEvent_status() {
        return event_status;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getEvent_end_date() {
        return event_end_date;
    }

    public void setEvent_end_date(String event_end_date) {
        this.event_end_date = event_end_date;
    }

    public void setTicket_name(String ticket_name) {
        this.ticket_name = ticket_name;
    }

    public String getNoOfTicket() {
        return noOfTicket;
    }

    public void setNoOfTicket(String noOfTicket) {
        this.noOfTicket = noOfTicket;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTicketDetail_url() {
        return ticketDetail_url;
    }

    public void setTicketDetail_url(String ticketDetail_url) {
        this.ticketDetail_url = ticketDetail_url;
    }
}
