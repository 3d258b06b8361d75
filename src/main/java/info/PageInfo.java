/*
 * Holds paging data: a page count, a list of page links and the next-page link, all as text.
 */
package info;

import java.util.ArrayList;

public class PageInfo {
    private String page_count;
    private ArrayList<String> page_links;
    private String next_link;

    public PageInfo(String page_count, ArrayList<String> page_links, String next_link) {
        this.page_count = page_count;
        this.page_links = page_links;
        this.next_link = next_link;
    }

    /**
     * Used by JsonUtil.getPageInfo, which sets only next_link and leaves page_count and page_links
     * null; code reading those two from a parsed PageInfo must handle null.
     */
    public PageInfo() {
    }

    public String getNext_link() {
        return next_link;
    }

    public void setNext_link(String next_link) {
        this.next_link = next_link;
    }

    public String getPage_count() {
        return page_count;
    }

    public void setPage_count(String page_count) {
        this.page_count = page_count;
    }

    public ArrayList<String> getPage_links() {
        return page_links;
    }

    public void setPage_links(ArrayList<String> page_links) {
        this.page_links = page_links;
    }

}
