/*
 * Shows the records behind one dashboard statistic and opens a detail screen when one is tapped.
 * onCreateView reads the "Header" and "Filter" arguments and the token, adjusts HomeActivity's
 * static header views, and starts AsyncForDashboardDrilldown; pull-to-refresh starts the same task
 * again. The task posts createRequestJSON's body, hands the returned data array to parseData, and
 * parseData always ends in setData, which binds a new Dashboard_Drilldown_Adapter or shows
 * HomeActivity's no-record layout. mRequestHistoryList is shared state: parseData replaces it,
 * while setData and the item click handler read whatever list is current.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.Report_Request_HistoryModel;

public class Dashboard_Drilldown_Fragment extends Fragment {

    View mRootView;
    Context mContext;

    Typeface mMediumTF, mBoldTF, mRegularTF;

    /**
     * Null until the first response is parsed; parseData replaces it with a new list rather than
     * clearing it.
     */
    ArrayList<Report_Request_HistoryModel> mRequestHistoryList;

    ListView mRequestHistoryLV;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * mToken and mFilterType must be set before the task runs, since createRequestJSON reads them;
     * onCreateView assigns both before the first execute.
     */
    String mToken, mHeader, mFilterType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.report_request_history_fragment, container, false);
        // mContext is the hosting activity, and later casts to HomeActivity throw
        // ClassCastException under any other host.
        mContext = getActivity();

        instantiateViews();

        if (getArguments() != null) {
            mHeader = getArguments().getString("Header");
            mFilterType = getArguments().getString("Filter");
        }

        // The application object is cast to SmartContractApplication to read the session token
        // sent in the request body.
        SmartContractApplication lApp = (SmartContractApplication)mContext.getApplicationContext();
        if(lApp != null)
            mToken = lApp.getToken();

        HomeActivity lActivity = (HomeActivity)mContext;
        if(lActivity != null) {

            if(HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            if(HomeActivity.mMenuIcon != null)
                HomeActivity.mMenuIcon.setVisibility(View.GONE);
            if(HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                // A header of "Executed" displays as "Executed Contracts", while "Contracts To
                // Expire" is shown unchanged. A missing header falls back to "Request Contracts".
                if(!TextUtils.isEmpty(mHeader)) {
                    if(mHeader.equalsIgnoreCase("Contracts To Expire"))
                        HomeActivity.mHeaderTV.setText(mHeader);
                    else
                        HomeActivity.mHeaderTV.setText(mHeader + " Contracts");
                }else
                    HomeActivity.mHeaderTV.setText("Request Contracts");
            }
            if(HomeActivity.mSearchIcon != null)
                HomeActivity.mSearchIcon.setVisibility(View.VISIBLE);
            if(HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        }

        if(mRequestHistoryLV != null) {
            mRequestHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    try {
                        if(mRequestHistoryList != null && mRequestHistoryList.size() > 0) {
                            // The bounds check matters because a refresh can replace the list with
                            // a shorter one between layout and tap.
                            if(pos < mRequestHistoryList.size()) {

                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Dashboard_Drilldown_Detail_Fragment frag = new Dashboard_Drilldown_Detail_Fragment();

                                Bundle args = new Bundle();
                                args.putString("RequestName", mRequestHistoryList.get(pos).getRequestName());
                                args.putString("RequestCompany", mRequestHistoryList.get(pos).getRequestCompany());
                                args.putString("RequestType", mRequestHistoryList.get(pos).getRequestType());

                                // The person and status fallbacks mirror the adapter, so the
                                // detail screen receives the same values the row shows. The status
                                // passed is the raw server value, not the adapter's spaced display
                                // text.
                                if(!TextUtils.isEmpty(mRequestHistoryList.get(pos).getRequestPerson()))
                                    args.putString("RequestPerson", mRequestHistoryList.get(pos).getRequestPerson());
                                else {
                                    if(!TextUtils.isEmpty(mRequestHistoryList.get(pos).getContractOwner()))
                                        args.putString("RequestPerson", mRequestHistoryList.get(pos).getContractOwner());
                                }

                                if(!TextUtils.isEmpty(mRequestHistoryList.get(pos).getRequestStatus()))
                                    args.putString("Status", mRequestHistoryList.get(pos).getRequestStatus());
                                else {
                                    if(!TextUtils.isEmpty(mRequestHistoryList.get(pos).getContractStatus()))
                                        args.putString("Status", mRequestHistoryList.get(pos).getContractStatus());
                                }

                                args.putString("RequestDate", mRequestHistoryList.get(pos).getRequestDate());
                                // UID is always put, even when null, while RequestID is added only
                                // when non-empty, so the detail fragment sees it as absent
                                // otherwise.
                                args.putString("UID", mRequestHistoryList.get(pos).getID());

                                if(!TextUtils.isEmpty(mRequestHistoryList.get(pos).getRequestID()))
                                    args.putString("RequestID", mRequestHistoryList.get(pos).getRequestID());

                                args.putString("Header", mHeader);
                                frag.setArguments(args);
                                // The four animations apply, in order, to entering, exiting,
                                // popping back in and popping out.
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                                // Adding to the back stack lets Back return here; this fragment's
                                // view is then recreated, so onCreateView runs again and
                                // re-fetches.
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Detail_Fragment").commit();
                            }
                        }
                    } catch (Exception ignored) {}
                }
            });
        }

        // The "" argument is not read by doInBackground; the request body comes from the fragment
        // fields.
        new AsyncForDashboardDrilldown().execute("");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.lightBlue);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list stays hidden until setData runs. The spinner is stopped at once
                        // because the task's own loader shows progress instead.
                        mRequestHistoryLV.setVisibility(View.GONE);
                        new AsyncForDashboardDrilldown().execute("");
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return mRootView;
    }

    private void instantiateViews() {
        mRequestHistoryLV = (ListView)mRootView.findViewById(R.id.RequestHistoryLV);
        mSwipeRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.swipeToRefresh);
    }

    /**
     * Builds {"UserToken": token, "filters": [{"Name": "Filter", "Value": filter}]}. org.json
     * drops a key whose value is null, so a missing token or filter is simply omitted. If building
     * fails, "" is returned and doInBackground skips the post.
     */
    private String createRequestJSON() {
        String lJson = "";
        try {
            JSONObject obj = new JSONObject();

            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObj = new JSONObject();
            lFilterObj.put("Name", "Filter");
            lFilterObj.put("Value", mFilterType);
            lFilterArr.put(lFilterObj);

            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);
            lJson = obj.toString();
        } catch (Exception ignored) {}
        return lJson;
    }

    /**
     * The list is replaced on every call. A JSONException from any getString, getJSONObject or
     * getJSONArray, or a null lData, ends the loop; setData then shows the records read so far,
     * or the no-record layout.
     */
    private void parseData(JSONArray lData) {
        try {
            mRequestHistoryList = new ArrayList<>();

            for (int i = 0; i < lData.length(); i++) {
                Report_Request_HistoryModel lReport_Request_HistoryModel = new Report_Request_HistoryModel();
                JSONObject lJSONObj = lData.getJSONObject(i);
                // Each record must carry a "Terms" array plus "UID" and "requestID" keys;
                // getString returns non-null text, so a present key is stored even when its value
                // is JSON null.
                JSONArray lTerms = lJSONObj.getJSONArray("Terms");

                if(!TextUtils.isEmpty(lJSONObj.getString("UID")))
                    lReport_Request_HistoryModel.setID(lJSONObj.getString("UID"));

                if(!TextUtils.isEmpty(lJSONObj.getString("requestID")))
                    lReport_Request_HistoryModel.setRequestID(lJSONObj.getString("requestID"));

                // Terms are routed by display name, ignoring case, and names not listed are
                // skipped. If a display name repeats within a record, the later value overwrites
                // the earlier one.
                for(int j = 0 ; j<lTerms.length() ;j++) {
                    JSONObject lObj = lTerms.getJSONObject(j);

                    String lTermDisplayName = lObj.getString("TermDisplayName");
                    String lTermValue = lObj.getString("TermValue");

                    if(!TextUtils.isEmpty(lTermDisplayName)) {
                        if(lTermDisplayName.equalsIgnoreCase("Title"))
                            lReport_Request_HistoryModel.setRequestName(lTermValue);
                        else {
                            if(lTermDisplayName.equalsIgnoreCase("RequestNumber"))
                                lReport_Request_HistoryModel.setRequestNumber(lTermValue);
                            else {
                                if(lTermDisplayName.equalsIgnoreCase("Contract Number"))
                                    lReport_Request_HistoryModel.setContractNumber(lTermValue);
                                else {
                                    if(lTermDisplayName.equalsIgnoreCase("Business Unit"))
                                        lReport_Request_HistoryModel.setRequestCompany(lTermValue);
                                    else {
                                        if(lTermDisplayName.equalsIgnoreCase("Content Type"))
                                            lReport_Request_HistoryModel.setRequestType(lTermValue);
                                        else {
                                            if(lTermDisplayName.equalsIgnoreCase("Created By"))
                                                lReport_Request_HistoryModel.setRequestPerson(lTermValue);
                                            else {
                                                if(lTermDisplayName.equalsIgnoreCase("Contract Owner"))
                                                    lReport_Request_HistoryModel.setContractOwner(lTermValue);
                                                else {
                                                    if(lTermDisplayName.equalsIgnoreCase("Created")) {
                                                        // Only the "Created" term goes through
                                                        // Utility.checkDate; the adapter then hides a result
                                                        // that is empty or the text "null".
                                                        String lDate = Utility.checkDate(lTermValue);
                                                        lReport_Request_HistoryModel.setRequestDate(lDate);
                                                    }else {
                                                        if(lTermDisplayName.equalsIgnoreCase("Request Status")) {
                                                            lReport_Request_HistoryModel.setRequestStatus(lTermValue);
                                                        }else {
                                                            if(lTermDisplayName.equalsIgnoreCase("Contract Status")) {
                                                                lReport_Request_HistoryModel.setContractStatus(lTermValue);
                                                            }else {
                                                                if(lTermDisplayName.equalsIgnoreCase("Request Priority")) {
                                                                    lReport_Request_HistoryModel.setRequestPriority(lTermValue);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A record is added only after all its terms are read, so a failure partway
                // through drops that record and all later ones.
                mRequestHistoryList.add(lReport_Request_HistoryModel);
            }

            setData();

        } catch (Exception e) {
            // The catch path still calls setData, so the records read before the failure, if any,
            // are displayed.
            setData();
        }
    }

    /**
     * The String parameter and Integer progress type go unused; the task posts one request and
     * returns the raw response text.
     */
    private class AsyncForDashboardDrilldown extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The loader is shown on the UI thread before the network call, and onPostExecute
            // dismisses it whatever the outcome.
            Utility.setLoader(mContext, "Please wait..");
        }
        @Override
        protected String doInBackground(String... params) {
            // Null is returned when the body is empty or the post throws; onPostExecute then only
            // dismisses the loader, so the list keeps its previous state, hidden after a refresh.
            try {
                String lRequestJson = createRequestJSON();
                if(!TextUtils.isEmpty(lRequestJson))
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetails, lRequestJson);

            } catch (Exception ignored) {}
            return null;
        }
        @Override
        protected void onPostExecute(final String result) {
            Utility.dismissLoader(mContext);

            // The literal "Unable to connect", compared ignoring case, only triggers the snackbar;
            // any other non-empty text is parsed. A null data array from parsing still reaches
            // parseData, which falls through to setData.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Binds a new adapter on each call rather than updating the old one. An empty or null list
     * hides the list view and shows the no-record layout, and any exception here is dropped.
     */
    private void setData() {
        try {
            if (mRequestHistoryList != null && mRequestHistoryList.size() > 0) {
                mRequestHistoryLV.setVisibility(View.VISIBLE);
                Dashboard_Drilldown_Adapter mAdapter = new Dashboard_Drilldown_Adapter(getActivity(), mRequestHistoryList);
                mRequestHistoryLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            } else {
                mRequestHistoryLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {}
    }
}
