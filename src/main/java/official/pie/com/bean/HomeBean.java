/*
 * Holds one row of the home list. HomeFragment fills it either as the leading image row, which
 * sets only viewType, or from one Dashboard sheet row through readRow, which sets every field. Its
 * brochure fields are later read and updated when the brochure is downloaded.
 */
package official.pie.com.bean;

import java.util.ArrayList;

public class HomeBean {
    private int id;
    /**
     * HomeFragment sets 0 for the leading image row and 1 for every row parsed from the sheet.
     */
    private int viewType;
    private String title;
    private String shortDesc;
    private String longDesc;
    /**
     * The sheet's Brochure value; HomeFragment.downloadVoucher appends it to a Drive download URL.
     */
    private String brocherLink;
    /**
     * Built by readRow as Title_<brochure id>_Id.pdf, then used both as the preference key for the
     * download marker and as the file name in the Brochure folder.
     */
    private String brocherName;
    /**
     * True when the preference under brocherName holds something other than "N/A" that is at least
     * 4 characters long; HomeFragment also sets it after a download finishes.
     */
    private boolean brocherDownloaded;
    /**
     * May be empty when the row lists no usable video ids, and stays null on the image row.
     */
    private ArrayList<MultiMediaBean> mediaBeanList;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getBrocherLink() {
        return brocherLink;
    }

    public void setBrocherLink(String brocherLink) {
        this.brocherLink = brocherLink;
    }

    public String getBrocherName() {
        return brocherName;
    }

    public void setBrocherName(String brocherName) {
        this.brocherName = brocherName;
    }

    public boolean isBrocherDownloaded() {
        return brocherDownloaded;
    }

    public void setBrocherDownloaded(boolean brocherDownloaded) {
        this.brocherDownloaded = brocherDownloaded;
    }

    public ArrayList<MultiMediaBean> getMediaBeanList() {
        return mediaBeanList;
    }

    public void setMediaBeanList(ArrayList<MultiMediaBean> mediaBeanList) {
        this.mediaBeanList = mediaBeanList;
    }
}
