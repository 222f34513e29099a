/*
 * Describes one video in a home row: its id, the cached thumbnail link, title and description, and
 * a view type that readRow sets to 2.
 */
package official.pie.com.bean;

public class MultiMediaBean {
    /**
     * The video's position in the comma-split list, counting skipped entries, so ids can have
     * gaps; for example "abcd, x, efgh" gives ids 0 and 2.
     */
    private int id;
    private int viewType;
    /**
     * Holds the value cached under "<videoID>_I", which is "N/A" when nothing was cached.
     */
    private String link;
    private String videoID;
    private String videoTitle;
    private String videoDesc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }
}
