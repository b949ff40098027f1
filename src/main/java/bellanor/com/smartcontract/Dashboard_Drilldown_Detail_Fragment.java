/*
 * Shows one dashboard item's details in five tabs inside HomeActivity: Request or Contract terms,
 * Draft, Contracting Party, Activity Log and Actions. onCreateView reads the item from the
 * fragment arguments, fills three heading lines and the activity's shared header bar, then opens
 * the first tab. Every tab except Actions follows one path: an open method switches the tab strip
 * and starts an AsyncTask that posts a token-and-ID JSON body to a request or contract endpoint
 * chosen by mHeader. The task's onPostExecute unlocks touches and passes the response to a parse
 * method. That method rebuilds a list field and calls its set method, which shows the rows or the
 * no-record view.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.ActivityLog_Model;
import bellanor.com.smartcontract.model.Attachments_Model;
import bellanor.com.smartcontract.model.ContractingParty_Model;
import bellanor.com.smartcontract.model.ContractingParty_Term_Row_Model;
import bellanor.com.smartcontract.model.Draft_Model;
import bellanor.com.smartcontract.model.Request_Model;

/**
 * The host activity must be HomeActivity, because onCreateView, disableScreen and enableScreen
 * cast the context to it, and that cast throws for any other activity.
 */
public class Dashboard_Drilldown_Detail_Fragment extends Fragment {

    //Declare global variables
    View mRootView;
    /**
     * The host activity, set at the start of onCreateView before anything else runs. The tasks,
     * the view builders and both lock methods read it, and the lock methods do nothing while it is
     * null.
     */
    Context mContext;
    /**
     * Display strings copied from the fragment arguments. Each is null when its key is absent, and
     * the heading checks treat null and empty alike.
     */
    String mRequestName,mRequestCompany,mRequestType,mRequestPerson,mRequestDate;
    /**
     * mH1 shows company and type, mH2 the status, and mH3 the creator and date. Each is hidden
     * when its data is missing.
     */
    TextView mH1,mH2,mH3;
    /**
     * Tab label text views. The Request pair's text switches between "Request" and "Contract"
     * according to mHeader.
     */
    TextView mRequestUnselectedTV,mDraftUnselectedTV,mContractingPartyUnselectedTV,mActivityLogUnselectedTV,mActionsUnselectedTV,mRequestSelectedTV,mDraftSelectedTV,mContractingPartySelectedTV,mActivityLogSelectedTV,mActionsSelectedTV;
    /**
     * mHeader picks the category. "In Progress" or "Rejected", in any case, selects the request
     * endpoints and the "Request" label, and any other non-empty value selects the contract ones.
     * mRequestStatus fills the second heading.
     */
    String mHeader,mRequestStatus;
    /**
     * One empty-state view shared by all tabs. Each open method hides it, and only a set method
     * shows it again, once parsing found nothing.
     */
    LinearLayout mNoRecordLayout;
    /**
     * Each tab has a selected and an unselected layout. The open methods set every pair by hand,
     * and for the first four tabs exactly one of each pair is left visible.
     */
    LinearLayout mRequestUnselectedLayout,mDraftUnselectedLayout,mContractingPartyUnselectedLayout,mActivityLogUnselectedLayout,mActionsUnselectedLayout,mRequestSelectedLayout,mDraftSelectedLayout,mContractingPartySelectedLayout,mActivityLogSelectedLayout,mActionsSelectedLayout;
    /**
     * Content panels, one per tab. The open and set methods hide them all before showing the panel
     * of the chosen tab.
     */
    LinearLayout mRequestLayout,mDraftLayout,mContractingPartyLayout,mActivityLogLayout,mActionLayout;
    /**
     * Loaded once in instantiateViews and used for the headings and both tab-label states.
     */
    Typeface mRegularTF,mBoldTF,mMediumTF;
    /**
     * Of these four lists, mContractingPartyLV is filled only by setContractingDataOld.
     * setContractingData hides it and adds card views directly into mContractingPartyLayout.
     */
    ListView mRequestLV,mDraftLV,mContractingPartyLV,mActivityLogLV;
    TextView mMoreRequest_TV;
    /**
     * Request tab mode: "Less" shows the first minEntry terms and "More" shows all of them.
     * openRequestLayout resets it to "Less", and the toggle click sets it from the toggle's text.
     */
    String mRequestFlag = "Less";
    /**
     * Row cap for collapsed views, copied once from Constant.minEntry. The Request tab and each
     * contracting-party card use it.
     */
    int minEntry = Constant.minEntry;
    /**
     * Parsed tab data. Each parse method replaces its list with a new one before reading the
     * response, so a failed parse leaves an empty list rather than rows from an earlier fetch.
     */
    ArrayList<Request_Model> mRequestList;
    ArrayList<Draft_Model> mDraftList;
    ArrayList<ContractingParty_Model> mContractingPartyList;
    ArrayList<ActivityLog_Model> mActivityLogList;
    /**
     * mUID is sent as RequestId, and also as ContractID in the contract activity-log body. mToken
     * comes from the application object and is sent as UserToken.
     */
    String mRequestID,mUID,mToken;

