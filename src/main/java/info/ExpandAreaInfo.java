/*
 * Pairs an area name with an image URL, both as strings; JsonUtil.getExpandAreaInfoList builds one
 * per array element from the area_name and img_url keys.
 */
package info;

public class ExpandAreaInfo {
    private String area_name;
    private String img_url;

    public ExpandAreaInfo(String area_name, String img_url) {
        this.area_name = area_name;
        this.img_url = img_url;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
