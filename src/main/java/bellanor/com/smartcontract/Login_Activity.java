/*
 * Signs a user in, optionally after first taking a registration key that sets the web API version
 * and base URL. The "Registration" intent extra picks the mode. In registration mode, the login
 * button decrypts the entered key, and setValuesRegistration splits it and stores the version and
 * URL in the application object, in Constant and in the database. It then runs the same validation
 * and AsyncForLogin task that plain login mode runs. AsyncForLogin builds the encrypted JSON body
 * off the main thread and posts it to Constant.sURL plus the login method name. It hands the reply
 * to parseLoginData, which saves the user and opens HomeActivity on success.
 */
package bellanor.com.smartcontract;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Login_Activity extends Activity {

    EditText mRegistrationET, mEmailET, mPasswordET;
    TextView mSigninTV;
    Button mLoginBT;
    Context mContext;
    /**
     * Defaults to true, so when the intent carries no "Registration" extra the key field stays in
     * use and the button takes the registration path.
     */
    Boolean mIsRegistration = true;
    /**
     * Request code passed with the runtime permission request in checkAppPermissions.
     */
    final int REQUEST_PERMISSIONS = 1503;
    Typeface mTypeface;
    ViewGroup viewgroup;
    View mRegView;
    ProgressBar mLoader;
    RelativeLayout mLoadingLayout;
    /**
     * Created lazily in setValuesRegistration and parseLoginData, and closed after each write, so
     * each use checks for null first.
     */
    DBHelper_SmartContract mDBHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);
        mContext = Login_Activity.this;
        instantiateViews();

        String lIsReg = getIntent().getStringExtra("Registration");
        String Value = "sbscloud-https://webapi.example/api/webapi/";
        String Key = Utility.encryptString(Value);

        Utility.decryptString(Key);
        System.out.print(Key);
        // Prefill the registration field with the encrypted default key
        mRegistrationET.setText(Key);

        // A null or empty extra keeps the defaults; "True" in any case keeps registration mode;
        // any other non-empty value switches to plain login and hides the key field and its row
        // view.
        if (!TextUtils.isEmpty(lIsReg)) {
            if (lIsReg.equalsIgnoreCase("True")) {
                mIsRegistration = true;
                mRegistrationET.setVisibility(View.VISIBLE);
                mRegView.setVisibility(View.VISIBLE);
            } else {
                mIsRegistration = false;
                mRegistrationET.setVisibility(View.GONE);
                mRegView.setVisibility(View.GONE);
            }
        }

        mLoginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRegistration) {
                    try {
                        // An empty key field gets its own prompt and is never decrypted.
                        if (mRegistrationET.getText().toString().length() > 0 && !mRegistrationET.getText().toString().equals("")) {
                            // The trimmed text is decrypted; a null result and the literal "Error"
                            // are both treated as a wrong key, and only other results reach
                            // setValuesRegistration.
                            String output = Utility.decryptString(mRegistrationET.getText().toString().trim());
                            if (output != null) {
                                if (output.equalsIgnoreCase("Error")) {
                                    Utility.showAlert("Please Enter Correct Registration Key", Login_Activity.this);
                                } else {
                                    setValuesRegistration(output);
                                }
                            } else {
                                Utility.showAlert("Please Enter Correct Registration Key", Login_Activity.this);
                            }
                        } else {
                            Utility.showAlert("Please Enter Registration Key", Login_Activity.this);
                        }
                    } catch (IllegalArgumentException e) {
                        try {
                            Utility.showAlert("Please Enter Correct Registration Key", Login_Activity.this);
                        } catch (Exception e1) {

                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {

                        }
                    }

                } else {
                    // Plain login mode skips the key entirely and goes straight to field
                    // validation.
                    if (isLoginValidate()) {
                        new AsyncForLogin().execute("");
                    }
                }
            }
        });

        // Runtime permission requests exist only from API 23 on, which matches the @TargetApi(23)
        // on checkAppPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAppPermissions();
        }

    }

    @Override
    public void onBackPressed() {
        // Closes this activity and those below it in the task, so Back leaves the app instead of
        // returning to an earlier screen.
        finishAffinity();
    }

    /**
     * Applies a decrypted key and then always goes on to validation and login, even when the key
     * was empty or had no hyphen; in that case nothing is stored and the previous version and URL
     * stay in effect.
     */
    private void setValuesRegistration(String lKey) {

        SmartContractApplication lApp = (SmartContractApplication) getApplication();

        // Registration key format: "<version>-<url>"
        if (lKey != null && lKey.length() > 0) {
            if (lKey.contains("-")) {
                // The key is split at its first hyphen only, so a URL that holds hyphens stays
                // whole. For "a-b-c" the version is "a" and the URL is "b-c".
                String[] lArr = lKey.split("-", 2);
                if (lArr != null) {
                    if (lArr.length > 0) {

                        // Index 0 becomes the version and index 1 the URL; with the split limit of
                        // 2, "v1-" gives ["v1", ""], so the URL is set to an empty string, while a
                        // key without a hyphen never reaches this loop.
                        for (int i = 0; i < lArr.length; i++) {
                            if (i == 0) {
                                lApp.setVersion(lArr[i]);
                                // The Constant copies are what createLoginJSON and AsyncForLogin
                                // read, so they must be set before the login task starts below.
                                Constant.sVersionWeb = lApp.getVersion();
                            }
                            if (i == 1) {
                                lApp.setURL(lArr[i]);

                                Constant.sURL = lApp.getURL();
                            }
                        }

                        if (mDBHelper == null) {
                            mDBHelper = new DBHelper_SmartContract(mContext);
                        }
                        // The old key row is removed before the new one is written; both values
                        // are stored encrypted, URL first, then version.
                        mDBHelper.deleteRegKey();
                        mDBHelper.insertRegKey(Utility.encryptString(lApp.getURL()), Utility.encryptString(lApp.getVersion()));
                        mDBHelper.close();
                    }
                }
            }

        }

        if (isLoginValidate()) {
            new AsyncForLogin().execute("");
        }
    }

    /**
     * Returns null when either field is empty or anything throws; doInBackground then skips the
     * post and returns null, so no request is sent and onPostExecute does nothing.
     */
    private String createLoginJSON() {
        try {
            String lEmail = mEmailET.getText().toString();
            String lPassWord = mPasswordET.getText().toString();
            if (!TextUtils.isEmpty(lEmail) && !TextUtils.isEmpty(lPassWord)) {
                JSONObject lJsonObj = new JSONObject();
                String lEmailEncrypted = Utility.encryptString(lEmail);
                String lPasswordEncrypted = Utility.encryptString(lPassWord);
                // Newline characters in the encrypted text are stripped, so each JSON field holds
                // one unbroken line.
                if (lEmailEncrypted.contains("\n")) {
                    lEmailEncrypted = lEmailEncrypted.replaceAll("\n", "");
                }
                if (lPasswordEncrypted.contains("\n")) {
                    lPasswordEncrypted = lPasswordEncrypted.replaceAll("\n", "");
                }
                lJsonObj.put("User", lEmailEncrypted);
                lJsonObj.put("Password", lPasswordEncrypted);
                // The Domain field is sent only when a web version is set and it differs, ignoring
                // case, from "2_0_0_5"; its value is that version string, encrypted.
                if (!TextUtils.isEmpty(Constant.sVersionWeb) && !Constant.sVersionWeb.equalsIgnoreCase("2_0_0_5")) {
                    String lDomainEncrypted = Utility.encryptString(Constant.sVersionWeb);
                    if (lDomainEncrypted.contains("\n")) {
                        lDomainEncrypted = lDomainEncrypted.replaceAll("\n", "");
                    }
                    lJsonObj.put("Domain", lDomainEncrypted);
                }
                return lJsonObj.toString();
            }
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Handles the server reply, parsed as JSON; any parse error or missing key is caught silently,
     * leaving the user on this screen with no message.
     */
    private void parseLoginData(String lJSONResponse) {

        try {

            if (!TextUtils.isEmpty(lJSONResponse)) {
                JSONObject lJSonObj = new JSONObject(lJSONResponse);
                if (lJSonObj != null) {
                    String lSuccess = lJSonObj.optString("Success");
                    // ErrorMessage doubles as the session token on success and as the alert text
                    // on failure.
                    String lToken = lJSonObj.optString("ErrorMessage");
                    // There are three outcomes: "true" in any case saves the user and opens the
                    // home screen; a missing or empty Success passes this test but fails the inner
                    // one, so nothing happens; any other value shows ErrorMessage.
                    if (TextUtils.isEmpty(lSuccess) || lSuccess.equalsIgnoreCase("true")) {
                        if (!TextUtils.isEmpty(lSuccess) && lSuccess.equalsIgnoreCase("true")) {
                            SmartContractApplication lApp = (SmartContractApplication) getApplication();
                            // getJSONObject and getString throw when Data or any of its four keys
                            // is missing; the outer catch then skips both the save and the
                            // navigation.
                            JSONObject lDataObj = lJSonObj.getJSONObject("Data");
                            if (lDataObj != null) {
                                if (lApp != null) {
                                    String lDomain = lDataObj.getString("Domain");
                                    String lUserID = lDataObj.getString("UserID");
                                    String lUserName = lDataObj.getString("UserName");
                                    String lPassword = lDataObj.getString("UserPwd");
                                    lApp.setDomain(lDomain);
                                    lApp.setUserID(lUserID);
                                    lApp.setUserName(lUserName);
                                    lApp.setPassword(lPassword);
                                    lApp.setToken(lToken);

                                    if (mDBHelper == null) {
                                        mDBHelper = new DBHelper_SmartContract(mContext);
                                    }
                                    // The stored user is replaced, not added to, and every column
                                    // is encrypted before insert.
                                    mDBHelper.deleteUser();
                                    mDBHelper.insertUser(Utility.encryptString(lUserName), Utility.encryptString(lPassword), Utility.encryptString(lDomain), Utility.encryptString(lToken), Utility.encryptString(lUserID));
                                    mDBHelper.close();

                                }
                            }

                            Intent lIntent = new Intent(this, HomeActivity.class);
                            startActivity(lIntent);
                            // Finishing removes the login screen, so Back from the home screen
                            // does not return here.
                            finish();
                        }
                    } else {
                        Utility.showAlert(lToken, mContext);
                    }
                }
            }

        } catch (Exception e) {

        }

    }

    private void instantiateViews() {
        mLoginBT = findViewById(R.id.LoginBT);
        mSigninTV = findViewById(R.id.SigninTV);
        mRegistrationET = findViewById(R.id.RegistrationET);
        mRegView = findViewById(R.id.RegView);
        mEmailET = findViewById(R.id.EmailET);
        mPasswordET = findViewById(R.id.PasswordET);
        mLoader = findViewById(R.id.loading);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        viewgroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mTypeface = Utility.getRegularFont(mContext);
        mSigninTV.setTypeface(mTypeface);
        mLoginBT.setTypeface(mTypeface);
        mRegistrationET.setTypeface(mTypeface);
        mEmailET.setTypeface(mTypeface);
        mPasswordET.setTypeface(mTypeface);

    }

    /**
     * Collects only the permissions not yet granted among these four and asks for them in one
     * request; when all are granted, no request is made.
     */
    @TargetApi(23)
    private void checkAppPermissions() {
        try {
            String lInternet = permission.INTERNET;
            String lNetwork = permission.ACCESS_NETWORK_STATE;
            String lExternal = permission.WRITE_EXTERNAL_STORAGE;
            String lReadExternal = permission.READ_EXTERNAL_STORAGE;

            int hasIntPermission = checkSelfPermission(lInternet);
            int hasNetPermission = checkSelfPermission(lNetwork);
            int hasExternalPermission = checkSelfPermission(lExternal);
            int hasReadExternalPermission = checkSelfPermission(lReadExternal);

            List<String> permissions = new ArrayList<String>();

            if (hasIntPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lInternet);
            }

            if (hasNetPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lNetwork);
            }

            if (hasExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lExternal);
            }

            if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReadExternal);
            }

            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, REQUEST_PERMISSIONS);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks email, then password; the first empty or null one shows a toast and returns false,
     * and an exception thrown inside falls through to true.
     */
    private boolean isLoginValidate() {
        try {
            if (mEmailET.getText() == null) {
                Utility.showToast("Please enter email", mContext);
                return false;
            }
            String lemail = mEmailET.getText().toString();
            if (TextUtils.isEmpty(lemail)) {
                Utility.showToast("Please enter email", mContext);
                return false;
            }

            if (mPasswordET.getText() == null) {
                Utility.showToast("Please enter password", mContext);
                return false;
            }

            String lPass = mPasswordET.getText().toString();
            if (TextUtils.isEmpty(lPass)) {
                Utility.showToast("Please enter password", mContext);
                return false;
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Shows the loader on the UI thread, builds and posts the request on a background thread, then
     * hides the loader and routes the reply.
     */
    private class AsyncForLogin extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mLoader.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String lRequestJson = createLoginJSON();
                if (!TextUtils.isEmpty(lRequestJson)) {
                    // The endpoint is Constant.sURL joined directly with the login method name, so
                    // sURL must already hold the base path set during registration.
                    return Utility.postDataWithoutToken(Constant.sURL + Constant.mLoginMethodName, lRequestJson);
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mLoader.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);

            // The exact text "Unable to connect", in any case, is treated as a network failure and
            // shows a snackbar; any other non-empty reply is parsed, and a null or empty one is
            // ignored.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarWithoutRetry(viewgroup, mContext);
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                parseLoginData(result);
            }
        }
    }


}
