/*
 * Fills each row of a dashboard statistics list from a DashboardStat_Model, showing the stat's
 * name, its number as a value and a percentage, and a progress bar out of 100. getView inflates a
 * fresh row for every call, applies the Utility fonts and hides the separator on the last row. It
 * picks the progress bar's drawable by a case-insensitive match on the stat name, and tints the
 * name and the colour swatch from the stat's colour string.
 */
package bellanor.com.smartcontract;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import bellanor.com.smartcontract.model.DashboardStat_Model;

public class DashboardStat_Adapter extends ArrayAdapter<DashboardStat_Model> {

    private Context mContext;

    /**
     * The same list object is passed to super, so ArrayAdapter's row count and the get(position)
     * calls in getView read the same data.
     */
    private ArrayList<DashboardStat_Model> mStatList;

    public DashboardStat_Adapter(Context c, ArrayList<DashboardStat_Model> lModelList) {
        // The -1 resource is never used, because getView builds every row itself instead of
        // relying on ArrayAdapter's default view.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mStatList = lModelList;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row. A null root means the XML
        // root's layout params are not resolved against the parent, which is what the SuppressLint
        // covers.
        View v = inflater.inflate(R.layout.dashboard_stat_row, null);

        TextView lStatNameTV = (TextView)v.findViewById(R.id.StatNameTV);
        TextView lStatNumberTV = (TextView)v.findViewById(R.id.StatNumberTV);
        TextView lStatNumberPercentTV = (TextView)v.findViewById(R.id.StatNumberPercentTV);
        View lViewColor = v.findViewById(R.id.ViewColor);
        View lSeparatorView = v.findViewById(R.id.SeparatorView);
        ProgressBar lProgressBar = (ProgressBar)v.findViewById(R.id.mainProgressBar);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lStatNumberTV.setTypeface(mRegularTF);
        lStatNameTV.setTypeface(mMediumTF);
        lStatNumberPercentTV.setTypeface(mMediumTF);

        String lStatName = mStatList.get(position).getStatName();
        String lStatNumber = mStatList.get(position).getStatNumber();
        String lStatColor = mStatList.get(position).getStatColor();

        int size = mStatList.size();
        // Only the last row loses its separator; with three stats, position 2 hides it, and a
        // single stat hides it too.
        if(position + 1 == size) {
            lSeparatorView.setVisibility(View.GONE);
        }

        // With a max of 100 the stat number reads as a percentage, so a number of "45" fills 45 of
        // the bar, matching the "45%" label set below.
        lProgressBar.setMax(Integer.valueOf("100"));
        // A null or empty lStatNumber leaves the bar empty; otherwise it must be a plain integer
        // string, as Integer.valueOf throws NumberFormatException for decimal text such as "45.5".
        lProgressBar.setProgress(TextUtils.isEmpty(lStatNumber) ? 0 : Integer.valueOf(lStatNumber));

        if(lStatName != null && lStatName.length() > 0) {
            lStatNameTV.setText(lStatName);

            // Names are matched ignoring case, and any unlisted name gets the default
            // progress_drawable. A null or empty name leaves both the name text and the drawable
            // as the layout defines them.
            if(lStatName.equalsIgnoreCase("In Progress Contracts"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_one));
            else if(lStatName.equalsIgnoreCase("Rejected Contracts"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_two));
            else if(lStatName.equalsIgnoreCase("Executed Contracts"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_three));
            else if(lStatName.equalsIgnoreCase("Expired Contracts"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_four));
            else if(lStatName.equalsIgnoreCase("My Due Tasks"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_five));
            else if(lStatName.equalsIgnoreCase("Pending Approval Obligation"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_six));
            else if(lStatName.equalsIgnoreCase("Contracts To Expire"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_seven));
            else if(lStatName.equalsIgnoreCase("Terminated Contracts"))
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_eight));
            else
                lProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable));
        }

        // An empty number leaves both the number and the percentage text at their layout defaults.
        if(!TextUtils.isEmpty(lStatNumber)) {
            lStatNumberTV.setText(lStatNumber);
            lStatNumberPercentTV.setText(lStatNumber + "%");
        }

        if(!TextUtils.isEmpty(lStatColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else, which propagates out of getView.
            lViewColor.setBackgroundColor(Color.parseColor(lStatColor));
            lStatNameTV.setTextColor(Color.parseColor(lStatColor));
        }

        return v;
    }
}
