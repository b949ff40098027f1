/*
 * Fetches a request's draft versions from the server and shows them in a list, or HomeActivity's
 * shared no-record layout when none come back. onCreateView reads the request id and header from
 * the arguments and the token from the application, sets HomeActivity's static header views, then
 * starts AsyncForVersionHistory unless rows are already held. The task posts the JSON from
 * createRequestJSON to an endpoint chosen by the header; onPostExecute hands the reply to
 * parseData, which fills mVersionHistoryList and calls setData to bind the adapter.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.DraftVersionHistory_Model;

/**
 * Lists the draft versions of one request. Data is fetched once in the background and held in
 * mVersionHistoryList.
 */
public class DraftVersionHistory_Fragment extends Fragment {

    Context mContext;
    View mRootView;
    ListView mVersionHistoryLV;

    Typeface mMediumTF, mBoldTF, mRegularTF;
    ArrayList<DraftVersionHistory_Model> mVersionHistoryList;

    String mRequestID, mHeader;
    String mToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.draft_version_history_fragment, container, false);

        mContext = getActivity();

        instantiateViews();

        if (getArguments() != null) {
            mRequestID = getArguments().getString("RequestID");
            mHeader = getArguments().getString("Header");
        }

        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {

            mToken = lApp.getToken();
        }

        // The cast requires the host to be a HomeActivity; the views it toggles are static fields
        // of that class, each null-checked first.
        HomeActivity lActivity = (HomeActivity) mContext;

        if (lActivity != null) {

            if (HomeActivity.mBackIcon != null) HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            if (HomeActivity.mMenuIcon != null) HomeActivity.mMenuIcon.setVisibility(View.GONE);
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("Draft Version History");
            }
            if (HomeActivity.mSearchIcon != null) HomeActivity.mSearchIcon.setVisibility(View.GONE);

            if (HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        }

        // Fetching is skipped when the fragment still holds rows from an earlier fetch.
        if (mVersionHistoryList == null || mVersionHistoryList.size() <= 0) {
            new AsyncForVersionHistory().execute("");
        }

        return mRootView;
    }

    private void instantiateViews() {

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mVersionHistoryLV = (ListView) mRootView.findViewById(R.id.VersionHistoryLV);
    }
    /**
     * Returns an empty string if building the JSON throws, which makes doInBackground skip the
     * network call and return null.
     */
    private String createRequestJSON() {
        String lRequestJSON = "";
        try {
            JSONObject lRequestObject = new JSONObject();
            lRequestObject.put("UserToken", mToken);
            lRequestObject.put("RequestId", mRequestID);

            lRequestJSON = lRequestObject.toString();

        } catch (Exception lEx) {

        }
        return lRequestJSON;
    }
    /**
     * Replaces the held list with one model per array element; optString gives "" for absent
     * fields, so those show the layout defaults. If an element cannot be read, the loop stops, the
     * rows built so far stay held and setData is not called.
     */
    private void parseData(JSONArray lData) {

        try {
            mVersionHistoryList = new ArrayList<DraftVersionHistory_Model>();
            for (int i = 0; i < lData.length(); i++) {
                DraftVersionHistory_Model lDraftVersionHistory_Model = new DraftVersionHistory_Model();

                JSONObject lObj = lData.getJSONObject(i);

                lDraftVersionHistory_Model.setCommentsString(lObj.optString("CommentsString"));
                lDraftVersionHistory_Model.setCreatedBy(lObj.optString("CreatedBy"));
                lDraftVersionHistory_Model.setCreatedon(lObj.optString("Createdon"));
                lDraftVersionHistory_Model.setTitle(lObj.optString("Title"));
                lDraftVersionHistory_Model.setVersionId(lObj.optString("VersionId"));
                lDraftVersionHistory_Model.setURL(lObj.optString("URL"));

                // The document is Base64 text under "doc" inside a "doc" object; if it is absent
                // or fails to decode, the row is still added without bytes, so its title is not
                // clickable.
                try {
                    JSONObject lJSONObjDoc = lObj.getJSONObject("doc");

                    if (lJSONObjDoc != null) {
                        String lBytes = lJSONObjDoc.getString("doc");

                        if (!TextUtils.isEmpty(lBytes)) {
                            byte[] lByteArr = Base64.decode(lBytes, Base64.DEFAULT);

                            lDraftVersionHistory_Model.setDoc(lByteArr);
                        }
                    }
                } catch (Exception lEx) {

                }


                mVersionHistoryList.add(lDraftVersionHistory_Model);
            }

            setData();

        } catch (Exception lEx) {

        }

    }

    /**
     * Binds a new adapter when there is at least one row; otherwise hides the list and shows the
     * no-record layout. Exceptions are swallowed.
     */
    private void setData() {

        try {
            if (mVersionHistoryList != null && mVersionHistoryList.size() > 0) {

                mVersionHistoryLV.setVisibility(View.VISIBLE);

                DraftVersionHistory_Adapter mAdapter = new DraftVersionHistory_Adapter(getActivity(), mVersionHistoryList);
                mVersionHistoryLV.setAdapter(mAdapter);

                HomeActivity lActivity = (HomeActivity) mContext;

                if (lActivity != null) HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            } else {
                mVersionHistoryLV.setVisibility(View.GONE);

                HomeActivity lActivity = (HomeActivity) mContext;

                if (lActivity != null) HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception lEx) {

        }
    }
    private class AsyncForVersionHistory extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            // The loader is shown on the UI thread before the request and dismissed first in
            // onPostExecute, whatever the result.
            Utility.setLoader(mContext, "Please wait..");

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String lResult = null;
                String lRequestJson = createRequestJSON();

                // Yields null when no body could be built and "" when the header is empty, so
                // onPostExecute parses nothing in either case.
                if (!TextUtils.isEmpty(lRequestJson)) {
                    lResult = "";
                    if (!TextUtils.isEmpty(mHeader)) {
                        // "In Progress" or "Rejected", in any letter case, use the request draft
                        // history endpoint; any other non-empty header uses the contract one.
                        if (mHeader.equalsIgnoreCase("In Progress") || mHeader.equalsIgnoreCase("Rejected")) {
                            lResult = Utility.postDataWithoutToken(Constant.sURL + Constant.mRequestDraftHistory, lRequestJson);
                        } else {
                            lResult = Utility.postDataWithoutToken(Constant.sURL + Constant.ContractDraftHistory, lRequestJson);
                        }
                    }
                }

                return lResult;

            } catch (Exception lEx) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(result)) {

                // The literal reply "Unable to connect" counts as a connection failure and only
                // shows a snackbar; any other non-empty reply goes to the parser below.
                if (result.equalsIgnoreCase("Unable to connect")) {

                    Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));

                }
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {



                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);

                parseData(lData);
            }
        }
    }
}
