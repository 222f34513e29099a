/*
 * Holds one notification's title, short and long description, an extra description and a date, as
 * plain get/set properties with no checks.
 */
package official.pie.com.bean;

public class NotificationBean {
    private String title;
    private String shortDesc;
    private String longDesc;
    private String descrition;
    /**
     * Kept as text; nothing here parses or validates it.
     */
    private String date;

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

    public String getDescrition() {
        return descrition;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
