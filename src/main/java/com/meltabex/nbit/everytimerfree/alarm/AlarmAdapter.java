/*
 * Shows one list row per TimerItem, with its on and off times, seven day labels, an icon decoded
 * from Base64 text and an on/off switch. getView inflates a row or reuses a recycled one, keeps
 * its views in an AlarmHolder stored as the row's tag, and calls bind to fill text, colours and
 * switch state for the position. Toggling the switch recolours the row, greys or restores the
 * icon, schedules or cancels alarms through AlarmScheduler, stores the new state on the item and
 * writes the whole list to shared preferences as JSON. setSwitchState raises suppressListener
 * around each programmatic setChecked, so bind never starts that toggle path itself.
 */
package com.meltabex.nbit.everytimerfree.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meltabex.nbit.everytimerfree.AlarmScheduler;
import com.meltabex.nbit.everytimerfree.PrefKeys;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.TimerItem;

import java.util.ArrayList;

/**
 * Silences lint for the plain Switch in the holder and for inflating the row with a null root in
 * getView.
 */
@SuppressLint({"UseSwitchCompatOrMaterialCode", "InflateParams"})
public class AlarmAdapter extends BaseAdapter
{
    // The constructor stores the caller's list reference, so the toggle listener changes the
    // caller's items in place and saveAlarms writes that same list.
    ArrayList<TimerItem> items;
    Context context;
    // Starts at 1 and counts getView calls up to getCount(). It only counts up, so it matches
    // getCount() only while the list has not shrunk below it.
    int boundCount;
    // Fetched again in getView each time a new row has to be inflated.
    LayoutInflater inflater = null;
    // Ignores switch changes while a row is bound
    boolean suppressListener = true;
    // Overwritten by every getView call, so afterwards it holds the holder of the row bound last;
    // the switch listener uses its own local holder from the row's tag instead.
    public AlarmHolder holder;

    public AlarmAdapter(Context c, ArrayList<TimerItem> list)
    {
        context = c;
        items = list;
        boundCount = 1;
    }

    // Writes the whole list as one JSON string under ALARM_LIST in the preferences file named
    // TIMER_LIST. apply() stores it asynchronously. If toJson throws, nothing is applied and a
    // short toast is shown instead.
    private void saveAlarms(ArrayList<TimerItem> list)
    {
        SharedPreferences pref =
                context.getSharedPreferences(PrefKeys.TIMER_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        try
        {
            String json = gson.toJson(list);
            editor.putString(PrefKeys.ALARM_LIST, json);
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "Save Fail", Toast.LENGTH_SHORT).show();
        }
    }

    // The flag is raised while setChecked runs, so a change listener fired by it does nothing.
    private void setSwitchState(Switch sw, boolean flag, int position)
    {
        suppressListener = true;
        sw.setChecked(flag);
        suppressListener = false;
    }

    // Takes Base64 text with the default flags. It returns null for null or undecodable input, or
    // when the bytes are not an image. The caller still wraps the result in a BitmapDrawable.
    public Bitmap decodeImage(String src)
    {
        try
        {
            byte[] decBytes = Base64.decode(src, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decBytes, 0, decBytes.length);
        }
        catch (Exception e)
        {
            e.getMessage();
            return null;
        }
    }

    // switchOn is the row's switch state and daySelected marks a selected day. A selected day is
    // colorAccent on an enabled row and inactive_turn_on on a disabled one. An unselected day is
    // inactive either way.
    public void applyTextColor(Context context, boolean daySelected, TextView text, boolean switchOn)
    {
        if (switchOn)
            if (!daySelected)
                text.setTextColor(context.getColor(R.color.inactive));
            else
                text.setTextColor(context.getColor(R.color.colorAccent));
        else if (!daySelected)
            text.setTextColor(context.getColor(R.color.inactive));
        else
            text.setTextColor(context.getColor(R.color.inactive_turn_on));
    }



    // Uses active when isActive is set and inactive otherwise.
    public void setActiveTextColor(Context context, boolean isActive, TextView text)
    {
        text.setTextColor((!isActive) ? context.getColor(R.color.inactive) : context.getColor(R.color.active));
    }

