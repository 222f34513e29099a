package official.pie.com.bean;

/**
 * One drawer entry: a header or a child. sheetName is the sheet an entry opens, "" for none.
 */
public class MenuModel {
    public String menuName, sheetName;
    public boolean hasChildren;

    public MenuModel(String menuName, boolean hasChildren, String sheetName) {
        this.menuName = menuName;
        this.hasChildren = hasChildren;
        this.sheetName = sheetName;
    }
}
