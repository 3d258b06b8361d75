/*
 * Holds one ordered goods line as eight strings, set by the constructor and returned unchanged. It
 * is Serializable, so a list of them can go through an Intent extra or another object stream.
 */
package info;

import java.io.Serializable;

/**
 * One goods line of an order from order/get_info.
 */
public class OrderGoodsInfo implements Serializable {
    private String rec_id;
    private String order_id;
    private String goods_id;
    private String goods_name;
    private String price;
    /**
     * quantity and price are both text, so a line total needs both parsed first: for example "2"
     * and "9.50" give 19.00.
     */
    private String quantity;
    private String goods_image;
    private String medicine_dose;

    /**
     * Eight String parameters in field order; a null argument is stored and returned as null.
     */
    public OrderGoodsInfo(String rec_id, String order_id, String goods_id, String goods_name,
                          String price, String quantity, String goods_image,
                          String medicine_dose) {
        this.rec_id = rec_id;
        this.order_id = order_id;
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.price = price;
        this.quantity = quantity;
        this.goods_image = goods_image;
        this.medicine_dose = medicine_dose;
    }

    public String getRec_id() {
        return rec_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getMedicine_dose() {
        return medicine_dose;
    }
}
