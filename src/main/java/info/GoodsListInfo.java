/*
 * Holds one goods entry's six text fields, fixed at construction and returned unchanged by the
 * getters. It is not Serializable, so unlike AddressInfo it cannot be put in an extra as an
 * object.
 */
package info;

/**
 * One goods entry of a goods list or search result.
 */
public class GoodsListInfo {
    private String goods_name;
    private String goods_id;
    private String default_image;
    private String description;
    /**
     * price is kept as the string received, so any formatting or arithmetic happens in the caller.
     */
    private String price;
    private String medicine_dose;

    public GoodsListInfo(String goods_name, String goods_id, String default_image,
                         String description, String price, String medicine_dose) {
        this.goods_name = goods_name;
        this.goods_id = goods_id;
        this.default_image = default_image;
        this.description = description;
        this.price = price;
        this.medicine_dose = medicine_dose;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getDefault_image() {
        return default_image;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getMedicine_dose() {
        return medicine_dose;
    }
}
