/*
 * Holds one person's name, position, e-mail, mobile number and image link as plain get/set
 * properties. Nothing here checks the values, and each field stays null until its setter is
 * called.
 */
package official.pie.com.bean;

public class EmployBean {
    private String name;
    private String position;
    private String email;
    private String mobile;
    /**
     * Stored exactly as given; nothing in this class checks whether it is a full URL or only an
     * id.
     */
    private String imageLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
