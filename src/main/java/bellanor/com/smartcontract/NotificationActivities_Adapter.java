/*
 * Builds one notification row per model item, filling header, description, date and time and a
 * side colour marker chosen from the row's position. Each getView call inflates a new row,
 * ignoring convertView. It reads the item from the list passed to the constructor, which is the
 * same list handed to the superclass.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bellanor.com.smartcontract.model.NotificationActivities_Model;

public class NotificationActivities_Adapter extends ArrayAdapter<NotificationActivities_Model> {
    private Context mContext;
    private ArrayList<NotificationActivities_Model> mNotificationList;

    public NotificationActivities_Adapter(Context c, ArrayList<NotificationActivities_Model> lModelList) {
        // The -1 layout resource is never used, because getView inflates its own row layout.
        super(c, -1, lModelList);
        mContext = c;
        mNotificationList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the root layout parameters in the row XML are not
        // applied.
        View v = inflater.inflate(R.layout.notification_report_row, null);

        TextView
                lNotificationHeaderTV = v.findViewById(R.id.NotificationHeaderTV),
                lNotificationDescTV = v.findViewById(R.id.NotificationDescTV),
                lNotificationTimeTV = v.findViewById(R.id.NotificationTimeTV),
                lNotificationDateTV = v.findViewById(R.id.NotificationDateTV);

        View
                lSeparatorView = v.findViewById(R.id.SeparatorView),
                lColorView = v.findViewById(R.id.ColorView);

        Typeface
                lRegularTF = Utility.getRegularFont(mContext),
                lBoldTF = Utility.getBoldFont(mContext);

        lNotificationHeaderTV.setTypeface(lBoldTF);
        lNotificationDescTV.setTypeface(lRegularTF);
        lNotificationTimeTV.setTypeface(lRegularTF);
        lNotificationDateTV.setTypeface(lRegularTF);

        String
                lNotificationHeader = mNotificationList.get(position).getNotificationHeader(),
                lNotificationDesc = mNotificationList.get(position).getNotificationDesc(),
                lNotificationDateTime = mNotificationList.get(position).getNotificationDate();
        int size = mNotificationList.size();
        // Only the last row hides its separator.
        if ((position + 1) == size) {
            lSeparatorView.setVisibility(View.GONE);
        }
        // Pick the row's accent colour from its position, cycling every five rows
        int lastDigit = ((position + 1) % 10);
        // Traced by position: 0→1 orange, 1→2 green, 2→3 red, 3→4 light blue, 4→5 grey, and
        // 9→10%10=0, which also lands here as grey, since 0%5 is 0.
        if (lastDigit <= 5) {
            if (lastDigit % 5 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#828282"));
            } else if (lastDigit % 4 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlue));
            } else if (lastDigit % 3 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#EB5757"));
            } else if (lastDigit % 2 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#219653"));
            } else if (lastDigit % 1 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#F2994A"));
            }
        } else {

            // Values 6 to 9 map to 1 to 4, so rows six to nine repeat the colours of rows one to
            // four.
            lastDigit = lastDigit - 5;
            if (lastDigit % 5 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#828282"));
            } else if (lastDigit % 4 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlue));
            } else if (lastDigit % 3 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#EB5757"));
            } else if (lastDigit % 2 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#219653"));
            } else if (lastDigit % 1 == 0) {
                lColorView.setBackgroundColor(Color.parseColor("#F2994A"));
            }

        }
        // Header and description are hidden rather than left blank when they are empty.
        if (!TextUtils.isEmpty(lNotificationHeader)) {
            lNotificationHeaderTV.setText(lNotificationHeader);
            lNotificationHeaderTV.setVisibility(View.VISIBLE);
        } else {
            lNotificationHeaderTV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(lNotificationDesc)) {
            lNotificationDescTV.setText(lNotificationDesc.trim());
            lNotificationDescTV.setVisibility(View.VISIBLE);
        } else {
            lNotificationDescTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lNotificationDateTime)) {
            // The timestamp is split at "T": the date part is reformatted from yyyy-MM-dd to
            // dd/MM/yyyy, and the time part from HH:mm:ss to hh:mm a, so "14:05:00" becomes "02:05
            // PM". A value with no "T" leaves both fields as laid out.
            if (lNotificationDateTime.contains("T")) {
                String[] mParts = lNotificationDateTime.split("T");
                if (mParts != null) {
                    try {
                        if (!TextUtils.isEmpty(mParts[0])) {
                            String lDate = Utility.parseScheduleDate(mParts[0], "yyyy-MM-dd", "dd/MM/yyyy");
                            lNotificationDateTV.setText(lDate);
                        }

                        // A value ending in "T" splits into one part, so this index throws; the
                        // catch keeps the date already set and leaves the time unset.
                        if (!TextUtils.isEmpty(mParts[1])) {
                            String lTime = Utility.parseScheduleTime(mParts[1], "HH:mm:ss", "hh:mm a");
                            lNotificationTimeTV.setText(lTime);
                        }

                    } catch (Exception e) {

                    }

                }
            }


        }

        return v;

    }
}