    /**
     * Views are looked up first because the heading, label and tab code that follows writes to
     * them. The Request tab's fetch starts before the click listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate layout to view
        mRootView = inflater.inflate(R.layout.report_request_history_drilldown_fragment, container, false);

        //Get context
        mContext = getActivity();

        //Instantiate view
        instantiateViews();


        //Get arguments from previous fragment
        if(getArguments() != null)
        {
            // A missing key gives null. The heading checks further down hide the matching line in
            // that case.
            mRequestName=getArguments().getString("RequestName");
            mRequestCompany=getArguments().getString("RequestCompany");
            mRequestType=getArguments().getString("RequestType");
            mRequestPerson=getArguments().getString("RequestPerson");
            mRequestDate=getArguments().getString("RequestDate");
            mUID=getArguments().getString("UID");
            mHeader=getArguments().getString("Header");
            mRequestStatus=getArguments().getString("Status");

            // The field is overwritten only with a non-empty value, so an empty or absent argument
            // leaves it null.
            if(!TextUtils.isEmpty(getArguments().getString("RequestID"))) {
                mRequestID = getArguments().getString("RequestID");
            }
        }

        //Set header value
        HomeActivity lActivity = (HomeActivity)mContext;
        // getActivity returns null when the fragment is detached. Casting null succeeds, and this
        // check then skips all header updates.
        if(lActivity != null)
        {
            // The header widgets are static fields on HomeActivity and each is null-checked
            // separately, so a missing one is skipped while the rest are still updated.
            if(HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mMenuIcon != null)
                HomeActivity.mMenuIcon.setVisibility(View.GONE);

            if(HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                // Falls back to the fixed text "Request Name" when no name was passed.
                if(mRequestName != null && mRequestName.length() > 0)
                    HomeActivity.mHeaderTV.setText(mRequestName);
                else
                    HomeActivity.mHeaderTV.setText("Request Name");
            }

            if(HomeActivity.mSearchIcon != null)
                HomeActivity.mSearchIcon.setVisibility(View.GONE);

            // Hides the activity's own empty-state view, since this fragment shows its own
            // mNoRecordLayout instead.
            if(HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        }

        //Get Token from Application File
        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        // If mToken stays null, createRequestJSON leaves out UserToken, because putting a null
        // value into an Android JSONObject removes the key.
        if(lApp != null)
        {
            mToken = lApp.getToken();
        }


        //Check if Request Company and Request Type is empty or not
        if(mRequestCompany != null && mRequestCompany.length() > 0 && mRequestType != null && mRequestType.length() > 0)
        {
            // Both parts must be non-empty. For example, company X and type Y give "X - Y", while
            // a missing type hides the whole line.
            mH1.setText(mRequestCompany+" - "+mRequestType);
            mH1.setVisibility(View.VISIBLE);
        }
        else
        {
            mH1.setVisibility(View.GONE);
        }

        //Check if Request Status is not empty or null
        if(mRequestStatus != null && mRequestStatus.length() > 0)
        {
            mH2.setText(mRequestStatus);
            mH2.setVisibility(View.VISIBLE);
        }
        else
        {
            mH2.setVisibility(View.GONE);
        }

        //Check if Request Person and Request Date is not empty or null
        if(mRequestPerson != null && mRequestPerson.length() > 0 && mRequestDate != null && mRequestDate.length() > 0)
        {
            // Example: person P and date D give "Created by P on D". The date string is shown as
            // passed, without formatting.
            mH3.setText("Created by "+mRequestPerson+" on "+mRequestDate);
            mH3.setVisibility(View.VISIBLE);
        }
        else
        {
            mH3.setVisibility(View.GONE);
        }

        //CHeck for Contract and Request Category
        if(!TextUtils.isEmpty(mHeader))
        {
            // This is the same test the fetch tasks use to choose endpoints, and mHeader does not
            // change afterwards, so the label matches the data source. With an empty mHeader the
            // labels keep their layout text.
            if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected") )
            {
                mRequestSelectedTV.setText("Request");
                mRequestUnselectedTV.setText("Request");
            }
            else
            {
                mRequestSelectedTV.setText("Contract");
                mRequestUnselectedTV.setText("Contract");
            }
        }

        //Open Request Layout, default first
        openRequestLayout();


        //Click listners for all the tabs - Request, Draft, ContractingParty, Activity Log, Actions
        mRequestUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touches stay blocked until the task finishes. The matching enableScreen call is
                // at the start of each task's onPostExecute, whatever the result.
                disableScreen();

                // Reopening this tab resets the toggle to collapsed and fetches the terms again
                // rather than reusing mRequestList.
                openRequestLayout();
            }
        });

        // The Draft, Contracting Party and Activity Log clicks use the same lock-then-open order.
        // Touches come back when the started task's onPostExecute runs.
        mDraftUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableScreen();
                openDraftLayout();
            }
        });

        mContractingPartyUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableScreen();
                openContractingPartyLayout();
            }
        });

        mActivityLogUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableScreen();
                openActivityLogLayout();
            }
        });

        mActionsUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableScreen();
                // The Actions panel needs no fetch; openActionLayout only switches visibility.
                openActionLayout();
            }
        });

        //Set onclick listener
        mMoreRequest_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText on an HTML-built label returns plain text, so the underline markup does
                // not affect the match. "Less" selects collapsed and "+More" selects expanded; any
                // other text, such as "-Less", leaves mRequestFlag as it was.
                if(mMoreRequest_TV.getText().toString().equalsIgnoreCase("Less")) {
                    mRequestFlag = "Less";
                }
                else if(mMoreRequest_TV.getText().toString().equalsIgnoreCase("+More")) {
                    mRequestFlag = "More";
                }


                // The Request tab state is re-applied without a network call. setRequestData
                // reuses mRequestList.
                mNoRecordLayout.setVisibility(View.GONE);
                // This listener leaves the Actions panel and the Actions tab pair unchanged.
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mRequestUnselectedLayout.setVisibility(View.GONE);
                mRequestSelectedLayout.setVisibility(View.VISIBLE);
                mDraftUnselectedLayout.setVisibility(View.VISIBLE);
                mDraftSelectedLayout.setVisibility(View.GONE);
                mContractingPartyUnselectedLayout.setVisibility(View.VISIBLE);
                mContractingPartySelectedLayout.setVisibility(View.GONE);
                mActivityLogUnselectedLayout.setVisibility(View.VISIBLE);
                mActivityLogSelectedLayout.setVisibility(View.GONE);

                // Rebuilds from the parsed list only. With mRequestFlag set to "More" this shows
                // every term and hides the toggle.
                setRequestData();
            }
        });

        //Return root view
        return mRootView;
    }


    //Lock screen fuunction
    private void disableScreen()
    {
        // Setting FLAG_NOT_TOUCHABLE makes the host window ignore touches until enableScreen
        // clears the flag. Calling it twice just sets the same bit again.
        if(mContext != null)
        {
            ((HomeActivity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    //Uunlock screen fuunction
    private void enableScreen()
    {
        // Clearing a flag that is not set changes nothing. This matters because onPostExecute and
        // the set methods both call this method on one path.
        if(mContext != null)
        {
            ((HomeActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    //Instantiate all the views variables to corrssponding UI
    private void instantiateViews()
    {
        // Every id looked up here must exist in the inflated layout. A missing one leaves a null
        // field, and the setTypeface calls below or the setText calls in onCreateView would throw.
        mH1 = (TextView) mRootView.findViewById(R.id.HeadingOneTV);
        mH2 = (TextView) mRootView.findViewById(R.id.HeadingTwoTV);
        mH3 = (TextView) mRootView.findViewById(R.id.HeadingThreeTV);

        mNoRecordLayout = (LinearLayout) mRootView.findViewById(R.id.NoRecordLayout);

        mRequestUnselectedLayout = (LinearLayout) mRootView.findViewById(R.id.RequestUnselectedLayout);
        mDraftUnselectedLayout = (LinearLayout) mRootView.findViewById(R.id.DraftUnselectedLayout);
        mContractingPartyUnselectedLayout = (LinearLayout) mRootView.findViewById(R.id.ContractingPartyUnselectedLayout);
        mActivityLogUnselectedLayout = (LinearLayout) mRootView.findViewById(R.id.ActivityLogUnselectedLayout);
        mActionsUnselectedLayout = (LinearLayout) mRootView.findViewById(R.id.ActionsUnselectedLayout);

        mRequestSelectedLayout = (LinearLayout) mRootView.findViewById(R.id.RequestSelectedLayout);
        mDraftSelectedLayout = (LinearLayout) mRootView.findViewById(R.id.DraftSelectedLayout);
        mContractingPartySelectedLayout = (LinearLayout) mRootView.findViewById(R.id.ContractingPartySelectedLayout);
        mActivityLogSelectedLayout = (LinearLayout) mRootView.findViewById(R.id.ActivityLogSelectedLayout);
        mActionsSelectedLayout = (LinearLayout) mRootView.findViewById(R.id.ActionsSelectedLayout);

        mRequestUnselectedTV = (TextView)  mRootView.findViewById(R.id.RequestUnselectedTV);
        mDraftUnselectedTV = (TextView)  mRootView.findViewById(R.id.DraftUnselectedTV);
        mContractingPartyUnselectedTV = (TextView)  mRootView.findViewById(R.id.ContractingPartyUnselectedTV);
        mActivityLogUnselectedTV = (TextView)  mRootView.findViewById(R.id.ActivityLogUnselectedTV);
        mActionsUnselectedTV = (TextView)  mRootView.findViewById(R.id.ActionsUnselectedTV);

        mRequestSelectedTV = (TextView)  mRootView.findViewById(R.id.RequestSelectedTV);
        mDraftSelectedTV = (TextView)  mRootView.findViewById(R.id.DraftSelectedTV);
        mContractingPartySelectedTV = (TextView)  mRootView.findViewById(R.id.ContractingPartySelectedTV);
        mActivityLogSelectedTV = (TextView)  mRootView.findViewById(R.id.ActivityLogSelectedTV);
        mActionsSelectedTV = (TextView)  mRootView.findViewById(R.id.ActionsSelectedTV);

        mRequestLayout = (LinearLayout) mRootView.findViewById(R.id.RequestLayout);
        mDraftLayout = (LinearLayout) mRootView.findViewById(R.id.DraftLayout);
        mContractingPartyLayout = (LinearLayout) mRootView.findViewById(R.id.ContractingPartyLayout);
        mActivityLogLayout = (LinearLayout) mRootView.findViewById(R.id.ActivityLogLayout);
        mActionLayout = (LinearLayout) mRootView.findViewById(R.id.ActionLayout);

        mRequestLV = (ListView) mRootView.findViewById(R.id.RequestLV);
        mDraftLV = (ListView) mRootView.findViewById(R.id.DraftLV);
        mContractingPartyLV = (ListView) mRootView.findViewById(R.id.ContractingPartyLV);
        mActivityLogLV = (ListView) mRootView.findViewById(R.id.ActivityLogLV);

        mMoreRequest_TV = (TextView) mRootView.findViewById(R.id.MoreRequest_TV);
        // The toggle starts as an underlined "+More", which the click listener later reads back as
        // plain text.
        mMoreRequest_TV.setText(Html.fromHtml("<u>+More</u>"));

        // Bold is used for the first heading and the selected tab labels; medium is used for the
        // other headings, the unselected labels and the toggle.
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mH1.setTypeface(mBoldTF);
        mH2.setTypeface(mMediumTF);
        mH3.setTypeface(mMediumTF);
        mRequestUnselectedTV.setTypeface(mMediumTF);
        mDraftUnselectedTV.setTypeface(mMediumTF);
        mContractingPartyUnselectedTV.setTypeface(mMediumTF);
        mActivityLogUnselectedTV.setTypeface(mMediumTF);
        mActionsUnselectedTV.setTypeface(mMediumTF);
        mRequestSelectedTV.setTypeface(mBoldTF);
        mDraftSelectedTV.setTypeface(mBoldTF);
        mContractingPartySelectedTV.setTypeface(mBoldTF);
        mActivityLogSelectedTV.setTypeface(mBoldTF);
        mActionsSelectedTV.setTypeface(mBoldTF);
        mMoreRequest_TV.setTypeface(mMediumTF);

    }


    //Create JSON
    private String createRequestJSON()
    {
       // Builds {"UserToken": mToken, "RequestId": mUID}. Any exception returns "", and each task
       // treats that as "send nothing" and returns null.
       String lReturnVal = "";
        try
        {
            JSONObject lObj = new JSONObject();
            lObj.put("UserToken",mToken);
            lObj.put("RequestId",mUID);

            lReturnVal = lObj.toString();
        }
        catch (Exception e){ }
        return lReturnVal;
    }

    //Create JSON
    private String createActivityLogRequestJSON()
    {
        // Same as createRequestJSON but repeats mUID under ContractID. Only the contract branch of
        // the activity-log task sends this body.
        String lReturnVal = "";
        try
        {
            JSONObject lObj = new JSONObject();
            lObj.put("UserToken",mToken);
            lObj.put("RequestId",mUID);
            lObj.put("ContractID",mUID);

            lReturnVal = lObj.toString();
        }
        catch (Exception e){ }
        return lReturnVal;
    }

    private void openRequestLayout()
    {
        // Resetting to collapsed before the fetch means fresh data opens with at most minEntry
        // terms and the toggle visible.
        mRequestFlag = "Less";
        mMoreRequest_TV.setVisibility(View.VISIBLE);
        // execute runs onPreExecute immediately on this thread and posts onPostExecute back to it
        // later. So the visibility changes below always take effect before any result is shown.
        AsyncForRequestLayout lAsync = new AsyncForRequestLayout();
        lAsync.execute("");

        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        mRequestUnselectedLayout.setVisibility(View.GONE);
        mRequestSelectedLayout.setVisibility(View.VISIBLE);
        mDraftUnselectedLayout.setVisibility(View.VISIBLE);
        mDraftSelectedLayout.setVisibility(View.GONE);
        mContractingPartyUnselectedLayout.setVisibility(View.VISIBLE);
        mContractingPartySelectedLayout.setVisibility(View.GONE);
        mActivityLogUnselectedLayout.setVisibility(View.VISIBLE);
        mActivityLogSelectedLayout.setVisibility(View.GONE);
        // The fetching open methods hide both Actions tab states here. Only openActionLayout shows
        // the selected Actions tab.
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the request or contract terms off the main thread. It returns null when JSON
     * building failed or an exception was thrown, "" when mHeader is empty, and otherwise whatever
     * postDataWithoutToken returned.
     */
    private class AsyncForRequestLayout extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute() {
            // Shows a loader for the whole round trip; onPostExecute dismisses it whatever the
            // outcome.
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                //Create JSON
                String lRequestJson = createRequestJSON();


