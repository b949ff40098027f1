package bellanor.com.smartcontract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.SecondPopUp_Model;

/**
 * Detail screen for one workflow task, opened from My Due Tasks and from Notifications. It shows
 * the task's headings and its Actions tab: a comment box and one button per action of the
 * activity. Taking an action first asks whether the task has optional workflow steps; if so, the
 * steps pop-up is shown and its choices are saved before the action is posted. After a posted
 * action the screen goes back to the list it came from.
 */
public class DueTask_Drilldown_Detail_Fragment extends Fragment {

    //Declare global variables
    View mRootView;
    Context mContext;
    String mRequestName, mRequestCompany, mRequestType, mRequestPerson, mRequestDate;
    /**
     * UID and ContractID are kept as the callers pass them. Only TaskId and ActivityId are sent.
     */
    String mUID, mContractID, mTaskID, mActivityID, mToken;
    TextView mH1, mH2, mH3;
    LinearLayout mNoRecordLayout, mActionLayout;
    EditText mCommentET;
    Typeface mRegularTF, mBoldTF, mMediumTF;
    ArrayList<String> mActionList;
    /**
     * The action being taken and the comment typed for it, fixed when its button is tapped.
     */
    String mSelectedAction = "", mComment = "";
    ArrayList<SecondPopUp_Model> mStepsModelList;
    ArrayList<String> mBusinessUnit_List;
    HashMap<String, String> mBusinessUnit_Hashmap;

    public DueTask_Drilldown_Detail_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The detail layout of the dashboard is reused; only its headings and Actions tab are shown.
        mRootView = inflater.inflate(R.layout.report_request_history_drilldown_fragment, container, false);
        mContext = getActivity();
        instantiateViews();

        //Get arguments from previous fragment
        if (getArguments() != null) {
            mRequestName = getArguments().getString("RequestName");
            mRequestCompany = getArguments().getString("RequestCompany");
            mRequestPerson = getArguments().getString("RequestPerson");
            // My Due Tasks passes the date already converted and Notifications passes it raw;
            // checkDate leaves a converted date as it is.
            mRequestDate = Utility.checkDate(getArguments().getString("RequestDate"));
            mUID = getArguments().getString("UID");
            mRequestType = getArguments().getString("RequestType");
            mTaskID = getArguments().getString("TaskId");
            mActivityID = getArguments().getString("ActivityId");
            mContractID = getArguments().getString("ContractID");
        }

