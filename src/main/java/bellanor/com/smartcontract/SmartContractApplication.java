package bellanor.com.smartcontract;

import android.app.Application;

/**
 * The application object: holds the web API's URL and version from the registration key, and
 * the signed-in user with the token that every web call sends as UserToken.
 */
public class SmartContractApplication extends Application {

    private String mURL;
    private String mVersion;
    private String mToken;
    private String mUserName;
    private String mPassword;
    private String mDomain;
    private String mUserID;

    public String getURL() {
        return mURL;
    }

    public void setURL(String pURL) {
        mURL = pURL;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String pVersion) {
        mVersion = pVersion;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String pToken) {
        mToken = pToken;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public void setPassword(String pPassword) {
        mPassword = pPassword;
    }

    public void setDomain(String pDomain) {
        mDomain = pDomain;
    }

    public void setUserID(String pUserID) {
        mUserID = pUserID;
    }
}
