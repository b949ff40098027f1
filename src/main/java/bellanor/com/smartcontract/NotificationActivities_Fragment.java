/*
 * Loads the user's notification activities from the server into a pull-to-refresh list, and opens
 * a task detail screen when a row is tapped. onCreateView configures the parent activity's shared
 * header and starts AsyncForNotification. That task posts the body from createRequestJSON, and
 * parseData turns the response into mNotificationList, which setData binds to the list or replaces
 * with the no-record layout. A tap sends the row's id through AsyncForDynamicButtons, and
 * parseDataButton turns that response into arguments for DueTask_Drilldown_Detail_Fragment.
 * mNotificationList is shared by parseData, setData, the click guard and the title fallback in
 * parseDataButton.
 */
package bellanor.com.smartcontract;

import android.content.Context;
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

import bellanor.com.smartcontract.model.NotificationActivities_Model;

/**
 * The Class NotificationActivities_Fragment.
 */
public class NotificationActivities_Fragment extends Fragment {
    /**
     * The m root view.
     */
    View mRootView;

    /**
     * The m context.
     */
    Context mContext;

    /**
     * The m notification activities lv.
     */
    ListView mNotificationActivitiesLV;

    /**
     * The m notification list.
     */
    ArrayList<NotificationActivities_Model> mNotificationList;

    /**
     * The m swipe refresh layout.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The m token.
     */
    String mToken;

