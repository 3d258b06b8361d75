/*
 * Holds one review's content, time, portrait and user name as strings fixed at construction and
 * returned unchanged.
 */
package info;

/**
 * One user review of a goods, from the "said" array of goods_details.
 */
public class SaidInfo {
    private String content;
    /**
     * time is the text as received; this class does no date parsing or formatting.
     */
    private String time;
    private String portrait;
    private String user_name;

    public SaidInfo(String content, String time, String portrait, String user_name) {
        this.content = content;
        this.time = time;
        this.portrait = portrait;
        this.user_name = user_name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getUser_name() {
        return user_name;
    }
}
