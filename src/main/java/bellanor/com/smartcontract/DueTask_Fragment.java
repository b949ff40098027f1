/*
 * Loads the due workflow tasks for one filter into a swipe-to-refresh list and opens a detail
 * fragment when a row is tapped. onCreateView reads the header and filter from the fragment
 * arguments and the token from the application object, sets up the host activity's shared header
 * views, then starts AsyncForDueTask. That task posts the body from createRequestJSON off the main
 * thread. onPostExecute either hands the response to parseData or falls back to setData. parseData
 * rebuilds mDueTaskList, setData binds it to the ListView, and the click listener reads the same
 * list by row position.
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

import bellanor.com.smartcontract.model.DueTask_Model;

public class DueTask_Fragment extends Fragment {

    /**
     * The host activity, later cast to HomeActivity and used for the loader, the snackbar and the
     * no-record layout.
     */
    Context mContext;
    View mRootView;
    Typeface mBoldTF, mRegularTF, mMediumTF;
    ListView mDueTaskLV;
    /**
     * Sent as "UserToken" in every request; it is read once in onCreateView, so a refresh reuses
     * the same value.
     */
    String mToken;
    /**
     * Taken from the "Filter" argument and sent as the value of the single entry in the request's
     * filters array.
     */
    String mFilterType;
    /**
     * Null until the first parse. The click listener indexes it by row position, so it must be the
     * same list the current adapter was built from.
     */
    ArrayList<DueTask_Model> mDueTaskList;
    String mHeader;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Called to instantiate the fragment's user interface
     *
     * @param inflater           the {@link LayoutInflater} instance.
     * @param container          the {@link ViewGroup} here.
     * @param savedInstanceState the {@link Bundle} here.
     * @return The {@link View} for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.due_task_fragment, container,
                false);
        mContext = getActivity();
        // Must run before the listener and refresh setup below, which dereference the fields it
        // assigns.
        instantiateViews();
        // Without arguments, mHeader and mFilterType stay null. The header text is then left as it
        // was, and the filter value is left out of the request.
        if (getArguments() != null) {
            mHeader = getArguments().getString("Header");
            mFilterType = getArguments().getString("Filter");
        }
        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }
        // The activity's header views are static fields on HomeActivity, so this screen
        // reconfigures them on each view creation. The back icon and header are shown, the menu
        // and search icons are hidden, and the no-record layout stays hidden until setData
        // decides.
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
                if (!TextUtils.isEmpty(mHeader)) {
                    HomeActivity.mHeaderTV.setText(mHeader);
                }
            }
            if (HomeActivity.mSearchIcon != null) {
                HomeActivity.mSearchIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
        }
        if (mDueTaskLV != null) {
            mDueTaskLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int pos, long l) {
                    try {
                        // The position is checked against the list, so a tap that finds fewer
                        // tasks than rows does nothing. For example, pos 5 with 3 tasks opens no
                        // detail.
                        if (mDueTaskList != null && mDueTaskList.size() > 0) {
                            if (pos < mDueTaskList.size()) {
                                // Every detail argument comes from the tapped row's model. A term
                                // the response never sent is passed as whatever the model holds by
                                // default.
                                FragmentTransaction fragmentTransaction = getActivity()
                                        .getSupportFragmentManager().beginTransaction();
                                DueTask_Drilldown_Detail_Fragment frag = new DueTask_Drilldown_Detail_Fragment();
                                Bundle args = new Bundle();
                                args.putString("RequestName", mDueTaskList.get(pos).getTitle());
                                args.putString("RequestCompany", mDueTaskList.get(pos).getBusiness_x0020_Unit());
                                args.putString("RequestPerson", mDueTaskList.get(pos).getCreatedBy());
                                args.putString("RequestDate", mDueTaskList.get(pos).getCreatedOn());
                                args.putString("UID", mDueTaskList.get(pos).getRequestId());
                                args.putString("RequestType", mDueTaskList.get(pos).getContentType());
                                args.putString("TaskId", mDueTaskList.get(pos).getTaskId());
                                args.putString("ActivityId", mDueTaskList.get(pos).getActivityId());
                                frag.setArguments(args);
                                // The transaction is added to the back stack, so Back returns from
                                // the detail to this list.
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.replace(R.id.containerView, frag, "DueTask_Drilldown_Detail_Fragment").commit();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        // The first load starts as soon as the view exists. The "" argument is ignored by
        // doInBackground.
        new AsyncForDueTask().execute("");
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lightBlue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list stays hidden until setData shows it again, or the no-record layout
                // instead; a failed request shows the list as it stood.
                mDueTaskLV.setVisibility(View.GONE);
                new AsyncForDueTask().execute("");
                // The swipe spinner is cleared right after the task starts, so the loader dialog
                // from onPreExecute is the only progress shown.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return mRootView;
    }

    private void instantiateViews() {
        mDueTaskLV = (ListView) mRootView.findViewById(R.id.DueTaskLV);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeToRefresh);
    }

    /**
     * Builds {"UserToken": token, "filters": [{"Name": "Filter", "Value": filter}]}. An exception
     * leaves "", which doInBackground treats as no request at all.
     */
    private String createRequestJSON() {
        String lRequestBody = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObj = new JSONObject();
            lFilterObj.put("Name","Filter");
            // With org.json, putting a null value removes the key, so a null filter sends an entry
            // with only "Name".
            lFilterObj.put("Value", mFilterType);
            lFilterArr.put(lFilterObj);
            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);
            lRequestBody = obj.toString();
        } catch (Exception e) {
        }
        return lRequestBody;
    }

    /**
     * Each element of lData carries "lstDTOWorkflowTasks", and each task becomes one row built
     * from its TermName/TermValue pairs. A missing key, or a null lData, throws into the catch,
     * which shows the tasks read so far (none for a null lData) through setData.
     */
    private void parseData(JSONArray lData) {
        try {
            // The old list is replaced before parsing starts. If a later key is missing, the catch
            // shows the partial list, so the adapter never keeps rows the field no longer holds.
            mDueTaskList = new ArrayList<>();
            for (int i = 0; i < lData.length(); i++) {
                // Each outer element contributes its own task array, and the tasks of all elements
                // are appended in order into one flat list.
                JSONArray llstDTOWorkflowTasksArr = lData.getJSONObject(i).getJSONArray("lstDTOWorkflowTasks");
                for (int j = 0; j < llstDTOWorkflowTasksArr.length(); j++) {
                    DueTask_Model lDueTask_Model = new DueTask_Model();
                    JSONArray lterms = llstDTOWorkflowTasksArr.getJSONObject(j).getJSONArray("terms");
                    for (int k = 0; k < lterms.length(); k++) {
                        JSONObject lObj = lterms.getJSONObject(k);
                        String lTermName = lObj.getString("TermName");
                        String lTermValue = lObj.getString("TermValue");
                        // Term names are matched case-insensitively. Unknown names are ignored,
                        // and a repeated name overwrites the earlier value for that task.
                        if (!TextUtils.isEmpty(lTermName)) {
                            if (lTermName.equalsIgnoreCase("Business_x0020_Unit")) {
                                lDueTask_Model.setBusiness_x0020_Unit(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("ContentType")) {
                                lDueTask_Model.setContentType(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("CreatedBy")) {
                                lDueTask_Model.setCreatedBy(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("CreatedOn")) {
                                // Both date terms go through Utility.checkDate before they are
                                // stored, so the row and the detail fragment receive the checked
                                // form.
                                String lDate = Utility.checkDate(lTermValue);
                                lDueTask_Model.setCreatedOn(lDate);
                            } else if (lTermName.equalsIgnoreCase("DueDate")) {
                                String lDate = Utility.checkDate(lTermValue);
                                lDueTask_Model.setDueDate(lDate);
                            } else if (lTermName.equalsIgnoreCase("Title")) {
                                lDueTask_Model.setTitle(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("Customer_x0020_Name")) {
                                // The customer name term is stored as the model's username.
                                lDueTask_Model.setUsername(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("RequestId")) {
                                lDueTask_Model.setRequestId(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("TaskId")) {
                                lDueTask_Model.setTaskId(lTermValue);
                            } else if (lTermName.equalsIgnoreCase("ActivityId")) {
                                lDueTask_Model.setActivityId(lTermValue);
                            }
                        }
                    }
                    // A task is added even when none of its terms matched, which gives a row with
                    // only default values.
                    mDueTaskList.add(lDueTask_Model);
                }
            }
            // Reached on success, with every task from the response in the list.
            setData();
        } catch (Exception e) {
            setData();
        }
    }

    /**
     * Chooses between the list and the shared no-record layout. A null or empty list hides the
     * list and shows the layout; a non-empty list shows the list and hides it. A failure inside is
     * swallowed, leaving the views as they were.
     */
    private void setData() {
        try {
            if (mDueTaskList != null) {
                if (mDueTaskList.size() > 0) {
                    mDueTaskLV.setVisibility(View.VISIBLE);
                    // A fresh adapter is built on each call rather than the old one being updated,
                    // so rows always mirror the current mDueTaskList.
                    DueTask_Adapter mAdapter = new DueTask_Adapter(getActivity(), mDueTaskList);
                    mDueTaskLV.setAdapter(mAdapter);
                    HomeActivity lActivity = (HomeActivity) mContext;
                    if (lActivity != null) {
                        HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                    }
                }else {
                    mDueTaskLV.setVisibility(View.GONE);
                    HomeActivity lActivity = (HomeActivity) mContext;
                    if (lActivity != null) {
                        HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                mDueTaskLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Runs one request: onPreExecute shows the loader on the main thread, doInBackground performs
     * the POST, and onPostExecute dismisses the loader and routes the result.
     */
    private class AsyncForDueTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    // The URL is the base address plus the dashboard details path. The token
                    // travels inside the JSON body rather than as a header.
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetails, lRequestJson);
                } else {
                    // An empty body means createRequestJSON failed, so no request is sent and the
                    // failure path follows.
                    return null;
                }

            } catch (Exception e) {
                // Any failure becomes a null result, which onPostExecute treats as a failed
                // connection.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The loader is dismissed first, whatever the outcome.
            Utility.dismissLoader(mContext);
            // "Unable to connect" is a sentinel result, compared case-insensitively. It, and a null
            // or empty result, shows a snackbar and the list as it stood instead of being parsed.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                setData();
            }
            // The two checks are exclusive. A failure result takes only the first branch, and any
            // other non-empty result is parsed. A null array from the response parser reaches
            // parseData's catch and shows an empty list.
            if (!TextUtils.isEmpty(result)) {
                if (!result.equalsIgnoreCase("Unable to connect")) {
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                    parseData(lData);
                }
            }
        }
    }
}