    /**
     * Instantiates a new notification activities_ fragment.
     */
    public NotificationActivities_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.notification_activities_fragment, container, false);
        // The casts to HomeActivity below and in setData require the host activity to be a
        // HomeActivity.
        mContext = getActivity();
        instantiateViews();
        // The token is read once per view creation, and both request builders put mToken into
        // their JSON bodies.
        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }
        // The header widgets are static fields of HomeActivity, so this screen sets the shared
        // toolbar: back and search shown, menu hidden, title set. The no-record layout stays
        // hidden until setData decides.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mMenuIcon != null) {
                HomeActivity.mMenuIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("Notifications");
            }
            if (HomeActivity.mSearchIcon != null) {
                HomeActivity.mSearchIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

        }
        // The guard drops taps while the list is empty or not yet loaded, and positions past its
        // end. The position travels as a String because every AsyncTask parameter here is a
        // String, and parseDataButton parses it back.
        mNotificationActivitiesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                try {
                    if (mNotificationList != null && mNotificationList.size() > 0 && pos < mNotificationList.size()) {
                        new AsyncForDynamicButtons().execute(mNotificationList.get(pos).getRequestID(), String.valueOf(pos));
                    }
                } catch (Exception e) {

                }
            }
        });
        // The first load runs on every view creation, including the return via Back from the
        // detail screen; the "" argument is never read.
        new AsyncForNotification().execute("");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.lightBlue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // REFRESH LIST
                mNotificationActivitiesLV.setVisibility(View.GONE);
                // calling again from refresh pull
                new NotificationActivities_Fragment.AsyncForNotification().execute("");
                // The spinner is cleared straight away without waiting for the task. Progress is
                // then shown only by the loader that onPreExecute opens. setData shows the list
                // again, or the no-record layout, also after a failed request.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return mRootView;
    }

    /**
     * Instantiate views.
     */
    private void instantiateViews() {
        // Runs right after inflation, because onCreateView attaches listeners to these views
        // straight away.
        mNotificationActivitiesLV = mRootView.findViewById(R.id.NotificationActivitiesLV);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeToRefresh);
    }

    /**
     * Creates the request json.
     *
     * @return the string
     */
    private String createRequestJSON() {
        // Stays "" if building fails, which doInBackground treats as no request and answers with
        // null.
        String lRequestBody = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();

            JSONObject lFilterObj = new JSONObject();
            // With a token the body looks like
            // {"UserToken":"…","filters":[{"Name":"More","Value":"1"}]}.
            lFilterObj.put("Name", "More");
            lFilterObj.put("Value", "1");

            lFilterArr.put(lFilterObj);


            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);

            lRequestBody = obj.toString();
        } catch (Exception e) {
        }
        return lRequestBody;
    }

    /**
     * Parses the data.
     *
     * @param lData the l data
     */
    private void parseData(JSONObject lData) {
        // optJSONArray gives null when "Activity" is absent or not an array, so the catch mainly
        // covers a null lData. Processing then continues with an empty list.
        JSONArray lActivityArr = null;
        try {
            lActivityArr = lData.optJSONArray("Activity");
        } catch (Exception e) {
            try {
                HomeActivity lParentActivity = (HomeActivity) mContext;
                if (lParentActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } catch (Exception e2) {
                // Leaves only if hiding the layout fails. Otherwise lActivityArr stays null and the
                // code below runs with an empty list.
                return;
            }
        }

        try {
            // A new list on each load makes a refresh replace the rows rather than append to them.
            mNotificationList = new ArrayList<>();
            if (lActivityArr != null && lActivityArr.length() > 0) {
                for (int i = 0; i < lActivityArr.length(); i++) {
                    NotificationActivities_Model lNotificationActivities_Model = new NotificationActivities_Model();
                    // getJSONObject throws for an element that is not an object. The outer catch
                    // then skips setData, and mNotificationList keeps only the rows read so far.
                    JSONObject lObj = lActivityArr.getJSONObject(i);
                    lNotificationActivities_Model.setNotificationHeader(lObj.optString("Title"));
                    lNotificationActivities_Model.setNotificationDesc(lObj.optString("description"));
                    // Date and time both receive the same raw CreatedOn string.
                    lNotificationActivities_Model.setNotificationDate(lObj.optString("CreatedOn"));
                    lNotificationActivities_Model.setNotificationTime(lObj.optString("CreatedOn"));
                    // This id is what a tap sends as the ActivityID filter.
                    lNotificationActivities_Model.setRequestID(lObj.optString("id"));

                    mNotificationList.add(lNotificationActivities_Model);
                }
            }
            setData();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the data.
     */
    private void setData() {
        try {
            // A non-empty list gets a fresh adapter and hides the no-record layout. An empty or
            // null list hides the list and shows that layout. After a failed request onPostExecute
            // calls this with the previous list, so earlier rows reappear.
            if (mNotificationList != null && mNotificationList.size() > 0) {
                mNotificationActivitiesLV.setVisibility(View.VISIBLE);
                NotificationActivities_Adapter mAdapter = new NotificationActivities_Adapter(getActivity(),
                        mNotificationList);
                mNotificationActivitiesLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } else {
                mNotificationActivitiesLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The Class AsyncForNotification.
     */
    private class AsyncForNotification extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the loader opens before the request, and
            // onPostExecute closes it.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The body is built on the background thread, reading mToken as onCreateView left
                // it.
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mNotificationFunction, lRequestJson);
                }

            } catch (Exception e) {

            }

            // A null result, from an empty body or a thrown post, takes the failure branch in
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // "Unable to connect" is compared case-insensitively. It, and a null or empty result,
            // shows the snackbar and the list as it stood, and is never parsed as JSON.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                setData();
            }
            // This condition is the exact complement of the one above, so exactly one of the two
            // branches runs.
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                // Whatever this returns goes straight to parseData, whose catch covers a null.
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
                parseData(lData);
            }

        }

    }

    /**
     * Parses the data button.
     *
     * @param lData the l data
     */
    private void parseDataButton(JSONObject lData, String ActivityID, String Position) {
        try {
            // getJSONObject and getString throw when a key is missing, and the keys must match the
            // server's spelling exactly. Any absent property ends in the silent catch, so no
            // navigation happens and the list stays shown.
            JSONObject lJSONObjActivityProperties = lData.getJSONObject("activityProperties");
            String lBusinessUnit = lJSONObjActivityProperties.getString("businessUnit");
            String lContentType = lJSONObjActivityProperties.getString("contentType");
            String lCreatedBy = lJSONObjActivityProperties.getString("createdBy");
            String lCretedOn = lJSONObjActivityProperties.getString("cretedOn");
            String lTaskTitle = lJSONObjActivityProperties.getString("taskTitle");
            String lRequestID = lJSONObjActivityProperties.getString("requestID");
            String lContractID = lJSONObjActivityProperties.getString("contractID");
            String lTaskID = lJSONObjActivityProperties.getString("taskID");
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            DueTask_Drilldown_Detail_Fragment frag = new DueTask_Drilldown_Detail_Fragment();
            Bundle args = new Bundle();
            // The four animations are, in order: enter, exit, and the pop-enter and pop-exit
            // played when Back reverses the transaction.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            // A JSON null comes back from getString as the text "null". Such a title falls back to
            // the clicked row's header.
            if (!TextUtils.isEmpty(lTaskTitle) && !lTaskTitle.equals("null")) {
                args.putString("RequestName", lTaskTitle);
            } else {
                // Position is the tapped row index as text. For example "3" reads the header of
                // mNotificationList.get(3) as it stands when the response arrives.
                args.putString("RequestName", mNotificationList.get(Integer.parseInt(Position)).getNotificationHeader());
            }
            args.putString("RequestCompany", lBusinessUnit);
            args.putString("RequestPerson", lCreatedBy);
            args.putString("RequestDate", lCretedOn);
            args.putString("UID", lRequestID);
            args.putString("ContractID", lContractID);
            args.putString("RequestType", lContentType);
            args.putString("TaskId", lTaskID);
            args.putString("ActivityId", ActivityID);
            frag.setArguments(args);
            // The back stack entry lets Back restore this list, whose onCreateView then fetches
            // notifications again.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.containerView, frag, "DueTask_Drilldown_Detail_Fragment").commit();
        } catch (Exception e) {

        }
    }

    /**
     * Creates the buttons request json.
     *
     * @return the string
     */
    private String createButtonsRequestJSON(String ActivityID) {
        // The body has the same shape as createRequestJSON's, with a single ActivityID filter
        // carrying the tapped row's id.
        String lRequestBody = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();

            JSONObject lFilterObj = new JSONObject();
            lFilterObj.put("Name", "ActivityID");
            lFilterObj.put("Value", ActivityID);

            lFilterArr.put(lFilterObj);

            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);

            lRequestBody = obj.toString();
        } catch (Exception e) {
        }
        return lRequestBody;
    }

    /**
     * The Class AsyncForDynamicButtons.
     */
    private class AsyncForDynamicButtons extends AsyncTask<String, Integer, String> {
        /**
         * These fields hand the parameters from doInBackground to onPostExecute. AsyncTask makes
         * writes from the background thread visible to onPostExecute.
         */
        String ActivityID, Position;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ActivityID = params[0];
                Position = params[1];
                String lRequestJson = createButtonsRequestJSON(ActivityID);
                if (!TextUtils.isEmpty(lRequestJson)) {
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mButtonActions, lRequestJson);
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // Only a non-empty result of exactly "Unable to connect", in any case, shows the
            // snackbar. A null or empty result shows nothing and leaves the list as it was.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
                parseDataButton(lData, ActivityID, Position);
            }

        }

    }
}
