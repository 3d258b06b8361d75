/*
 * Holds one article's summary fields, set by the constructor and returned unchanged by the
 * getters.
 */
package info;

/**
 * One health article of the article/index list. content is always null: JsonUtil never fills it.
 */
public class HeathInfo {
    private String article_id;
    private String title;
    private String description;
    /**
     * add_time is the text as received; no date parsing happens here, so its format is whatever
     * the caller passed.
     */
    private String add_time;
    private String logo;
    private String content;

    /**
     * Six String parameters in field order; article_id is read back through getId().
     */
    public HeathInfo(String article_id, String title, String description, String add_time,
                     String logo, String content) {
        this.article_id = article_id;
        this.title = title;
        this.description = description;
        this.add_time = add_time;
        this.logo = logo;
        this.content = content;
    }

    /**
     * The article_id.
     */
    public String getId() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getLogo() {
        return logo;
    }
}
