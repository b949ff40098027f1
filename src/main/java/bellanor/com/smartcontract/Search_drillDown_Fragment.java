/*
 * Shows the drill-down screen for one search result inside HomeActivity. Its tabs cover request or
 * contract terms, the draft, contracting parties, the activity log and actions. onCreateView reads
 * the item's details from the fragment arguments, fills three heading lines, opens the request tab
 * and wires each tab tap to its open method. Each open method switches the tab highlight and
 * starts an AsyncTask that posts the user token and item ID to an endpoint chosen by mSearchType.
 * The task's onPostExecute passes the parsed data object to a parse method, which rebuilds a list
 * field and calls the matching set method to render it or show the no-record layout.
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
 * The host must be HomeActivity. mContext is cast to it in onCreateView, disableScreen and
 * enableScreen, and under any other activity those casts throw ClassCastException.
 */
public class Search_drillDown_Fragment extends Fragment {
    View mRootView;
    /**
     * Set from getActivity() in onCreateView before instantiateViews runs, because
     * instantiateViews loads its fonts through this context.
     */
    Context mContext;
    /**
     * mH1 to mH3 are the three heading lines under the tab bar. Each is shown only when every
     * argument it needs is non-empty, and hidden otherwise.
     */
    TextView mH1,mH2,mH3, mRequestUnselectedTV,mDraftUnselectedTV,mContractingPartyUnselectedTV,mActivityLogUnselectedTV,mActionsUnselectedTV;
    TextView mRequestSelectedTV,mDraftSelectedTV,mContractingPartySelectedTV,mActivityLogSelectedTV,mActionsSelectedTV;
    /**
     * Each tab has an unselected layout that takes the tap and a selected layout shown in its
     * place while that tab is open. For the first four tabs, every open method makes exactly one
     * layout of each pair visible.
     */
    LinearLayout mRequestUnselectedLayout,mDraftUnselectedLayout,mContractingPartyUnselectedLayout,mActivityLogUnselectedLayout,mActionsUnselectedLayout;
    LinearLayout mRequestSelectedLayout,mDraftSelectedLayout,mContractingPartySelectedLayout,mActivityLogSelectedLayout,mActionsSelectedLayout;
    /**
     * The content panes for the tabs. mNoRecordLayout takes their place when a set method finds
     * its list null or empty.
     */
    LinearLayout mRequestLayout,mDraftLayout,mContractingPartyLayout,mActivityLogLayout,mActionLayout,mNoRecordLayout;
    Typeface mRegularTF,mBoldTF,mMediumTF;
    ListView mRequestLV,mDraftLV,mContractingPartyLV,mActivityLogLV;
    TextView mMoreRequest_TV;
    /**
     * Holds "Less" or "More" and decides whether setRequestData shows the first minEntry terms or
     * all of them. openRequestLayout resets it to "Less", and the +More tap changes it.
     */
    String mRequestFlag = "Less";
    /**
     * Each list is replaced as a whole by its parse method on every fetch and read back by the
     * matching set method. mRequestList is also re-read on the +More tap, which does not fetch
     * again.
     */
    ArrayList<Request_Model> mRequestList;
    ArrayList<Draft_Model> mDraftList;
    ArrayList<ContractingParty_Model> mContractingPartyList;
    ArrayList<ActivityLog_Model> mActivityLogList;

