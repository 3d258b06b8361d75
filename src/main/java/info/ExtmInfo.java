/*
 * Holds the delivery and shipping details of one order as nine strings, set by the constructor and
 * returned unchanged by the getters. Being Serializable lets it go through an Intent extra or
 * another object stream.
 */
package info;

import java.io.Serializable;

/**
 * The delivery part of an order (consignee, address, shipping) from order/get_info.
 */
public class ExtmInfo implements Serializable {
    private String order_id;
    private String consignee;
    private String address;
    private String phone_mob;
    private String shipping_id;
    private String shipping_name;
    /**
     * shipping_fee is the text as received, so a caller that adds it to an amount must parse it
     * first.
     */
    private String shipping_fee;
    private String comm_id;
    private String comm_name;

    /**
     * Nine String parameters in field order; a null is kept as null and returned by the matching
     * getter.
     */
    public ExtmInfo(String order_id, String consignee, String address, String phone_mob,
                    String shipping_id, String shipping_name, String shipping_fee,
                    String comm_id, String comm_name) {
        this.order_id = order_id;
        this.consignee = consignee;
        this.address = address;
        this.phone_mob = phone_mob;
        this.shipping_id = shipping_id;
        this.shipping_name = shipping_name;
        this.shipping_fee = shipping_fee;
        this.comm_id = comm_id;
        this.comm_name = comm_name;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone_mob() {
        return phone_mob;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getComm_name() {
        return comm_name;
    }
}
