package cyrivan.itdivision.binusmobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.model.AnnouncementModel;
import cyrivan.itdivision.binusmobile.model.AnnouncementPassingDateTimeModel;
import cyrivan.itdivision.binusmobile.model.FeatureModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows of the announcement lists: message, sender, "menu > feature" and the time relative to
 * localTime. Unopened rows are bold, selected rows are blue.
 */
public class AnnouncementItemsAdapter extends BaseAdapter {

    // The "now" that row times are shown against; the fragments set it in onResume.
    public static long localTime;
    // Feature id to feature, read from the downloaded DB each time an adapter is made.
    public static HashMap<String, FeatureModel> featureItems;

    public ArrayList<AnnouncementModel> announcementItems;
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();
    private LayoutInflater inflater;
    private Context context;

    public AnnouncementItemsAdapter(ArrayList<AnnouncementModel> list, Context context) {
        this.announcementItems = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Every new adapter reloads the shared static map, replacing the one earlier adapters
        // used.
        SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(context);
        downloadedDB.open();
        featureItems = downloadedDB.getAllFeatures();
        downloadedDB.close();
    }

    @Override
    public int getCount() {
        return announcementItems.size();
    }

    @Override
    public AnnouncementModel getItem(int position) {
        return announcementItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and selections are kept by position, not by item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both branches below set every colour and typeface. A reused row
        // would otherwise keep the previous row's style.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_announcement, parent, false);
        }
        TextView featureText = (TextView) convertView.findViewById(R.id.textViewAnnouncementFeature);
        TextView messageText = (TextView) convertView.findViewById(R.id.textViewAnnouncementMessage);
        TextView senderText = (TextView) convertView.findViewById(R.id.textViewAnnouncementSender);
        TextView timeText = (TextView) convertView.findViewById(R.id.textViewAnnouncementTime);

        AnnouncementModel item = announcementItems.get(position);
        messageText.setText(item.getMessage());
        senderText.setText(item.getSender());
        featureText.setText(getFeatureTitle(item.getFeatureId()));
        timeText.setText(getTimeText(item.getDatetime()));

        // Unopened rows have a bold message and an orange time.
        boolean isUnopened = "0".equals(item.getOpen());
        // Any value of open other than "0", null included, shows as opened.
        messageText.setTypeface(null, isUnopened ? Typeface.BOLD : Typeface.NORMAL);

        if (selectedItemIds.get(position)) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            featureText.setTextColor(Color.WHITE);
            messageText.setTextColor(Color.WHITE);
            senderText.setTextColor(Color.WHITE);
            timeText.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            featureText.setTextColor(context.getResources().getColor(R.color.gray));
            messageText.setTextColor(context.getResources().getColor(R.color.gray_text));
            senderText.setTextColor(context.getResources().getColor(R.color.gray));
            timeText.setTextColor(context.getResources().getColor(isUnopened ? R.color.orange : R.color.gray));
        }
        return convertView;
    }

    /**
     * "menu name > feature name"; only the parts known are shown.
     */
    private String getFeatureTitle(String featureId) {
        // A feature id not in the map, null included, gives an empty feature line.
        FeatureModel feature = featureItems.get(featureId);
        if (feature == null) {
            return "";
        }
        if (feature.getMenuName() == null) {
            return feature.getFeatureName();
        }
        return feature.getMenuName() + " > " + feature.getFeatureName();
    }

    /**
     * For example "Just now", "5 minutes ago", "3 hours ago"; before today a date like
     * "12 Dec 2026".
     */
    private String getTimeText(String datetime) {
        // datetime must be epoch milliseconds as text. Null or non-numeric text throws
        // NumberFormatException here.
        long time = Long.parseLong(datetime);
        AnnouncementPassingDateTimeModel passing = getPassingDateTime(time);
        if (!passing.getIsToday()) {
            // The English locale keeps month names the same whatever the device language.
            return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date(time));
        }
        // For example 150000 ms gives 2 minutes, "2 minutes ago". 7200000 ms gives 120 minutes,
        // which becomes "2 hours ago". A time after localTime gives a negative count and shows
        // "Just now".
        long minutes = passing.getPassingDateTime() / 60000;
        if (minutes < 1) {
            return "Just now";
        }
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        long hours = minutes / 60;
        return hours + (hours == 1 ? " hour ago" : " hours ago");
    }

    /**
     * Milliseconds from the given time to localTime, and whether both fall on the same day.
     */
    private AnnouncementPassingDateTimeModel getPassingDateTime(long time) {
        // Both calendars use the device time zone, so "today" is the device's day.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(localTime);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean isToday = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new AnnouncementPassingDateTimeModel(localTime - time, isToday);
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void toggleSelection(int position) {
        if (selectedItemIds.get(position)) {
            selectedItemIds.delete(position);
        } else {
            selectedItemIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A fresh array is used, so a reference from getSelectedIds keeps the old selection.
        selectedItemIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void removeItem(AnnouncementModel item) {
        // AnnouncementModel has no equals, so only the very same instance is removed.
        announcementItems.remove(item);
        notifyDataSetChanged();
    }

    public void updateLists(ArrayList<AnnouncementModel> list) {
        // The list is used as given and not copied. Selections stay on their positions.
        announcementItems = list;
        notifyDataSetChanged();
    }
}
