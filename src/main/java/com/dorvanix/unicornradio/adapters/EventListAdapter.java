/*
 * Feeds an expandable list where each group is a MonthEvents entry and each child is one EventData
 * from that month's eventDataArrayList. Groups and children are looked up by position directly in
 * the list passed to the constructor, so that list must not change without a notifyDataSetChanged
 * call. Row views are inflated once and then reused through a holder kept in the view's tag. Each
 * bind rewrites the text, the label slots and the theme colours, so nothing carries over from the
 * row a view showed before. The theme is read from Desing.isLightMode at bind time.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;

public class EventListAdapter extends BaseExpandableListAdapter {
    /**
     * Built once in the constructor from the given context and used for both group and child rows.
     */
    LayoutInflater inflater;
    int expendPos = -1;
    private Context context;
    private ArrayList<MonthEvents> monthEvents;
    public EventListAdapter(Context context, ArrayList<MonthEvents> monthEvents) {
        this.context = context;
        this.monthEvents = monthEvents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public EventData getChild(int groupPosition, int childPosition) {
        return monthEvents.get(groupPosition).eventDataArrayList
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so an id names a slot and not an event; hasStableIds says so.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        EventData eventData = getChild(groupPosition, childPosition);
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle. The holder is stored in the tag
        // so that later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_event, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvEventTitle.setText(eventData.title);
        viewHolder.tvEventDesc.setText(eventData.description);
        viewHolder.tvViewDate.setText(eventData.day);
        viewHolder.tvEventToFrom.setText(eventData.eventFromTo);

        // The three slots fill in order through the index i, so the first label that applies takes
        // the first slot.
        TextView tvs[] = {viewHolder.tvEventOption1, viewHolder.tvEventOption2, viewHolder.tvEventOption3};
        // Each bind starts from empty, hidden slots, so a reused view keeps no label of the event it
        // showed before.
        for (TextView tv : tvs) {
            tv.setText("");
            tv.setVisibility(View.INVISIBLE);
        }
        // i counts the slots used so far, and isEntered records whether any slot got a label.
        int i = 0;
        boolean isEntered = false;
        // A free event puts its label in slot 0 and moves i to 1.
        if (eventData.isFree) {
            String free = context.getString(R.string.free);
            tvs[i].setText(free);
            tvs[i].setVisibility(View.VISIBLE);
            i++;
            isEntered = true;
        }
        // fromAge must not be null, since equals is called on it. The age text goes into slot i
        // without advancing it: for a free event it fills slot 1, otherwise slot 0.
        if (!eventData.fromAge.equals("")) {
            Spannable ageText = new SpannableString(eventData.fromAge);
            // Only the first character gets the colour. The empty check above keeps the span end
            // of 1 within the text.
            ageText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A20")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvs[i].setText(ageText, TextView.BufferType.SPANNABLE);
            tvs[i].setVisibility(View.VISIBLE);
            isEntered = true;
        }

        // The extra-info row shows only when at least one label was set.
        if (!isEntered) {
            viewHolder.viewExtraEvent.setVisibility(View.GONE);
        } else {
            viewHolder.viewExtraEvent.setVisibility(View.VISIBLE);
        }
        // The theme is reapplied on every bind, so a recycled view follows the current mode.
        setUpTheme(viewHolder);
        return convertView;
    }

    /**
     * Starts from dark-mode values (white text, dark circle and arrow) and switches to black text
     * and the light drawables when light mode is on. Grey is used for the faded text in both
     * modes.
     */
    private void setUpTheme(ViewHolder viewHolder) {
        int colorDark = Color.WHITE;
        int colorFade = Color.GRAY;
        int btnBg = R.drawable.circle_dark;
        viewHolder.accessoryView.setImageResource(R.mipmap.dark_arrow);
        if (Desing.isLightMode()) {
            colorDark = Color.BLACK;
            btnBg = R.drawable.circle_light;
            viewHolder.accessoryView.setImageResource(R.mipmap.light_arrow);
        }
        viewHolder.tvEventToFrom.setTextColor(colorDark);
        viewHolder.tvEventTitle.setTextColor(colorDark);
        viewHolder.tvViewDate.setTextColor(colorDark);

        viewHolder.tvEventDesc.setTextColor(colorFade);
        viewHolder.tvEventOption1.setTextColor(colorFade);
        viewHolder.tvEventOption2.setTextColor(colorFade);
        viewHolder.tvEventOption3.setTextColor(colorFade);
        // The date sits on a circle drawable that matches the mode.
        viewHolder.tvViewDate.setBackgroundResource(btnBg);

        if(Desing.isLightMode()){
            viewHolder.childDivider.setImageResource(R.mipmap.light_devider);
        } else{
            viewHolder.childDivider.setImageResource(R.mipmap.dark_devider);
        }
    }

    /**
     * Looks up every child view once and blanks the texts and option slots, so a freshly inflated
     * row starts empty. Reused rows do not pass through this constructor, which is why
     * getChildView clears the option slots itself.
     */
    private static class ViewHolder {
        ImageView accessoryView, childDivider;
        TextView tvViewDate, tvEventTitle, tvEventDesc, tvEventToFrom, tvEventOption1, tvEventOption2, tvEventOption3;
        View viewExtraEvent;

        ViewHolder(View convertView) {
            accessoryView = (ImageView) convertView.findViewById(R.id.accessoryView);
            childDivider = (ImageView) convertView.findViewById(R.id.childDivider);
            tvViewDate = (TextView) convertView.findViewById(R.id.tvViewDate);
            tvEventTitle = (TextView) convertView.findViewById(R.id.tvEventTitle);

            tvEventDesc = (TextView) convertView.findViewById(R.id.tvEventDesc);
            tvEventToFrom = (TextView) convertView.findViewById(R.id.tvEventToFrom);
            tvEventOption1 = (TextView) convertView.findViewById(R.id.tvEventOption1);
            tvEventOption2 = (TextView) convertView.findViewById(R.id.tvEventOption2);
            tvEventOption3 = (TextView) convertView.findViewById(R.id.tvEventOption3);
            viewExtraEvent = convertView.findViewById(R.id.viewExtraEvent);
            tvEventOption1.setVisibility(View.INVISIBLE);
            tvEventOption2.setVisibility(View.INVISIBLE);
            tvEventOption3.setVisibility(View.INVISIBLE);
            tvEventTitle.setText("");
            tvEventDesc.setText("");
            tvEventToFrom.setText("");
            tvEventOption1.setText("");
            tvEventOption2.setText("");
            tvEventOption3.setText("");
            // A transparent background lets the list's own background show behind each child row.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the current children of the month at this position, so it stays in step with
        // getChild.
        return monthEvents.get(groupPosition).eventDataArrayList
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthEvents.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return monthEvents.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Like child ids, group ids are positions.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This local shadows the field of the same name, so the field is reached through this.
        MonthEvents monthEvents = this.monthEvents.get(groupPosition);
        ViewHolderHeader viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_list_group, parent, false);
            viewHolder = new ViewHolderHeader(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }
        // DateHelper.getMonth receives monthOfEvent minus one, so a stored 3 is passed as 2.
        viewHolder.tvEventListHeader.setText(DateHelper.getMonth(monthEvents.monthOfEvent - 1));
        if (Desing.isLightMode()) {
            viewHolder.tvEventListHeader.setTextColor(Color.BLACK);
        } else {
            viewHolder.tvEventListHeader.setTextColor(Color.WHITE);
        }


        // The icon is set on every bind because a recycled header may have come from a group in
        // the other state.
        if (!isExpanded) {
            viewHolder.imgEventHeader.setImageResource(R.mipmap.less_channels);
        } else {
            viewHolder.imgEventHeader.setImageResource(R.mipmap.more_channels);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are only positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every event row accepts clicks.
        return true;
    }

    /**
     * Holds the header's title and expand icon. The icon starts in the unselected state.
     */
    private static class ViewHolderHeader {
        TextView tvEventListHeader;
        ImageView imgEventHeader;

        ViewHolderHeader(View convertView) {
            tvEventListHeader = (TextView) convertView.findViewById(R.id.tvEventListHeader);
            imgEventHeader = (ImageView) convertView.findViewById(R.id.imgEventHeader);
            imgEventHeader.setSelected(false);
        }
    }
}