    /**
     * mUID is sent as RequestId, and also as ContractID in the contract activity log body. mHeader
     * picks the first tab's label and is copied into each draft model. mToken comes from the
     * application object.
     */
    String mUID,mHeader,mToken;
    /**
     * Among these fields, only mSearchType changes which endpoint is called. The others are used
     * only for display.
     */
    String mRequestName,mRequestCompany,mRequestType,mRequestPerson,mRequestDate,mRequestStatus,mRequestID,mSearchType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.report_request_history_drilldown_fragment, container, false);
        // mContext must be assigned before instantiateViews, which passes it to the Utility font
        // loaders.
        mContext = getActivity();
        instantiateViews();
        // Without arguments every field stays null. All three headings are then hidden, and every
        // task returns "" because mSearchType is empty.
        if(getArguments() != null)
        {
            mRequestName = getArguments().getString("RequestName");
            mRequestCompany = getArguments().getString("RequestCompany");
            mRequestType = getArguments().getString("RequestType");
            mRequestPerson = getArguments().getString("RequestPerson");
            mRequestDate = getArguments().getString("RequestDate");
            mUID = getArguments().getString("UID");
            mHeader = getArguments().getString("Header");
            mRequestStatus = getArguments().getString("Status");
            // RequestID and SearchType are assigned only when non-empty, so an empty argument
            // leaves the field null rather than "".
            if(!TextUtils.isEmpty(getArguments().getString("RequestID")))
                mRequestID = getArguments().getString("RequestID");
            if(!TextUtils.isEmpty(getArguments().getString("SearchType")))
                mSearchType = getArguments().getString("SearchType");
        }

        // The cast throws under a non-HomeActivity host before the null check can run. Each static
        // HomeActivity view is null-checked on its own.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if(HomeActivity.mBackIcon!=null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mMenuIcon!=null)
                HomeActivity.mMenuIcon.setVisibility(View.GONE);

            if(HomeActivity.mHeaderTV!=null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                // Falls back to the fixed text "Request Name" when the argument is missing or
                // empty.
                if(mRequestName != null && mRequestName.length() > 0)
                    HomeActivity.mHeaderTV.setText(mRequestName);
                else
                    HomeActivity.mHeaderTV.setText("Request Name");
            }
            if(HomeActivity.mSearchIcon != null)
                HomeActivity.mSearchIcon.setVisibility(View.GONE);

            if(HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        }
        // The token is read once here. Later changes to the application's token are not seen by
        // tasks already built from this fragment.
        SmartContractApplication lApp = (SmartContractApplication)mContext.getApplicationContext();
        if(lApp != null)
            mToken = lApp.getToken();

        // Both parts must be non-empty. For example, company "C" and type "T" show "C - T"; if
        // either part is missing, the line is hidden.
        if (mRequestCompany != null && mRequestCompany.length() > 0 && mRequestType != null && mRequestType.length() > 0) {
            mH1.setText(mRequestCompany + " - " + mRequestType);
            mH1.setVisibility(View.VISIBLE);
        } else
            mH1.setVisibility(View.GONE);

        if (mRequestStatus != null && mRequestStatus.length() > 0) {
            mH2.setText(mRequestStatus);
            mH2.setVisibility(View.VISIBLE);
        } else
            mH2.setVisibility(View.GONE);

        // Both person and date are needed. For example, person "P" and date "D" give "Created by P
        // on D".
        if (mRequestPerson != null && mRequestPerson.length() > 0 && mRequestDate != null && mRequestDate.length() > 0) {
            mH3.setText("Created by " + mRequestPerson + " on " + mRequestDate);
            mH3.setVisibility(View.VISIBLE);
        } else
            mH3.setVisibility(View.GONE);

        // "In Progress" and "Rejected", in any case, label the first tab "Request". Any other
        // non-empty header labels it "Contract". An empty header leaves the layout's own text.
        if(!TextUtils.isEmpty(mHeader))
        {
            if(mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected"))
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
        // The first load runs without disableScreen, so touches stay enabled. The loader from
        // onPreExecute is the only feedback.
        openRequestLayout();

        // Each tab tap blocks touches on the window first. The fetch started by the open method
        // restores them in onPostExecute.
        mRequestUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableScreen();
                openRequestLayout();
            }
        });

        mDraftUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableScreen();
                openDraftLayout();
            }
        });

        mContractingPartyUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableScreen();
                openContractingPartyLayout();
            }
        });

        mActivityLogUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableScreen();
                openActivityLogLayout();
            }
        });

        mActionsUnselectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableScreen();
                openActionLayout();
            }
        });

        // Switches the request list between short and full form using the terms already loaded,
        // with no new fetch.
        mMoreRequest_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Html.fromHtml("+<U>More</U>") reads as the plain text "+More", so this compares
                // against the visible characters rather than the markup.
                if (mMoreRequest_TV.getText().toString().equalsIgnoreCase("Less")) {
                    mRequestFlag = "Less";
                } else if (mMoreRequest_TV.getText().toString().equalsIgnoreCase("+More")) {
                    mRequestFlag = "More";
                }

                // Hides every content pane and resets the first four tab pairs to "request
                // selected" before setRequestData shows the request pane again.
                mNoRecordLayout.setVisibility(View.GONE);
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

                // setRequestData reads the mRequestFlag value set just above. Those two steps must
                // stay in this order.
                setRequestData();
            }
        });

        return mRootView;
    }

    /**
     * Pairs with enableScreen. Any new path that calls this must reach an enableScreen call, or
     * the whole host window stays unresponsive.
     */
    private void disableScreen()
    {
        if(mContext != null)
        {
            HomeActivity lHome = (HomeActivity) mContext;
            // FLAG_NOT_TOUCHABLE makes the whole host window ignore touches, not just this
            // fragment. Touch returns only through enableScreen, which each task's onPostExecute
            // calls on every result, null or empty included.
            lHome.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Called from each task's onPostExecute and again from each set method. Clearing a flag that
     * is already clear has no effect, so the repeat does nothing.
     */
    private void enableScreen()
    {
        if(mContext != null)
        {
            HomeActivity lHome = (HomeActivity) mContext;
            lHome.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Looks up every view in mRootView and applies fonts. Bold is used for headings and selected
     * tab labels, medium for unselected labels and the +More link. The other methods assume every
     * field set here is non-null.
     */
    private void instantiateViews()
    {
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

        mRequestUnselectedTV = (TextView) mRootView.findViewById(R.id.RequestUnselectedTV);
        mDraftUnselectedTV = (TextView) mRootView.findViewById(R.id.DraftUnselectedTV);
        mContractingPartyUnselectedTV = (TextView) mRootView.findViewById(R.id.ContractingPartyUnselectedTV);
        mActivityLogUnselectedTV = (TextView) mRootView.findViewById(R.id.ActivityLogUnselectedTV);
        mActionsUnselectedTV = (TextView) mRootView.findViewById(R.id.ActionsUnselectedTV);

        mRequestSelectedTV = (TextView) mRootView.findViewById(R.id.RequestSelectedTV);
        mDraftSelectedTV = (TextView) mRootView.findViewById(R.id.DraftSelectedTV);
        mContractingPartySelectedTV = (TextView) mRootView.findViewById(R.id.ContractingPartySelectedTV);
        mActivityLogSelectedTV = (TextView) mRootView.findViewById(R.id.ActivityLogSelectedTV);
        mActionsSelectedTV = (TextView) mRootView.findViewById(R.id.ActionsSelectedTV);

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
        // The initial label is underlined "+More". setRequestData later rewrites it with the plus
        // sign outside the underline.
        mMoreRequest_TV.setText(Html.fromHtml("<u>+More</u>"));

        // mRegularTF is loaded but not applied in this method.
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

    /**
     * Builds {"UserToken": mToken, "RequestId": mUID}. Any exception while building yields "", and
     * the tasks treat "" as a reason to skip the request and return null.
     */
    private String createRequestJSON() {
        JSONObject lJSONObj = null;
        String lStringJSON = "";
        try {
            lJSONObj = new JSONObject();
            lJSONObj.put("UserToken", mToken);
            lJSONObj.put("RequestId", mUID);
            lStringJSON = lJSONObj.toString();
        } catch (Exception e) {
        }
        return lStringJSON;
    }

    /**
     * The row cap for the short form of the request list and of each contracting-party card.
     */
    int minEntry = Constant.minEntry;
    /**
     * Same body as createRequestJSON plus ContractID, which also carries mUID. Only the contract
     * branch of the activity log task sends this body.
     */
    private String createActivityLogRequestJSON() {
        JSONObject lJSONObj = null;
        String lStringJSON = "";
        try {
            lJSONObj = new JSONObject();
            lJSONObj.put("UserToken", mToken);
            lJSONObj.put("RequestId", mUID);
            lJSONObj.put("ContractID", mUID);
            lStringJSON = lJSONObj.toString();
        } catch (Exception e) {
        }
        return lStringJSON;
    }

    // Selects the request tab and loads its data
    private void openRequestLayout() {
        // Each visit to the tab starts in short form, whatever the previous visit showed.
        mRequestFlag = "Less";
        mMoreRequest_TV.setVisibility(View.VISIBLE);
        // execute runs onPreExecute at once on this thread. onPostExecute is posted to the UI
        // thread and cannot run until this method returns, so all the hiding below happens before
        // the results are drawn.
        new AsyncForRequestLayout().execute("");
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
        // The actions tab pair is hidden here and in the other data-tab open methods.
        mActionsUnselectedLayout.setVisibility(View.GONE);
        mActionsSelectedLayout.setVisibility(View.GONE);
    }

    // This method used to parse Request Data
    private void parseDataRequest(JSONObject lData) {
        try {
            String lTermDisplayName = null, lTermValue = null;
            // A fresh list replaces the previous one. If lData is null, the call below throws, the
            // inner catch swallows it, and the empty list leads setRequestData to show the
            // no-record layout.
            mRequestList = new ArrayList<Request_Model>();
            try {
                JSONArray lTerms = lData.getJSONArray("Terms");
                if (lTerms != null && lTerms.length() > 0) {
                    // getString throws when a term lacks TermDisplayName or TermValue. The loop
                    // then ends at that term: earlier terms are kept and later ones are dropped.
                    for (int j = 0; j < lTerms.length(); j++) {
                        Request_Model lRequest_Model = new Request_Model();
                        JSONObject lObj = lTerms.optJSONObject(j);
                        if (lObj != null) {
                            lTermDisplayName = lObj.getString("TermDisplayName");
                            lTermValue = lObj.getString("TermValue");
                            lRequest_Model.setTermDisplayName(lTermDisplayName);
                            lRequest_Model.setTermValue(lTermValue);
                            mRequestList.add(lRequest_Model);
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Runs even when parsing failed partway, so whatever was collected is still rendered.
            setRequestData();
        } catch (Exception e) {
        }
    }

    /**
     * Re-enables touch, then renders mRequestList according to mRequestFlag, or shows the
     * no-record pane when the list is null or empty.
     */
    private void setRequestData() {
        enableScreen();
        try {
            Request_Adapter mAdapter = null;
            if (mRequestList != null && mRequestList.size() > 0) {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);

                mRequestLayout.setVisibility(View.VISIBLE);
                mRequestLV.setVisibility(View.VISIBLE);
                // Short form copies at most minEntry non-null terms. With minEntry 3 and seven
                // terms, three rows show under a "+More" link with a down caret.
                if (mRequestFlag.equalsIgnoreCase("Less")) {
                    ArrayList<Request_Model> lTempList = new ArrayList<Request_Model>();
                    if (mRequestList != null) {
                        for (int i = 0; i < minEntry && i < mRequestList.size(); i++) {
                            Request_Model lModel = mRequestList.get(i);
                            if (lModel != null)
                                lTempList.add(lModel);
                        }
                    }
                    if (lTempList != null) {
                        mAdapter = new Request_Adapter(getActivity(), lTempList);
                        mRequestLV.setAdapter(mAdapter);
                    }
                    mRequestLV.setVisibility(View.VISIBLE);

                    mMoreRequest_TV.setText(Html.fromHtml("+<U>More</U>"));
                    mMoreRequest_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.caret_arrow_down_white, 0);

                }
                else if (mRequestFlag.equalsIgnoreCase("More"))
                {
                    if (mRequestList != null && mRequestList.size() > 0) {
                        mAdapter = new Request_Adapter(getActivity(), mRequestList);
                        mRequestLV.setAdapter(mAdapter);

                    }
                    mRequestLV.setVisibility(View.VISIBLE);
                    mMoreRequest_TV.setVisibility(View.GONE);
                    mMoreRequest_TV.setText(Html.fromHtml("-<U>Less</U>"));
                    mMoreRequest_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.caret_arrow_up_white, 0);
                }
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mRequestLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {

        }
    }

    // Selects the draft tab and loads its data
    private void openDraftLayout() {
        // The draft task starts before the panes are hidden. onPostExecute cannot run until this
        // method returns.
        new AsyncForDraftLayout().execute("");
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
     * Builds at most one draft from the "Draft" object. A missing "Draft" or any missing key among
     * Title, CreatedBy, Createdon, ID and URL leaves the list empty, so setDraftData shows the
     * no-record layout.
     */
    private void parseDraftData(JSONObject lData) {
        try {
            mDraftList = new ArrayList<Draft_Model>();
            JSONObject lJSONObjDoc;
            try {
                JSONObject lJSONObjDraft = lData.getJSONObject("Draft");
                Draft_Model lDraft_Model = new Draft_Model();
                lDraft_Model.setDraftName(lJSONObjDraft.getString("Title"));
                lDraft_Model.setDraftCreated(lJSONObjDraft.getString("CreatedBy"));
                lDraft_Model.setDraftDate(lJSONObjDraft.getString("Createdon"));
                lDraft_Model.setDraftID(lJSONObjDraft.getString("ID"));
                lDraft_Model.setDraftURL(lJSONObjDraft.getString("URL"));
                // The draft model also carries the fragment's mUID and mHeader alongside the
                // server fields.
                lDraft_Model.setRequestID(mUID);
                lDraft_Model.setHeader(mHeader);
                try {
                    // The file content sits in a nested object "doc" under a string key also named
                    // "doc". If either is missing, the inner catch skips it and the draft is kept
                    // without a document.
                    lJSONObjDoc = lJSONObjDraft.getJSONObject("doc");
                    if (lJSONObjDoc != null) {
                        String lBytes = lJSONObjDoc.getString("doc");
                        if (!TextUtils.isEmpty(lBytes)) {

                            // Base64.DEFAULT accepts standard Base64 with line breaks. Input that
                            // cannot be decoded throws, the inner catch skips it, and the draft is
                            // added without bytes.
                            byte[] lByteArr = Base64.decode(lBytes,
                                    Base64.DEFAULT);

                            lDraft_Model.setDoc(lByteArr);
                        }
                    }
                } catch (Exception e) {

                }
                // Added only after all the required keys have been read. A throw before this point
                // means no draft at all.
                mDraftList.add(lDraft_Model);
            } catch (Exception ex) {
            }
            setDraftData();
        } catch (Exception e) {

        }
    }

    /**
     * Re-enables touch, then shows the draft list pane with a fresh Draft_Adapter, or the
     * no-record pane when nothing was parsed.
     */
    private void setDraftData() {
        enableScreen();
        try {
            Draft_Adapter mAdapter = null;
            if (mDraftList != null && mDraftList.size() > 0) {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);

                mDraftLayout.setVisibility(View.VISIBLE);
                mDraftLV.setVisibility(View.VISIBLE);
                mAdapter = new Draft_Adapter(getActivity(), mDraftList);
                mDraftLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mDraftLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    // Selects the contracting party tab and loads its data
    private void openContractingPartyLayout() {
        // Starts the contracting party task before changing visibility, following the same order
        // as the other open methods.
        new AsyncForContractingParty().execute("");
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
     * Each party under "contractingParty" becomes one model holding its list of terms. A missing
     * "Terms" array or a non-object entry ends the loop; parties already built are kept.
     */
    private void parseDataContractingParty(JSONObject lData) {
        try {
            String lTermDisplayName = null, lTermValue = null;
            mContractingPartyList = new ArrayList<ContractingParty_Model>();
            try {
                JSONArray lContractingPartyArr = lData.getJSONArray("contractingParty");
                for (int j = 0; j < lContractingPartyArr.length(); j++) {
                    ContractingParty_Model lContractingParty_Model = new ContractingParty_Model();
                    JSONObject lObjT = lContractingPartyArr.getJSONObject(j);
                    JSONArray lTerms = lObjT.getJSONArray("Terms");
                    ArrayList<ContractingParty_Term_Row_Model> lContractingParty_Term_Row_ModelList = new ArrayList<ContractingParty_Term_Row_Model>();
                    for (int k = 0; k < lTerms.length(); k++) {
                        ContractingParty_Term_Row_Model lContractingParty_Term_Row_Model = new ContractingParty_Term_Row_Model();
                        JSONObject lObj = lTerms.getJSONObject(k);

                        // optString returns "" for a missing key, so a term without a name or
                        // value is kept with empty text rather than ending the loop.
                        lTermDisplayName = lObj.optString("TermDisplayName");
                        lTermValue = lObj.optString("TermValue");
                        lContractingParty_Term_Row_Model.setTermDisplayName(lTermDisplayName);
                        lContractingParty_Term_Row_Model.setTermValue(lTermValue);
                        lContractingParty_Term_Row_ModelList.add(lContractingParty_Term_Row_Model);
                    }
                    lContractingParty_Model.setContractingPartyRowList(lContractingParty_Term_Row_ModelList);
                    mContractingPartyList.add(lContractingParty_Model);
                }
            } catch (Exception ex) {
            }
            // setContractingData draws the party cards. It, not the list-adapter variant, is the
            // renderer used here.
            setContractingData();
        } catch (Exception e) {

        }
    }

    private void setContractingDataOld() {
        enableScreen();
        try {
            ContractingParty_Adapter mAdapter = null;
            if (mContractingPartyList != null && mContractingPartyList.size() > 0) {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);

                mContractingPartyLayout.setVisibility(View.VISIBLE);
                mContractingPartyLV.setVisibility(View.VISIBLE);

                mAdapter = new ContractingParty_Adapter(getActivity(), mContractingPartyList);
                mContractingPartyLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mContractingPartyLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Draws one inflated card per party straight into mContractingPartyLayout instead of using
     * mContractingPartyLV, which is hidden. Each card gets a heading, up to minEntry term rows and
     * a +More link that can expand it in place.
     */
    private void setContractingData() {
        enableScreen();
        try {

            if (mContractingPartyList != null && mContractingPartyList.size() > 0) {
                mContractingPartyLayout.setVisibility(View.VISIBLE);
                mContractingPartyLV.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.VISIBLE);
                // Clears cards from any earlier visit, so reopening the tab does not stack a
                // second copy of every party.
                if (mContractingPartyLayout.getChildCount() > 0) {
                    mContractingPartyLayout.removeAllViews();
                }
                // Builds one collapsible row per contracting party
                for (int i = 0; i < mContractingPartyList.size(); i++) {
                    // Inflated with a null parent and attached at the end of the loop body, once
                    // the card and its listener are complete.
                    View child = getLayoutInflater().inflate(R.layout.contracting_party_row, null);

                    final TextView lContractingPartyHeadingTV;
                    int indexTitle = -1;
                    ArrayList<ContractingParty_Term_Row_Model> lRowList = new ArrayList<>();
                    final ArrayList<ContractingParty_Term_Row_Model> finalLRowList;
                    // A one-element array so the anonymous click listener can change the flag.
                    // Java lets inner classes capture only final or effectively final locals. Each
                    // card gets its own array.
                    final String mMorePartFlag[] = {"Less"};

                    lContractingPartyHeadingTV = (TextView) child.findViewById(R.id.ContractingPartyHeadingTV);
                    // Final so the card's click listener can change this card's own link.
                    final TextView lMoreContractingParty_TV = (TextView) child.findViewById(R.id.MoreContractingParty_TV);
                    lMoreContractingParty_TV.setText(Html.fromHtml("+<u>More</u>"));
                    lMoreContractingParty_TV.setVisibility(View.VISIBLE);
                    // Term values in these rows use the regular face (lRegularTF), not the
                    // medium one of the field mMediumTF.
                    Typeface lRegularTF = Utility.getRegularFont(mContext);
                    Typeface lBoldTF = Utility.getBoldFont(mContext);
                    lContractingPartyHeadingTV.setTypeface(lBoldTF);

                    // The card's terms come from the model. The empty list created above is
                    // replaced here.
                    lRowList = mContractingPartyList.get(i).getContractingPartyRowList();

                    // The "Content Type" or "Title" term becomes the row heading
                    if (lRowList != null) {
                        for (int j = 0; j < lRowList.size(); j++) {
                            if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                                if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                    indexTitle = j;
                                } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                    indexTitle = j;
                                }
                            }

                                // The heading takes the value of a "Content Type" or "Title" term.
                                // When several match, the last one with a non-empty value wins,
                                // because each match calls setText again.
                                if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                    if (indexTitle != -1 && j == indexTitle)
                                        lContractingPartyHeadingTV.setText(lRowList.get(j).getTermValue());
                                }


                        }
                    }
                    if (lRowList != null) {
                         // Reset so the row-building pass below finds the title term again.
                         // Otherwise the heading pass's last index would hide a row before its own
                         // term was reached.
                         indexTitle = -1;
                        LinearLayout ll = (LinearLayout) child.findViewById(R.id.linearlayoutcollapsablewish);
                        if (ll.getChildCount() > 0) {
                            ll.removeAllViews();
                        }

                        // With minEntry or fewer terms, every term is drawn and the link is
                        // hidden. For example, with minEntry 3, three terms show three rows and no
                        // link.
                        if (lRowList != null && lRowList.size() <= minEntry) {

                            lMoreContractingParty_TV.setVisibility(View.GONE);

                            for (int j = 0; j < lRowList.size(); j++) {

                                LinearLayout.LayoutParams lParam;
                                // Each term row is a horizontal layout of a name and a value
                                // TextView. Both use zero width and weight 1, so they split the
                                // row width equally.
                                LinearLayout layout = new LinearLayout(mContext);
                                lParam = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                                layout.setLayoutParams(lParam);
                                layout.setOrientation(LinearLayout.HORIZONTAL);

                                LinearLayout.LayoutParams lParamDisplayName, lParamDisplayValue;
                                TextView DisplayName_TV = new TextView(mContext);
                                TextView DisplayValue_TV = new TextView(mContext);
                                lParamDisplayName = new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParamDisplayName.weight = 1;
                                lParamDisplayName.setMargins(0, 0, 0, 0);
                                DisplayName_TV.setPadding(0, 10, 0, 10);
                                lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                DisplayName_TV.setLayoutParams(lParamDisplayName);
                                DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                DisplayName_TV.setTextSize(12.0f);
                                DisplayName_TV.setTypeface(lBoldTF);
                                DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                lParamDisplayValue = new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParamDisplayValue.weight = 1;
                                lParamDisplayValue.setMargins(0, 0, 0, 0);
                                DisplayValue_TV.setPadding(0, 10, 0, 10);
                                lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                DisplayValue_TV.setTextSize(12.0f);
                                DisplayValue_TV.setTypeface(lRegularTF);
                                DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));

                                // The title or content type term gives no name cell. It only
                                // records its index, so its value is left out below because the
                                // heading already shows it.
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

                                // Once indexTitle is set, values are skipped only at that index.
                                // Before any title term, every non-empty value is shown. Both
                                // paths add the value cell.
                                if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                                    if (indexTitle != -1) {
                                        if (j != indexTitle) {
                                            DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                            layout.addView(DisplayValue_TV);
                                        }
                                    }
                                    else
                                    {
                                        DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                        layout.addView(DisplayValue_TV);
                                    }
                                }

                                // Even the title term adds a row layout, which is empty because
                                // neither cell was added to it.
                                ll.addView(layout);
                                // A 10-pixel dotted divider follows every row except the title
                                // term's, so the empty title row has no divider under it.
                                if (j != indexTitle) {
                                    View lView;
                                    lView = new View(mContext);
                                    LinearLayout.LayoutParams lp;
                                    lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, 10);
                                    lView.setLayoutParams(lp);

                                    lView.setBackgroundResource(R.drawable.dotted_line);
                                    // A software layer makes the software renderer draw this
                                    // divider's dotted_line background instead of the hardware
                                    // path.
                                    lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    ll.addView(lView);
                                }
                            }
                        }
                        else
                        {
                            // More terms than minEntry: only the first minEntry are drawn and the
                            // link stays visible. For example, with minEntry 3 and five terms
                            // (Title, A, B, C, D), the card shows the empty title row, then A and
                            // B.
                            for (int j = 0; j < minEntry; j++) {

                                LinearLayout.LayoutParams lParam;
                                LinearLayout layout = new LinearLayout(mContext);
                                lParam = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                                layout.setLayoutParams(lParam);
                                layout.setOrientation(LinearLayout.HORIZONTAL);

                                LinearLayout.LayoutParams lParamDisplayName, lParamDisplayValue;
                                TextView DisplayName_TV = new TextView(mContext);
                                TextView DisplayValue_TV = new TextView(mContext);
                                lParamDisplayName = new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParamDisplayName.weight = 1;
                                lParamDisplayName.setMargins(0, 0, 0, 0);
                                DisplayName_TV.setPadding(0, 10, 0, 10);
                                lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                DisplayName_TV.setLayoutParams(lParamDisplayName);
                                DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                DisplayName_TV.setTextSize(12.0f);
                                DisplayName_TV.setTypeface(lBoldTF);
                                DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                lParamDisplayValue = new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParamDisplayValue.weight = 1;
                                lParamDisplayValue.setMargins(0, 0, 0, 0);
                                DisplayValue_TV.setPadding(0, 10, 0, 10);
                                lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                DisplayValue_TV.setTextSize(12.0f);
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
                                    }
                                    else
                                    {
                                        DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                        layout.addView(DisplayValue_TV);
                                    }
                                }

                                ll.addView(layout);
                                if (j != indexTitle) {
                                    View lView;
                                    lView = new View(mContext);
                                    LinearLayout.LayoutParams lp;
                                    lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, 10);
                                    lView.setLayoutParams(lp);

                                    lView.setBackgroundResource(R.drawable.dotted_line);
                                    lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    ll.addView(lView);
                                }
                            }
                        }

                        // Final copies of the term list and the card view, for the click listener
                        // to capture.
                        finalLRowList = lRowList;
                        final View finalV = child;
                        // Redraws this card's term area from finalLRowList when the link is
                        // tapped, using no shared list state.
                        lMoreContractingParty_TV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The link's plain text is "+More", which contains "More", so a
                                // tap selects full form.
                                if (lMoreContractingParty_TV.getText().toString().equalsIgnoreCase("Less")) {
                                    mMorePartFlag[0] = "Less";
                                } else if (lMoreContractingParty_TV.getText().toString().contains("More")) {
                                    mMorePartFlag[0] = "More";
                                }
                                // The link is hidden on every tap, so after one expansion the card
                                // keeps showing all its terms.
                                lMoreContractingParty_TV.setVisibility(View.GONE);
                                if (mMorePartFlag[0].equalsIgnoreCase("Less")) {
                                    // Short form again clears the term area and redraws at most
                                    // minEntry rows. It follows the same name, value and divider
                                    // rules as the first draw, and runs only when the list has at
                                    // least minEntry terms.
                                    int indexTitle = -1;
                                    LinearLayout ll = (LinearLayout) finalV.findViewById(R.id.linearlayoutcollapsablewish);
                                    if (ll.getChildCount() > 0) {
                                        ll.removeAllViews();
                                    }
                                    if (finalLRowList !=null && finalLRowList.size() >= minEntry)
                                    {

                                    for (int j = 0; j < minEntry; j++) {
                                        LinearLayout.LayoutParams lParam;
                                        LinearLayout layout = new LinearLayout(mContext);
                                        lParam = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                                        layout.setLayoutParams(lParam);
                                        layout.setOrientation(LinearLayout.HORIZONTAL);

                                        LinearLayout.LayoutParams lParamDisplayName, lParamDisplayValue;
                                        TextView DisplayName_TV = new TextView(mContext);
                                        TextView DisplayValue_TV = new TextView(mContext);
                                        lParamDisplayName = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayName.weight = 1;
                                        lParamDisplayName.setMargins(0, 0, 0, 0);
                                        DisplayName_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                        DisplayName_TV.setLayoutParams(lParamDisplayName);
                                        DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        DisplayName_TV.setTextSize(12.0f);
                                        DisplayName_TV.setTypeface(lBoldTF);
                                        DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                        lParamDisplayValue = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayValue.weight = 1;
                                        lParamDisplayValue.setMargins(0, 0, 0, 0);
                                        DisplayValue_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                        DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                        DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        DisplayValue_TV.setTextSize(12.0f);
                                        DisplayValue_TV.setTypeface(lRegularTF);
                                        DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));

                                        if (finalLRowList.get(j).getTermDisplayName() != null && finalLRowList.get(j).getTermDisplayName().length() > 0) {
                                            if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                                indexTitle = j;
                                            } else if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                                indexTitle = j;
                                            } else {
                                                DisplayName_TV.setText(finalLRowList.get(j).getTermDisplayName());
                                                layout.addView(DisplayName_TV);
                                            }
                                        }

                                        if (finalLRowList.get(j).getTermValue() != null && finalLRowList.get(j).getTermValue().length() > 0) {
                                            if (indexTitle != -1) {
                                                if (j != indexTitle) {
                                                    DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                                    layout.addView(DisplayValue_TV);
                                                }
                                            }
                                            else
                                            {
                                                DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                                layout.addView(DisplayValue_TV);
                                            }
                                        }

                                        ll.addView(layout);
                                        if (j != indexTitle) {
                                            View lView;
                                            lView = new View(mContext);
                                            LinearLayout.LayoutParams lp;
                                            lp = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, 10);
                                            lView.setLayoutParams(lp);

                                            lView.setBackgroundResource(R.drawable.dotted_line);
                                            lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                            ll.addView(lView);
                                        }
                                    }
                              }
                                }

                                else if (mMorePartFlag[0].contains("More")) {
                                    int indexTitle = -1;
                                    LinearLayout ll = (LinearLayout) finalV.findViewById(R.id.linearlayoutcollapsablewish);
                                    if (ll.getChildCount() > 0) {
                                        ll.removeAllViews();
                                    }
                                    for (int j = 0; j < finalLRowList.size(); j++) {
                                        LinearLayout.LayoutParams lParam;
                                        LinearLayout layout = new LinearLayout(mContext);
                                        lParam = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                                        layout.setLayoutParams(lParam);
                                        layout.setOrientation(LinearLayout.HORIZONTAL);

                                        LinearLayout.LayoutParams lParamDisplayName, lParamDisplayValue;
                                        TextView DisplayName_TV = new TextView(mContext);
                                        TextView DisplayValue_TV = new TextView(mContext);
                                        lParamDisplayName = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayName.weight = 1;
                                        lParamDisplayName.setMargins(0, 0, 0, 0);
                                        DisplayName_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                        DisplayName_TV.setLayoutParams(lParamDisplayName);
                                        DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        DisplayName_TV.setTextSize(12.0f);
                                        DisplayName_TV.setTypeface(lBoldTF);
                                        DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));

                                        lParamDisplayValue = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lParamDisplayValue.weight = 1;
                                        lParamDisplayValue.setMargins(0, 0, 0, 0);
                                        DisplayValue_TV.setPadding(0, 10, 0, 10);
                                        lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                        DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                                        DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                        DisplayValue_TV.setTextSize(12.0f);
                                        DisplayValue_TV.setTypeface(lRegularTF);
                                        DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));

                                        if (finalLRowList.get(j).getTermDisplayName() != null && finalLRowList.get(j).getTermDisplayName().length() > 0) {
                                            if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                                indexTitle = j;
                                            } else if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                                indexTitle = j;
                                            } else {
                                                DisplayName_TV.setText(finalLRowList.get(j).getTermDisplayName());
                                                layout.addView(DisplayName_TV);
                                            }
                                        }

                                        if (finalLRowList.get(j).getTermValue() != null && finalLRowList.get(j).getTermValue().length() > 0) {
                                            if (j != -1) {
                                                if (j != indexTitle) {
                                                    DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                                    layout.addView(DisplayValue_TV);
                                                }
                                            }
                                            else
                                            {
                                                DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                                layout.addView(DisplayValue_TV);
                                            }
                                        }

                                        ll.addView(layout);
                                        if (j != indexTitle) {
                                            View lView;
                                            lView = new View(mContext);
                                            LinearLayout.LayoutParams lp;
                                            lp = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, 10);
                                            lView.setLayoutParams(lp);

                                            lView.setBackgroundResource(R.drawable.dotted_line);
                                            lView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                            ll.addView(lView);
                                        }
                                    }
                                }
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
                        // The card is attached only after its rows and listener are set up.
                        mContractingPartyLayout.addView(child);
                    }
                    // Runs inside the party loop, once per card. The no-record pane stays hidden
                    // whenever at least one party exists.
                    mNoRecordLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // With no parties, the card container is hidden and the no-record pane is shown
                // instead.
                mContractingPartyLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }

    // Selects the activity log tab and loads its data
    private void openActivityLogLayout() {
        // The activity log task starts first, as in the other open methods. Its result is drawn
        // only after this method returns.
        new AsyncForActivityLog().execute("");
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

    /**
     * Builds one log entry per item in "Activity". Text fields use optString and so become "" when
     * missing. Getting "orignator" or an attachment field that is missing ends the loop, keeping
     * the entries built so far.
     */
    private void parseActivityLogData(JSONObject lData) {
        try {
            mActivityLogList = new ArrayList<ActivityLog_Model>();

            try {
                JSONArray lActivity = lData.getJSONArray("Activity");
                for (int i = 0; i < lActivity.length(); i++) {
                    ActivityLog_Model lActivityLog_Model = new ActivityLog_Model();
                    JSONObject lObj = lActivity.getJSONObject(i);
                    lActivityLog_Model.setActivityLogName(lObj.optString("Title"));
                    lActivityLog_Model.setActivityLogDate(lObj.optString("CreatedOn"));
                    // When RejectionReasons is non-empty, it is joined to the description with an
                    // HTML "<br>" tag. Otherwise the comment is the description alone.
                    if (!TextUtils.isEmpty(lObj.optString("RejectionReasons")))
                    {
                        lActivityLog_Model.setActivityLogComment(lObj.optString("description")+"<br>"+lObj.optString("RejectionReasons"));
                    }
                    else
                    {
                        lActivityLog_Model.setActivityLogComment(lObj.optString("description"));
                    }
                    lActivityLog_Model.setActivitySource(lObj.optString("activitySource"));
                    lActivityLog_Model.setActivityLogDocName(lObj.optString("AttachmentUrl"));
                    // getJSONObject throws when "orignator" is missing or not an object, which
                    // ends the loop at this entry.
                    lActivityLog_Model.setInitials(lObj.getJSONObject("orignator").optString("Name"));
                    JSONArray lJSONArrAttachments = null;
                    // A non-array "attachments" falls to getString. A string value then leaves the
                    // array null and the entry gets no attachments, but a missing key throws and
                    // ends the loop.
                    try {
                        lJSONArrAttachments = lObj.getJSONArray("attachments");
                    } catch (Exception exc) {
                        lObj.getString("attachments");
                    }
                    JSONObject lJSONObjAttachment;
                    ArrayList<Attachments_Model> lAttachments_Model_List = new ArrayList<Attachments_Model>();
                    if (lJSONArrAttachments != null) {
                        // Every attachment needs Name, downloadURL and url. A missing key throws
                        // and ends the entry loop.
                        for (int j = 0; j < lJSONArrAttachments.length(); j++) {
                            Attachments_Model lAttachments_Model = new Attachments_Model();
                            lJSONObjAttachment = lJSONArrAttachments.getJSONObject(j);
                            if (lJSONObjAttachment != null) {
                                lAttachments_Model.setName(lJSONObjAttachment.getString("Name"));
                                lAttachments_Model.setDownloadURL(lJSONObjAttachment.getString("downloadURL"));
                                lAttachments_Model.setUrl(lJSONObjAttachment.getString("url"));
                            }
                            lAttachments_Model_List.add(lAttachments_Model);
                        }
                    }
                    // The list is never null here, so every entry gets an attachment list, empty
                    // when there are none.
                    if (lAttachments_Model_List != null)
                        lActivityLog_Model.setAttachments_Model_List(lAttachments_Model_List);

                    mActivityLogList.add(lActivityLog_Model);
                }
            } catch (Exception ex) {
            }
            setActivityLogData();
        } catch (Exception e) {

        }
    }

    /**
     * Re-enables touch, then shows the activity log pane with a fresh ActivityLog_Adapter, or the
     * no-record pane when the list is empty.
     */
    private void setActivityLogData() {
        enableScreen();
        try {
            ActivityLog_Adapter mAdapter = null;
            if (mActivityLogList != null && mActivityLogList.size() > 0) {
                mNoRecordLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.GONE);
                mDraftLayout.setVisibility(View.GONE);
                mContractingPartyLayout.setVisibility(View.GONE);
                mActivityLogLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);

                mActivityLogLayout.setVisibility(View.VISIBLE);
                mActivityLogLV.setVisibility(View.VISIBLE);
                mAdapter = new ActivityLog_Adapter(getActivity(), mActivityLogList);
                mActivityLogLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mActivityLogLayout.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
    }
    // Selects the actions tab
    private void openActionLayout() {
        mNoRecordLayout.setVisibility(View.GONE);
        mRequestLayout.setVisibility(View.GONE);
        mDraftLayout.setVisibility(View.GONE);
        mContractingPartyLayout.setVisibility(View.GONE);
        mActivityLogLayout.setVisibility(View.GONE);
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


    /**
     * Fetches the request or contract terms for mUID and passes the parsed data to
     * parseDataRequest. The three other task classes follow the same pattern with their own
     * endpoints and parse methods.
     */
    private class AsyncForRequestLayout extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Shows the loader on the UI thread before the background work starts. onPostExecute
            // dismisses it on every result.
            Utility.setLoader(mContext, "Please wait..");        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Runs on the background thread and reads mToken, mUID and mSearchType, which
                // onCreateView set before any task was started.
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    String result = "";
                    // Without a search type, the result stays "" and onPostExecute only restores
                    // touch. "request" (any case) selects the request endpoint; any
                    // other value selects the contract endpoint.
                    if(!TextUtils.isEmpty(mSearchType))
                    {
                        if(mSearchType.equalsIgnoreCase("request")) {
                            result =Utility.postDataWithoutToken(Constant.sURL+Constant.mDashboardDetailsRequest, lRequestJson);
                        }
                        else
                        {
                            result =Utility.postDataWithoutToken(Constant.sURL+Constant.mDashboardDetailsContract, lRequestJson);
                        }
                    }
                    return result;
                } else {
                    // null means the request body could not be built. onPostExecute then only
                    // dismisses the loader and restores touch.
                    return null;
                }
            } catch (Exception exce) {
             // Any exception from the network call also gives null, which is handled the same way
             // as a body-building failure.
             return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The loader is dismissed and touch restored first, whatever the result, so an empty
            // or failed result never leaves the window blocked.
            Utility.dismissLoader(mContext);
            enableScreen();

            // The exact text "Unable to connect", in any case, is treated as a connection failure.
            // It shows a snackbar and nothing is parsed.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            // Any other non-empty result is passed to Utility.parseWebResponseAndGetDataObj. A
            // null data object from it still reaches the parse method, which then shows the
            // no-record pane.
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
               parseDataRequest(lData);
            }

        }
    }

    /**
     * Fetches the draft for mUID from the request or contract draft endpoint, chosen by
     * mSearchType, and passes the data to parseDraftData.
     */
    private class AsyncForDraftLayout extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    String result = "";
                    if(!TextUtils.isEmpty(mSearchType))
                    {
                        if(mSearchType.equalsIgnoreCase("request")) {
                            result = Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetailsRequestDraft, lRequestJson);
                        }
                        else
                        {
                            result = Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetailsContractDraft, lRequestJson);
                        }
                    }
                    return result;
                } else {
                    return null;
                }
            } catch (Exception exce) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);
            enableScreen();

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                parseDraftData(lData);
            }

        }
    }

    /**
     * Fetches the contracting parties for mUID from the request or contract endpoint and passes
     * the data to parseDataContractingParty.
     */
    private class AsyncForContractingParty extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    String result = "";
                    if(!TextUtils.isEmpty(mSearchType))
                    {
                        if(mSearchType.equalsIgnoreCase("request")) {
                            result =Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetailsRequestContractingParty, lRequestJson);
                        }
                        else
                        {
                            result =Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetailsContractContractingParty, lRequestJson);

                        }

                    }
                    return result;
                } else {
                    return null;
                }
            } catch (Exception exce) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            enableScreen();
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                parseDataContractingParty(lData);
            }

        }
    }

    /**
     * Fetches the activity log for mUID. Request searches send the basic body and contract
     * searches send the body that includes ContractID.
     */
    private class AsyncForActivityLog extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String lRequestJson = createRequestJSON();
                // Both bodies are built up front, but only the request body's emptiness decides
                // whether anything is sent.
                String lRequestContractJSON = createActivityLogRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    String result = "";
                    if(!TextUtils.isEmpty(mSearchType))
                    {
                        if(mSearchType.equalsIgnoreCase("request")) {
                            result =Utility.postDataWithoutToken(Constant.sURL+Constant.mDashboardDetailsRequestActivityLog, lRequestJson);
                        }
                        else
                        {
                            // An empty contract body leaves result as "", so onPostExecute only
                            // restores touch and dismisses the loader.
                            if(!TextUtils.isEmpty(lRequestContractJSON)) {
                                result = Utility.postDataWithoutToken(Constant.sURL + Constant.mDashboardDetailsContractActivityLog, lRequestContractJSON);
                            }
                        }

                    }
                    return result;
                } else {
                    return null;
                }
            } catch (Exception exce) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);
            enableScreen();

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            // The parsed data object goes to parseActivityLogData, which rebuilds mActivityLogList
            // and calls setActivityLogData.
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result,mContext);
                parseActivityLogData(lData);
            }

        }
    }
}
