/*
 * Feeds a list of FaqData into an ExpandableListView. Each entry's Title is a group row and each
 * string in its Answer list is a child row. Views are inflated from two layouts when no recycled
 * view is given, then filled from the list at the requested positions. Group and child ids are
 * simply their positions and are declared unstable, and no child can be selected.
 */
package com.belvatix.koreandictionary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.koreandictionary.FaqData;
import com.belvatix.koreandictionary.R;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    Context mContext;
    ArrayList<FaqData> mFaqData;

    public ExpandableAdapter(Context context, ArrayList<FaqData> data) {
        mContext = context;
        mFaqData = data;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    /**
     * Inflated with no parent view, so the layout root's parameters are not resolved against a
     * container.
     */
    public View getChildGenericView() {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.simple_expandable_list_child_item, null);
    }

    public View getParentGenericView() {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.simple_expandable_list_item, null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFaqData.get(groupPosition).Answer.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View v = null;
        // A recycled convertView is reused as it is, since every child row comes from the same
        // layout.
        if (convertView == null) {
            v = getChildGenericView();
        } else {
            v = convertView;
        }
        // The child layout must contain a TextView with the id android.R.id.text1.
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        String childText = mFaqData.get(groupPosition).Answer.get(childPosition);
        textView.setText(childText);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group reports its own answer count, so an empty Answer list gives a group with no
        // children.
        return mFaqData.get(groupPosition).Answer.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFaqData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mFaqData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            v = getParentGenericView();
        } else {
            v = convertView;
        }
        // The group layout needs R.id.indicator and R.id.text. The arrow is set on every bind
        // because a recycled view keeps its old image.
        ImageView img = (ImageView)v.findViewById(R.id.indicator);
        TextView textView = (TextView) v.findViewById(R.id.text);

        String parentText = mFaqData.get(groupPosition).Title;
        textView.setText(parentText);
        if(isExpanded)
            img.setImageResource(R.drawable.icon_list_arrow_up);
        else
            img.setImageResource(R.drawable.icon_list_arrow_dn);

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow positions, so they would change if the list were reordered.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
