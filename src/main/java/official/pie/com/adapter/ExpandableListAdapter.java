/*
 * Feeds a two-level navigation menu to an ExpandableListView. Header MenuModels come from a list,
 * and each header's children come from a map keyed by that same header object. Group rows show the
 * name in bold with an up or down arrow when the header has children, and child rows show just the
 * name. Views are reused through convertView. Ids are plain positions, so they are not stable when
 * the lists change.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import official.pie.com.bean.MenuModel;
import official.pie.com.pie_official.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModel> listDataHeader;
    /**
     * Headers without sub-items may have no entry here; getChildrenCount then reports 0.
     */
    private HashMap<MenuModel, List<MenuModel>> listDataChild;

    public ExpandableListAdapter(Context context, List<MenuModel> listDataHeader,
                                 HashMap<MenuModel, List<MenuModel>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosititon) {
        // Resolves the header at groupPosition, then uses that object as the key into the map. The
        // list view asks only for indices below getChildrenCount.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String txtName = getChild(groupPosition, childPosition).menuName;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating without a parent means the layout_ attributes on the XML root are not
            // applied.
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(txtName);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the entry up twice, and a missing entry counts as zero children. For example, a
        // header with no map entry returns 0, and one mapped to three items returns 3.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))==null?0
                :this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final String headerTitle = getGroup(groupPosition).menuName;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // The header style is reapplied on every call because a recycled row may come from any
        // group.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        // The arrow follows the header's hasChildren flag, not the map, so the two must agree. An
        // expanded group shows ic_p_up and a collapsed one shows ic_p_down.
        if (getGroup(groupPosition).hasChildren) {
            if (isExpanded)
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_p_up, 0);
            else
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_p_down, 0);

        } else {
            // Clears any arrow left on a recycled row by a header that had children.
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when items are added or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
