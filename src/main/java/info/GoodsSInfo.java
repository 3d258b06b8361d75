/*
 * Holds a product name, dose and quantity, all as strings, so quantity is neither checked nor
 * converted to a number. Implementing Serializable lets instances go through Java object streams,
 * and all three fields are strings, which serialize as they are.
 */
package info;

import java.io.Serializable;

public class GoodsSInfo implements Serializable {
    private String goods_name;
    private String medicine_dose;
    private String quantity;

    public GoodsSInfo(String goods_name, String medicine_dose, String quantity) {
        this.goods_name = goods_name;
        this.medicine_dose = medicine_dose;
        this.quantity = quantity;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getMedicine_dose() {
        return medicine_dose;
    }

    public void setMedicine_dose(String medicine_dose) {
        this.medicine_dose = medicine_dose;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
