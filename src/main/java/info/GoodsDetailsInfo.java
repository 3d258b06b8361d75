/*
 * Holds the full detail of one product: thirteen text fields, a list of SaidInfo entries and a
 * list of image URLs. JsonUtil.getGoodsDetails creates it with the no-argument constructor and
 * fills it through the setters one field at a time, so when parsing stops early the fields not yet
 * reached stay null. Price and every other scalar are kept as strings exactly as read, with no
 * numeric conversion.
 */
package info;

import java.util.ArrayList;

public class GoodsDetailsInfo {
    private String goods_id;
    private String goods_name;
    private String description;
    private String price;
    private String kzj_goods_id;
    private String medicine_dose;
    private String component;
    private String indication;
    private String usage_dosage;
    private String contraindication;
    private String announcements;
    private String drug_interaction;
    private String period_of_validity;
    /**
     * Entries built by JsonUtil.getGoodsDetails from the said array, each with content, time,
     * portrait and user_name; set after imgs, so it can be null while imgs is filled.
     */
    private ArrayList<SaidInfo> said;
    /**
     * Image URLs in the order of the img array, one per element's image_url value.
     */
    private ArrayList<String> imgs;

    /**
     * Leaves every field null; the parser relies on this and sets fields afterwards.
     */
    public GoodsDetailsInfo() {
    }

    /**
     * Fills all fields at once; the two lists are stored as given, not copied, so later changes by
     * the caller show through.
     */
    public GoodsDetailsInfo(String goods_id, String goods_name, String description, String price, String kzj_goods_id, String medicine_dose, String component, String indication, String usage_dosage, String contraindication, String announcements, String drug_interaction, String period_of_validity, ArrayList<SaidInfo> said, ArrayList<String> imgs) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.description = description;
        this.price = price;
        this.kzj_goods_id = kzj_goods_id;
        this.medicine_dose = medicine_dose;
        this.component = component;
        this.indication = indication;
        this.usage_dosage = usage_dosage;
        this.contraindication = contraindication;
        this.announcements = announcements;
        this.drug_interaction = drug_interaction;
        this.period_of_validity = period_of_validity;
        this.said = said;
        this.imgs = imgs;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKzj_goods_id() {
        return kzj_goods_id;
    }

    public void setKzj_goods_id(String kzj_goods_id) {
        this.kzj_goods_id = kzj_goods_id;
    }

    public String getMedicine_dose() {
        return medicine_dose;
    }

    public void setMedicine_dose(String medicine_dose) {
        this.medicine_dose = medicine_dose;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getUsage_dosage() {
        return usage_dosage;
    }

    public void setUsage_dosage(String usage_dosage) {
        this.usage_dosage = usage_dosage;
    }

    public String getContraindication() {
        return contraindication;
    }

    public void setContraindication(String contraindication) {
        this.contraindication = contraindication;
    }

    public String getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(String announcements) {
        this.announcements = announcements;
    }

    public String getDrug_interaction() {
        return drug_interaction;
    }

    public void setDrug_interaction(String drug_interaction) {
        this.drug_interaction = drug_interaction;
    }

    public String getPeriod_of_validity() {
        return period_of_validity;
    }

    public void setPeriod_of_validity(String period_of_validity) {
        this.period_of_validity = period_of_validity;
    }

    /**
     * Returns the stored list itself, so adding or removing entries changes this object's
     * contents.
     */
    public ArrayList<SaidInfo> getSaid() {
        return said;
    }

    public void setSaid(ArrayList<SaidInfo> said) {
        this.said = said;
    }

    /**
     * Same shared reference as getSaid; callers that edit the list edit the detail record too.
     */
    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * Replaces the reference; a null here leaves getImgs returning null.
     */
    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }
}
