/*
 * Shows a full-screen splash for one second, then uses rows in the local database to decide where
 * the app starts. It reads the stored registration row and decrypts its URL and version into the
 * application object and Constant. checkLogin then reads the stored user row, and a non-empty
 * token has the user's details decrypted into the application object before HomeActivity opens. A
 * missing row, an empty value or an exception opens Login_Activity instead, with Registration
 * "True" when the registration data is missing and "False" when only the login is missing.
 */
package bellanor.com.smartcontract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/*
* The Splash_Activity class is for check the Registration key, if the registration key is there it will check for the token. If token is present
* it will be directed to HomeActivity or else it will be directed to Login_Activity
*
* */
public class Splash_Activity extends Activity {

    Context mContext;
    Typeface mTypeface;
    DBHelper_SmartContract mDbHelper;
    TextView mWelcomeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed and the window made full-screen before setContentView, which
        // the no-title feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        setContentView(R.layout.splash_activity);
        mWelcomeTV = (TextView) findViewById(R.id.WelcomeTV);
        mTypeface = Utility.getRegularFont(mContext);
        // The Handler is created on the main thread, so setAppClass runs there once the 1 * 1000
        // millisecond delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setAppClass();
            }
        }, 1 * 1000); // wait for 1 second

    }

    /**
     * setAppClass() for configuring the app .
     */
    private void setAppClass() {
        try {
            // The helper is created on first use and closed in finally. checkLogin, called from
            // inside the loop below, reuses the same instance before this close runs.
            if (mDbHelper == null) {
                mDbHelper = new DBHelper_SmartContract(mContext);
            }
            // When hasRegKey returns true, the stored registration row is read. Otherwise the
            // login screen opens with Registration "True".
            if (mDbHelper.hasRegKey()) {
                Cursor cursor = mDbHelper.getRegKeyInfo();
                String lURL = "";
                String lVersion = "";
                if (cursor != null) {
                    // getColumnIndexOrThrow throws if a column is missing, and the catch below
                    // turns that into the registration login path.
                    int URL = cursor.getColumnIndexOrThrow("URL");
                    int Version = cursor.getColumnIndexOrThrow("Version");
                    if (cursor.moveToFirst()) {
                        do {
                            lURL = cursor.getString(URL);
                            lVersion = cursor.getString(Version);
                            if (!TextUtils.isEmpty(lURL)) {
                                SmartContractApplication lApp = (SmartContractApplication) getApplication();
                                if (lApp != null) {
                                    // The stored URL and version are decrypted before use. The
                                    // decrypted URL becomes Constant.sURL, the base address that
                                    // the search screen appends its function path to.
                                    lApp.setURL(Utility
                                            .decryptString(lURL));
                                    Constant.sURL = lApp.getURL();
                                    lApp.setVersion(Utility
                                            .decryptString(lVersion));
                                    Constant.sVersionWeb = lApp.getVersion();
                                }
                                checkLogin();
                            } else {
                                openLoginWithRegistration();
                            }
                        } while (cursor.moveToNext());
                    } else {
                        openLoginWithRegistration();
                    }
                    cursor.close();
                } else {
                    openLoginWithRegistration();
                }
            } else {
                openLoginWithRegistration();
            }
        } catch (Exception e) {
            openLoginWithRegistration();

        } finally {
            // Close database link
            if (mDbHelper != null)
                mDbHelper.close();
        }
    }

    /**
     * Runs only after the registration row has been loaded. A non-empty token fills the
     * application object with the decrypted credentials and opens HomeActivity. Every other
     * outcome, including exceptions and missing columns, opens the login screen without the
     * registration step.
     */
    private void checkLogin() {
        try {
            if (mDbHelper == null) {
                mDbHelper = new DBHelper_SmartContract(mContext);
            }
            if (mDbHelper.hasUser()) {
                Cursor cursor = mDbHelper.getUserInfo();
                String lUsername = "";
                String lPassword = "";
                String lDomain = "";
                String lToken = "";
                String lUserId = "";

                if (cursor != null) {
                    int Username = cursor.getColumnIndexOrThrow("Username");
                    int Password = cursor.getColumnIndexOrThrow("Password");
                    int Domain = cursor.getColumnIndexOrThrow("Domain");
                    int Token = cursor.getColumnIndexOrThrow("Token");
                    int UserId = cursor.getColumnIndexOrThrow("UserId");
                    if (cursor.moveToFirst()) {
                        do {
                            lUsername = cursor.getString(Username);
                            lPassword = cursor.getString(Password);
                            lDomain = cursor.getString(Domain);
                            lToken = cursor.getString(Token);
                            lUserId = cursor.getString(UserId);
                            // Only the token's presence decides the route. Username, password,
                            // domain and user id are copied whatever their values.
                            if (!TextUtils.isEmpty(lToken)) {
                                SmartContractApplication lApp = (SmartContractApplication) getApplication();
                                if (lApp != null) {
                                    lApp.setUserName(Utility
                                            .decryptString(lUsername));
                                    lApp.setPassword(Utility
                                            .decryptString(lPassword));
                                    lApp.setDomain(Utility
                                            .decryptString(lDomain));
                                    lApp.setToken(Utility
                                            .decryptString(lToken));
                                    lApp.setUserID(Utility
                                            .decryptString(lUserId));

                                }
                                Intent intent = new Intent(Splash_Activity.this,
                                        HomeActivity.class);
                                startActivity(intent);
                                // finish removes the splash, so going back from HomeActivity does
                                // not return here.
                                finish();
                            } else {
                                openLoginWithoutRegistration();
                            }

                        } while (cursor.moveToNext());
                    } else {
                        openLoginWithoutRegistration();
                    }
                    cursor.close();
                } else {
                    openLoginWithoutRegistration();
                }
            } else {
                openLoginWithoutRegistration();
            }
        } catch (Exception e) {
            openLoginWithoutRegistration();

        } finally {
            // Close database link
            if (mDbHelper != null)
                mDbHelper.close();
        }
    }


    /*
    * openLoginWithRegistration method to open Login_Activity with Registration information
    *
    * */
    private void openLoginWithRegistration() {
        Intent intent = new Intent(Splash_Activity.this,
                Login_Activity.class);
        // The flag is passed as the string "True", not a boolean. openLoginWithoutRegistration
        // sends "False" under the same key.
        intent.putExtra("Registration", "True");
        startActivity(intent);
        finish();
    }

    /*
        * openLoginWithoutRegistration will open  method to open Login_Activity without Registration information
        *
        * */
    private void openLoginWithoutRegistration() {
        Intent intent = new Intent(Splash_Activity.this,
                Login_Activity.class);
        intent.putExtra("Registration", "False");
        startActivity(intent);
        // Finishing here, as on every other route, keeps the splash out of the back stack.
        finish();
    }
}
