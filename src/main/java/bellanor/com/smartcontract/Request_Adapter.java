/*
 * Builds one list row per Request_Model, showing its display name in the bold font and its value
 * in the regular font from Utility. getView reads rows by position from the list handed to the
 * constructor.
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

import bellanor.com.smartcontract.model.Request_Model;

/**
 * The Class Request_Adapter.
 */
public class Request_Adapter extends ArrayAdapter<Request_Model> {
    /**
     * The m context.
     */
    private Context mContext;

    /**
     * The request model list.
     */
    private ArrayList<Request_Model> mRequestList;

    /**
     * Instantiates a new request_ adapter.
     *
     * @param c           the c
     * @param lModelList the l model list
     */
    public Request_Adapter(Context c, ArrayList<Request_Model> lModelList) {

        // The resource id -1 is never used, because getView inflates request_row itself instead of
        // relying on ArrayAdapter's default view.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mRequestList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored. With a null parent, the
        // layout's root layout parameters are not applied.
        View v = inflater.inflate(R.layout.request_row, null);

        TextView lDisplayNameTV = (TextView) v.findViewById(R.id.DisplayNameTV);
        TextView lValueTV = (TextView) v.findViewById(R.id.ValueTV);

        Typeface lRegular = Utility.getRegularFont(mContext);
        Typeface lBold = Utility.getBoldFont(mContext);

        lDisplayNameTV.setTypeface(lBold);
        lValueTV.setTypeface(lRegular);

        String lDisplayName = mRequestList.get(position).getTermDisplayName();
        String lValue = mRequestList.get(position).getTermValue();

        // An empty or null name or value leaves that TextView with whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(lDisplayName)) {
            lDisplayNameTV.setText(lDisplayName);
        }
        if (!TextUtils.isEmpty(lValue)) {
            lValueTV.setText(lValue);
        }
        return v;
    }


}