                // An empty string means createRequestJSON failed. The task then returns null
                // without any network call.
                if(!TextUtils.isEmpty(lRequestJson))
                {
                    //Check if its contract or Request Category
                    String lResult = "";
                    // With an empty mHeader no request is sent. lResult stays "" and onPostExecute
                    // only unlocks the screen.
                    if(!TextUtils.isEmpty(mHeader))
                    {
                        // The match ignores case, so "in progress" also selects the request
                        // endpoint.
                        if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected") )
                        {
                            String lURL = Constant.sURL + Constant.mDashboardDetailsRequest;
                            // Both branches post the same JSON body; only the path appended to
                            // Constant.sURL differs.
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                        else
                        {
                            String lURL = Constant.sURL + Constant.mDashboardDetailsContract;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                    }

                    return lResult;
                }
            }catch (Exception e){}

            // Reached when the JSON was empty or any step threw. onPostExecute then only dismisses
            // the loader and unlocks touches, leaving every panel and the no-record view hidden.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            enableScreen();

            // The text "Unable to connect", in any case, is treated as a connection failure and
            // shows a snackbar instead of parsing. Null or "" results pass both checks without
            // action.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));
            }

            // Any other non-empty text goes to parseWebResponseAndGetDataObj, and the data object
            // it returns feeds the tab's parse method.
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                //Parse WebResponse
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                // If lData is null, getJSONArray throws inside parseDataRequest, the list stays
                // empty and the no-record view shows.
                parseDataRequest(lData);
            }
        }
    }

    /**
     * Turns the "Terms" array into Request_Model rows in response order. optJSONObject skips
     * entries that are not objects. An object missing TermDisplayName or TermValue throws, which
     * ends the loop and keeps the rows read before it.
     */
    private void parseDataRequest(JSONObject data)
    {
        try
        {
            // A new list on each call, so terms from an earlier fetch never mix with the new ones.
            mRequestList = new ArrayList<>();
            try
            {
                JSONArray lTerms = data.getJSONArray("Terms");
                // getJSONArray throws instead of returning null when the key is missing. The inner
                // catch absorbs that, and the list stays empty.
                if(lTerms != null && lTerms.length() > 0)
                {
                    for(int j=0 ; j < lTerms.length() ; j++)
                    {
                        Request_Model lRequest_Model = new Request_Model();
                        JSONObject lObj = lTerms.optJSONObject(j);
                        if(lObj != null)
                        {
                            String lTermDisplayName = lObj.getString("TermDisplayName");
                            String lTermValue = lObj.getString("TermValue");

                            lRequest_Model.setTermDisplayName(lTermDisplayName);
                            lRequest_Model.setTermValue(lTermValue);

                            mRequestList.add(lRequest_Model);
                        }
                    }
                }
            }catch (Exception e){}

            // Runs after a parse failure too, so the user sees either the rows read so far or the
            // no-record view.
            setRequestData();
        }
        catch (Exception e){}
    }


    /**
     * Shows mRequestList in the Request panel according to mRequestFlag, or the no-record view
     * when the list is null or empty. It is called from parsing and from the toggle, so it depends
     * only on fields, not on a fresh response.
     */
    private void setRequestData()
    {
        // Clears the touch lock again, so the toggle path and the parse path both end with touches
        // enabled.
        enableScreen();
        try
        {
            // If the toggle is clicked before the first parse finishes, mRequestList is still null
            // and the no-record view shows.
            if(mRequestList != null && mRequestList.size() > 0)
            {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                mRequestLV.setVisibility(View.VISIBLE);

                // Collapsed mode copies the first minEntry entries, skipping nulls. Example: with
                // minEntry 3 and 5 terms, entries 0 to 2 are shown; with 2 terms, both are shown
                // and the loop stops at the list size.
                if(mRequestFlag.equalsIgnoreCase("Less"))
                {
                    ArrayList<Request_Model> lTempList = new ArrayList<>();

                    //Show at most minEntry rows
                    if(mRequestList != null)
                    {
                        for(int i =0; i < minEntry && i < mRequestList.size() ; i++)
                        {
                            Request_Model lModel = mRequestList.get(i);
                            if(lModel != null)
                            {
                                lTempList.add(lModel);
                            }
                        }
                    }

                    if(lTempList != null)
                    {
                        // Each call creates a new adapter that replaces the old one, so switching
                        // modes needs no adapter update.
                        Request_Adapter mAdapter = new Request_Adapter( getActivity(), lTempList );
                        mRequestLV.setAdapter( mAdapter );
                    }


                    mRequestLV.setVisibility(View.VISIBLE);
                    // Collapsed mode keeps the "+More" text and down caret, which the click
                    // listener reads back to choose expanded mode.
                    mMoreRequest_TV.setText(Html.fromHtml("+<U>More</U>"));
                    mMoreRequest_TV.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.caret_arrow_down_white,0);
                }
                else if(mRequestFlag.equalsIgnoreCase("More"))
                {
                    if(mRequestList != null && mRequestList.size() > 0)
                    {
                        // Expanded mode gives the whole list to the adapter.
                        Request_Adapter mAdapter = new Request_Adapter( getActivity(), mRequestList );
                        mRequestLV.setAdapter( mAdapter );
                    }


                    mRequestLV.setVisibility(View.VISIBLE);

                    // The toggle is hidden in this mode, so the "-Less" text and up caret are not
                    // seen. openRequestLayout shows the toggle again, and the next collapsed
                    // render writes "+More" back.
                    mMoreRequest_TV.setVisibility(View.GONE);
                    mMoreRequest_TV.setText(Html.fromHtml("-<U>Less</U>"));
                    mMoreRequest_TV.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.caret_arrow_up_white,0);
                }


                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                // Only the Request panel is hidden here; the other panels were already hidden
                // before this method ran.
                mRequestLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {}
    }



    /**
     * Same flow as openRequestLayout for the Draft tab, with no toggle state to reset.
     */
    private void openDraftLayout()
    {
        AsyncForDraftLayout lAsync = new AsyncForDraftLayout();
        lAsync.execute("");

        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        mRequestUnselectedLayout.setVisibility(View.VISIBLE);
        mRequestSelectedLayout.setVisibility(View.GONE);
        mDraftUnselectedLayout.setVisibility(View.GONE);
        mDraftSelectedLayout.setVisibility(View.VISIBLE);
        mContractingPartyUnselectedLayout.setVisibility(View.VISIBLE);
        mContractingPartySelectedLayout.setVisibility(View.GONE);
        mActivityLogUnselectedLayout.setVisibility(View.VISIBLE);
        mActivityLogSelectedLayout.setVisibility(View.GONE);
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.GONE);
    }

    /**
     * Posts the same request JSON to a draft endpoint chosen by mHeader. Its null, "" and response
     * results follow the same rules as the Request task.
     */
    private class AsyncForDraftLayout extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                //Create JSON
                String lRequestJson = createRequestJSON();
                if(!TextUtils.isEmpty(lRequestJson))
                {

                    //Check if its contract or Request Category
                    String lResult = "";
                    if(!TextUtils.isEmpty(mHeader))
                    {
                        if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected") )
                        {
                            // Request category uses the request draft path, and any other
                            // non-empty mHeader uses the contract draft path.
                            String lURL = Constant.sURL + Constant.mDashboardDetailsRequestDraft;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                        else
                        {
                            String lURL = Constant.sURL + Constant.mDashboardDetailsContractDraft;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                    }



                    return lResult;
                }
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            enableScreen();


            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));
            }

            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                //Parse WebResponse
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                // A connection failure or an empty result never reaches this call, so every panel
                // stays hidden in that case.
                parseDraftData(lData);
            }
        }
    }

    /**
     * Reads the single "Draft" object into at most one Draft_Model. Title, CreatedBy, Createdon,
     * ID and URL are all required; a missing one throws before the add, so the list stays empty
     * and the no-record view shows.
     */
    private void parseDraftData(JSONObject data)
    {
        try
        {
            mDraftList = new ArrayList<>();
            try
            {
                JSONObject lJSONObjDraft = data.getJSONObject("Draft");

                Draft_Model lDraft_Model = new Draft_Model();
                lDraft_Model.setDraftName(lJSONObjDraft.getString("Title"));
                lDraft_Model.setDraftCreated(lJSONObjDraft.getString("CreatedBy"));
                lDraft_Model.setDraftDate(lJSONObjDraft.getString("Createdon"));
                lDraft_Model.setDraftID(lJSONObjDraft.getString("ID"));
                lDraft_Model.setDraftURL(lJSONObjDraft.getString("URL"));
                // These two values come from the fragment rather than the response and are stored
                // alongside the server fields.
                lDraft_Model.setRequestID(mUID);

                lDraft_Model.setHeader(mHeader);

                try
                {
                    // The nested document is optional. Its own try block means a missing "doc"
                    // object or string keeps the draft, with no document bytes.
                    JSONObject lJSONObjDoc = lJSONObjDraft.getJSONObject("doc");

                    if(lJSONObjDoc != null) {

                        String lBytes = lJSONObjDoc.getString("doc");

                        if (!TextUtils.isEmpty(lBytes)) {
                            // Malformed input throws, is caught above, and the draft is kept
                            // without document bytes.
                            byte[] lByteArr = Base64.decode(lBytes, Base64.DEFAULT);

                            lDraft_Model.setDoc(lByteArr);
                        }
                    }
                }catch (Exception e ){}





                // Reached only after every required field was read; an exception above skips the
                // add.
                mDraftList.add(lDraft_Model);





            }catch (Exception e){}



            setDraftData();
        }
        catch (Exception e){}
    }

    /**
     * Binds mDraftList to mDraftLV through Draft_Adapter, or shows the no-record view. With a
     * single-object response the list holds zero or one entry.
     */
    private void setDraftData()
    {
        enableScreen();
        try
        {
            if(mDraftList != null && mDraftList.size() > 0)
            {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.VISIBLE);
                mDraftLV.setVisibility(View.VISIBLE);

                Draft_Adapter mAdapter = new Draft_Adapter(getActivity(), mDraftList);
                mDraftLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mDraftLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);

            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Same lock-and-fetch flow for the Contracting Party tab. The results are drawn as cards by
     * setContractingData.
     */
    private void openContractingPartyLayout()
    {
        AsyncForContractingParty lAsync = new AsyncForContractingParty();
        lAsync.execute("");

        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        mRequestUnselectedLayout.setVisibility(View.VISIBLE);
        mRequestSelectedLayout.setVisibility(View.GONE);
        mDraftUnselectedLayout.setVisibility(View.VISIBLE);
        mDraftSelectedLayout.setVisibility(View.GONE);
        mContractingPartyUnselectedLayout.setVisibility(View.GONE);
        mContractingPartySelectedLayout.setVisibility(View.VISIBLE);
        mActivityLogUnselectedLayout.setVisibility(View.VISIBLE);
        mActivityLogSelectedLayout.setVisibility(View.GONE);
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the party list. Endpoint choice and return values match the other fetch tasks.
     */
    private class AsyncForContractingParty extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                //Create JSOn
                String lRequestJson = createRequestJSON();
                if(!TextUtils.isEmpty(lRequestJson))
                {
                    String lResult = "";

                    //Check if its contract or Request Category
                    if(!TextUtils.isEmpty(mHeader))
                    {
                        if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected") )
                        {
                            // Request category uses the request party path, and any other
                            // non-empty mHeader uses the contract party path.
                            String lURL = Constant.sURL + Constant.mDashboardDetailsRequestContractingParty;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                        else
                        {
                            String lURL = Constant.sURL + Constant.mDashboardDetailsContractContractingParty;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }

                    }


                    return lResult;
                }
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            enableScreen();


            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));
            }

            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                //Parse WebResponse
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                // Only a non-empty, non-failure response reaches the card builder.
                parseDataContractingParty(lData);
            }
        }
    }


    /**
     * Each "contractingParty" entry becomes one ContractingParty_Model holding its "Terms" as name
     * and value rows. optString gives "" for a missing TermDisplayName or TermValue, so those rows
     * are kept with empty text. A missing "Terms" array or a non-object entry throws, which ends
     * the loop with earlier parties kept.
     */
    private void parseDataContractingParty(JSONObject data)
    {
        try
        {
            mContractingPartyList = new ArrayList<>();
            try
            {
                // A missing or non-array key throws here. The catch leaves the list empty, and
                // setContractingData then shows the no-record view.
                JSONArray lContractingPartyArr = data.getJSONArray("contractingParty");

                for(int j=0 ; j < lContractingPartyArr.length() ; j++)
                {
                    ContractingParty_Model lContractingParty_Model = new ContractingParty_Model();
                    JSONArray lTerms = lContractingPartyArr.getJSONObject(j).getJSONArray("Terms");
                    ArrayList<ContractingParty_Term_Row_Model> lContractingParty_Term_Row_ModelList = new ArrayList<ContractingParty_Term_Row_Model>();

                    for(int k=0 ; k < lTerms.length() ; k++)
                    {
                        ContractingParty_Term_Row_Model lContractingParty_Term_Row_Model = new ContractingParty_Term_Row_Model();
                        JSONObject lObj = lTerms.getJSONObject(k);
                        String lTermDisplayName = lObj.optString("TermDisplayName");
                        String lTermValue = lObj.optString("TermValue");

                        lContractingParty_Term_Row_Model.setTermDisplayName(lTermDisplayName);
                        lContractingParty_Term_Row_Model.setTermValue(lTermValue);

                        lContractingParty_Term_Row_ModelList.add(lContractingParty_Term_Row_Model);

                    }

                    lContractingParty_Model.setContractingPartyRowList(lContractingParty_Term_Row_ModelList);

                    mContractingPartyList.add(lContractingParty_Model);

                }

            }catch (Exception e){}


            // Called after a failure too, so a partial party list is still drawn.
            setContractingData();
        }
        catch (Exception e){}
    }

    /**
     * Shows the same party list through ContractingParty_Adapter in mContractingPartyLV, with the
     * same show-or-empty rule as the other set methods.
     */
    private void setContractingDataOld()
    {
        enableScreen();
        try
        {
            if(mContractingPartyList != null && mContractingPartyList.size() > 0)
            {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.VISIBLE);
                mContractingPartyLV.setVisibility(View.VISIBLE);

                ContractingParty_Adapter mAdapter = new ContractingParty_Adapter(getActivity(), mContractingPartyList);
                mContractingPartyLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mContractingPartyLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Builds one contracting_party_row card per party inside mContractingPartyLayout. The heading
     * comes from a Title or Content Type term and the other terms become name and value rows. A
     * card with more than minEntry terms starts collapsed, with its own More toggle.
     */
    private void setContractingData()
    {
        enableScreen();
        try
        {
            if(mContractingPartyList != null && mContractingPartyList.size() > 0)
            {
                mContractingPartyLayout.setVisibility(View.VISIBLE);
                // The list view is hidden because the cards are added straight into the panel.
                mContractingPartyLV.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.VISIBLE);
                // Old cards are removed first, so a repeated fetch does not add a second set.
                if (mContractingPartyLayout.getChildCount() > 0) {
                    mContractingPartyLayout.removeAllViews();
                }

                // One card per parsed party, in response order.
                for (int i = 0; i < mContractingPartyList.size(); i++) {
                    // Inflated without a parent and attached at the end of the loop. child is
                    // final so the toggle listener can reach its row container.
                    final View child = getLayoutInflater().inflate(R.layout.contracting_party_row, null);

                    TextView lContractingPartyHeadingTV = (TextView) child.findViewById(R.id.ContractingPartyHeadingTV);
                    final TextView lMoreContractingParty_TV = (TextView) child.findViewById(R.id.MoreContractingParty_TV);
                    // Every card starts with its toggle shown; the short-card branch below hides
                    // it again.
                    lMoreContractingParty_TV.setText(Html.fromHtml("+<u>More</u>"));
                    lMoreContractingParty_TV.setVisibility(View.VISIBLE);


                    // A one-element array lets the anonymous click listener change the mode, since
                    // it can only capture effectively final locals. Each card gets its own array.
                    final String[] mMorePartFlag = {"Less"};


                    // Card values are drawn with the regular font.
                    Typeface lRegularTF = Utility.getRegularFont(mContext);
                    Typeface lBoldTF = Utility.getBoldFont(mContext);

                    // The heading and the term names use bold.
                    lContractingPartyHeadingTV.setTypeface(lBoldTF);

                    // Final for the same reason as child; the toggle listener reads these rows
                    // again on each click.
                    final ArrayList<ContractingParty_Term_Row_Model> lRowList = mContractingPartyList.get(i).getContractingPartyRowList();
                    if(lRowList != null)
                    {
                        // Heading pass over every row, including rows past minEntry. Each Title or
                        // Content Type row with a non-empty value overwrites the heading, so the
                        // last one wins: rows [Title "T", Content Type "C"] end with heading "C".
                        String indexTitle = null;
                        for(int j=0 ; j < lRowList.size();j++)
                        {
                            // Names are compared ignoring case, so "TITLE" and "content type" both
                            // mark a heading row.
                            if(lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0)
                            {
                                if(lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type"))
                                {
                                    indexTitle = String.valueOf(j);
                                }
                                else if(lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title"))
                                {
                                    indexTitle = String.valueOf(j);
                                }
                            }

                            // A title row with an empty value leaves the heading unchanged.
                            if(lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0)
                            {
                                // indexTitle holds the index as a string. Comparing it with j
                                // means only the row that just set it can fill the heading.
                                if(!TextUtils.isEmpty(indexTitle) && j == Integer.parseInt(indexTitle))
                                    lContractingPartyHeadingTV.setText(lRowList.get(j).getTermValue());
                            }
                        }
                    }


                    // A party whose row list is null gets no card, because the add at the end of
                    // the loop sits inside this check.
                    if(lRowList != null) {
                        // A separate int from the heading pass. -1 means no Title or Content Type
                        // row has been met yet among the rows drawn.
                        int indexTitle = -1;
                        // The container comes from the freshly inflated card, so the removal only
                        // matters if the layout file itself holds views there.
                        LinearLayout ll = (LinearLayout) child.findViewById(R.id.linearlayoutcollapsablewish);
                        if (ll.getChildCount() > 0) {
                            ll.removeAllViews();
                        }

                        // Short card: every row is drawn and no toggle is needed. Example: with
                        // minEntry 3, a card of 3 terms shows all 3, while 4 terms take the else
                        // branch and start collapsed.
                        if(lRowList != null && lRowList.size() <= minEntry)
                        {
                            lMoreContractingParty_TV.setVisibility(View.GONE);
                            for (int j = 0; j < lRowList.size(); j++) {

                                LinearLayout layout = new LinearLayout(mContext);
                                // The row fills the card's width, and the third argument is its
                                // weight in the container. Name and value each get width 0 and
                                // weight 1, so they split the row evenly, and a name or value
                                // shown alone takes the whole row.
                                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0F);
                                layout.setLayoutParams(lParam);
                                layout.setOrientation(LinearLayout.HORIZONTAL);

                                TextView DisplayName_TV = new TextView(mContext);
                                TextView DisplayValue_TV = new TextView(mContext);

                                LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                                lParamDisplayName.weight = 1;
                                lParamDisplayName.setMargins(0,0,0,0);
                                // Padding is in pixels, 10 above and below, while setTextSize(12)
                                // is in scaled pixels. So text size follows the display density
                                // but the padding does not.
                                DisplayName_TV.setPadding(0,10,0,10);
                                lParamDisplayName.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                DisplayName_TV.setLayoutParams(lParamDisplayName);
                                DisplayName_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                DisplayName_TV.setTextSize(12);
                                DisplayName_TV.setTypeface(lBoldTF);
                                DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                                lParamDisplayValue.weight = 1;
                                lParamDisplayValue.setMargins(0,0,0,0);
                                DisplayValue_TV.setPadding(0,10,0,10);
                                lParamDisplayValue.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                DisplayValue_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                DisplayValue_TV.setTextSize(12);
                                DisplayValue_TV.setTypeface(lRegularTF);
                                DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));


                                // A Title or Content Type row only records its index and adds no
                                // name view. Every other non-empty name is shown in bold with
                                // R.color.lightOrange.
                                if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                                    if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                        indexTitle = j;
                                    } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                        indexTitle = j;
                                    } else {
                                        DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                                        layout.addView(DisplayName_TV);
                                    }
                                }

                                // The value is added for every row except the one just marked as
                                // title, so the heading value is not repeated in the body.
                                // Example: rows [Name "N", Title "T", Role "R"] draw N and R
                                // beside their names, and row 1 as an empty layout.
                                if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                    if (indexTitle != -1) {
                                        if (j != indexTitle) {
                                            DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                            layout.addView(DisplayValue_TV);
                                        }
                                    } else {
                                        DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                        layout.addView(DisplayValue_TV);
                                    }
                                }


                                // Added even when empty, so a title row still takes an empty
                                // LinearLayout in the card.
                                ll.addView(layout);                              //add Linear layout to the collapsable view

                                //Line
                                if (j != indexTitle) {
                                    // No divider under the title row. Every other row gets a
                                    // 10-pixel dotted line, even one with no name or value, and
                                    // the divider is drawn in a software layer.
                                    View lView = new View(mContext);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10); // view height
                                    lView.setLayoutParams(lp);
                                    lView.setBackgroundResource(R.drawable.dotted_line);//set dotted line
                                    lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                    ll.addView(lView);
                                }
                            }
                        }
                        else
                        {
                            // Long card, first render: only rows 0 to minEntry-1 are drawn, using
                            // the same rules as the short branch. Example: minEntry 3 and 6 terms
                            // draw rows 0, 1 and 2.
                            for (int j = 0; j < minEntry; j++) {

                                LinearLayout layout = new LinearLayout(mContext);
                                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0F);
                                layout.setLayoutParams(lParam);
                                layout.setOrientation(LinearLayout.HORIZONTAL);

                                TextView DisplayName_TV = new TextView(mContext);
                                TextView DisplayValue_TV = new TextView(mContext);

                                LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                                lParamDisplayName.weight = 1;
                                lParamDisplayName.setMargins(0,0,0,0);
                                DisplayName_TV.setPadding(0,10,0,10);
                                lParamDisplayName.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                DisplayName_TV.setLayoutParams(lParamDisplayName);
                                DisplayName_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                DisplayName_TV.setTextSize(12);
                                DisplayName_TV.setTypeface(lBoldTF);
                                DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                                lParamDisplayValue.weight = 1;
                                lParamDisplayValue.setMargins(0,0,0,0);
                                DisplayValue_TV.setPadding(0,10,0,10);
                                lParamDisplayValue.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                DisplayValue_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                DisplayValue_TV.setTextSize(12);
                                DisplayValue_TV.setTypeface(lRegularTF);
                                DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));


                                // A title row among the first minEntry rows is left out of the
                                // body as in the short branch. A title row further down only
                                // affects the heading.
                                if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                                    if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                        indexTitle = j;
                                    } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                        indexTitle = j;
                                    } else {
                                        DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                                        layout.addView(DisplayName_TV);
                                    }
                                }

                                if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                    if (indexTitle != -1) {
                                        if (j != indexTitle) {
                                            DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                            layout.addView(DisplayValue_TV);
                                        }
                                    } else {
                                        DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                        layout.addView(DisplayValue_TV);
                                    }
                                }


                                ll.addView(layout);

                                if (j != indexTitle) {
                                    View lView = new View(mContext);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10); // view height
                                    lView.setLayoutParams(lp);
                                    lView.setBackgroundResource(R.drawable.dotted_line);//set dotted line
                                    lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                    ll.addView(lView);
                                }
                            }
                        }

                        // Clicking a card's toggle redraws its container from lRowList. Text
                        // exactly "Less", in any case, selects collapsed; any text containing
                        // "More" selects expanded, so the initial "+More" label leads to the full
                        // list.
                        lMoreContractingParty_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(lMoreContractingParty_TV.getText().toString().equalsIgnoreCase("Less"))
                                {
                                    mMorePartFlag[0] = "Less";
                                }
                                else if(lMoreContractingParty_TV.getText().toString().contains("More"))
                                {
                                    mMorePartFlag[0] = "More";
                                }


                                // The toggle is hidden on every click, so an expanded card stays
                                // open until another fetch rebuilds the tab.
                                lMoreContractingParty_TV.setVisibility(View.GONE);

                                if (mMorePartFlag[0].equalsIgnoreCase("Less")) {
                                    // Collapsed redraw: the container is cleared, and a card with
                                    // at least minEntry rows gets its first minEntry rows drawn
                                    // with the same title and divider rules as the first render.
                                    int indexTitle = -1;
                                    LinearLayout ll = (LinearLayout) child.findViewById(R.id.linearlayoutcollapsablewish);
                                    if (ll.getChildCount() > 0) {
                                        ll.removeAllViews();
                                    }


                                    // This test uses >= where the first render split at <=, so a
                                    // card of exactly minEntry rows draws all of them in either
                                    // path.
                                    if (lRowList != null && lRowList.size() >= minEntry) {
                                        for (int j = 0; j < minEntry; j++) {

                                            LinearLayout layout = new LinearLayout(mContext);
                                            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0F);
                                            layout.setLayoutParams(lParam);
                                            layout.setOrientation(LinearLayout.HORIZONTAL);

                                            TextView DisplayName_TV = new TextView(mContext);
                                            TextView DisplayValue_TV = new TextView(mContext);

                                            LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            lParamDisplayName.weight = 1;
                                            lParamDisplayName.setMargins(0, 0, 0, 0);
                                            DisplayName_TV.setPadding(0, 10, 0, 10);
                                            lParamDisplayName.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                            DisplayName_TV.setLayoutParams(lParamDisplayName);
                                            DisplayName_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                            DisplayName_TV.setTextSize(12);
                                            DisplayName_TV.setTypeface(lBoldTF);
                                            DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                            LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            lParamDisplayValue.weight = 1;
                                            lParamDisplayValue.setMargins(0, 0, 0, 0);
                                            DisplayValue_TV.setPadding(0, 10, 0, 10);
                                            lParamDisplayValue.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                            DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                            DisplayValue_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                            DisplayValue_TV.setTextSize(12);
                                            DisplayValue_TV.setTypeface(lRegularTF);
                                            DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));


                                            if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                                                if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                                    indexTitle = j;
                                                } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                                    indexTitle = j;
                                                } else {
                                                    DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                                                    layout.addView(DisplayName_TV);
                                                }
                                            }

                                            if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                                if (indexTitle != -1) {
                                                    if (j != indexTitle) {
                                                        DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                                        layout.addView(DisplayValue_TV);
                                                    }
                                                } else {
                                                    DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                                    layout.addView(DisplayValue_TV);
                                                }
                                            }


                                            ll.addView(layout);

                                            if (j != indexTitle) {
                                                View lView = new View(mContext);
                                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10); // view height
                                                lView.setLayoutParams(lp);
                                                lView.setBackgroundResource(R.drawable.dotted_line);//set dotted line
                                                lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                                ll.addView(lView);
                                            }
                                        }
                                    }
                                } else if (mMorePartFlag[0].contains("More")) {
                                    // Expanded redraw: every row is drawn. indexTitle starts at -1
                                    // again, so the title row is found afresh across the whole
                                    // list.
                                    int indexTitle = -1;
                                    LinearLayout ll = (LinearLayout) child.findViewById(R.id.linearlayoutcollapsablewish);
                                    if (ll.getChildCount() > 0) {
                                        ll.removeAllViews();
                                    }

                                    // lRowList is not null-checked here because this listener is
                                    // attached only inside the lRowList != null block.
                                    for (int j = 0; j < lRowList.size(); j++) {

                                        LinearLayout layout = new LinearLayout(mContext);
                                        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5.0F);
                                        layout.setLayoutParams(lParam);
                                        layout.setOrientation(LinearLayout.HORIZONTAL);

                                        TextView DisplayName_TV = new TextView(mContext);
                                        TextView DisplayValue_TV = new TextView(mContext);

                                        LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayName.weight = 1;
                                        lParamDisplayName.setMargins(0, 0, 0, 0);
                                        DisplayName_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayName.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                        DisplayName_TV.setLayoutParams(lParamDisplayName);
                                        DisplayName_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                        DisplayName_TV.setTextSize(12);
                                        DisplayName_TV.setTypeface(lBoldTF);
                                        DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                        LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayValue.weight = 1;
                                        lParamDisplayValue.setMargins(0, 0, 0, 0);
                                        DisplayValue_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayValue.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                        DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                        DisplayValue_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                                        DisplayValue_TV.setTextSize(12);
                                        DisplayValue_TV.setTypeface(lRegularTF);
                                        DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));


                                        if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                                            if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                                indexTitle = j;
                                            } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                                indexTitle = j;
                                            } else {
                                                DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                                                layout.addView(DisplayName_TV);
                                            }
                                        }

                                        // The value is shown for every row except the one just
                                        // marked as title, the same result as in the other
                                        // branches.
                                        if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                            if (j != -1) {
                                                if (j != indexTitle) {
                                                    DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                                    layout.addView(DisplayValue_TV);
                                                }
                                            } else {
                                                DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                                layout.addView(DisplayValue_TV);
                                            }
                                        }


                                        ll.addView(layout);

                                        if (j != indexTitle) {
                                            View lView = new View(mContext);
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10); // view height
                                            lView.setLayoutParams(lp);
                                            lView.setBackgroundResource(R.drawable.dotted_line);//set dotted line
                                            lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                            ll.addView(lView);
                                        }
                                    }
                                }

                                // Updates the toggle's text and caret. Both branches hide it, so
                                // the change only matters if it is shown again.
                                if (mMorePartFlag[0].equalsIgnoreCase("Less")) {
                                    lMoreContractingParty_TV.setText(Html.fromHtml("+<u>More</u>"));
                                    lMoreContractingParty_TV.setVisibility(View.GONE);
                                    lMoreContractingParty_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.caret_arrow_down_white, 0);
                                } else if (mMorePartFlag[0].equalsIgnoreCase("+More")) {
                                    lMoreContractingParty_TV.setText("Less");
                                    lMoreContractingParty_TV.setVisibility(View.GONE);
                                    lMoreContractingParty_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.caret_arrow_up_white, 0);
                                }

                            }
                        });


                        //Add child to parent
                        mContractingPartyLayout.addView(child);
                    }
                    // Runs once per card inside the party loop; repeating it has the same effect
                    // as running it once.
                    mNoRecordLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // Empty or failed parse: the panel is hidden and the shared no-record view is
                // shown.
                mContractingPartyLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {}
    }



    /**
     * Same lock-and-fetch flow for the Activity Log tab.
     */
    private void openActivityLogLayout()
    {
        AsyncForActivityLog lAsync = new AsyncForActivityLog();
        lAsync.execute("");

        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        mRequestUnselectedLayout.setVisibility(View.VISIBLE);
        mRequestSelectedLayout.setVisibility(View.GONE);
        mDraftUnselectedLayout.setVisibility(View.VISIBLE);
        mDraftSelectedLayout.setVisibility(View.GONE);
        mContractingPartyUnselectedLayout.setVisibility(View.VISIBLE);
        mContractingPartySelectedLayout.setVisibility(View.GONE);
        mActivityLogUnselectedLayout.setVisibility(View.GONE);
        mActivityLogSelectedLayout.setVisibility(View.VISIBLE);
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.GONE);
    }

    private class AsyncForActivityLog extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                //Create JSON
                String lRequestJson = createRequestJSON();
                // Both bodies are built up front. The request branch sends lRequestJson, and the
                // contract branch sends the body that adds ContractID.
                String lRequestContractJSON = createActivityLogRequestJSON();

                // The check is on lRequestJson even for the contract branch. If only the contract
                // body is empty, lResult stays "" and nothing is sent.
                if(!TextUtils.isEmpty(lRequestJson))
                {
                    String lResult = "";


                    //Check if its contract or Request Category
                    if(!TextUtils.isEmpty(mHeader))
                    {
                        // Request category sends the plain request JSON to the request
                        // activity-log path.
                        if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected") )
                        {
                            String lURL = Constant.sURL + Constant.mDashboardDetailsRequestActivityLog;
                            lResult = Utility.postDataWithoutToken(lURL,lRequestJson);
                        }
                        else
                        {
                            if(!TextUtils.isEmpty(lRequestContractJSON)) {
                                String lURL = Constant.sURL + Constant.mDashboardDetailsContractActivityLog;
                                lResult = Utility.postDataWithoutToken(lURL, lRequestContractJSON);
                            }
                        }
                    }

                    return lResult;
                }
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            enableScreen();


            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));
            }

            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                //Parse WebResponse
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                // Only a non-empty, non-failure response is parsed into log entries.
                parseActivityLogData(lData);
            }
        }
    }


    /**
     * Turns each "Activity" entry into an ActivityLog_Model holding title, date, comment, source,
     * attachment URL, originator name and attachments. Optional text fields use optString and
     * become "" when absent. "orignator" must be an object, so an entry without it throws and ends
     * the loop, keeping the entries parsed before it.
     */
    private void parseActivityLogData(JSONObject data)
    {
        try
        {
            // A new list per parse, as in the other tabs.
            mActivityLogList = new ArrayList<>();
            try
            {
                // A missing "Activity" array throws, the catch leaves the list empty, and the
                // no-record view shows.
                JSONArray lActivity = data.getJSONArray("Activity");


                for(int i=0 ; i < lActivity.length() ; i++)
                {
                    ActivityLog_Model lActivityLog_Model = new ActivityLog_Model();
                    JSONObject lObj = lActivity.getJSONObject(i);

                    lActivityLog_Model.setActivityLogName(lObj.optString("Title"));

                    lActivityLog_Model.setActivityLogDate(lObj.optString("CreatedOn"));
                    // Example: description "Sent back" with RejectionReasons "Missing clause"
                    // gives "Sent back<br>Missing clause", joined by an HTML line break. Without
                    // reasons, only the description is stored.
                    if( ! TextUtils.isEmpty(lObj.optString("RejectionReasons")) ) {
                        lActivityLog_Model.setActivityLogComment(lObj.optString("description") + "<br>" + lObj.optString("RejectionReasons"));
                    }
                    else
                    {
                        lActivityLog_Model.setActivityLogComment(lObj.optString("description"));
                    }
                    lActivityLog_Model.setActivitySource(lObj.optString("activitySource"));

                    // AttachmentUrl is stored through setActivityLogDocName.
                    lActivityLog_Model.setActivityLogDocName(lObj.optString("AttachmentUrl"));

                    // Only the Name field of the originator object is kept, and it is passed to
                    // setInitials as the full string.
                    lActivityLog_Model.setInitials(lObj.getJSONObject("orignator").optString("Name"));

                    JSONArray lJSONArrAttachments = null;
                    // When getJSONArray fails, getString checks that the key exists. A non-array
                    // value such as a string leaves lJSONArrAttachments null, but a missing key
                    // throws out of this catch and ends the whole loop.
                    try
                    {
                        lJSONArrAttachments = lObj.getJSONArray("attachments");
                    }catch (Exception e){
                        lObj.getString("attachments");
                    }


                    ArrayList<Attachments_Model> lAttachments_Model_List = new ArrayList<>();
                    if(lJSONArrAttachments != null) {

                        // Each attachment must be an object with Name, downloadURL and url.
                        // Otherwise a getter throws and the activity loop ends at this entry.
                        for (int j = 0; j < lJSONArrAttachments.length(); j++) {

                            Attachments_Model lAttachments_Model = new Attachments_Model();
                            JSONObject lJSONObjAttachment = lJSONArrAttachments.getJSONObject(j);
                            if(lJSONObjAttachment != null)
                            {
                                lAttachments_Model.setName(lJSONObjAttachment.getString("Name"));
                                lAttachments_Model.setDownloadURL(lJSONObjAttachment.getString("downloadURL"));
                                lAttachments_Model.setUrl(lJSONObjAttachment.getString("url"));
                            }

                            lAttachments_Model_List.add(lAttachments_Model);
                        }
                    }
                    // The list is never null here, so every model gets an attachment list, empty
                    // when there was no array.
                    if(lAttachments_Model_List != null)
                        lActivityLog_Model.setAttachments_Model_List(lAttachments_Model_List);







                    // Added only when every required read above succeeded.
                    mActivityLogList.add(lActivityLog_Model);
                }
            }catch (Exception e){}

            // Called after a failure too, so the entries parsed before it are still shown.
            setActivityLogData();
        }
        catch (Exception e){}
    }

    /**
     * Binds mActivityLogList to ActivityLog_Adapter in mActivityLogLV, or shows the no-record view
     * when nothing was parsed.
     */
    private void setActivityLogData()
    {
        enableScreen();
        try
        {
            if(mActivityLogList != null && mActivityLogList.size() > 0)
            {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.VISIBLE);
                mActivityLogLV.setVisibility(View.VISIBLE);

                ActivityLog_Adapter mAdapter = new ActivityLog_Adapter(getActivity(), mActivityLogList);
                mActivityLogLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mActivityLogLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Switches to the Actions panel with no fetch, loader or parse; nothing in this class fills
     * mActionLayout.
     */
    private void openActionLayout()
    {
        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
        // The only open method that shows a panel directly; the others wait for their set method.
        mActionLayout.setVisibility(View.VISIBLE);
        mRequestUnselectedLayout.setVisibility(View.VISIBLE);
        mRequestSelectedLayout.setVisibility(View.GONE);
        mDraftUnselectedLayout.setVisibility(View.VISIBLE);
        mDraftSelectedLayout.setVisibility(View.GONE);
        mContractingPartyUnselectedLayout.setVisibility(View.VISIBLE);
        mContractingPartySelectedLayout.setVisibility(View.GONE);
        mActivityLogUnselectedLayout.setVisibility(View.VISIBLE);
        mActivityLogSelectedLayout.setVisibility(View.GONE);
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.VISIBLE);
    }





}