    // This is the number of rows the list asks getView for; boundCount is compared against it.
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    // The id is just the index, so an item's id changes when items before it are added or removed.
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated, its views are looked up once and the switch listener is attached
        // once. A recycled row keeps that listener, so the listener must read the row's current
        // position from the switch tag rather than capture it here.
        if(convertView == null)
        {
            inflater = LayoutInflater.from(context);
            // With a null root, the layout_ attributes on the XML root element are not applied.
            convertView = inflater.inflate(R.layout.listview_alarm, null);

            holder = new AlarmHolder();
            holder.onTimeText = convertView.findViewById(R.id.tv_onTime);
            holder.offTimeText = convertView.findViewById(R.id.tv_offTime);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.iconLabel = convertView.findViewById(R.id.tv_icon_label);
            holder.sunText = convertView.findViewById(R.id.tv_sun);
            holder.monText = convertView.findViewById(R.id.tv_mon);
            holder.tueText = convertView.findViewById(R.id.tv_tue);
            holder.wedText = convertView.findViewById(R.id.tv_wed);
            holder.thuText = convertView.findViewById(R.id.tv_thu);
            holder.friText = convertView.findViewById(R.id.tv_fri);
            holder.satText = convertView.findViewById(R.id.tv_sat);
            holder.onTimeLabel = convertView.findViewById(R.id.item_ontime);
            holder.offTimeLabel = convertView.findViewById(R.id.item_offtime);
            holder.waveText = convertView.findViewById(R.id.item_wave);
            holder.switchLayout = convertView.findViewById(R.id.ll_switch);
            holder.turnSwitch = convertView.findViewById(R.id.sw_turn);
            // Runs for user toggles and for any setChecked call made while suppressListener is
            // false; it repeats bind's colouring for the new state and then schedules or cancels.
            holder.turnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                    if(!suppressListener)
                    {
                        // A recycled row shows another item than the one it was inflated for, so
                        // the holder is this row's and the position the one bind() last gave it.
                        AlarmHolder holder = (AlarmHolder) ((View) compoundButton.getParent()).getTag();
                        // The Integer tag is unboxed here, so it must have been set by bind before
                        // the switch can be toggled.
                        int position = (Integer) compoundButton.getTag();
                        String imgStr = items.get(position).getIconImage();
                        // The icon is decoded again from its string on every toggle; a null bitmap
                        // still becomes a drawable that draws nothing.
                        Bitmap icon = decodeImage(imgStr);
                        Drawable dicon = new BitmapDrawable(context.getResources(), icon);
                        if(active)
                        {
                            setActiveTextColor(context, items.get(position).isOnTimeActive(), holder.onTimeLabel);
                            setActiveTextColor(context, items.get(position).isOnTimeActive(), holder.onTimeText);
                            setActiveTextColor(context, items.get(position).isOffTimeActive(), holder.offTimeLabel);
                            setActiveTextColor(context, items.get(position).isOffTimeActive(), holder.offTimeText);
                            setActiveTextColor(context, true, holder.iconLabel);
                            setActiveTextColor(context, true, holder.waveText);
                            // getDaysOfWeek() must have at least seven entries: index 0 colours
                            // sunText and index 6 colours satText.
                            applyTextColor(context, items.get(position).getDaysOfWeek()[0], holder.sunText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[1], holder.monText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[2], holder.tueText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[3], holder.wedText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[4], holder.thuText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[5], holder.friText, true);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[6], holder.satText, true);
                            holder.icon.setImageDrawable(dicon);

                            // A saturation of 1 leaves the icon's colours unchanged, replacing the
                            // greyscale filter set when the switch was off.
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(1);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                            holder.icon.setColorFilter(filter);

                            // Scheduling is keyed by the item's list position, while the off
                            // branch cancels by the item's on and off ids.
                            AlarmScheduler scheduler = new AlarmScheduler(context);
                            scheduler.schedule(position, 1);
                        }
                        else
                        {
                            setActiveTextColor(context, false, holder.onTimeLabel);
                            setActiveTextColor(context, false, holder.onTimeText);
                            setActiveTextColor(context, false, holder.offTimeLabel);
                            setActiveTextColor(context, false, holder.offTimeText);
                            setActiveTextColor(context, false, holder.iconLabel);
                            setActiveTextColor(context, false, holder.waveText);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[0], holder.sunText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[1], holder.monText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[2], holder.tueText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[3], holder.wedText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[4], holder.thuText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[5], holder.friText, false);
                            applyTextColor(context, items.get(position).getDaysOfWeek()[6], holder.satText, false);
                            holder.icon.setImageDrawable(dicon);

                            // A saturation of 0 draws the icon in greyscale to mark the row as
                            // off.
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                            holder.icon.setColorFilter(filter);

                            // Both of the item's alarms are cancelled, the on-time one and the
                            // off-time one.
                            AlarmScheduler scheduler = new AlarmScheduler(context);
                            scheduler.cancelAlarm(items.get(position).getOnId());
                            scheduler.cancelAlarm(items.get(position).getOffId());
                        }

