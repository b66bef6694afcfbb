/*
 * Mutable order data that the game fills in and PayRequestImpl sends as form fields. Every value
 * is a string, so a price of 6 yuan is passed as "600". Any field left null is dropped from the
 * request, because HttpRequest skips null values.
 */
package com.teltarix.sdk.params;

/**
 * 支付参数, 由游戏填写; price单位为分
 */
public class PayParams {

    private String price;
    private String subject;
    private String body;
    private String order;
    private String attach;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
