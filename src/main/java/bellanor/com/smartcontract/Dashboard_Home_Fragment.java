/*
 * Shows the dashboard home screen with contract counts, percentage bars and a ring chart, all
 * filled from one server reply. onCreateView looks up and styles the views, sets up the host
 * activity's header bar, and starts AsyncForDashboardCount. That task posts a JSON body holding
 * the user token to Constant.sURL + Constant.mDashboardCount and hands the unwrapped reply to
 * parseData. parseData stores each count as text in fields, sums two totals, reads chart slice
 * sizes into Value, then calls setData to write the tiles, the notification badges and the chart
 * through setUpPieChart. Pull-to-refresh hides the main layout and runs the same request again.
 * Tapping a tile whose count is non-empty and not "0" swaps in a list fragment on the back stack,
 * so the click handlers depend on fields that only a successful parse fills.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity, because onCreateView and setData cast the context to it and
 * reach into its header and badge views.
 */
public class Dashboard_Home_Fragment extends Fragment {

    /**
     * Every view lookup in instantiateViews goes through this inflated root, and onPostExecute
     * passes it to the snackbar, so it is set first in onCreateView.
     */
    View mRootView;
    Context mContext;
    LinearLayout mMainLayout;
    PieChart mPieChart;
    ProgressBar mProgressBar;
    TextView mMainStatPercentTV;
    TextView mLegendOneTV, mLegendTwoTV, mLegendThreeTV, mLegendFourTV;
    TextView mInProgressContractsTV, mRejectedContractsTV, mExecutedContractsTV, mExpiredContractsTV, mMyDueTasksTV, mContractsToExpireTV, mTerminatedContractsTV;
    TextView mInProgressContractsStatTV, mRejectedContractsStatTV, mExecutedContractsStatTV, mExpiredContractsStatTV, mMyDueTasksStatTV, mContractsToExpireStatTV, mTerminatedContractsStatTV;
    ProgressBar mInProgressContractsProgressBar, mRejectedContractsProgressBar, mExecutedContractsProgressBar, mExpiredContractsProgressBar, mContractsToExpireProgressBar, mTerminatedContractsProgressBar;
    TextView mInProgressContractsPercentTV, mRejectedContractsPercentTV, mExecutedContractsPercentTV, mExpiredContractsPercentTV, mContractsToExpirePercentTV, mTerminatedContractsPercentTV;
    LinearLayout mInProgressContractsLayout, mRejectedContractsLayout, mExecutedContractsLayout, mExpiredContractsLayout, mContractsToExpireLayout, mTerminatedContractsLayout, mMyDueTaskLayout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Copied from the application object before the first request is started; createRequestJSON
     * reads it on the worker thread. If it is null, JSONObject.put removes the key and the body
     * becomes an empty object.
     */
    String mToken;
    /**
     * Counts are kept as the server's text, so tiles can test for "0" directly; they are parsed to
     * int only in parseData, setData and getPercentage. mTotalRequest is In Progress + Rejected
     * and mTotalContract is Executed + Expired + Contracts To Expire + Terminated.
     */
    String mMyDueObligation, mMyOverDueObligation, mInProgressContract, mRejectedContract, mExecutedContract, mExpiredContract, mMyDueTask, mPendingApprovalObligation, mContractsToExpire, mTerminatedContract, mNotificationCount, mTotalRequest, mTotalContract;
    Typeface mMediumTF;
    Typeface mBoldTF;
    Typeface mRegularTF;
    /**
     * Chart slice sizes from the ChartData array, replaced on each successful parse; empty until
     * a reply holds ChartData.
     */
    float[] Value = new float[0];
    /**
     * Label for each chart slice: the entry built from Value[i] takes Name[i]. The chart hides
     * slice text and its legend, so these labels never appear on screen.
     */
    String[] Name = new String[]{"Value1", "Value2", "Value3", "Value4"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.dashboard_home_fragment, container, false);