                        // Asks the list to rebind its visible rows; bind then colours each of them
                        // from its item's stored isSwitchOn, which the next line updates for this
                        // item.
                        notifyDataSetChanged();
                        items.get(position).setSwitchOn(active);
                        // The full list is persisted on every toggle, not just the changed item.
                        saveAlarms(items);
                    }
                }
            });
            // The recycled-row path below reads the holder back from this tag.
            convertView.setTag(holder);
            // The listener casts the switch's parent's tag to AlarmHolder, so sw_turn must sit
            // directly inside ll_switch for this tag to be found.
            holder.switchLayout.setTag(holder);
            // Setting a click listener makes the layout clickable, so taps inside the switch area
            // are handled here and do nothing.
            holder.switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        else
        {
            holder = (AlarmHolder) convertView.getTag();
        }

        // bind also reads items.get(position) itself for the colour pass, so the values passed
        // here and the list entry must agree.
        holder.bind(context,
                items.get(position).getOnTime(),
                items.get(position).getOffTime(),
                items.get(position).getDaysOfWeek(),
                items.get(position).getIconImage(),
                items.get(position).getIconName(),
                items.get(position).isOnTimeActive(),
                items.get(position).isOffTimeActive(),
                items.get(position).isSwitchOn(),
                position);

        // Example with three items: the first two calls raise boundCount from 1 to 2 and then to
        // 3, and the third finds 3 == 3 and clears suppressListener; each later call clears it
        // again.
        if(boundCount == getCount())
            suppressListener = false;
        else
            boundCount++;
        return convertView;
    }

    // An inner class, so its methods use the adapter's items, context, decodeImage and colour
    // helpers.
    public class AlarmHolder
    {

        public TextView onTimeText;
        public TextView offTimeText;
        public TextView iconLabel;
        public ImageView icon;
        public TextView sunText;
        public TextView monText;
        public TextView tueText;
        public TextView wedText;
        public TextView thuText;
        public TextView friText;
        public TextView satText;
        public TextView onTimeLabel;
        public TextView offTimeLabel;
        public TextView waveText;
        public Switch turnSwitch;
        public LinearLayout switchLayout;

        /**
         * Fills one row for position; the final colours come from the switchOn branch at the end,
         * which overrides the day colours set by the first loop.
         */
        public void bind(Context context, String onTime, String offTime, boolean[] dayOfWeek,
                 String iconImage, String iconName, boolean onActive, boolean offActive, boolean switchOn, int position)
        {
            Bitmap icon = decodeImage(iconImage);
            Drawable dicon = new BitmapDrawable(context.getResources(), icon);

            onTimeText.setText(onTime);
            offTimeText.setText(offTime);
            // The order here, Sunday first, must match the order of dayOfWeek; a dayOfWeek longer
            // than seven entries would index past this array.
            TextView[] weeks = { sunText, monText, tueText, wedText, thuText, friText, satText };

            for(int i = 0; i < dayOfWeek.length; i++)
            {
                if(dayOfWeek[i])
                    weeks[i].setTextColor(context.getColor(R.color.colorAccent));
                else
                    weeks[i].setTextColor(context.getColor(R.color.active));

            }
            // iconName must not be null, because equals is called on it below.
            iconLabel.setText(iconName);
            // The off-time label is hidden for these names and for an empty name, and shown for
            // the others, as a recycled row may have hidden it.
            if(iconName.equals(AlarmAdapter.this.context.getString(R.string.vibrate)) || iconName.equals(AlarmAdapter.this.context.getString(R.string.sound)) || iconName.equals(AlarmAdapter.this.context.getString(R.string.mute)) || iconName.equals(""))
                offTimeLabel.setVisibility(View.GONE);
            else
                offTimeLabel.setVisibility(View.VISIBLE);

            // These colours are overwritten by the switchOn branch further down.
            setActiveTextColor(context, onActive, onTimeLabel);
            setActiveTextColor(context, onActive, onTimeText);
            setActiveTextColor(context, offActive, offTimeLabel);
            setActiveTextColor(context, offActive, offTimeText);

            // The switch is checked here, before the colours below are applied. Its tag tells the
            // listener which item the row shows now.
            turnSwitch.setTag(position);
            setSwitchState(turnSwitch, switchOn, position);

            // getView passes this same context to bind, so both contexts refer to one object
            // there.
            Context adapterContext = AlarmAdapter.this.context;
            // This branch mirrors the switch listener's two branches; a change to row colouring
            // has to be made in both places.
            if(switchOn)
            {
                setActiveTextColor(adapterContext, items.get(position).isOnTimeActive(), onTimeLabel);
                setActiveTextColor(adapterContext, items.get(position).isOnTimeActive(), onTimeText);
                setActiveTextColor(adapterContext, items.get(position).isOffTimeActive(), offTimeLabel);
                setActiveTextColor(adapterContext, items.get(position).isOffTimeActive(), offTimeText);
                setActiveTextColor(adapterContext, true, iconLabel);
                setActiveTextColor(adapterContext, true, waveText);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[0], sunText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[1], monText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[2], tueText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[3], wedText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[4], thuText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[5], friText, true);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[6], satText, true);
                this.icon.setImageDrawable(dicon);

                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(1);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                this.icon.setColorFilter(filter);

            }
            else
            {
                setActiveTextColor(adapterContext, false, onTimeLabel);
                setActiveTextColor(adapterContext, false, onTimeText);
                setActiveTextColor(adapterContext, false, offTimeLabel);
                setActiveTextColor(adapterContext, false, offTimeText);
                setActiveTextColor(adapterContext, false, iconLabel);
                setActiveTextColor(adapterContext, false, waveText);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[0], sunText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[1], monText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[2], tueText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[3], wedText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[4], thuText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[5], friText, false);
                applyTextColor(adapterContext, items.get(position).getDaysOfWeek()[6], satText, false);
                this.icon.setImageDrawable(dicon);

                ColorMatrix cm = new ColorMatrix();
                // A saturation of 0 shows the icon in greyscale for a row whose switch is off.
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                this.icon.setColorFilter(filter);
            }
        }
    }
}