        //Set header value
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if (HomeActivity.mMenuIcon != null)
                HomeActivity.mMenuIcon.setVisibility(View.GONE);

            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mRequestName))
                    HomeActivity.mHeaderTV.setText(mRequestName);
                else
                    HomeActivity.mHeaderTV.setText("Task");
            }

            if (HomeActivity.mSearchIcon != null)
                HomeActivity.mSearchIcon.setVisibility(View.GONE);

            if (HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        }

        //Get Token from Application File
        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }

        setHeadings();
        openActionLayout();

        // The actions are fetched on every view creation, so Back from a later screen fetches again.
        new AsyncForActions().execute("");

        return mRootView;
    }

    private void instantiateViews() {
        mH1 = (TextView) mRootView.findViewById(R.id.HeadingOneTV);
        mH2 = (TextView) mRootView.findViewById(R.id.HeadingTwoTV);
        mH3 = (TextView) mRootView.findViewById(R.id.HeadingThreeTV);
        mNoRecordLayout = (LinearLayout) mRootView.findViewById(R.id.NoRecordLayout);
        mActionLayout = (LinearLayout) mRootView.findViewById(R.id.ActionLayout);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mH1.setTypeface(mBoldTF);
        mH2.setTypeface(mMediumTF);
        mH3.setTypeface(mMediumTF);
        ((TextView) mRootView.findViewById(R.id.ActionsSelectedTV)).setTypeface(mBoldTF);
    }

    /**
     * Company and type go on the first line and creator and date on the third, as on the dashboard
     * detail. A line with nothing to show is hidden.
     */
    private void setHeadings() {
        String lH1 = "";
        if (!TextUtils.isEmpty(mRequestCompany))
            lH1 = mRequestCompany;
        if (!TextUtils.isEmpty(mRequestType))
            lH1 = TextUtils.isEmpty(lH1) ? mRequestType : lH1 + " - " + mRequestType;
        mH1.setText(lH1);
        mH1.setVisibility(TextUtils.isEmpty(lH1) ? View.GONE : View.VISIBLE);

        // No caller passes a status, so the status line stays hidden.
        mH2.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mRequestPerson) && !TextUtils.isEmpty(mRequestDate)) {
            mH3.setText("Created by " + mRequestPerson + " on " + mRequestDate);
            mH3.setVisibility(View.VISIBLE);
        } else {
            mH3.setVisibility(View.GONE);
        }
    }

    /**
     * Only the Actions tab is shown, already selected, so no tab listener is set and the screen is
     * never locked.
     */
    private void openActionLayout() {
        int[] lHiddenIds = {R.id.RequestUnselectedLayout, R.id.RequestSelectedLayout,
                R.id.DraftUnselectedLayout, R.id.DraftSelectedLayout,
                R.id.ContractingPartyUnselectedLayout, R.id.ContractingPartySelectedLayout,
                R.id.ActivityLogUnselectedLayout, R.id.ActivityLogSelectedLayout,
                R.id.ActionsUnselectedLayout, R.id.RequestLayout, R.id.DraftLayout,
                R.id.ContractingPartyLayout, R.id.ContractingPartyLV, R.id.ActivityLogLayout,
                R.id.NoRecordLayout};
        for (int lId : lHiddenIds) {
            mRootView.findViewById(lId).setVisibility(View.GONE);
        }
        mRootView.findViewById(R.id.ActionsSelectedLayout).setVisibility(View.VISIBLE);
        mActionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds {"UserToken": token, "filters": [{"Name": name, "Value": value}, ...]} from name and
     * value pairs. Returns "" if building fails, and the task then sends nothing.
     */
    private String createFiltersJSON(String... pNamesAndValues) {
        String lReturnVal = "";
        try {
            JSONObject lObj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();
            for (int i = 0; i + 1 < pNamesAndValues.length; i += 2) {
                JSONObject lFilterObj = new JSONObject();
                lFilterObj.put("Name", pNamesAndValues[i]);
                lFilterObj.put("Value", pNamesAndValues[i + 1]);
                lFilterArr.put(lFilterObj);
            }
            lObj.put("UserToken", mToken);
            lObj.put("filters", lFilterArr);
            lReturnVal = lObj.toString();
        } catch (Exception e) {
        }
        return lReturnVal;
    }

    private String createActionsRequestJSON() {
        return createFiltersJSON("ActivityID", mActivityID);
    }

    /**
     * The body of IsOptionalWorkflowStepExist and getOptionalWorkflowSteps, which both name the task.
     */
    private String createTaskRequestJSON() {
        return createFiltersJSON("TaskID", mTaskID);
    }

    private String createBusinessUnitRequestJSON() {
        return createFiltersJSON();
    }

    /**
     * Steps is a JSON array sent as a string: one {"ID", "Users", "Comments"} per ticked step,
     * Users being the chosen user IDs joined with commas and Comments the typed comments (the part
     * after "~" of each "name~comment" entry), distinct ones joined with ", ". Example:
     * [{"ID":"5","Users":"21,22","Comments":"please review"}].
     */
    private String createSaveStepsRequestJSON() {
        try {
            JSONArray lStepsArr = new JSONArray();
            for (SecondPopUp_Model lModel : mStepsModelList) {
                if (!lModel.isCheckBoxChecked())
                    continue;
                ArrayList<String> lUsers = new ArrayList<>();
                if (lModel.getSelectedUserID() != null) {
                    for (String lUserID : lModel.getSelectedUserID()) {
                        if (!TextUtils.isEmpty(lUserID))
                            lUsers.add(lUserID);
                    }
                }
                // A step the server already holds as checked (its box is hidden) is sent again
                // only when users were chosen for it now.
                if ("true".equalsIgnoreCase(lModel.getIsStepChecked()) && lUsers.size() == 0)
                    continue;
                ArrayList<String> lComments = new ArrayList<>();
                if (lModel.getComments() != null) {
                    for (String lEntry : lModel.getComments()) {
                        int lSeparator = lEntry == null ? -1 : lEntry.indexOf('~');
                        String lText = lSeparator < 0 ? "" : lEntry.substring(lSeparator + 1).trim();
                        if (lText.length() > 0 && !lComments.contains(lText))
                            lComments.add(lText);
                    }
                }
                JSONObject lStepObj = new JSONObject();
                lStepObj.put("ID", lModel.getID());
                lStepObj.put("Users", TextUtils.join(",", lUsers));
                lStepObj.put("Comments", TextUtils.join(", ", lComments));
                lStepsArr.put(lStepObj);
            }
            return createFiltersJSON("TaskID", mTaskID, "Steps", lStepsArr.toString());
        } catch (Exception e) {
            return "";
        }
    }

    private String createPostActionRequestJSON() {
        return createFiltersJSON("TaskID", mTaskID, "ActivityID", mActivityID,
                "Action", mSelectedAction, "Comment", mComment);
    }

    /**
     * Reads the names of Data.actions. The activity's properties are not needed here, since the
     * callers pass them as arguments. A null lData, after a failed reply, changes nothing.
     */
    private void parseActions(JSONObject lData) {
        try {
            mActionList = new ArrayList<>();
            JSONArray lActions = lData.optJSONArray("actions");
            if (lActions != null) {
                for (int i = 0; i < lActions.length(); i++) {
                    String lName = lActions.getJSONObject(i).optString("Name");
                    if (!TextUtils.isEmpty(lName))
                        mActionList.add(lName);
                }
            }
            setActionsData();
        } catch (Exception e) {
        }
    }

    /**
     * Fills ActionLayout with a comment box and one button per action, or shows the no-record view
     * when the task has no action.
     */
    private void setActionsData() {
        mActionLayout.removeAllViews();
        if (mActionList == null || mActionList.size() == 0) {
            mActionLayout.setVisibility(View.GONE);
            mNoRecordLayout.setVisibility(View.VISIBLE);
            return;
        }
        mNoRecordLayout.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.VISIBLE);
        mActionLayout.setPadding(24, 24, 24, 24);

        mCommentET = new EditText(mContext);
        mCommentET.setHint("Comments");
        mCommentET.setTypeface(mRegularTF);
        mCommentET.setMinLines(3);
        mActionLayout.addView(mCommentET, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (final String lAction : mActionList) {
            Button lButton = new Button(mContext);
            lButton.setText(lAction);
            lButton.setTypeface(mMediumTF);
            lButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedAction = lAction;
                    mComment = mCommentET.getText().toString().trim();
                    new AsyncForOptionalStepExist().execute("");
                }
            });
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(0, 16, 0, 0);
            mActionLayout.addView(lButton, lParams);
        }
    }

    /**
     * One model per step row. isStepChecked defaults to "false", because the adapter dereferences
     * it for every recognised criterion.
     */
    private void parseOptionalSteps(JSONArray lData) {
        try {
            mStepsModelList = new ArrayList<>();
            for (int i = 0; i < lData.length(); i++) {
                JSONObject lObj = lData.getJSONObject(i);
                SecondPopUp_Model lModel = new SecondPopUp_Model();
                lModel.setSequence(lObj.optString("sequence"));
                lModel.setTitle(lObj.optString("Title"));
                lModel.setTaskContentType(lObj.optString("taskContentType"));
                lModel.setID(lObj.optString("ID"));
                lModel.setBusinessUnitTitle(lObj.optString("businessUnitTitle"));
                lModel.setAssignmentCriteria(lObj.optString("assignmentCriteria"));
                lModel.setAssignedToRole(lObj.optString("assignedToRole"));
                lModel.setAssignedTo(lObj.optString("assignedTo"));
                lModel.setIsStepChecked(lObj.optString("isStepChecked", "false"));
                mStepsModelList.add(lModel);
            }
            // A task with no step rows after all goes straight to the action.
            if (mStepsModelList.size() > 0)
                new AsyncForBusinessUnit().execute("");
            else
                new AsyncForPostAction().execute("");
        } catch (Exception e) {
        }
    }

    /**
     * The placeholder comes first with ID "0", which the adapter treats as no business unit.
     */
    private void parseBusinessUnit(JSONArray lData) {
        try {
            mBusinessUnit_List = new ArrayList<>();
            mBusinessUnit_Hashmap = new HashMap<>();
            mBusinessUnit_List.add("Select Business Unit");
            mBusinessUnit_Hashmap.put("Select Business Unit", "0");
            for (int i = 0; i < lData.length(); i++) {
                JSONObject lObj = lData.getJSONObject(i);
                mBusinessUnit_List.add(lObj.getString("Name"));
                mBusinessUnit_Hashmap.put(lObj.getString("Name"), lObj.getString("Value"));
            }
            setStepsData();
        } catch (Exception e) {
        }
    }

    /**
     * The steps pop-up: one SecondPopUp_Adapter row per step, stacked in a scroll view so each row
     * is built once and keeps what is chosen in it. OK saves the checked steps, then posts the
     * action; Cancel takes no action.
     */
    private void setStepsData() {
        SecondPopUp_Adapter lAdapter = new SecondPopUp_Adapter(mContext, mStepsModelList,
                mBusinessUnit_List, mBusinessUnit_Hashmap);
        LinearLayout lStepsLayout = new LinearLayout(mContext);
        lStepsLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < lAdapter.getCount(); i++) {
            lStepsLayout.addView(lAdapter.getView(i, null, lStepsLayout));
        }
        ScrollView lScrollView = new ScrollView(mContext);
        lScrollView.addView(lStepsLayout);

        AlertDialog lDialog = new AlertDialog.Builder(mContext)
                .setTitle("Optional Workflow Steps")
                .setView(lScrollView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncForSaveSteps().execute("");
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        lDialog.show();
        // The rows' comment boxes are not known to the dialog when it is set up, so the keyboard
        // is allowed here.
        if (lDialog.getWindow() != null)
            lDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Base of the task's calls: loader, post, then the usual "Unable to connect" and parse
     * branches. onData receives the reply only when it is neither empty nor "Unable to connect".
     */
    private abstract class AsyncForCall extends AsyncTask<String, Integer, String> {

        abstract String getMethod();

        abstract String createRequestJSON();

        abstract void onData(String result);

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    return Utility.postDataWithoutToken(Constant.sURL + getMethod(), lRequestJson);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                onData(result);
            }
        }
    }

    private class AsyncForActions extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mButtonActions; }

        @Override
        String createRequestJSON() { return createActionsRequestJSON(); }

        @Override
        void onData(String result) {
            parseActions(Utility.parseWebResponseAndGetDataObj(result, mContext));
        }
    }

    private class AsyncForOptionalStepExist extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mIsOptionalWorkflowStepExist; }

        @Override
        String createRequestJSON() { return createTaskRequestJSON(); }

        @Override
        void onData(String result) {
            JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
            if (lData == null)
                return;
            if (lData.optString("IsExist").equalsIgnoreCase("true"))
                new AsyncForOptionalSteps().execute("");
            else
                new AsyncForPostAction().execute("");
        }
    }

    private class AsyncForOptionalSteps extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mGetOptionalWorkflowSteps; }

        @Override
        String createRequestJSON() { return createTaskRequestJSON(); }

        @Override
        void onData(String result) {
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            if (lData != null)
                parseOptionalSteps(lData);
        }
    }

    private class AsyncForBusinessUnit extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mGetBusinessUnit; }

        @Override
        String createRequestJSON() { return createBusinessUnitRequestJSON(); }

        @Override
        void onData(String result) {
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            if (lData != null)
                parseBusinessUnit(lData);
        }
    }

    private class AsyncForSaveSteps extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mSaveUserDefinedWorkflowSteps; }

        @Override
        String createRequestJSON() { return createSaveStepsRequestJSON(); }

        @Override
        void onData(String result) {
            // A failed reply shows its ErrorMessage through Utility and posts no action.
            if (Utility.parseWebResponseAndGetDataObj(result, mContext) != null)
                new AsyncForPostAction().execute("");
        }
    }

    private class AsyncForPostAction extends AsyncForCall {
        @Override
        String getMethod() { return Constant.mPostAction; }

        @Override
        String createRequestJSON() { return createPostActionRequestJSON(); }

        @Override
        void onData(String result) {
            JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
            // Back to the list this screen came from, which fetches its rows again.
            if (lData != null && isAdded())
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
