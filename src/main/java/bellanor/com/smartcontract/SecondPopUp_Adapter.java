/*
 * Builds one list row per SecondPopUp_Model and shows the section that matches its assignment
 * criteria: employee name, designation, role or user-defined. The row's checkbox writes its state
 * back to the model at that position. In the user-defined flow, picking a business unit starts
 * AsyncForDesignation, whose response fills that row's designation spinner; picking a designation
 * then starts AsyncForUsers, whose response becomes the row's user list. Tapping the users area
 * opens a multi-choice dialog that edits four parallel selection lists, and OK draws one chip per
 * chosen user and saves the lists on the model. getView must run before any request, since it sets
 * mToken and mUsersTwo_Hashmap, which the request builders and the users parser read.
 */
package bellanor.com.smartcontract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import bellanor.com.smartcontract.model.SecondPopUp_Model;

public class SecondPopUp_Adapter extends ArrayAdapter<SecondPopUp_Model> {

    /**
     * Typefaces loaded once in the constructor and set on the text views of each chip. mMediumTF
     * is loaded with the regular font, the same as mRegularTF.
     */
    Typeface mBoldTF, mRegularTF, mMediumTF;
    /**
     * Context given to the constructor. It supplies the application object, the user dialog, the
     * loader and the toasts, while the inflater and the chip layouts come from getContext().
     */
    private Context mContext;
    /**
     * The same list object that is handed to super, so the rows shown and the models written here
     * are one list. Every per-row choice (business unit, designation, user list, selections,
     * checkbox flag) is stored on the model at the row's index.
     */
    private ArrayList<SecondPopUp_Model> mStepsModelList;
    // Array list of BusinessUnit
    ArrayList<String> mBusinessUnit_List;
    /**
     * Maps a business unit name, as shown in the spinner, to the ID sent in the designation and
     * users requests. A name that is missing from the map, or that maps to "0", starts no request.
     */
    HashMap<String, String> mBusinessUnit_Hashmap;
    /**
     * Reassigned to the newest row's spinners on each getView call. Listeners and tasks find their
     * spinners again through their own row view. setBusinessUnitSpinner uses the field right after
     * getView sets it.
     */
    Spinner mBusinessUnitTwoSpinner, mDesignationTwoSpinner;
    /**
     * Session token read from the application in getView and put as UserToken in both request
     * bodies. It stays null until a row has been built, or when the application returns none.
     */
    String mToken;
    ArrayList<String> mUsersTwo_List;
    /**
     * mUsersTwo_Hashmap maps user name to user ID; getView replaces it with an empty map on each
     * call, and parseDataUser adds a response's entries to it and stores it on the row.
     * mDesignation_Hashmap maps designation name to ID and is replaced by each designation
     * response.
     */
    HashMap<String, String> mUsersTwo_Hashmap, mDesignation_Hashmap;
    /**
     * Designation names from the latest designation response, in response order.
     * setDesignationSpinner builds the spinner adapter from it.
     */
    ArrayList<String> mDesignation_List;

    /**
     * The adapter keeps references to the caller's model list and business unit list and map, not
     * copies, so later changes the caller makes to them show in rows built afterwards. The empty
     * collections created first are replaced at once by the arguments.
     */
    public SecondPopUp_Adapter(Context c, ArrayList<SecondPopUp_Model> lModelList, ArrayList<String> lBusinessUnit_List, HashMap<String, String> lBusinessUnit_Hashmap) {
        // No layout resource is passed (-1) because getView inflates its own row layout and never
        // asks the superclass for a view.
        super(c, -1, lModelList);
        mContext = c;
        mStepsModelList = lModelList;
        mBusinessUnit_List = new ArrayList<>();
        mBusinessUnit_Hashmap = new HashMap<>();
        mBusinessUnit_List = lBusinessUnit_List;
        mBusinessUnit_Hashmap = lBusinessUnit_Hashmap;
        mMediumTF = Utility.getRegularFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
    }

