package info;

/**
 * One goods category of the main grid; type "0" lists the category, "1" the sale goods.
 */
public class MainItemInfo {
    private String cate_id;
    private String cate_name;
    private String cat_img;
    private String type;

    public MainItemInfo(String cate_id, String cate_name, String cat_img, String type) {
        this.cate_id = cate_id;
        this.cate_name = cate_name;
        this.cat_img = cat_img;
        this.type = type;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getCat_img() {
        return cat_img;
    }

    public String getType() {
        return type;
    }
}
