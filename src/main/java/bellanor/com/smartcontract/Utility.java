/*
 * Static helpers shared by the screens, keeping no state apart from the cipher's key and IV and
 * the one loader dialog. Web calls run in two steps: postDataWithoutToken returns the raw body, or
 * "Unable to connect" when the request throws. The parse methods then keep the Data part of a
 * reply whose Success is true, or show its ErrorMessage. setLoader and dismissLoader are meant to
 * bracket each call. The rest converts dates, builds fonts, shows messages and gives the download
 * folder.
 */
package bellanor.com.smartcontract;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: the cipher of stored values and credentials, web calls, the loader, messages,
 * fonts, dates and the download folder.
 */
public class Utility {

    /**
     * Key and IV of the AES cipher that the app and the web API share for the registration key,
     * the stored values and the login credentials.
     */
    private static final byte[] sCipherKey = "SmartContractKey".getBytes(StandardCharsets.UTF_8);
    private static final byte[] sCipherIV = "SmartContract_IV".getBytes(StandardCharsets.UTF_8);

    /**
     * The one blocking loader; overlapping tasks share it.
     */
    private static ProgressDialog sLoader;

    /**
     * A new Cipher is built and initialised on each call, so callers never share one Cipher
     * object. Encryption and decryption use the same key and IV, which lets decryptString reverse
     * encryptString.
     */
    private static Cipher getCipher(int pMode) throws Exception {
        Cipher lCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        lCipher.init(pMode, new SecretKeySpec(sCipherKey, "AES"), new IvParameterSpec(sCipherIV));
        return lCipher;
    }

