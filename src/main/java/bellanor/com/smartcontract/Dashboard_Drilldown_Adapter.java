/*
 * Fills each row of the drilldown list from a Report_Request_HistoryModel, setting fonts and then
 * writing name, number, type, person, date and status. Several fields have a fallback: the
 * contract number stands in for a missing request number, the contract owner for a missing request
 * person, and the contract status for a missing request status. Request statuses are rewritten
 * into spaced display text; everything else is shown as stored. A fresh row is inflated on each
 * call, and the separator is hidden only on the last row of a list with more than one item.
 */
package bellanor.com.smartcontract;

import android.annotation.SuppressLint;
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

import bellanor.com.smartcontract.model.Report_Request_HistoryModel;

public class Dashboard_Drilldown_Adapter extends ArrayAdapter<Report_Request_HistoryModel> {

    private Context mContext;

    /**
     * The same list is handed to super, so the row count ArrayAdapter reports matches the indices
     * read here.
     */
    private ArrayList<Report_Request_HistoryModel> mRequestHistoryList;

    public Dashboard_Drilldown_Adapter(Context c, ArrayList<Report_Request_HistoryModel> lModelList) {
        super(c, -1, lModelList);
        this.mContext = c;
        this.mRequestHistoryList = lModelList;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; every call inflates a new row with a null root.
        View v = inflater.inflate(R.layout.report_request_history_row, null);

        TextView lRequestNameTV = (TextView)v.findViewById(R.id.RequestNameTV);
        TextView lRequestNumberTV = (TextView)v.findViewById(R.id.RequestNumberTV);
        TextView lRequestTypeTV = (TextView)v.findViewById(R.id.RequestTypeTV);
        TextView lRequestPersonTV = (TextView)v.findViewById(R.id.RequestPersonTV);
        TextView lRequestDateTV = (TextView)v.findViewById(R.id.RequestDateTV);
        TextView lRequestStatusTV = (TextView)v.findViewById(R.id.RequestStatusTV);
        View lSeparatorView = v.findViewById(R.id.SeparatorView);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lRequestNameTV.setTypeface(mBoldTF);
        lRequestNumberTV.setTypeface(mBoldTF);
        lRequestTypeTV.setTypeface(mMediumTF);
        lRequestPersonTV.setTypeface(mRegularTF);
        lRequestDateTV.setTypeface(mRegularTF);
        lRequestStatusTV.setTypeface(mMediumTF);

        String lRequestName = mRequestHistoryList.get(position).getRequestName();
        String lRequestNumber = mRequestHistoryList.get(position).getRequestNumber();
        String lContractNumber = mRequestHistoryList.get(position).getContractNumber();
        String lRequestCompany = mRequestHistoryList.get(position).getRequestCompany();
        String lRequestType = mRequestHistoryList.get(position).getRequestType();
        String lRequestPerson = mRequestHistoryList.get(position).getRequestPerson();
        String lContractOwner = mRequestHistoryList.get(position).getContractOwner();
        String lRequestDate = mRequestHistoryList.get(position).getRequestDate();
        String lRequestStatus = mRequestHistoryList.get(position).getRequestStatus();
        String lContractStatus = mRequestHistoryList.get(position).getContractStatus();

        int size = mRequestHistoryList.size();
        // The empty statement keeps the separator visible when the list has one row. Otherwise
        // only the last row hides it: with size 4, position 3 hides it, and with size 1, position
        // 0 keeps it.
        if(size == 1);
        else {
            if(position + 1 == size) {
                lSeparatorView.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(lRequestName))
            lRequestNameTV.setText(lRequestName);

        // The request number wins when present, and the contract number is used only when the
        // request number is empty. When both are empty, the layout's default text remains.
        if(!TextUtils.isEmpty(lRequestNumber))
            lRequestNumberTV.setText(lRequestNumber);
        else {
            if(!TextUtils.isEmpty(lContractNumber))
                lRequestNumberTV.setText(lContractNumber);
        }

        // The company is shown only alongside a type, for example "Lease   [ North ]". A company
        // with no type shows nothing.
        if(!TextUtils.isEmpty(lRequestType)) {
            if(!TextUtils.isEmpty(lRequestCompany))
                lRequestTypeTV.setText(lRequestType + "   [ " + lRequestCompany + " ]");
            else
                lRequestTypeTV.setText(lRequestType);
        }

        // The creator is preferred, and the contract owner is shown only when no creator was
        // parsed.
        if(!TextUtils.isEmpty(lRequestPerson))
            lRequestPersonTV.setText(lRequestPerson);
        else {
            if(!TextUtils.isEmpty(lContractOwner))
                lRequestPersonTV.setText(lContractOwner);
        }

        // Besides null and empty, the literal text "null" is also treated as a missing date and
        // left blank.
        if(!TextUtils.isEmpty(lRequestDate) && !lRequestDate.equalsIgnoreCase("null"))
            lRequestDateTV.setText(lRequestDate);

        if(!TextUtils.isEmpty(lRequestStatus)) {
            // Map server status codes to display text
            switch (lRequestStatus) {
                // The string switch is case-sensitive, so a value such as "inprogress" or any
                // unlisted status is displayed exactly as received.
                case "InExecution":
                    lRequestStatus = "In Execution";
                    break;
                case "Terminate":
                    lRequestStatus = "Terminated";
                    break;
                case "InApproval":
                    lRequestStatus = "In Approval";
                    break;
                case "InProgress":
                    lRequestStatus = "In Progress";
                    break;
            }

            lRequestStatusTV.setText(lRequestStatus);
        }else {
            // The contract status fallback is shown raw, without the display mapping above.
            if(!TextUtils.isEmpty(lContractStatus))
                lRequestStatusTV.setText(lContractStatus);
        }
        return v;
    }
}
