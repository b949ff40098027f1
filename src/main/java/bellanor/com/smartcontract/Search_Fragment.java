/*
 * Lets the user type a search term, pick "Request" or "Contract" from a spinner, and shows the
 * matching records in a list. A search starts from the keyboard's search action, or from a spinner
 * change while the text field holds text. Both paths copy the text and the spinner choice into
 * shared fields before performSearch launches AsyncForSearch. The background task builds a JSON
 * body from those fields and the application token, then posts it. onPostExecute passes the
 * returned data array to parseDataSearch, which fills mSearchList and the count that setSearchData
 * shows. Tapping a row reads the same mSearchList and opens Search_drillDown_Fragment with that
 * record's fields.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.Report_Request_HistoryModel;

/**
 * <p>
 * Search_Fragment class will display the search functionality for performing the Search based on Request/Contract.
 * In this class user can able to perform the search and then the data from the webservice will be parsed and the result will be set
 * in the in the ListView and then if the user clicks on any one of the item it will de directed to the detailed view page.
 */
public class Search_Fragment extends Fragment {

    Context mContext;
    View mRootView;
    ListView mRequestHistoryLV;
    LinearLayout mNoRecordLayout;
    Spinner mRequestSpinner;
    ArrayList<String> mSpinnerItemList;
    EditText mSearchET;
    TextView mResultFoundTV;
    /**
     * Both are copied from the text field and spinner just before each search. createRequestJSON
     * reads them on the background thread, and a row click passes mSearchSpinnerSelected on as
     * SearchType.
     */
    String mSearchSpinnerSelected, mSearchText;
    /**
     * Holds the result count as a decimal string, set by parseDataSearch from the data array
     * length. setSearchData compares it with "0" and "1" to choose the wording.
     */
    String mResultsFound = "";
    /**
     * Read from the application object in onCreateView and sent as UserToken in every request. It
     * stays null if the application object is null.
     */
    String mToken;
    Typeface mMediumTF, mBoldTF, mRegularTF;
    /**
     * Replaced by a new list on each parsed response. Row clicks index straight into it, so its
     * order must match the rows the adapter shows.
     */
    ArrayList<Report_Request_HistoryModel> mSearchList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.search_fragment, container, false);
        mContext = getActivity();
        // Must run before the spinner list is filled below, because it creates mSpinnerItemList
        // and looks up every view the listeners attach to.
        instantiateViews();
        SmartContractApplication lApp = (SmartContractApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }
        // The cast assumes the hosting activity is HomeActivity. The shared header views are set
        // for this screen: the back icon and the "Search" header are shown, and the menu icon,
        // search icon and the activity's no-record layout are hidden.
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
                HomeActivity.mHeaderTV.setText("Search");
            }
            if (HomeActivity.mSearchIcon != null) {
                HomeActivity.mSearchIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
        }

        // The order fixes the SearchSource values sent: position 0 is "Request" and 1 is
        // "Contract". If the spinner reports its first selection while the text field is still
        // empty, no search starts.
        mSpinnerItemList.add("Request");
        mSpinnerItemList.add("Contract");

        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_header_layout, mSpinnerItemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRequestSpinner.setAdapter(adapter);

        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed, and other actions return false so
                // default handling still runs. The search action counts as handled even with empty
                // text, in which case nothing happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {
                        mSearchText = mSearchET.getText().toString();
                        mSearchSpinnerSelected = mRequestSpinner.getSelectedItem().toString();
                        if (!TextUtils.isEmpty(mSearchText)) {
                            performSearch();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Changing the source re-runs the search for the current text. For example, switching to
        // "Contract" with "abc" typed sends a new query with SearchSource "Contract" and
        // SearchText "abc".
        mRequestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {
                    mSearchText = mSearchET.getText().toString();
                    mSearchSpinnerSelected = mRequestSpinner.getSelectedItem().toString();
                    if (!TextUtils.isEmpty(mSearchText)) {
                        performSearch();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        if (mRequestHistoryLV != null) {
            mRequestHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    try {
                        // The bounds check skips clicks whose position is outside mSearchList. Any
                        // exception while building the transaction is swallowed, so the screen
                        // stays as it is.
                        if (mSearchList != null && mSearchList.size() > 0 && pos < mSearchList.size()) {

                            // SearchType is the source of the search that was sent, kept from when
                            // it started.
                            FragmentTransaction fragmentTransaction;
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Search_drillDown_Fragment frag = new Search_drillDown_Fragment();

                            Bundle args = new Bundle();
                            args.putString("RequestName", mSearchList.get(pos).getRequestName());
                            args.putString("RequestCompany", mSearchList.get(pos).getRequestCompany());
                            args.putString("RequestType", mSearchList.get(pos).getRequestType());
                            // The person falls back from the request author to the contract owner.
                            // If both are empty, the key is left out of the bundle.
                            if (!TextUtils.isEmpty(mSearchList.get(pos).getRequestPerson())) {
                                args.putString("RequestPerson", mSearchList.get(pos).getRequestPerson());
                            } else if (!TextUtils.isEmpty(mSearchList.get(pos).getContractOwner())) {
                                args.putString("RequestPerson", mSearchList.get(pos).getContractOwner());
                            }

                            // Status prefers the request status, then the contract status, and is
                            // omitted when both are empty.
                            if (!TextUtils.isEmpty(mSearchList.get(pos).getRequestStatus())) {
                                args.putString("Status", mSearchList.get(pos).getRequestStatus());
                            } else if (!TextUtils.isEmpty(mSearchList.get(pos).getContractStatus())) {
                                args.putString("Status", mSearchList.get(pos).getContractStatus());
                            }
                            args.putString("RequestDate", mSearchList.get(pos).getRequestDate());
                            args.putString("UID", mSearchList.get(pos).getID());
                            // RequestID is added only when it is non-empty.
                            if (!TextUtils.isEmpty(mSearchList.get(pos).getRequestID())) {
                                args.putString("RequestID", mSearchList.get(pos).getRequestID());
                            }
                            args.putString("SearchType", mSearchSpinnerSelected);
                            args.putString("Header", "");
                            frag.setArguments(args);
                            // The four animations cover entering and leaving, and the reverse pair
                            // runs when the back stack is popped.
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                            // Adding to the back stack lets the back button return to this search
                            // screen with its list.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction
                                    .replace(R.id.containerView, frag,
                                            "Search_drillDown_Fragment")
                                    .commit();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        return mRootView;
    }

    /*
    * instantiateViews will instantiate all the views for future use.
    *
    * */
    private void instantiateViews() {
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
        mRequestHistoryLV = (ListView) mRootView.findViewById(R.id.RequestHistoryLV);
        mNoRecordLayout = (LinearLayout) mRootView.findViewById(R.id.NoRecordLayout);
        mRequestSpinner = (Spinner) mRootView.findViewById(R.id.RequestSpinner);
        // The spinner list is created here empty, and onCreateView adds the two source names after
        // this returns.
        mSpinnerItemList = new ArrayList<String>();
        mSearchET = (EditText) mRootView.findViewById(R.id.searchET);
        mResultFoundTV = (TextView) mRootView.findViewById(R.id.ResultFoundTV);

        mSearchET.setTypeface(mRegularTF);
        mResultFoundTV.setTypeface(mMediumTF);

    }

    /*
     * performSearch will perform the search of the data
     *
     */
    private void performSearch() {
        // The task's string argument is not used, because doInBackground builds its request from
        // fields set before this call. The keyboard is hidden with the root view's window token,
        // so getView() must be non-null here.
        new AsyncForSearch()
                .execute("");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }


    /*
    * createRequestJSON to create the JSON request for search.
    *
    * */
    private String createRequestJSON() {
        // Returns an empty string if building fails, and doInBackground then skips the post. For
        // the inputs "Request" and "abc" the result is
        // {"UserToken":token,"filters":[{"Name":"SearchSource","Value":"Request"},{"Name":"SearchText","Value":"abc"}]}.
        String json = "";

        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObjSearchSource = new JSONObject();
            JSONObject lFilterObjSearchText = new JSONObject();

            lFilterObjSearchSource.put("Name", "SearchSource");
            lFilterObjSearchSource.put("Value", mSearchSpinnerSelected);

            lFilterObjSearchText.put("Name", "SearchText");
            lFilterObjSearchText.put("Value", mSearchText);

            lFilterArr.put(lFilterObjSearchSource);
            lFilterArr.put(lFilterObjSearchText);

            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);

            json = obj.toString();
        } catch (Exception e) {
        }
        return json;
    }

    /*
    * parseDataSearch will parse the data received from the webservice and set it to the Model class.
    *
    *
    * */

    private void parseDataSearch(JSONArray lData) {
        try {
            // A fresh list drops the previous search's results. An element that is not a JSON
            // object still adds an empty model, so the list size always equals the array length
            // and the count shown.
            mSearchList = new ArrayList<Report_Request_HistoryModel>();
            mResultsFound = String.valueOf(lData.length());
            for (int i = 0; i < lData.length(); i++) {
                JSONObject lObj = lData.optJSONObject(i);
                Report_Request_HistoryModel lReport_Request_HistoryModel = new Report_Request_HistoryModel();
                if (lObj != null) {

                    lReport_Request_HistoryModel.setRequestName(lObj
                            .optString("Title"));
                    // UID becomes the record id, which the row click sends as "UID".
                    lReport_Request_HistoryModel.setID(lObj.optString("UID"));
                    lReport_Request_HistoryModel
                            .setRequestNumber(lObj.optString("contractNumber"));
                    // The same contractNumber key fills both the request number and the contract
                    // number.
                    lReport_Request_HistoryModel.setContractNumber(lObj.optString("contractNumber"));
                    lReport_Request_HistoryModel
                            .setRequestCompany(lObj.optString("BUnit"));
                    lReport_Request_HistoryModel.setRequestType(lObj.optString("ConType"));
                    lReport_Request_HistoryModel.setRequestPerson(lObj.optString("Author"));
                    lReport_Request_HistoryModel.setContractOwner(lObj.optString("contractOwner"));
                    lReport_Request_HistoryModel.setRequestStatus(lObj.optString("ReqStatus"));
                    lReport_Request_HistoryModel.setContractStatus(lObj.optString("contractStatus"));
                    // The date starts from CSDate and is overwritten by CDate when that checks out
                    // non-empty, so CDate wins when both exist.
                    String lDate = Utility.checkDate(lObj.optString("CSDate"));
                    lReport_Request_HistoryModel
                            .setRequestDate(lDate);
                    String lCDate = Utility.checkDate(lObj.optString("CDate"));
                    if (!TextUtils.isEmpty(lCDate)) {
                        lReport_Request_HistoryModel.setRequestDate(lCDate);
                    }
                }
                mSearchList.add(lReport_Request_HistoryModel);
            }
            // The results are shown only after the whole list is built. An exception partway skips
            // this call, and the screen keeps its previous content.
            setSearchData();
        } catch (Exception e) {
        }
    }

    /*
    * setSearchData to set the searched records to ListView.
    *
    *
    * */
    private void setSearchData() {
        try {

            if (!TextUtils.isEmpty(mResultsFound)) {
                // Only "0" and "1" use the singular wording. For example, the code gives "1 result
                // found" but "3 results found".
                if (mResultsFound.equalsIgnoreCase("0") || mResultsFound.equalsIgnoreCase("1")) {
                    mResultFoundTV.setText(mResultsFound + " result found");
                } else {
                    mResultFoundTV.setText(mResultsFound + " results found");
                }

            }
            // A new adapter is built for every search instead of updating the old one. An empty
            // list hides the list view and shows this fragment's own no-record layout.
            if (mSearchList != null && mSearchList.size() > 0) {
                mRequestHistoryLV.setVisibility(View.VISIBLE);
                Dashboard_Drilldown_Adapter mAdapter = new Dashboard_Drilldown_Adapter(
                        getActivity(),
                        mSearchList);
                mRequestHistoryLV.setAdapter(mAdapter);
                mNoRecordLayout.setVisibility(View.GONE);

            } else {
                mRequestHistoryLV.setVisibility(View.GONE);
                mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the network call off the main thread. The pre and post steps run on the main thread and
     * surround the call with a loading indicator.
     */
    private class AsyncForSearch extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String lRequestJson = createRequestJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    // The address is the base URL in Constant.sURL followed by the search function
                    // path.
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mSearchFunction,
                            lRequestJson);
                }
            } catch (Exception e) {
            }
            // Returns null when the JSON was empty or the call threw. onPostExecute then only
            // dismisses the loader.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The literal "Unable to connect" marks a failed connection and shows a snack bar
            // instead of parsing. Any other non-empty text is treated as a response body.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // An empty data array gives a zero count and the no-record layout.
                if (lData != null) {
                    parseDataSearch(lData);
                } else {
                    // A null data array hides the list and shows the no-record layout, but the
                    // result count text keeps its previous value.
                    mRequestHistoryLV.setVisibility(View.GONE);
                    mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
