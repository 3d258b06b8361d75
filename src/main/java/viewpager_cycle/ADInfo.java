package viewpager_cycle;

/**
 * One banner page: an image URL (logo) with its title and link; goods photos carry only a logo.
 */
public class ADInfo {
    private String title;
    private String link;
    private String logo;

    public ADInfo() {
    }

    public ADInfo(String title, String link, String logo) {
        this.title = title;
        this.link = link;
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
