/*
 * Feeds an expandable help list with string groups and, for each group, a list of string children.
 * Group and child rows both inflate item_help; group rows fill tv_help_group and child rows fill
 * tv_help_child, with a HelpHolder kept in each view's tag. The holder field is shared by both
 * view methods and replaced on every call. Ids are positions.
 */
package com.meltabex.nbit.everytimerfree.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meltabex.nbit.everytimerfree.R;

import java.util.ArrayList;

public class HelpAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> groups;
    private ArrayList<ArrayList<String>> children;
    /**
     * Only holds the holder of the view being filled right now; each view method assigns it before
     * using it.
     */
    private HelpHolder holder = null;

    /**
     * childData must hold one inner list per group, at the same index as that group.
     */
    public HelpAdapter(Context context, ArrayList<String> groupData, ArrayList<ArrayList<String>> childData)
    {
        inflater = LayoutInflater.from(context);
        groups = groupData;
        children = childData;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // An out-of-range group or child index throws from ArrayList.get.
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child index is returned, so children at the same index in different groups
        // share an id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            holder = new HelpHolder();
            // A null root drops the XML root's layout_ attributes, unlike group rows, which are
            // inflated against the parent.
            convertView = inflater.inflate(R.layout.item_help, null);
            holder.childText = convertView.findViewById(R.id.tv_help_child);
            convertView.setTag(holder);
        }
        else
            holder = (HelpHolder)convertView.getTag();

        holder.childText.setText(getChild(groupPosition,childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without an inner list at its index throws here, so childData needs at least as
        // many entries as groupData.
        return children.get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            holder = new HelpHolder();
            convertView = inflater.inflate(R.layout.item_help, parent, false);
            holder.groupText = convertView.findViewById(R.id.tv_help_group);
            convertView.setTag(holder);
        }
        else
            holder = (HelpHolder)convertView.getTag();

        holder.groupText.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each holder fills only one of its fields: groupText for group rows, childText for child
     * rows.
     */
    static class HelpHolder
    {
        public TextView groupText;
        public TextView childText;
    }
}
