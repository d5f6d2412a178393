/*
 * Backs an expandable list where each question is a group with exactly one child, its answer.
 * Answers are looked up in the map by question text, so the question string is the key; duplicate
 * questions share one answer, and a question absent from the map yields a null child. Row views
 * are reused through convertView and inflated only when none is given.
 */
package com.gallarex.delifood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gallarex.delifood.R;

import java.util.HashMap;
import java.util.List;

public final class FaqAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> questions;
    /**
     * Keyed by the exact strings in questions; a key that differs by even one character is not
     * found.
     */
    private HashMap<String, String> answers;

    public FaqAdapter(Context context, List<String> questions, HashMap<String, String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition is ignored because getChildrenCount fixes one child per group.
        return this.answers.get(this.questions.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the layout's own root layout params are not resolved
            // against the list.
            convertView = infalInflater.inflate(R.layout.custom_exlv_answer, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.exlv_answer);

        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group, even one whose answer is missing, reports one child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.questions.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.questions.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The group object is the question string itself, cast back from getGroup.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.custom_exlv_question, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.exlv_question);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
