/*
 * Holds the sixteen head fields of one order as strings. All of them are set by one constructor
 * and none changes afterwards; only five have getters.
 */
package info;

import java.io.Serializable;

/**
 * One order's head data. Serializable because OrderDetailedInfo, which holds it, is.
 */
public class OrderInfo implements Serializable {
    private String order_id;
    private String order_sn;
    private String buyer_id;
    private String buyer_name;
    private String buyer_email;
    /**
     * status is kept as the raw text received, and this class maps it to nothing.
     */
    private String status;
    private String add_time;
    private String payment_id;
    private String payment_name;
    private String payment_code;
    /**
     * goods_amount, discount and order_amount are the strings as sent, so no rounding or
     * arithmetic happens in this class.
     */
    private String goods_amount;
    private String discount;
    private String order_amount;
    private String postscript;
    private String finished_time;
    private String has_eval;

    /**
     * Sixteen String parameters in field order. Because they all share one type, swapping two of
     * them, such as add_time and finished_time, compiles without error and silently exchanges the
     * values.
     */
    public OrderInfo(String order_id, String order_sn, String buyer_id, String buyer_name,
                     String buyer_email, String status, String add_time, String payment_id,
                     String payment_name, String payment_code, String goods_amount,
                     String discount, String order_amount, String postscript,
                     String finished_time, String has_eval) {
        this.order_id = order_id;
        this.order_sn = order_sn;
        this.buyer_id = buyer_id;
        this.buyer_name = buyer_name;
        this.buyer_email = buyer_email;
        this.status = status;
        this.add_time = add_time;
        this.payment_id = payment_id;
        this.payment_name = payment_name;
        this.payment_code = payment_code;
        this.goods_amount = goods_amount;
        this.discount = discount;
        this.order_amount = order_amount;
        this.postscript = postscript;
        this.finished_time = finished_time;
        this.has_eval = has_eval;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getStatus() {
        return status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getOrder_amount() {
        return order_amount;
    }
}
