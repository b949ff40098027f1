/*
 * Shows due tasks as rows with title, formatted due date, content type, username and business
 * unit, requester and request time. Each row is inflated fresh, and the separator is hidden under
 * the last row of a list with more than one row.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import bellanor.com.smartcontract.model.DueTask_Model;

/**
 * ArrayAdapter over DueTask_Model whose getView builds each row from the model list.
 */
public class DueTask_Adapter extends ArrayAdapter<DueTask_Model> {
    private Context mContext;

    /**
     * The same list is passed to the superclass, so it sets the row count that the positions index
     * into.
     */
    private ArrayList<DueTask_Model> mDueTaskList;

    public DueTask_Adapter(Context c, ArrayList<DueTask_Model> lModelList) {
        super(c, -1, lModelList);
        mContext = c;
        mDueTaskList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View v = inflater.inflate(R.layout.due_task_row, null);

        TextView lTitleTV = (TextView) v.findViewById(R.id.TitleTV);
        TextView lDueDateTV = (TextView) v.findViewById(R.id.DueDateTV);
        TextView lContentTypeTV = (TextView) v.findViewById(R.id.ContentTypeTV);
        TextView lUsernameBusinessUnitTV = (TextView) v.findViewById(R.id.UsernameBusinessUnitTV);
        TextView lRequestedByTV = (TextView) v.findViewById(R.id.RequestedByTV);
        TextView lRequestedOnTV = (TextView) v.findViewById(R.id.RequestedOnTV);
        View lSeparatorView = v.findViewById(R.id.SeparatorView);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lTitleTV.setTypeface(mBoldTF);
        lDueDateTV.setTypeface(mMediumTF);
        lContentTypeTV.setTypeface(mMediumTF);
        lUsernameBusinessUnitTV.setTypeface(mMediumTF);
        lRequestedByTV.setTypeface(mRegularTF);
        lRequestedOnTV.setTypeface(mRegularTF);

        String lTitle = mDueTaskList.get(position).getTitle();
        String lDueDate = mDueTaskList.get(position).getDueDate();
        String lContentType = mDueTaskList.get(position).getContentType();
        String lUsername = mDueTaskList.get(position).getUsername();
        String lBusinessUnit = mDueTaskList.get(position).getBusiness_x0020_Unit();
        String lRequestedBy = mDueTaskList.get(position).getCreatedBy();
        String lRequestedOn = mDueTaskList.get(position).getCreatedOn();

        int size = mDueTaskList.size();

        // For example, with three rows only position 2 loses its separator, while a single-row
        // list keeps it.
        if (size != 1) {
            if (position + 1 == size) {
                lSeparatorView.setVisibility(View.GONE);
            }
        }

        // An empty field leaves the layout's default text unchanged.
        if (!TextUtils.isEmpty(lTitle)) {
            lTitleTV.setText(lTitle);
        }


        if (!TextUtils.isEmpty(lDueDate)) {
            // The due date is reformatted by Utility.checkDate, whereas the requested-on value
            // below is shown as received.
            String lDate = Utility.checkDate(lDueDate);
            lDueDateTV.setText(lDate);
        }

        if (!TextUtils.isEmpty(lContentType)) {
            lContentTypeTV.setText(lContentType);
        }


        // The username is shown only alongside a non-empty business unit, for example "user
        // [unit]"; without a username only "[unit]" is shown.
        if (!TextUtils.isEmpty(lBusinessUnit)) {
            lUsernameBusinessUnitTV.setText((TextUtils.isEmpty(lUsername) ? "" : lUsername + "   ") + "[" + lBusinessUnit + "]");
        }

        if (!TextUtils.isEmpty(lRequestedBy)) {
            lRequestedByTV.setText(lRequestedBy);
        }

        if (!TextUtils.isEmpty(lRequestedOn)) {
            lRequestedOnTV.setText(lRequestedOn);
        }
        return v;
    }
}