        // Set before instantiateViews, which passes it to Utility to load the fonts.
        mContext = getActivity();
        instantiateViews();

        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }
        // Home-screen header state: back and menu icons hidden, title and search shown, the blue
        // dashboard button shown and the plain one hidden, the reverse for the notification
        // buttons. Each view is null-checked on its own, so a missing one does not stop the rest.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (lActivity.mBackIcon != null) {
                lActivity.mBackIcon.setVisibility(View.GONE);
            }
            if (lActivity.mMenuIcon != null) {
                lActivity.mMenuIcon.setVisibility(View.GONE);
            }
            if (lActivity.mHeaderTV != null) {
                lActivity.mHeaderTV.setVisibility(View.VISIBLE);
                lActivity.mHeaderTV.setText("smartContract");
            }
            if (lActivity.mSearchIcon != null) {
                lActivity.mSearchIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mNoRecordLayout != null) {
                lActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (lActivity.mDashboardBlueBTLayout != null) {
                lActivity.mDashboardBlueBTLayout.setVisibility(View.VISIBLE);
            }
            if (lActivity.mDashboardBTLayout != null) {
                lActivity.mDashboardBTLayout.setVisibility(View.GONE);
            }
            if (lActivity.mNotificationBlueBTLayout != null) {
                lActivity.mNotificationBlueBTLayout.setVisibility(View.GONE);
            }
            if (lActivity.mNotificationBTLayout != null) {
                lActivity.mNotificationBTLayout.setVisibility(View.VISIBLE);
            }
        }
        // Started only after mToken is set, since the task builds its request body from that
        // field. Each fetch creates a new task because an AsyncTask instance can be executed only
        // once.
        new AsyncForDashboardCount().execute("");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.lightBlue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The main layout stays hidden until setData shows it again; if the request or the
                // parse fails, it remains hidden.
                mMainLayout.setVisibility(View.GONE);
                new AsyncForDashboardCount().execute("");
                // The swipe spinner is cleared straight away; the Utility loader shown in
                // onPreExecute covers the wait instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Each tile opens its list only when its count is non-empty and not "0". Before the first
        // parse the fields are null, so taps do nothing; with mInProgressContract "0" a tap is
        // ignored, and with "3" it opens the list.
        if (mInProgressContractsLayout != null) {
            mInProgressContractsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mInProgressContract) && !mInProgressContract.equalsIgnoreCase("0")) {
                        openInProgressContracts();
                    }
                }
            });
        }
        if (mRejectedContractsLayout != null) {
            mRejectedContractsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mRejectedContract) && !mRejectedContract.equalsIgnoreCase("0")) {
                        openRejectedContracts();
                    }
                }
            });
        }
        if (mExecutedContractsLayout != null) {
            mExecutedContractsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mExecutedContract) && !mExecutedContract.equalsIgnoreCase("0")) {
                        openExecutedContracts();
                    }
                }
            });
        }
        if (mExpiredContractsLayout != null) {
            mExpiredContractsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mExpiredContract) && !mExpiredContract.equalsIgnoreCase("0")) {
                        openExpiredContracts();
                    }
                }
            });
        }
        if (mContractsToExpireLayout != null) {
            mContractsToExpireLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mContractsToExpire) && !mContractsToExpire.equalsIgnoreCase("0")) {
                        openContractsToExpireLayout();
                    }
                }
            });
        }
        if (mTerminatedContractsLayout != null) {
            mTerminatedContractsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mTerminatedContract) && !mTerminatedContract.equalsIgnoreCase("0")) {
                        openTerminatedContractsLayout();
                    }
                }
            });
        }
        if (mMyDueTaskLayout != null) {
            mMyDueTaskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mMyDueTask) && !mMyDueTask.equalsIgnoreCase("0")) {
                        openMyDueTaskLayout();
                    }
                }
            });
        }
        return mRootView;
    }

    /**
     * Replaces whatever fills containerView with a drilldown list, passing the title under
     * "Header" and the list key under "Filter". The animations are given in enter, exit,
     * pop-enter, pop-exit order. Because the transaction goes on the back stack, Back brings this
     * fragment back, and its view is rebuilt through onCreateView, which starts a fresh fetch.
     */
    private void openInProgressContracts() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "In Progress");
        args.putString("Filter", "InProgress");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction as openInProgressContracts, with "Rejected" as both title and filter.
     */
    private void openRejectedContracts() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "Rejected");
        args.putString("Filter", "Rejected");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction with "Executed" as both title and filter.
     */
    private void openExecutedContracts() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "Executed");
        args.putString("Filter", "Executed");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction with "Expired" as both title and filter.
     */
    private void openExpiredContracts() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "Expired");
        args.putString("Filter", "Expired");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction, but the filter key "TobeExpire" differs from the visible title.
     */
    private void openContractsToExpireLayout() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "Contracts To Expire");
        args.putString("Filter", "TobeExpire");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Same transaction with "Terminated" as both title and filter.
     */
    private void openTerminatedContractsLayout() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new Dashboard_Drilldown_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "Terminated");
        args.putString("Filter", "Terminated");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Unlike the other openers, this shows DueTask_Fragment under its own tag, with the filter
     * "MyTasks".
     */
    private void openMyDueTaskLayout() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm
                .beginTransaction();
        Fragment frag = new DueTask_Fragment();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("Header", "My Due Tasks");
        args.putString("Filter", "MyTasks");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.containerView, frag, "DueTask_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * The setTypeface calls below dereference their views without null checks, so those ids must
     * exist in dashboard_home_fragment. Only the tile layouts are null-checked, in onCreateView.
     */
    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mPieChart = (PieChart) mRootView.findViewById(R.id.PieChart);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.mainProgressBar);
        mMainStatPercentTV = (TextView) mRootView.findViewById(R.id.MainStatPercentTV);
        mLegendOneTV = (TextView) mRootView.findViewById(R.id.LegendOneTV);
        mLegendTwoTV = (TextView) mRootView.findViewById(R.id.LegendTwoTV);
        mLegendThreeTV = (TextView) mRootView.findViewById(R.id.LegendThreeTV);
        mLegendFourTV = (TextView) mRootView.findViewById(R.id.LegendFourTV);
        mInProgressContractsTV = (TextView) mRootView.findViewById(R.id.InProgressContractsTV);
        mRejectedContractsTV = (TextView) mRootView.findViewById(R.id.RejectedContractsTV);
        mExecutedContractsTV = (TextView) mRootView.findViewById(R.id.ExecutedContractsTV);
        mExpiredContractsTV = (TextView) mRootView.findViewById(R.id.ExpiredContractsTV);
        mMyDueTasksTV = (TextView) mRootView.findViewById(R.id.MyDueTasksTV);
        mContractsToExpireTV = (TextView) mRootView.findViewById(R.id.ContractsToExpireTV);
        mTerminatedContractsTV = (TextView) mRootView.findViewById(R.id.TerminatedContractsTV);
        mInProgressContractsStatTV = (TextView) mRootView.findViewById(R.id.InProgressContractsStatTV);
        mRejectedContractsStatTV = (TextView) mRootView.findViewById(R.id.RejectedContractsStatTV);
        mExecutedContractsStatTV = (TextView) mRootView.findViewById(R.id.ExecutedContractsStatTV);
        mExpiredContractsStatTV = (TextView) mRootView.findViewById(R.id.ExpiredContractsStatTV);
        mMyDueTasksStatTV = (TextView) mRootView.findViewById(R.id.MyDueTasksStatTV);
        mContractsToExpireStatTV = (TextView) mRootView.findViewById(R.id.ContractsToExpireStatTV);
        mTerminatedContractsStatTV = (TextView) mRootView.findViewById(R.id.TerminatedContractsStatTV);
        mInProgressContractsProgressBar = (ProgressBar) mRootView.findViewById(R.id.InProgressContractsProgressBar);
        mRejectedContractsProgressBar = (ProgressBar) mRootView.findViewById(R.id.RejectedContractsProgressBar);
        mExecutedContractsProgressBar = (ProgressBar) mRootView.findViewById(R.id.ExecutedContractsProgressBar);
        mExpiredContractsProgressBar = (ProgressBar) mRootView.findViewById(R.id.ExpiredContractsProgressBar);
        mContractsToExpireProgressBar = (ProgressBar) mRootView.findViewById(R.id.ContractsToExpireProgressBar);
        mTerminatedContractsProgressBar = (ProgressBar) mRootView.findViewById(R.id.TerminatedContractsProgressBar);
        mInProgressContractsPercentTV = (TextView) mRootView.findViewById(R.id.InProgressContractsPercentTV);
        mRejectedContractsPercentTV = (TextView) mRootView.findViewById(R.id.RejectedContractsPercentTV);
        mExecutedContractsPercentTV = (TextView) mRootView.findViewById(R.id.ExecutedContractsPercentTV);
        mExpiredContractsPercentTV = (TextView) mRootView.findViewById(R.id.ExpiredContractsPercentTV);
        mContractsToExpirePercentTV = (TextView) mRootView.findViewById(R.id.ContractsToExpirePercentTV);
        mTerminatedContractsPercentTV = (TextView) mRootView.findViewById(R.id.TerminatedContractsPercentTV);
        mInProgressContractsLayout = (LinearLayout) mRootView.findViewById(R.id.InProgressContractsLayout);
        mRejectedContractsLayout = (LinearLayout) mRootView.findViewById(R.id.RejectedContractsLayout);
        mExecutedContractsLayout = (LinearLayout) mRootView.findViewById(R.id.ExecutedContractsLayout);
        mExpiredContractsLayout = (LinearLayout) mRootView.findViewById(R.id.ExpiredContractsLayout);
        mContractsToExpireLayout = (LinearLayout) mRootView.findViewById(R.id.ContractsToExpireLayout);
        mTerminatedContractsLayout = (LinearLayout) mRootView.findViewById(R.id.TerminatedContractsLayout);
        mMyDueTaskLayout = (LinearLayout) mRootView.findViewById(R.id.MyDueTaskLayout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeToRefresh);


        // Bold goes to the main stat and the My Due Tasks title, medium to labels, legends and
        // percentages, and regular to the count numbers.
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mMainStatPercentTV.setTypeface(mBoldTF);
        mLegendOneTV.setTypeface(mMediumTF);
        mLegendTwoTV.setTypeface(mMediumTF);
        mLegendThreeTV.setTypeface(mMediumTF);
        mLegendFourTV.setTypeface(mMediumTF);
        mInProgressContractsTV.setTypeface(mMediumTF);
        mRejectedContractsTV.setTypeface(mMediumTF);
        mExecutedContractsTV.setTypeface(mMediumTF);
        mExpiredContractsTV.setTypeface(mMediumTF);
        mMyDueTasksTV.setTypeface(mBoldTF);
        mContractsToExpireTV.setTypeface(mMediumTF);
        mTerminatedContractsTV.setTypeface(mMediumTF);
        mInProgressContractsStatTV.setTypeface(mRegularTF);
        mRejectedContractsStatTV.setTypeface(mRegularTF);
        mExecutedContractsStatTV.setTypeface(mRegularTF);
        mExpiredContractsStatTV.setTypeface(mRegularTF);
        mMyDueTasksStatTV.setTypeface(mRegularTF);
        mContractsToExpireStatTV.setTypeface(mRegularTF);
        mTerminatedContractsStatTV.setTypeface(mRegularTF);
        mInProgressContractsPercentTV.setTypeface(mMediumTF);
        mRejectedContractsPercentTV.setTypeface(mMediumTF);
        mExecutedContractsPercentTV.setTypeface(mMediumTF);
        mExpiredContractsPercentTV.setTypeface(mMediumTF);
        mContractsToExpirePercentTV.setTypeface(mMediumTF);
        mTerminatedContractsPercentTV.setTypeface(mMediumTF);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so all view writes happen in onPostExecute and in the parseData and setData calls it makes.
     */
    private class AsyncForDashboardCount extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Shown before the request and dismissed as the first step of onPostExecute, whatever
            // the result.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request body is empty or any exception is thrown. onPostExecute
            // then only dismisses the loader.
            String result = null;
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    // The token travels inside the JSON body built by createRequestJSON.
                    result = Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardCount, lRequestJson);
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The text "Unable to connect" is treated as a connection failure: it brings up the
            // snackbar and is never parsed. Any other non-empty reply goes to parseData.
            if (!TextUtils.isEmpty(result)) {
                if (result.equalsIgnoreCase("Unable to connect")) {
                    Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                }
            }
            if (!TextUtils.isEmpty(result)) {
                if (!result.equalsIgnoreCase("Unable to connect")) {
                    // If this returns null, the first getString in parseData throws and is caught
                    // there, so the screen is left unchanged.
                    JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
                    parseData(lData);
                }
            }
        }
    }

    /**
     * Builds {"UserToken": token}. It returns the empty string if building fails, and
     * doInBackground then skips the request.
     */
    private String createRequestJSON() {
        String lRequestJSON = "";
        try {
            JSONObject lRequestObj = new JSONObject();
            lRequestObj.put("UserToken", mToken);
            lRequestJSON = lRequestObj.toString();
        } catch (Exception e) {
        }
        return lRequestJSON;
    }

    /**
     * JSONObject.getString throws when a key is missing and turns a numeric value into text, so a
     * JSON 3 becomes "3". A missing key, or a count that is not a plain integer, ends in the outer
     * catch: setData is skipped, while the fields assigned before the failure keep their new
     * values.
     */
    private void parseData(JSONObject lData) {
        try {
            mMyDueObligation = lData.getString("MyDueObligation");
            mMyOverDueObligation = lData.getString("MyOverDueObligation");
            mInProgressContract = lData.getString("InProgressContract");
            mRejectedContract = lData.getString("RejectedContract");
            mExecutedContract = lData.getString("ExecutedContract");
            mExpiredContract = lData.getString("ExpiredContract");
            mMyDueTask = lData.getString("MyDueTask");
            mPendingApprovalObligation = lData.getString("PendingApprovalObligation");
            mContractsToExpire = lData.getString("ContractsToExpire");
            mTerminatedContract = lData.getString("TerminatedContract");
            mNotificationCount = lData.getString("activitiesCount");
            // Example: InProgress "3" and Rejected "2" give "5". Executed 4, Expired 1, ToExpire 2
            // and Terminated 3 give "10". Text such as "3.0" makes parseInt throw.
            mTotalRequest = String.valueOf(Integer.parseInt(mInProgressContract) + Integer.parseInt(mRejectedContract));
            mTotalContract = String.valueOf(Integer.parseInt(mExecutedContract) + Integer.parseInt(mExpiredContract)
                    + Integer.parseInt(mContractsToExpire) + Integer.parseInt(mTerminatedContract));
            try {
                // ChartData is optional. If it is absent, optJSONArray gives null, the length call
                // throws before Value is replaced, the inner catch swallows it, and the old slices
                // are kept. If a Count fails partway, the new array is already in place: with
                // three items and a bad second one, Value becomes [first, 0, 0].
                JSONArray lChartDataArr = lData.optJSONArray("ChartData");
                Value = new float[lChartDataArr.length()];
                for (int i = 0; i < lChartDataArr.length(); i++) {
                    JSONObject lObj = lChartDataArr.getJSONObject(i);
                    Value[i] = Float.parseFloat(lObj.getString("Count"));
                }
            } catch (Exception e) {
            }
            // Reached only when every count parsed, so both totals are always non-empty numeric
            // text inside setData.
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        mMainLayout.setVisibility(View.VISIBLE);
        // These early checks pass only when a count equals "0", and then write 0 and "0%". The
        // request and contract blocks further down always run after a parse and rewrite the same
        // views, so non-zero counts are written there.
        if (!TextUtils.isEmpty(mMyDueTask) && mMyDueTask.equalsIgnoreCase("0")) {
            mMyDueTasksStatTV.setText(mMyDueTask);
        }
        if (!TextUtils.isEmpty(mInProgressContract) && mInProgressContract.equalsIgnoreCase("0")) {
            mInProgressContractsPercentTV.setText(mInProgressContract + "%");
            mInProgressContractsStatTV.setText(mInProgressContract);
        }
        if (!TextUtils.isEmpty(mRejectedContract) && mRejectedContract.equalsIgnoreCase("0")) {
            mRejectedContractsPercentTV.setText(mRejectedContract + "%");
            mRejectedContractsStatTV.setText(mRejectedContract);
        }
        if (!TextUtils.isEmpty(mExecutedContract) && mExecutedContract.equalsIgnoreCase("0")) {
            mExecutedContractsPercentTV.setText(mExecutedContract + "%");
            mExecutedContractsStatTV.setText(mExecutedContract);
        }
        if (!TextUtils.isEmpty(mExpiredContract) && mExpiredContract.equalsIgnoreCase("0")) {
            mExpiredContractsPercentTV.setText(mExpiredContract + "%");
            mExpiredContractsStatTV.setText(mExpiredContract);
        }
        if (!TextUtils.isEmpty(mContractsToExpire) && mContractsToExpire.equalsIgnoreCase("0")) {
            mContractsToExpirePercentTV.setText(mContractsToExpire + "%");
            mContractsToExpireStatTV.setText(mContractsToExpire);
        }
        if (!TextUtils.isEmpty(mTerminatedContract) && mTerminatedContract.equalsIgnoreCase("0")) {
            mTerminatedContractsPercentTV.setText(mTerminatedContract + "%");
            mTerminatedContractsStatTV.setText(mTerminatedContract);
        }
        // A non-"0" count is written into both badges and makes them visible with their
        // background. "0" hides both.
        if (mNotificationCount != null) {
            if (!mNotificationCount.equalsIgnoreCase("0")) {
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    if (lActivity.mNotificationNumber != null) {
                        lActivity.mNotificationNumber.setText(mNotificationCount);
                        lActivity.mNotificationNumber.setVisibility(View.VISIBLE);
                        lActivity.mNotificationNumber.setBackground(mContext.getResources().getDrawable(R.drawable.double_background_three));
                    }
                    if (lActivity.mNotificationNumberBlue != null) {
                        lActivity.mNotificationNumberBlue.setVisibility(View.VISIBLE);
                        lActivity.mNotificationNumberBlue.setText(mNotificationCount);
                        lActivity.mNotificationNumberBlue.setBackground(mContext.getResources().getDrawable(R.drawable.double_background_three));
                    }
                }
            } else {
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    lActivity.mNotificationNumberBlue.setText(mNotificationCount);
                    lActivity.mNotificationNumberBlue.setVisibility(View.GONE);
                    lActivity.mNotificationNumber.setVisibility(View.GONE);
                }
            }
        }
        // The chart is redrawn from whatever Value holds, including slices kept from an earlier
        // reply when ChartData was missing.
        setUpPieChart();
        // Both request bars use mTotalRequest as their maximum. With 3 and 2 out of 5, the text
        // reads "60.0%" and "40.0%" and the bars fill 3/5 and 2/5.
        if (!TextUtils.isEmpty(mTotalRequest)) {
            if (!mTotalRequest.equalsIgnoreCase("0")) {
                if (!TextUtils.isEmpty(mInProgressContract)) {
                    mInProgressContractsStatTV.setText(mInProgressContract);
                    String Percent = getPercentage(mInProgressContract, mTotalRequest);
                    mInProgressContractsPercentTV.setText(Percent + "%");
                    mInProgressContractsProgressBar.setMax(Integer.parseInt(mTotalRequest));
                    mInProgressContractsProgressBar.setProgress(Integer.parseInt(mInProgressContract));
                }
                if (!TextUtils.isEmpty(mRejectedContract)) {
                    mRejectedContractsStatTV.setText(mRejectedContract);
                    String Percent = getPercentage(mRejectedContract, mTotalRequest);
                    mRejectedContractsPercentTV.setText(Percent + "%");
                    mRejectedContractsProgressBar.setMax(Integer.parseInt(mTotalRequest));
                    mRejectedContractsProgressBar.setProgress(Integer.parseInt(mRejectedContract));
                }
            } else {
                // With a zero total, the text is fixed at "0%" and each bar gets maximum 0 and
                // progress 0, so getPercentage is never called with a zero total.
                if (!TextUtils.isEmpty(mInProgressContract)) {
                    mInProgressContractsStatTV.setText(mInProgressContract);
                    String Percent = "0";
                    mInProgressContractsPercentTV.setText(Percent + "%");
                    mInProgressContractsProgressBar.setMax(Integer.parseInt(Percent));
                    mInProgressContractsProgressBar.setProgress(Integer.parseInt(Percent));
                }
                if (!TextUtils.isEmpty(mRejectedContract)) {
                    mRejectedContractsStatTV.setText(mRejectedContract);
                    String Percent = "0";
                    mRejectedContractsPercentTV.setText(Percent + "%");
                    mRejectedContractsProgressBar.setMax(Integer.parseInt(Percent));
                    mRejectedContractsProgressBar.setProgress(Integer.parseInt(Percent));
                }
            }
        }
        // My Due Tasks shows only its count, with no bar or percentage.
        if (!TextUtils.isEmpty(mMyDueTask)) {
            mMyDueTasksStatTV.setText(mMyDueTask);
        }
        // The four contract bars share mTotalContract as their maximum. With 4, 1, 2 and 3 out of
        // 10, they read "40.0%", "10.0%", "20.0%" and "30.0%".
        if (!TextUtils.isEmpty(mTotalContract)) {
            if (!mTotalContract.equalsIgnoreCase("0")) {
                if (!TextUtils.isEmpty(mExecutedContract)) {
                    mExecutedContractsStatTV.setText(mExecutedContract);
                    String Percent = getPercentage(mExecutedContract, mTotalContract);
                    mExecutedContractsPercentTV.setText(Percent + "%");
                    mExecutedContractsProgressBar.setMax(Integer.parseInt(mTotalContract));
                    mExecutedContractsProgressBar.setProgress(Integer.parseInt(mExecutedContract));
                }
                if (!TextUtils.isEmpty(mExpiredContract)) {
                    mExpiredContractsStatTV.setText(mExpiredContract);
                    String Percent = getPercentage(mExpiredContract, mTotalContract);
                    mExpiredContractsPercentTV.setText(Percent + "%");
                    mExpiredContractsProgressBar.setMax(Integer.parseInt(mTotalContract));
                    mExpiredContractsProgressBar.setProgress(Integer.parseInt(mExpiredContract));
                }
                if (!TextUtils.isEmpty(mContractsToExpire)) {
                    mContractsToExpireStatTV.setText(mContractsToExpire);
                    String Percent = getPercentage(mContractsToExpire, mTotalContract);
                    mContractsToExpirePercentTV.setText(Percent + "%");
                    mContractsToExpireProgressBar.setMax(Integer.parseInt(mTotalContract));
                    mContractsToExpireProgressBar.setProgress(Integer.parseInt(mContractsToExpire));
                }
                if (!TextUtils.isEmpty(mTerminatedContract)) {
                    mTerminatedContractsStatTV.setText(mTerminatedContract);
                    String Percent = getPercentage(mTerminatedContract, mTotalContract);
                    mTerminatedContractsPercentTV.setText(Percent + "%");
                    mTerminatedContractsProgressBar.setMax(Integer.parseInt(mTotalContract));
                    mTerminatedContractsProgressBar.setProgress(Integer.parseInt(mTerminatedContract));
                }
            } else {
                // Zero-total case for contracts, handled like the request tiles: "0%", maximum 0
                // and progress 0.
                if (!TextUtils.isEmpty(mExecutedContract)) {
                    mExecutedContractsStatTV.setText(mExecutedContract);
                    String Percent = "0";
                    mExecutedContractsPercentTV.setText(Percent + "%");
                    mExecutedContractsProgressBar.setMax(Integer.parseInt(Percent));
                    mExecutedContractsProgressBar.setProgress(Integer.parseInt(Percent));
                }
                if (!TextUtils.isEmpty(mExpiredContract)) {
                    mExpiredContractsStatTV.setText(mExpiredContract);
                    String Percent = "0";
                    mExpiredContractsPercentTV.setText(Percent + "%");
                    mExpiredContractsProgressBar.setMax(Integer.parseInt(Percent));
                    mExpiredContractsProgressBar.setProgress(Integer.parseInt(Percent));
                }
                if (!TextUtils.isEmpty(mContractsToExpire)) {
                    mContractsToExpireStatTV.setText(mContractsToExpire);
                    String Percent = "0";
                    mContractsToExpirePercentTV.setText(Percent + "%");
                    mContractsToExpireProgressBar.setMax(Integer.parseInt(Percent));
                    mContractsToExpireProgressBar.setProgress(Integer.parseInt(Percent));
                }
                if (!TextUtils.isEmpty(mTerminatedContract)) {
                    mTerminatedContractsStatTV.setText(mTerminatedContract);
                    String Percent = "0";
                    mTerminatedContractsPercentTV.setText(Percent + "%");
                    mTerminatedContractsProgressBar.setMax(Integer.parseInt(Percent));
                    mTerminatedContractsProgressBar.setProgress(Integer.parseInt(Percent));
                }
            }
        }
    }

    /**
     * Builds one entry per Value element. Slice sizes are relative to each other, so Value [4, 1]
     * fills 80% and 20% of the ring.
     */
    private void setUpPieChart() {
        List<PieEntry> pieEntries = new ArrayList<>();
        for (int i = 0; i < Value.length; i++) {
            pieEntries.add(new PieEntry(Value[i], Name[i]));
        }

        //Collecting the entries with label name
        PieDataSet dataSet = new PieDataSet(pieEntries, "Testing Pie Chart");
        //Providing the colors for pie entry.
        int[] MY_COLORS = {Color.rgb(74, 144, 226), Color.rgb(235, 87, 87), Color.rgb(242, 153, 74), Color.rgb(33, 150, 83)};
        // Colors go to the slices in order, so the first entry takes the first color in MY_COLORS,
        // the second the next, and so on.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        //Added My Colors
        for (int c : MY_COLORS)
            colors.add(c);

        //Setting Colors
        dataSet.setColors(colors);

        //Creating an object of PieData
        PieData data = new PieData(dataSet);

        //Hiding the values on the slices
        data.setDrawValues(false);

        //Finally pushing data into the pie chart
        mPieChart.setData(data);
        // Animates the slices along the Y axis over 1000 ms; invalidate then requests a redraw.
        mPieChart.animateY(1000);

        mPieChart.invalidate(); // refresh

        // Turns off the description, slice labels and legend, so neither the Name labels nor the
        // data set label are drawn. The hole radius is set twice and the later 55 wins, the same
        // value as the transparent circle, both as a percent of the chart radius.
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setDrawSliceText(false);
        mPieChart.getLegend().setEnabled(false);
        mPieChart.setHoleRadius(50);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setTransparentCircleRadius(55);
        mPieChart.setHoleRadius(55);
    }

    /**
     * Both arguments must parse as doubles, and callers pass a non-zero total. Example: "2" of "3"
     * gives 66.666…, rounded to 66.67 and returned as "66.67". "3" of "5" gives "60.0", because
     * Double text keeps the ".0".
     */
    private String getPercentage(String number, String total) {
        double Number = Double.parseDouble(number);
        double Total = Double.parseDouble(total);
        Double percent = (Number / Total) * 100;
        percent = roundTwoDecimals(percent);
        return "" + percent;
    }

    /**
     * The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, using
     * DecimalFormat's default half-even rounding. The text is then parsed back, so 66.6666 becomes
     * 66.67.
     */
    double roundTwoDecimals(double d) {
        // Fixed '.' separator so the formatted text can be parsed back as a double
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }
}