    /**
     * Inflates a new row on every call and never reuses convertView. Nothing carries over from an
     * earlier view of the same position except what is stored in the model at that position.
     * Listeners and spinner adapters are created anew here; the four per-row selection lists are
     * the model's saved ones when it has them.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.second_pop_listing_row, null);
        final View lRowView = v;
        // mToken is refreshed on each row build. A request body is built later on the background
        // thread and takes whatever value mToken holds at that moment.
        SmartContractApplication lApp = ((SmartContractApplication) mContext.getApplicationContext());
        if (lApp!=null){
            mToken = lApp.getToken();
        }

        // These four lists run in parallel: index k in each one refers to the same chosen user.
        // Every add appends to all four and every removal drops the same index from all four, so a
        // change to one list must be made to the others too. Example: the user ticks "A" while the
        // spinners show "North" and "Lead" and the comment box holds "ok". That appends "A", A's
        // ID, "A~North~Lead" and "A~ok". A rebuilt row goes on with the lists saved on its model.
        SecondPopUp_Model lModel = mStepsModelList.get(position);
        // When the model already holds a list, that list object itself is used here. Each tick or
        // untick in the dialog then changes the model's list at once, before OK is pressed. Only a
        // row whose model has no list starts with fresh lists, and those reach the model when OK
        // is pressed with at least one user selected.
        final ArrayList<String> lSelectedUsers = lModel.getSelectedUser() != null ? lModel.getSelectedUser() : new ArrayList<String>();
        final ArrayList<String> lSelectedUserIDs = lModel.getSelectedUserID() != null ? lModel.getSelectedUserID() : new ArrayList<String>();
        final ArrayList<String> lSelectedUserDetails = lModel.getSelectedUserDetails() != null ? lModel.getSelectedUserDetails() : new ArrayList<String>();
        final ArrayList<String> lSelectedUserComments = lModel.getComments() != null ? lModel.getComments() : new ArrayList<String>();
        // A new map is made on each build. A users response that arrives later adds its names and
        // IDs to whichever map this field holds at that time, and stores that map on its own row.
        mUsersTwo_Hashmap = new HashMap<String, String>();

        mBusinessUnitTwoSpinner = (Spinner) v.findViewById(R.id.BusinessUnitTwoSpinner);
        mDesignationTwoSpinner = (Spinner) v.findViewById(R.id.DesignationTwoSpinner);
        LinearLayout mUsersSpinnerTwo_Layout = (LinearLayout) v.findViewById(R.id.UsersSpinnerTwo_Layout);
        LinearLayout mEmployeeNameLayout = (LinearLayout) v.findViewById(R.id.EmployeeNameLayout);
        LinearLayout mDesignationLayout = (LinearLayout) v.findViewById(R.id.DesignationLayout);
        LinearLayout mRoleLayout = (LinearLayout) v.findViewById(R.id.RoleLayout);
        LinearLayout mUserDefinedLayout = (LinearLayout) v.findViewById(R.id.UserDefinedLayout);

        LinearLayout mUserDefined_ListLayout = (LinearLayout) v.findViewById(R.id.UserDefined_ListLayout);

        View mEmployeeNameView = v.findViewById(R.id.EmployeeNameView);
        View mDesignationView = v.findViewById(R.id.DesignationView);
        View mRoleView = v.findViewById(R.id.RoleView);
        View mUserDefinedView = v.findViewById(R.id.UserDefinedView);

        CheckBox mEmployeeCB = (CheckBox) v.findViewById(R.id.EmployeeCB);
        CheckBox mDesignationCB = (CheckBox) v.findViewById(R.id.DesignationCB);
        CheckBox mRoleCB = (CheckBox) v.findViewById(R.id.RoleCB);
        CheckBox mUserDefinedCB = (CheckBox) v.findViewById(R.id.UserDefinedCB);

        TextView mEmployeeStepTitle_TV = (TextView) v.findViewById(R.id.EmployeeStepTitle_TV);
        TextView mDesignationStepTitle_TV = (TextView) v.findViewById(R.id.DesignationStepTitle_TV);
        TextView mRoleStepTitle_TV = (TextView) v.findViewById(R.id.RoleStepTitle_TV);
        TextView mUserDefinedStepTitle_TV = (TextView) v.findViewById(R.id.UserDefinedStepTitle_TV);

        TextView mEmployeeTaskType_TV = (TextView) v.findViewById(R.id.EmployeeTaskType_TV);
        TextView mDesignationTaskType_TV = (TextView) v.findViewById(R.id.DesignationTaskType_TV);
        TextView mRoleTaskType_TV = (TextView) v.findViewById(R.id.RoleTaskType_TV);
        TextView mUserDefinedTaskType_TV = (TextView) v.findViewById(R.id.UserDefinedTaskType_TV);

        TextView mEmployeeAssignTo_TV = (TextView) v.findViewById(R.id.EmployeeAssignTo_TV);
        TextView mDesignationAssignTo_TV = (TextView) v.findViewById(R.id.DesignationAssignTo_TV);
        TextView mRoleAssignTo_TV = (TextView) v.findViewById(R.id.RoleAssignTo_TV);

        // Only lAssignmentCriteria decides which section is shown. The other values fill text in
        // that section, and an empty title, task type or assignee leaves the layout's default text
        // in place.
        String lAssignedTo = mStepsModelList.get(position).getAssignedTo();
        String lAssignedToRole = mStepsModelList.get(position).getAssignedToRole();
        String lAssignmentCriteria = mStepsModelList.get(position).getAssignmentCriteria();
        String lBusinessUnitTitle = mStepsModelList.get(position).getBusinessUnitTitle();
        String lIsStepChecked = mStepsModelList.get(position).getIsStepChecked();
        String lTaskContentType = mStepsModelList.get(position).getTaskContentType();
        String lTitle = mStepsModelList.get(position).getTitle();
        // Unboxed in the branches below to set the shown checkbox, so the checkbox matches the
        // flag the model kept from the last tick.
        Boolean isCheckboxChecked = mStepsModelList.get(position).isCheckBoxChecked();


        // Criteria are matched ignoring case against EmployeeName, Designation, Role and
        // UserDefined. An empty or unknown value leaves every section with the visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(lAssignmentCriteria)){
            if (lAssignmentCriteria.equalsIgnoreCase("EmployeeName")){
                   mEmployeeNameLayout.setVisibility(View.VISIBLE);
                   mEmployeeNameView.setVisibility(View.VISIBLE);
                    // The checkbox is set from the model before its listener is attached further
                    // down, so restoring it here does not write back into the model.
                    if (isCheckboxChecked) {
                        mEmployeeCB.setChecked(true);
                    } else {
                        mEmployeeCB.setChecked(false);
                    }
                    // A step already checked hides its checkbox with INVISIBLE, which keeps the
                    // checkbox's space, so the section keeps the same layout either way.
                    if (lIsStepChecked.equalsIgnoreCase("true")) {
                        mEmployeeCB.setVisibility(View.INVISIBLE);
                    } else {
                        mEmployeeCB.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(lTitle)){
                        mEmployeeStepTitle_TV.setText(lTitle);
                    }
                    if (!TextUtils.isEmpty(lTaskContentType)){
                        mEmployeeTaskType_TV.setText(lTaskContentType);
                    }
                    if (!TextUtils.isEmpty(lAssignedTo)){
                        mEmployeeAssignTo_TV.setText(lAssignedTo);
                    }
            }
            else if (lAssignmentCriteria.equalsIgnoreCase("Designation")){
                    // Example: a business unit title North and a role Lead give two lines, "BU :
                    // North" and "Designation : Lead". A null part is written as the text null by
                    // string concatenation.
                    String mDesignation_AssignTo = "BU : " + lBusinessUnitTitle + "\nDesignation : " + lAssignedToRole;
                mDesignationLayout.setVisibility(View.VISIBLE);
                mDesignationView.setVisibility(View.VISIBLE);
                if (isCheckboxChecked) {
                    mDesignationCB.setChecked(true);
                } else {
                    mDesignationCB.setChecked(false);
                }
                if (lIsStepChecked.equalsIgnoreCase("true")) {
                    mDesignationCB.setVisibility(View.INVISIBLE);
                } else {
                    mDesignationCB.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(lTitle)){
                    mDesignationStepTitle_TV.setText(lTitle);
                }
                if (!TextUtils.isEmpty(lTaskContentType)){
                    mDesignationTaskType_TV.setText(lTaskContentType);
                }
                if (!TextUtils.isEmpty(mDesignation_AssignTo)){
                    mDesignationAssignTo_TV.setText(mDesignation_AssignTo);
                }
            }else if (lAssignmentCriteria.equalsIgnoreCase("Role")){
                mRoleLayout.setVisibility(View.VISIBLE);
                mRoleView.setVisibility(View.VISIBLE);
                if (isCheckboxChecked) {
                    mRoleCB.setChecked(true);
                } else {
                    mRoleCB.setChecked(false);
                }
                if (lIsStepChecked.equalsIgnoreCase("true")) {
                    mRoleCB.setVisibility(View.INVISIBLE);
                } else {
                    mRoleCB.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(lTitle)){
                    mRoleStepTitle_TV.setText(lTitle);
                }
                if (!TextUtils.isEmpty(lTaskContentType)){
                    mRoleTaskType_TV.setText(lTaskContentType);
                }
                // The role section shows lAssignedToRole alone as the assignee, while the
                // designation section shows the same value after the business unit.
                if (!TextUtils.isEmpty(lAssignedToRole)){
                    mRoleAssignTo_TV.setText(lAssignedToRole);
                }
            } else if (lAssignmentCriteria.equalsIgnoreCase("UserDefined")){
                // The user-defined section has no assignee text. Its users come from the spinners
                // and the dialog wired further down.
                mUserDefinedLayout.setVisibility(View.VISIBLE);
                if (isCheckboxChecked) {
                    mUserDefinedCB.setChecked(true);
                } else {
                    mUserDefinedCB.setChecked(false);
                }
                mUserDefinedView.setVisibility(View.VISIBLE);
                if (lIsStepChecked.equalsIgnoreCase("true")) {
                    mUserDefinedCB.setVisibility(View.INVISIBLE);
                } else {
                    mUserDefinedCB.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(lTitle)){
                    mUserDefinedStepTitle_TV.setText(lTitle);
                }
                if (!TextUtils.isEmpty(lTaskContentType)){
                    mUserDefinedTaskType_TV.setText(lTaskContentType);
                }
            }
        }

        // All four checkboxes write the same flag on the model, and only the one in the shown
        // section is visible, so the flag follows that one. The listener reads the model at
        // position when clicked, so a tick always updates the row it was made in.
        mEmployeeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    mStepsModelList.get(position).setCheckBoxChecked(true);

                } else {
                    mStepsModelList.get(position).setCheckBoxChecked(false);
                }
            }
        });
        mRoleCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStepsModelList.get(position).setCheckBoxChecked(true);

                } else {
                    mStepsModelList.get(position).setCheckBoxChecked(false);
                }
            }
        });
        mDesignationCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStepsModelList.get(position).setCheckBoxChecked(true);

                } else {
                    mStepsModelList.get(position).setCheckBoxChecked(false);
                }
            }
        });
        mUserDefinedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStepsModelList.get(position).setCheckBoxChecked(true);
                } else {
                    mStepsModelList.get(position).setCheckBoxChecked(false);
                }
            }
        });

        // Must follow the findViewById calls above, since it sets the adapter on
        // mBusinessUnitTwoSpinner, which now points to this row's spinner.
        setBusinessUnitSpinner();

        //This is the code to know what values are
//already added in listview
        if (mStepsModelList != null) {
            // Restores the business unit saved on this row's model; the loop acts only when i
            // equals position. getIndex falls back to 0 when the saved name is no longer in the
            // list, so the first item is shown instead.
            for (int i = 0; i < mStepsModelList.size(); i++) {
                if (i == position) {
                    if (mStepsModelList.get(i).getSelectedBusinessUnit() != null &&
                            mStepsModelList.get(i).getSelectedBusinessUnit().length() > 0) {
                        Spinner lBusinessUnitTwoSpinner = (Spinner) lRowView.findViewById(R.id.BusinessUnitTwoSpinner);
                        lBusinessUnitTwoSpinner.setSelection(getIndex(lBusinessUnitTwoSpinner, mStepsModelList.get(i).getSelectedBusinessUnit()));
                    }
                }
            }
        }

        // Each business unit pick saves the name on the model and, when the name maps to a real
        // ID, asks for that unit's designations. The response then fills the designation spinner
        // of this same row.
        mBusinessUnitTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Set selected businessUnit into array
                Spinner lBusinessUnitTwoSpinner = (Spinner) lRowView.findViewById(R.id.BusinessUnitTwoSpinner);
                // The name is saved before the ID check, so even an entry whose ID is "0" is
                // remembered and reselected on the next build of this row.
                mStepsModelList.get(position).setSelectedBusinessUnit(lBusinessUnitTwoSpinner.getSelectedItem().toString());
                String lSelect_BU_ID = mBusinessUnit_Hashmap.get(lBusinessUnitTwoSpinner.getSelectedItem().toString());
                if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                    // The chosen ID travels with the task, so a task that waits in the queue
                    // still asks for this row's business unit.
                    MyTaskParams params = new MyTaskParams(lRowView, position, lSelect_BU_ID, null);
                    new AsyncForDesignation().execute(params);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This spinner has no adapter until setDesignationSpinner runs after a designation
        // response. So this callback cannot fire before that response's map is on the row's model.
        mDesignationTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Set selected designation into array
                Spinner lBusinessUnitTwoSpinner = (Spinner) lRowView.findViewById(R.id.BusinessUnitTwoSpinner);
                Spinner lDesgSpinner = (Spinner) lRowView.findViewById(R.id.DesignationTwoSpinner);
                EditText lCommentET = (EditText) lRowView.findViewById(R.id.UserDefined_Comments_ET);
                // The designation name is kept on the model so setDesignationSpinner can reselect
                // it after the next designation response for this row.
                mStepsModelList.get(position).setSelectedDesignation(lDesgSpinner.getSelectedItem().toString());
                String lSelect_BU_ID = mBusinessUnit_Hashmap.get(lBusinessUnitTwoSpinner.getSelectedItem().toString());
                // The row's own designation map, and both IDs travel with the task.
                String lSelect_Designation = mStepsModelList.get(position).getDesignationHashmap().get(lDesgSpinner.getSelectedItem().toString());

                // Users are fetched only when both IDs are present and not "0". The comment box is
                // cleared with each fetch; a comment is copied into lSelectedUserComments at the
                // moment a user is ticked, so earlier ticks keep the text they were given.
                if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0") &&
                        lSelect_Designation != null && !lSelect_Designation.equalsIgnoreCase("0")) {
                    MyTaskParams params = new MyTaskParams(lRowView, position, lSelect_BU_ID, lSelect_Designation);
                    new AsyncForUsers().execute(params);
                    lCommentET.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Opens a multi-choice dialog of users for this row, from the row's own stored user list.
        // The mUsersTwo_List fallback stays empty, since a list fetched for another row is not
        // this row's.
        mUsersSpinnerTwo_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts empty and is rebuilt from listItems on each loop pass, so after the loop
                // it holds every user name in order. If neither list has names it stays empty and
                // no dialog is shown.
                CharSequence[] charSequenceItems = new CharSequence[0];


                List<String> listItems = new ArrayList<String>();
                // The loops over the model list act only at a == position, so they read just this
                // row's model.
                if (mStepsModelList != null) {
                    for (int a = 0; a < mStepsModelList.size(); a++) {
                        if (a == position) {
                            if (mStepsModelList.get(a).getUserList() != null &&
                                    mStepsModelList.get(a).getUserList().size() > 0) {
                                if (mStepsModelList.get(a).getUserList() != null &&
                                        mStepsModelList.get(a).getUserList().size() > 0) {

                                    for (int i = 0; i < mStepsModelList.get(a).getUserList().size(); i++) {

                                        listItems.add(mStepsModelList.get(a).getUserList().get(i));
                                        charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                                    }
                                }
                            } else if (mUsersTwo_List != null && mUsersTwo_List.size() > 0) {


                                for (int i = 0; i < mUsersTwo_List.size(); i++) {
                                    listItems.add(mUsersTwo_List.get(i));
                                    charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                                }
                            }
                        }
                    }
                }


                // The dialog is shown only from the two branches below that have names to list.
                // With neither list filled, the tap does nothing.
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
                builderSingle.setTitle("Select Users");
                if (mStepsModelList != null) {
                    for (int a = 0; a < mStepsModelList.size(); a++) {
                        if (a == position) {
                            if (mStepsModelList.get(a).getUserList() != null &&
                                    mStepsModelList.get(a).getUserList().size() > 0) {
                                if (mStepsModelList.get(a).getUserList() != null &&
                                        mStepsModelList.get(a).getUserList().size() > 0) {
                                    // One flag per listed user, set when the model's selected list
                                    // contains that name. Example: users A, B and C with only B
                                    // selected give false, true, false, so B appears ticked when
                                    // the dialog opens.
                                    boolean[] lCheckedItems = new boolean[(mStepsModelList.get(a).getUserList().size())];
                                    for (int i = 0; i < mStepsModelList.get(a).getUserList().size(); i++) {
                                        if (mStepsModelList != null) {
                                            for (int m = 0; m < mStepsModelList.size(); m++) {
                                                if (m == position) {
                                                    if (mStepsModelList.get(m).getSelectedUser() != null &&
                                                            mStepsModelList.get(m).getSelectedUser().size() > 0) {
                                                        if (mStepsModelList.get(m).getSelectedUser()
                                                                .contains(mStepsModelList.get(a).getUserList().get(i))) {
                                                            lCheckedItems[i] = true;
                                                        } else {
                                                            lCheckedItems[i] = false;
                                                        }
                                                    } else {
                                                        // lSelectedUsers is checked when the model's list is
                                                        // null or empty. When the model had a list,
                                                        // lSelectedUsers is that same object.
                                                        if (lSelectedUsers.contains(mStepsModelList.get(a).getUserList().get(i))) {
                                                            lCheckedItems[i] = true;
                                                        } else {
                                                            lCheckedItems[i] = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // finalA equals position; it is copied into a final local so
                                    // the dialog callbacks can read it.
                                    final int finalA = a;
                                    // Each tick appends to all four lists; each untick removes the
                                    // first entry with that name, at the same index in all four,
                                    // so their indices stay matched.
                                    builderSingle.setMultiChoiceItems(charSequenceItems, lCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {

                                            Spinner lBusinessUnitTwoSpinner = (Spinner) lRowView.findViewById(R.id.BusinessUnitTwoSpinner);
                                            Spinner lDesgSpinner = (Spinner) lRowView.findViewById(R.id.DesignationTwoSpinner);
                                            EditText lCommentET = (EditText) lRowView.findViewById(R.id.UserDefined_Comments_ET);
                                            if (isChecked) {
                                                // The details entry joins the name with the spinner
                                                // texts at tick time: with North and Lead selected,
                                                // ticking A adds "A~North~Lead". The chip's close
                                                // handler later looks entries up by this exact text.
                                                lSelectedUserDetails.add(mStepsModelList.get(finalA).getUserList().get(indexSelected)
                                                        + "~" + lBusinessUnitTwoSpinner.getSelectedItem().toString() + "~" + lDesgSpinner.getSelectedItem().toString());
                                                lSelectedUsers.add(mStepsModelList.get(finalA).getUserList().get(indexSelected));
                                                // The ID comes from the row's own user map. A name
                                                // absent from the map appends null, which still
                                                // keeps the four lists the same length.
                                                lSelectedUserIDs.add(mStepsModelList.get(finalA).getUserHashmap().get(mStepsModelList.get(finalA).getUserList().get(indexSelected)));
                                                String mComment = "";
                                                if (lCommentET != null && lCommentET.getText().toString().length() > 0) {
                                                    mComment = lCommentET.getText().toString();
                                                }
                                                // An empty comment box gives "A~", so the comments
                                                // list still gets one entry for each user.
                                                lSelectedUserComments.add(mStepsModelList.get(finalA).getUserList().get(indexSelected) + "~" + mComment);
                                            } else {
                                                String match = mStepsModelList.get(finalA).getUserList().get(indexSelected);
                                                if (match != null && match.length() > 0) {
                                                    if (lSelectedUsers.contains(match)) {
                                                        // This local position is the index in lSelectedUsers
                                                        // and hides the getView parameter within this block
                                                        // only.
                                                        int position = lSelectedUsers.indexOf(match);
                                                        lSelectedUsers.remove(position);
                                                        lSelectedUserDetails.remove(position);
                                                        lSelectedUserIDs.remove(position);
                                                        lSelectedUserComments.remove(position);
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    // Cancel only closes the dialog. Ticks made before it stay in
                                    // the lists, since each tick edited them directly.
                                    builderSingle.setNegativeButton(
                                            "cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    // OK shows the chip area, rebuilds every chip from the lists,
                                    // then saves the lists on the model. The outer loop rebuilds
                                    // all chips on each pass and clears LayoutTag first, so the
                                    // result is one chip per selected user. With no user selected,
                                    // the model's lists are not set here.
                                    builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            mUserDefined_ListLayout.setVisibility(View.VISIBLE);
                                            if (lSelectedUsers.size() > 0) {
                                                for (int i = 0; i < lSelectedUsers.size(); i++) {
                                                    if (lSelectedUsers != null && lSelectedUsers.size() > 0) {

                                                        // LayoutTag is found through lRowView, so the chips
                                                        // are drawn in the row that opened the dialog, not
                                                        // in the row built last.
                                                        LinearLayout LayoutTag = (LinearLayout) lRowView.findViewById(R.id.UsersTwo_Dynamic_Layout);
                                                        LayoutTag.setPadding(5, 5, 5, 5);
                                                        if (LayoutTag.getChildCount() > 0) {
                                                            LayoutTag.removeAllViews();
                                                        }
                                                        for (int j = 0; j < lSelectedUsers.size(); j++) {
                                                            LinearLayout layout = new LinearLayout(getContext());
                                                            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                                                            layout.setLayoutParams(lParam);
                                                            layout.setOrientation(LinearLayout.HORIZONTAL);
                                                            layout.setPadding(0, 5, 0, 5);
                                                            final TextView businessUnitTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamBUBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamBUBtn.weight = 0.9f;
                                                            lParamBUBtn.setMargins(0, 0, 0, 0);
                                                            businessUnitTv.setLayoutParams(lParamBUBtn);
                                                            businessUnitTv.setTypeface(mRegularTF);
                                                            businessUnitTv.setSingleLine(true);
                                                            businessUnitTv.setTextSize(13);
                                                            businessUnitTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            businessUnitTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            // Example: "A~North~Lead" splits into A, North and
                                                            // Lead, so Parts[1] is the business unit and
                                                            // Parts[2] the designation. Index j of
                                                            // lSelectedUserDetails must match index j of
                                                            // lSelectedUsers for the chip to describe the right
                                                            // user.
                                                            String[] Parts = lSelectedUserDetails.get(j).toString().split("~");
                                                            businessUnitTv.setText(Parts[1]);
                                                            businessUnitTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            // businessUnitTv and designationTv hold the business unit and
                                                            // designation so the close handler can rebuild the
                                                            // full key. Only the name and the close icon are
                                                            // added to the chip.
                                                            final TextView designationTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamDesignationBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamDesignationBtn.weight = 0.9f;
                                                            lParamDesignationBtn.setMargins(0, 0, 0, 0);
                                                            designationTv.setLayoutParams(lParamDesignationBtn);
                                                            designationTv.setSingleLine(true);
                                                            designationTv.setTypeface(mMediumTF);
                                                            designationTv.setTextSize(13);
                                                            designationTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            designationTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            designationTv.setText(Parts[2]);
                                                            designationTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            final TextView participantNameTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamBtn.weight = 1.1f;
                                                            lParamBtn.setMargins(0, 0, 0, 0);
                                                            participantNameTv.setLayoutParams(lParamBtn);
                                                            participantNameTv.setSingleLine(true);
                                                            participantNameTv.setTypeface(mRegularTF);
                                                            participantNameTv.setTextSize(13);
                                                            participantNameTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            participantNameTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            participantNameTv.setText(lSelectedUsers.get(j).toString());
                                                            participantNameTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            final ImageView closeImage = new ImageView(mContext);
                                                            // The close icon is 30 pixels tall. With weights 1.1
                                                            // for the name and 0.1 for the icon, the name takes
                                                            // 1.1 of 1.2, about 92 percent, of the chip's width.
                                                            LinearLayout.LayoutParams lParamClose = new LinearLayout.LayoutParams(0, 30);
                                                            lParamClose.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                                            lParamClose.weight = 0.1f;
                                                            closeImage.setLayoutParams(lParamClose);
                                                            closeImage.setBackgroundResource(R.drawable.cancel);
                                                            final View lDivider = new View(mContext);
                                                            LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                                            lpDivider.setMargins(10, 5, 10, 5);
                                                            lDivider.setLayoutParams(lpDivider);
                                                            lDivider.setBackgroundColor(Color.BLACK);

                                                            // Rebuilds the details key from the chip's three
                                                            // text views, for example "A~North~Lead", and
                                                            // removes that index from all four lists. It then
                                                            // hides the chip's views, while the chip's own
                                                            // LinearLayout stays in LayoutTag. If the key is not
                                                            // found, nothing changes.
                                                            closeImage.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String match = participantNameTv.getText().toString()
                                                                            + "~" + businessUnitTv.getText().toString()
                                                                            + "~" + designationTv.getText().toString();
                                                                    if (match != null && match.length() > 0) {
                                                                        if (lSelectedUserDetails.contains(match)) {
                                                                            int position = lSelectedUserDetails.indexOf(match);
                                                                            lSelectedUsers.remove(position);
                                                                            lSelectedUserDetails.remove(position);
                                                                            lSelectedUserComments.remove(position);
                                                                            lSelectedUserIDs.remove(position);
                                                                            participantNameTv.setVisibility(View.GONE);
                                                                            businessUnitTv.setVisibility(View.GONE);
                                                                            designationTv.setVisibility(View.GONE);
                                                                            lDivider.setVisibility(View.GONE);
                                                                            closeImage.setVisibility(View.GONE);
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                            layout.addView(participantNameTv);
                                                            layout.addView(closeImage);
                                                            LayoutTag.addView(layout);
                                                        }
                                                    }
                                                }
                                                // Saving here lets the next getView for this row
                                                // start from these lists, and lets parseDataUser
                                                // redraw the chips after a later users response.
                                                mStepsModelList.get(position).setSelectedUser(lSelectedUsers);
                                                mStepsModelList.get(position).setSelectedUserID(lSelectedUserIDs);
                                                mStepsModelList.get(position).setComments(lSelectedUserComments);
                                                mStepsModelList.get(position).setSelectedUserDetails(lSelectedUserDetails);
                                            }
                                        }
                                    });
                                    builderSingle.show();
                                }
                            } else {
                                // Fallback when the row has no stored user list. Items, checked
                                // flags and IDs come from mUsersTwo_List and mUsersTwo_Hashmap.
                                if (mUsersTwo_List != null && mUsersTwo_List.size() > 0) {
                                    // Checked flags follow the same rule as in the stored-list
                                    // branch, matched against the names in mUsersTwo_List.
                                    boolean[] lCheckedItems = new boolean[(mUsersTwo_List.size())];
                                    for (int i = 0; i < mUsersTwo_List.size(); i++) {
                                        if (mStepsModelList != null) {
                                            for (int m = 0; m < mStepsModelList.size(); m++) {
                                                if (m == position) {
                                                    if (mStepsModelList.get(m).getSelectedUser() != null &&
                                                            mStepsModelList.get(m).getSelectedUser().size() > 0) {
                                                        if (mStepsModelList.get(m).getSelectedUser()
                                                                .contains(mUsersTwo_List.get(i))) {
                                                            lCheckedItems[i] = true;
                                                        } else {
                                                            lCheckedItems[i] = false;
                                                        }
                                                    } else {
                                                        if (lSelectedUsers.contains(mUsersTwo_List.get(i))) {
                                                            lCheckedItems[i] = true;
                                                        } else {
                                                            lCheckedItems[i] = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The items come from charSequenceItems, built from
                                    // mUsersTwo_List in the first pass, so indexSelected lines up
                                    // with the same index in mUsersTwo_List.
                                    builderSingle.setMultiChoiceItems(charSequenceItems, lCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {

                                            Spinner lBusinessUnitTwoSpinner = (Spinner) lRowView.findViewById(R.id.BusinessUnitTwoSpinner);
                                            Spinner lDesgSpinner = (Spinner) lRowView.findViewById(R.id.DesignationTwoSpinner);
                                            EditText lCommentET = (EditText) lRowView.findViewById(R.id.UserDefined_Comments_ET);
                                            if (isChecked) {
                                                lSelectedUserDetails.add(mUsersTwo_List.get(indexSelected)
                                                        + "~" + lBusinessUnitTwoSpinner.getSelectedItem().toString() + "~" + lDesgSpinner.getSelectedItem().toString());
                                                lSelectedUsers.add(mUsersTwo_List.get(indexSelected));
                                                lSelectedUserIDs.add(mUsersTwo_Hashmap.get(mUsersTwo_List.get(indexSelected)));
                                                String mComment = "";
                                                if (lCommentET != null && lCommentET.getText().toString().length() > 0) {
                                                    mComment = lCommentET.getText().toString();
                                                }
                                                lSelectedUserComments.add(mUsersTwo_List.get(indexSelected) + "~" + mComment);
                                            } else {
                                                String match = mUsersTwo_List.get(indexSelected);
                                                if (match != null && match.length() > 0) {
                                                    if (lSelectedUsers.contains(match)) {
                                                        int position = lSelectedUsers.indexOf(match);
                                                        lSelectedUsers.remove(position);
                                                        lSelectedUserDetails.remove(position);
                                                        lSelectedUserIDs.remove(position);
                                                        lSelectedUserComments.remove(position);
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    builderSingle.setNegativeButton(
                                            "cancel",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    // OK here follows the same steps as in the stored-list branch:
                                    // clear LayoutTag, draw one chip per selected user, then save
                                    // the four lists on the row's model.
                                    builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            mUserDefined_ListLayout.setVisibility(View.VISIBLE);
                                            if (lSelectedUsers.size() > 0) {
                                                for (int i = 0; i < lSelectedUsers.size(); i++) {
                                                    if (lSelectedUsers != null && lSelectedUsers.size() > 0) {

                                                        LinearLayout LayoutTag = (LinearLayout) lRowView.findViewById(R.id.UsersTwo_Dynamic_Layout);
                                                        LayoutTag.setPadding(5, 5, 5, 5);
                                                        if (LayoutTag.getChildCount() > 0) {
                                                            LayoutTag.removeAllViews();
                                                        }
                                                        for (int j = 0; j < lSelectedUsers.size(); j++) {
                                                            LinearLayout layout = new LinearLayout(getContext());
                                                            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                                                            layout.setLayoutParams(lParam);
                                                            layout.setOrientation(LinearLayout.HORIZONTAL);
                                                            layout.setPadding(0, 5, 0, 5);
                                                            final TextView businessUnitTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamBUBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamBUBtn.weight = 0.9f;
                                                            lParamBUBtn.setMargins(0, 0, 0, 0);
                                                            businessUnitTv.setLayoutParams(lParamBUBtn);
                                                            businessUnitTv.setTypeface(mRegularTF);
                                                            businessUnitTv.setSingleLine(true);
                                                            businessUnitTv.setTextSize(13);
                                                            businessUnitTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            businessUnitTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            // Each details entry must have three "~"-separated
                                                            // parts for Parts[1] and Parts[2] to exist.
                                                            String[] Parts = lSelectedUserDetails.get(j).toString().split("~");
                                                            businessUnitTv.setText(Parts[1]);
                                                            businessUnitTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            final TextView designationTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamDesignationBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamDesignationBtn.weight = 0.9f;
                                                            lParamDesignationBtn.setMargins(0, 0, 0, 0);
                                                            designationTv.setLayoutParams(lParamDesignationBtn);
                                                            designationTv.setSingleLine(true);
                                                            designationTv.setTypeface(mMediumTF);
                                                            designationTv.setTextSize(13);
                                                            designationTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            designationTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            designationTv.setText(Parts[2]);
                                                            designationTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            final TextView participantNameTv = new TextView(getContext());
                                                            LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            lParamBtn.weight = 1.1f;
                                                            lParamBtn.setMargins(0, 0, 0, 0);
                                                            participantNameTv.setLayoutParams(lParamBtn);
                                                            participantNameTv.setSingleLine(true);
                                                            participantNameTv.setTypeface(mRegularTF);
                                                            participantNameTv.setTextSize(13);
                                                            participantNameTv.setEllipsize(TextUtils.TruncateAt.END);
                                                            participantNameTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                            participantNameTv.setText(lSelectedUsers.get(j).toString());
                                                            participantNameTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                            final ImageView closeImage = new ImageView(mContext);
                                                            LinearLayout.LayoutParams lParamClose = new LinearLayout.LayoutParams(0, 30);
                                                            lParamClose.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                                            lParamClose.weight = 0.1f;
                                                            closeImage.setLayoutParams(lParamClose);
                                                            closeImage.setBackgroundResource(R.drawable.cancel);
                                                            final View lDivider = new View(mContext);
                                                            LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                                            lpDivider.setMargins(10, 5, 10, 5);
                                                            lDivider.setLayoutParams(lpDivider);
                                                            lDivider.setBackgroundColor(Color.BLACK);

                                                            // Close works as in the other branch: the key is
                                                            // rebuilt from the three text views and its index is
                                                            // dropped from all four lists.
                                                            closeImage.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    String match = participantNameTv.getText().toString()
                                                                            + "~" + businessUnitTv.getText().toString()
                                                                            + "~" + designationTv.getText().toString();
                                                                    if (match != null && match.length() > 0) {
                                                                        if (lSelectedUserDetails.contains(match)) {
                                                                            int position = lSelectedUserDetails.indexOf(match);
                                                                            lSelectedUsers.remove(position);
                                                                            lSelectedUserDetails.remove(position);
                                                                            lSelectedUserComments.remove(position);
                                                                            lSelectedUserIDs.remove(position);
                                                                            participantNameTv.setVisibility(View.GONE);
                                                                            businessUnitTv.setVisibility(View.GONE);
                                                                            designationTv.setVisibility(View.GONE);
                                                                            lDivider.setVisibility(View.GONE);
                                                                            closeImage.setVisibility(View.GONE);
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                            layout.addView(participantNameTv);
                                                            layout.addView(closeImage);
                                                            LayoutTag.addView(layout);
                                                        }
                                                    }
                                                }
                                                mStepsModelList.get(position).setSelectedUser(lSelectedUsers);
                                                mStepsModelList.get(position).setSelectedUserID(lSelectedUserIDs);
                                                mStepsModelList.get(position).setComments(lSelectedUserComments);
                                                mStepsModelList.get(position).setSelectedUserDetails(lSelectedUserDetails);
                                            }
                                        }
                                    });
                                    builderSingle.show();
                                }
                            }
                        }
                    }
                }
            }
        });
        // The returned row carries all its listeners; the adapter keeps no reference to it besides
        // the spinner fields and the row views captured by tasks.
        return v;
    }

    /**
     * Gives the newest row's business unit spinner the shared name list. With a null or empty list
     * no adapter is set, the spinner shows nothing, and no designation request can start from it.
     */
    private void setBusinessUnitSpinner(){

        if (mBusinessUnit_List != null && mBusinessUnit_List.size() > 0) {
            // The adapter of every row wraps the same mBusinessUnit_List object.
            ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_header_layout, mBusinessUnit_List);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            mBusinessUnitTwoSpinner.setAdapter(adapter);
        }
    }

    /**
     * The body holds UserToken and a filters array with one entry whose Name is businessUnitID and
     * whose Value is the given ID, for example 12. The token is whatever mToken holds when this
     * runs. An exception leaves the result empty, and the task then sends nothing.
     */
    private String createDesignationRequestJSON(String lBusinessUnitID) {

        String s = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObj = new JSONObject();
            lFilterObj.put("Name", "businessUnitID");
            lFilterObj.put("Value", lBusinessUnitID);
            lFilterArr.put(lFilterObj);
            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);
            s = obj.toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Replaces the shared designation list and map with the response; setDesignationSpinner then
     * keeps the map on the row's model. Names serve as both spinner items and map keys, so a
     * repeated name appears twice in the spinner but maps to its last
     * value. A failure part-way keeps the entries read so far. A null array leaves both empty, and
     * then no spinner is set.
     */
    private void parseDataDesignation(JSONArray lData) {
        try {
            mDesignation_List = new ArrayList<>();
            mDesignation_Hashmap = new HashMap<>();

            // Element i gives list item i and one map entry, so spinner position i matches
            // response order.
            for (int i = 0; i < lData.length(); i++) {
                JSONObject lJSONObj = lData.getJSONObject(i);
                mDesignation_List.add(lJSONObj.getString("Name"));
                mDesignation_Hashmap.put(lJSONObj.getString("Name"), lJSONObj.getString("Value"));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sets the spinner of the row that asked, found through lRowView rather than the
     * mDesignationTwoSpinner field. The map stored on the model is the one this response filled,
     * and parseDataDesignation makes a new map per response, so rows do not share it.
     */
    private void setDesignationSpinner(View lRowView, int pos) {
        Spinner lDesgSpinner = (Spinner) lRowView.findViewById(R.id.DesignationTwoSpinner);
        // A null or empty list leaves the spinner and the model's designation map as they were.
        if (mDesignation_List != null && mDesignation_List.size() > 0) {
            mStepsModelList.get(pos).setDesignationHashmap(mDesignation_Hashmap);
            ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_header_layout, mDesignation_List);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            lDesgSpinner.setAdapter(adapter);

            //This is the code to know what values are
//already added in listview
            if (mStepsModelList != null) {
                // Reselects the designation saved on this model; getIndex gives 0 when the name is
                // not in the new list, so the first designation is shown.
                for (int a = 0; a < mStepsModelList.size(); a++) {
                    if (a == pos) {
                        if (mStepsModelList.get(a).getSelectedDesignation() != null &&
                                mStepsModelList.get(a).getSelectedDesignation().length() > 0) {
                            lDesgSpinner.setSelection(getIndex(lDesgSpinner, mStepsModelList.get(a).getSelectedDesignation()));
                        }
                    }
                }
            }
        }
    }

    /**
     * The body holds UserToken and a filters array with two entries: businessUnitID with the
     * business unit ID, and designations with the one designation ID. Example: IDs 12 and 7 give
     * the values 12 and 7. An exception leaves the result empty, and AsyncForUsers then sends
     * nothing.
     */
    private String createUsersRequestJSON(String lBusinessUnitID, String lDesignation) {

        String s = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObjBU_ID = new JSONObject();
            lFilterObjBU_ID.put("Name", "businessUnitID");
            lFilterObjBU_ID.put("Value", lBusinessUnitID);
            JSONObject lFilterObjDesignation = new JSONObject();
            lFilterObjDesignation.put("Name", "designations");
            lFilterObjDesignation.put("Value", lDesignation);
            lFilterArr.put(lFilterObjBU_ID);
            lFilterArr.put(lFilterObjDesignation);
            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);
            s = obj.toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Stores the response as this row's user list only. When the row already has selected users,
     * it then redraws their chips from the model. The shared ID map only gains entries until the
     * next getView replaces it.
     */
    private void parseDataUser(JSONArray lData, View lRowView, int pos) {
        try {
            ArrayList<String> lUsersTwo_List = new ArrayList<>();
            // Each element needs Name and ID strings. The list keeps response order, so dialog
            // index i matches user i.
            for (int i = 0; i < lData.length(); i++) {
                JSONObject lJSONObj = lData.getJSONObject(i);
                lUsersTwo_List.add(lJSONObj.getString("Name"));
                mUsersTwo_Hashmap.put(lJSONObj.getString("Name"), lJSONObj.getString("ID"));
            }
            // The user list and ID map are set on the model before the chip redraw below, which
            // reads them from the model.
            mStepsModelList.get(pos).setUserList(lUsersTwo_List);
            mStepsModelList.get(pos).setUserHashmap(mUsersTwo_Hashmap);

            if (mStepsModelList != null) {
                for (int a = 0; a < mStepsModelList.size(); a++) {
                    if (a == pos) {
                        // The redraw runs only when this row already has selected users, for
                        // example after a designation change on a row with earlier picks. The
                        // chips then show the saved business unit and designation from each
                        // details entry, not the new spinner values.
                        if (mStepsModelList.get(a).getSelectedUser() != null &&
                                mStepsModelList.get(a).getSelectedUser().size() > 0) {
                            CharSequence[] charSequenceItems = new CharSequence[0];
                            List<String> listItems = new ArrayList<String>();
                            if (mStepsModelList.get(a).getUserList() != null &&
                                    mStepsModelList.get(a).getUserList().size() > 0) {

                                for (int i = 0; i < mStepsModelList.get(a).getUserList().size(); i++) {

                                    listItems.add(mStepsModelList.get(a).getUserList().get(i));
                                    charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                                }
                            }


                            if (mStepsModelList.get(a).getUserList() != null &&
                                    mStepsModelList.get(a).getUserList().size() > 0) {
                                boolean[] lCheckedItems = new boolean[(mStepsModelList.get(a).getUserList().size())];
                                for (int i = 0; i < mStepsModelList.get(a).getUserList().size(); i++) {
                                    if (mStepsModelList.get(a).getSelectedUser()
                                            .contains(mStepsModelList.get(a).getUserList().get(i))) {
                                        lCheckedItems[i] = true;
                                    } else {
                                        lCheckedItems[i] = false;
                                    }
                                }

                                // Chips are drawn from the model's selected-user and user-details
                                // lists, whose indices must match. The details list supplies the
                                // business unit and the designation.
                                LinearLayout mUserDefined_ListLayout = (LinearLayout) lRowView.findViewById(R.id.UserDefined_ListLayout);
                                mUserDefined_ListLayout.setVisibility(View.VISIBLE);
                                if (mStepsModelList.get(a).getSelectedUser().size() > 0) {
                                    for (int i = 0; i < mStepsModelList.get(a).getSelectedUser().size(); i++) {
                                        if (mStepsModelList.get(a).getSelectedUser() != null && mStepsModelList.get(a).getSelectedUser().size() > 0) {

                                            // LayoutTag is cleared before the chips are drawn, so
                                            // repeated responses for the same row do not stack
                                            // chips.
                                            LinearLayout LayoutTag = (LinearLayout) lRowView.findViewById(R.id.UsersTwo_Dynamic_Layout);
                                            LayoutTag.setPadding(5, 5, 5, 5);
                                            if (LayoutTag.getChildCount() > 0) {
                                                LayoutTag.removeAllViews();
                                            }
                                            for (int j = 0; j < mStepsModelList.get(a).getSelectedUser().size(); j++) {
                                                LinearLayout layout = new LinearLayout(getContext());
                                                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                                                layout.setLayoutParams(lParam);
                                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                                layout.setPadding(0, 5, 0, 5);
                                                final TextView businessUnitTv = new TextView(getContext());
                                                LinearLayout.LayoutParams lParamBUBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                lParamBUBtn.weight = 0.9f;
                                                lParamBUBtn.setMargins(0, 0, 0, 0);
                                                businessUnitTv.setLayoutParams(lParamBUBtn);
                                                businessUnitTv.setTypeface(mRegularTF);
                                                businessUnitTv.setSingleLine(true);
                                                businessUnitTv.setTextSize(13);
                                                businessUnitTv.setEllipsize(TextUtils.TruncateAt.END);
                                                businessUnitTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                String[] Parts = mStepsModelList.get(a).getSelectedUserDetails().get(j).toString().split("~");
                                                businessUnitTv.setText(Parts[1]);
                                                businessUnitTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                final TextView designationTv = new TextView(getContext());
                                                LinearLayout.LayoutParams lParamDesignationBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                lParamDesignationBtn.weight = 0.9f;
                                                lParamDesignationBtn.setMargins(0, 0, 0, 0);
                                                designationTv.setLayoutParams(lParamDesignationBtn);
                                                designationTv.setSingleLine(true);
                                                designationTv.setTypeface(mMediumTF);
                                                designationTv.setTextSize(13);
                                                designationTv.setEllipsize(TextUtils.TruncateAt.END);
                                                designationTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                designationTv.setText(Parts[2]);
                                                designationTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                final TextView participantNameTv = new TextView(getContext());
                                                LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                lParamBtn.weight = 1.1f;
                                                lParamBtn.setMargins(0, 0, 0, 0);
                                                participantNameTv.setLayoutParams(lParamBtn);
                                                participantNameTv.setSingleLine(true);
                                                participantNameTv.setTypeface(mRegularTF);
                                                participantNameTv.setTextSize(13);
                                                participantNameTv.setEllipsize(TextUtils.TruncateAt.END);
                                                participantNameTv.setTextColor(Color.parseColor("#4A4A4A"));
                                                participantNameTv.setText(mStepsModelList.get(a).getSelectedUser().get(j).toString());
                                                participantNameTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                                final ImageView closeImage = new ImageView(mContext);
                                                LinearLayout.LayoutParams lParamClose = new LinearLayout.LayoutParams(0, 30);
                                                lParamClose.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                                                lParamClose.weight = 0.1f;
                                                closeImage.setLayoutParams(lParamClose);
                                                closeImage.setBackgroundResource(R.drawable.cancel);
                                                final View lDivider = new View(mContext);
                                                LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                                lpDivider.setMargins(10, 5, 10, 5);
                                                lDivider.setLayoutParams(lpDivider);
                                                lDivider.setBackgroundColor(Color.BLACK);
                                                // finalA equals pos; it is copied into a final local
                                                // for the close handler.
                                                final int finalA = a;
                                                // Removal here edits the model's lists directly,
                                                // dropping the same index from the selected users,
                                                // user details, comments and IDs.
                                                closeImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String match = participantNameTv.getText().toString()
                                                                + "~" + businessUnitTv.getText().toString()
                                                                + "~" + designationTv.getText().toString();
                                                        if (match != null && match.length() > 0) {
                                                            if (mStepsModelList.get(finalA).getSelectedUserDetails().contains(match)) {
                                                                int position = mStepsModelList.get(finalA).getSelectedUserDetails().indexOf(match);
                                                                mStepsModelList.get(finalA).getSelectedUser().remove(position);
                                                                mStepsModelList.get(finalA).getSelectedUserDetails().remove(position);
                                                                mStepsModelList.get(finalA).getComments().remove(position);
                                                                mStepsModelList.get(finalA).getSelectedUserID().remove(position);

                                                                participantNameTv.setVisibility(View.GONE);
                                                                businessUnitTv.setVisibility(View.GONE);
                                                                designationTv.setVisibility(View.GONE);
                                                                lDivider.setVisibility(View.GONE);
                                                                closeImage.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                });

                                                layout.addView(participantNameTv);
                                                layout.addView(closeImage);
                                                LayoutTag.addView(layout);
                                            }
                                        }
                                    }
                                    mStepsModelList.get(pos).setSelectedUser(mStepsModelList.get(a).getSelectedUser());
                                    mStepsModelList.get(pos).setSelectedUserID(mStepsModelList.get(a).getSelectedUserID());
                                    mStepsModelList.get(pos).setComments(mStepsModelList.get(a).getComments());
                                    mStepsModelList.get(pos).setSelectedUserDetails(mStepsModelList.get(a).getSelectedUserDetails());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Finds the first item whose text equals myString ignoring case. Example: items North and
     * South with "south" give 1; "East", or a spinner with no items, gives 0, the first position.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fetches users for the business unit and designation IDs of the row that started the request
     * and hands the result to that row.
     */
    private class AsyncForUsers extends AsyncTask<MyTaskParams, Integer, String> {

        /**
         * Set from the params in doInBackground and read in onPostExecute, so the response goes to
         * the row and position that started the task.
         */
        View lRowView;
        int pos;
        MyTaskParams lValues;

        @Override
        protected void onPreExecute() {
            // The loader is shown before the request starts and dismissed in onPostExecute
            // whatever the result.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(SecondPopUp_Adapter.MyTaskParams... params) {

            try {
                if (params != null && params.length > 0) {
                    lValues = params[0];
                }
                if (lValues != null) {
                    lRowView = lValues.lView;
                    pos = lValues.lPos;
                }
                // The IDs are those the row chose when it queued this task.
                String lRequestJson = createUsersRequestJSON(lValues.lBUID, lValues.lDesgID);
                if (!TextUtils.isEmpty(lRequestJson)) {
                    // The response text is returned as it is. The text "Unable to connect" marks a
                    // failed connection and is handled in onPostExecute.
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mGetUsers, lRequestJson);
                }

            } catch (Exception E) {

            }
            // Null when the body is empty or an exception is thrown. onPostExecute then only hides
            // the loader.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // "Unable to connect" shows the network message; an empty result is dropped. Both
            // leave the row's users unchanged.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showToast(Constant.sNetworkMessage, mContext);
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                // A null data array makes parseDataUser fail at its first read, and its catch
                // leaves the row's user list as it was.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataUser(lData, lRowView, pos);

            }
        }
    }

    /**
     * Carries the row view, its position and the IDs it chose, so a request asks for that row's
     * choice and its response updates that row rather than whichever row was built last.
     */
    private static class MyTaskParams {
        /**
         * Row view and index the response must update, plus the business unit and designation IDs
         * for the request body. lDesgID is null for designation requests.
         */
        View lView;
        int lPos;
        String lBUID, lDesgID;

        MyTaskParams(View lView, int lPos, String lBUID, String lDesgID) {
            this.lView = lView;
            this.lPos = lPos;
            this.lBUID = lBUID;
            this.lDesgID = lDesgID;
        }
    }

    /**
     * Fetches designations for the business unit ID the row chose, then fills that row's
     * designation spinner. It uses only lBUID from its params.
     */
    private class AsyncForDesignation extends AsyncTask<MyTaskParams, Integer, String> {

        View lRowView;
        int pos;
        MyTaskParams lValues;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(SecondPopUp_Adapter.MyTaskParams... params) {

            try {
                if (params != null && params.length > 0) {
                    lValues = params[0];
                }
                if (lValues != null) {
                    lRowView = lValues.lView;
                    pos = lValues.lPos;
                }
                String lRequestJson = createDesignationRequestJSON(lValues.lBUID);
                if (!TextUtils.isEmpty(lRequestJson)) {
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mGetDesignation, lRequestJson);
                }

            } catch (Exception E) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // A failed connection shows the network message and leaves the row's designation
            // spinner as it was.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showToast(Constant.sNetworkMessage, mContext);
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // The order matters: the shared list and map must be filled before the spinner is
                // built from them and the map is kept on the row's model.
                parseDataDesignation(lData);
                setDesignationSpinner(lRowView, pos);

            }
        }
    }

}