    /**
     * Encrypts the text; the result is Base64 with line breaks.
     */
    public static String encryptString(String pText) {
        try {
            byte[] lBytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(pText.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT breaks long output into lines. decryptString decodes with the same
            // flag, which accepts those line breaks.
            return Base64.encodeToString(lBytes, Base64.DEFAULT);
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Decrypts text made by encryptString, or returns "Error" when it cannot.
     */
    public static String decryptString(String pText) {
        try {
            byte[] lBytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(pText, Base64.DEFAULT));
            return new String(lBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * The Context is not read by any of the three font getters; they return platform typefaces.
     */
    public static Typeface getRegularFont(Context pContext) {
        return Typeface.DEFAULT;
    }

    public static Typeface getMediumFont(Context pContext) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBoldFont(Context pContext) {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * POSTs the JSON to the URL and returns the reply body, or "Unable to connect" when the
     * server cannot be reached.
     */
    public static String postDataWithoutToken(String pURL, String pJSON) {
        try {
            HttpURLConnection lConnection = (HttpURLConnection) new URL(pURL).openConnection();
            lConnection.setRequestMethod("POST");
            // The connect timeout is 15 seconds and the read timeout 30 seconds. Either timeout
            // throws and ends in "Unable to connect", like any other failure below.
            lConnection.setConnectTimeout(15000);
            lConnection.setReadTimeout(30000);
            lConnection.setDoOutput(true);
            lConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream lOut = lConnection.getOutputStream();
            lOut.write(pJSON.getBytes(StandardCharsets.UTF_8));
            lOut.close();
            // A code of 400 or above reads the error stream so the server's JSON error body still
            // reaches the caller. That stream can be null, and the loop's null check then returns
            // an empty body.
            InputStream lIn = lConnection.getResponseCode() < 400 ? lConnection.getInputStream() : lConnection.getErrorStream();
            ByteArrayOutputStream lBody = new ByteArrayOutputStream();
            byte[] lBuffer = new byte[8192];
            int lRead;
            while (lIn != null && (lRead = lIn.read(lBuffer)) != -1) {
                lBody.write(lBuffer, 0, lRead);
            }
            lConnection.disconnect();
            return new String(lBody.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "Unable to connect";
        }
    }

    /**
     * Returns the Data object of a successful reply; otherwise shows its ErrorMessage and returns
     * null.
     */
    public static JSONObject parseWebResponseAndGetDataObj(String pResult, Context pContext) {
        JSONObject lReply = getSuccessfulReply(pResult, pContext);
        // optJSONObject returns null when Data is absent or is not an object. A successful reply
        // can therefore still give null here.
        return lReply == null ? null : lReply.optJSONObject("Data");
    }

    /**
     * Returns the Data array of a successful reply; otherwise shows its ErrorMessage and returns
     * null.
     */
    public static JSONArray parseWebResponseAndGetDataArr(String pResult, Context pContext) {
        JSONObject lReply = getSuccessfulReply(pResult, pContext);
        return lReply == null ? null : lReply.optJSONArray("Data");
    }

    private static JSONObject getSuccessfulReply(String pResult, Context pContext) {
        try {
            JSONObject lReply = new JSONObject(pResult);
            // optString turns a JSON boolean true into "true", so both the boolean and the text
            // form count as success, in any letter case.
            if (lReply.optString("Success").equalsIgnoreCase("true")) {
                return lReply;
            }
            showAlert(lReply.optString("ErrorMessage"), pContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setLoader(Context pContext, String pMessage) {
        // While a loader is showing, later calls return early. Overlapping tasks therefore keep
        // the first dialog and its message.
        if (sLoader != null && sLoader.isShowing()) {
            return;
        }
        sLoader = new ProgressDialog(pContext);
        sLoader.setMessage(pMessage);
        sLoader.setCancelable(false);
        sLoader.show();
    }

    public static void dismissLoader(Context pContext) {
        try {
            if (sLoader != null && sLoader.isShowing()) {
                sLoader.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reference is cleared even when dismissing throws, so the next setLoader always
        // builds a new dialog.
        sLoader = null;
    }

    public static void showAlert(String pMessage, Context pContext) {
        new AlertDialog.Builder(pContext).setMessage(pMessage).setPositiveButton("OK", null).show();
    }

    public static void showToast(String pMessage, Context pContext) {
        Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The fragment on top of HomeActivity's container.
     */
    public static Fragment getVisibleFragment(Context pContext) {
        // The cast assumes the context is a FragmentActivity. findFragmentById returns the
        // fragment currently in the container, which is the one Retry reloads.
        return ((FragmentActivity) pContext).getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Shows the network message at the bottom of the screen, with a Retry that reloads the
     * fragment.
     */
    public static void showSnackBar(View pView, Context pContext, final Fragment pFragment) {
        // The bar is added on top of the activity's content frame, and each call adds a separate
        // bar.
        final ViewGroup lContent = ((Activity) pContext).findViewById(android.R.id.content);
        final LinearLayout lBar = new LinearLayout(pContext);
        lBar.setBackgroundColor(Color.DKGRAY);
        lBar.setPadding(24, 24, 24, 24);
        TextView lMessageTV = new TextView(pContext);
        lMessageTV.setText(Constant.sNetworkMessage);
        lMessageTV.setTextColor(Color.WHITE);
        lBar.addView(lMessageTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (pFragment != null) {
            TextView lRetryTV = new TextView(pContext);
            lRetryTV.setText("Retry");
            lRetryTV.setTextColor(Color.YELLOW);
            lRetryTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lContent.removeView(lBar);
                    // Detaching and attaching the fragment rebuilds its view, so its onCreateView
                    // runs again and repeats its web calls.
                    pFragment.getFragmentManager().beginTransaction().detach(pFragment).attach(pFragment).commit();
                }
            });
            lBar.addView(lRetryTV);
        } else {
            // Without a fragment there is no Retry, and the bar removes itself after 3.5 seconds.
            lBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lContent.removeView(lBar);
                }
            }, 3500);
        }
        lContent.addView(lBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static void showSnackBarWithoutRetry(ViewGroup pViewGroup, Context pContext) {
        showSnackBar(pViewGroup, pContext, null);
    }

    /**
     * Shows a server date (yyyy-MM-ddTHH:mm:ss) as dd/MM/yyyy; any other text is returned as it
     * is.
     */
    public static String checkDate(String pDate) {
        if (pDate == null) {
            return "";
        }
        SimpleDateFormat lServerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        lServerFormat.setLenient(false);
        // Parsing starts at position 0 and stops after the day, so a time part after it is
        // ignored. Non-lenient parsing rejects an already converted day/month/year text, because
        // its short first field fails at the first "/" where "-" is expected. That text is then
        // returned unchanged, which is why a second call is harmless.
        Date lDate = lServerFormat.parse(pDate, new ParsePosition(0));
        return lDate == null ? pDate : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(lDate);
    }

    public static String parseScheduleDate(String pValue, String pInPattern, String pOutPattern) throws ParseException {
        return reformat(pValue, pInPattern, pOutPattern);
    }

    public static String parseScheduleTime(String pValue, String pInPattern, String pOutPattern) throws ParseException {
        return reformat(pValue, pInPattern, pOutPattern);
    }

    /**
     * The input pattern must match the value, or parse throws ParseException to the caller. For
     * example, "14:30" read with "HH:mm" and written with "hh:mm a" gives "02:30 PM".
     */
    private static String reformat(String pValue, String pInPattern, String pOutPattern) throws ParseException {
        Date lDate = new SimpleDateFormat(pInPattern, Locale.US).parse(pValue);
        return new SimpleDateFormat(pOutPattern, Locale.US).format(lDate);
    }

    /**
     * The download folder in shared storage, ending with a separator.
     */
    public static String getPath(Context pContext) {
        // The folder is built from the shared storage root and Constant.sDirectoryName. Nothing
        // here creates the folder.
        return new File(Environment.getExternalStorageDirectory(), Constant.sDirectoryName).getAbsolutePath() + File.separator;
    }
}
