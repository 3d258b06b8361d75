package info;

import java.io.Serializable;

/**
 * One cart line; isSelect is the row's check state in the cart. Also used for the read-only
 * lines of an order. Serializable because a list of it goes in the "list" extra.
 */
public class ShoppingCartInfo implements Serializable {
    private boolean isSelect;
    private String rec_id;
    private String goods_id;
    private String goods_name;
    private String price;
    private String quantity;
    private String goods_image;
    private String medicine_dose;

    public ShoppingCartInfo(boolean isSelect, String rec_id, String goods_id, String goods_name,
                            String price, String quantity, String goods_image,
                            String medicine_dose) {
        this.isSelect = isSelect;
        this.rec_id = rec_id;
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.price = price;
        this.quantity = quantity;
        this.goods_image = goods_image;
        this.medicine_dose = medicine_dose;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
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

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getMedicine_dose() {
        return medicine_dose;
    }
}
