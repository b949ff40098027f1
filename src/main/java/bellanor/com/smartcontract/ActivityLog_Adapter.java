/*
 * Renders rows of an activity log list and lets the user open the documents those rows link to.
 * getView binds one log entry: title, date, an HTML comment, a document link taken from an
 * anchor's href, attachment links, initials on a rotating background and three status circles.
 * Tapping an attachment reads the session token into mToken, builds a JSON request and runs
 * AsyncForPostForAttachment. That task posts the request and passes the parsed reply to parseData.
 * parseData decodes the Base64 document, createPdfFile writes it under the app path, and viewPdf
 * opens it in a viewer chosen by file extension.
 */
package bellanor.com.smartcontract;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import bellanor.com.smartcontract.model.ActivityLog_Model;
import bellanor.com.smartcontract.model.Attachments_Model;

public class ActivityLog_Adapter extends ArrayAdapter<ActivityLog_Model> {

    /**
     * Context used for inflation, resources, fonts, the loader and starting viewer activities; it
     * is cast to SmartContractApplication to read the token.
     */
    private Context mContext;
    /**
     * Same list handed to the ArrayAdapter superclass; getView reads rows from it directly by
     * position.
     */
    private ArrayList<ActivityLog_Model> mActivityLogList;
    /**
     * Token of the last attachment request; each attachment click refreshes it just before
     * createAttachmentJSON reads it, so the two must keep that order.
     */
    String mToken;

    public ActivityLog_Adapter(Context c, ArrayList<ActivityLog_Model> lModelList) {

        // The -1 resource id is accepted here because getView inflates its own layout and never
        // relies on ArrayAdapter's default view creation.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mActivityLogList = lModelList;

    }

    /**
     * Each call inflates a new activity_log_row and fills it from the entry at position;
     * convertView is not used.
     */
    @Override @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_log_row, null);
        final TextView lActivityLogNameTV = (TextView) v.findViewById(R.id.ActivityLogNameTV);
        final TextView lDateTV = (TextView) v.findViewById(R.id.DateTV);
        TextView lCommentTV = (TextView) v.findViewById(R.id.CommentTV);
        final TextView lDocNameTV = (TextView) v.findViewById(R.id.DocNameTV);
        final TextView lCircleR_TV = (TextView) v.findViewById(R.id.CircleR_TV);
        final TextView lCircleD_TV = (TextView) v.findViewById(R.id.CircleD_TV);
        final TextView lCircleC_TV = (TextView) v.findViewById(R.id.CircleC_TV);
        final ImageView  lCircleR_IV = (ImageView) v.findViewById(R.id.CircleR_IV);
        final ImageView  lCircleD_IV = (ImageView) v.findViewById(R.id.CircleD_IV);
        final ImageView  lCircleC_IV = (ImageView) v.findViewById(R.id.CircleC_IV);
        final TextView lInitialsTV = v.findViewById(R.id.InitialsTV);
        ImageView lInitialsIV = v.findViewById(R.id.InitialsIV);

        final Typeface lRegularTF = Utility.getRegularFont(mContext);
        Typeface lBoldTF = Utility.getBoldFont(mContext);

        lActivityLogNameTV.setTypeface(lBoldTF);
        lDateTV.setTypeface(lRegularTF);
        lCommentTV.setTypeface(lRegularTF);
        lDocNameTV.setTypeface(lRegularTF);
        lCircleR_TV.setTypeface(lRegularTF);
        lCircleD_TV.setTypeface(lRegularTF);
        lCircleC_TV.setTypeface(lRegularTF);
        lInitialsTV.setTypeface(lRegularTF);

        String lActivityLogName, lDate, lComment, lDocName, lInitials, lActivitySource;
        String lDocValue;

        lActivityLogName = mActivityLogList.get(position).getActivityLogName();
        lDate = mActivityLogList.get(position).getActivityLogDate();
        lComment = mActivityLogList.get(position).getActivityLogComment();
        lDocName = mActivityLogList.get(position).getActivityLogDocName();
        lInitials = mActivityLogList.get(position).getInitials();
        lActivitySource = mActivityLogList.get(position).getActivitySource();
        lDocValue = "";

        ArrayList <Attachments_Model> lAttachments_Model_List = mActivityLogList.get(position).getAttachments_Model_List();

        // A null attachment list leaves the attachment container as inflated; otherwise one
        // clickable line is added per attachment.
        if (lAttachments_Model_List != null) {
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.Attachment_Layout);

            if(ll.getChildCount() > 0) {
                ll.removeAllViews();
            }

            // Each attachment gets a horizontal row holding a TextView with width 0 and weight 1,
            // so it fills the row, and with a single line ellipsized at the end for long names.
            for(int i = 0; i < lAttachments_Model_List.size(); i++) {
                LinearLayout layout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lParam);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                TextView attachmentNameTv = new TextView(mContext);
                LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParamBtn.weight = 1f;
                attachmentNameTv.setLayoutParams(lParamBtn);
                attachmentNameTv.setSingleLine(true);
                attachmentNameTv.setEllipsize(TextUtils.TruncateAt.END);
                String newText = lAttachments_Model_List.get(i).getName().toString();
                // The name is wrapped in <u> and passed through Html.fromHtml so it shows as an
                // underlined link.
                attachmentNameTv.setText(Html.fromHtml("<u>"+newText+"</u>"));
                attachmentNameTv.setTypeface(lRegularTF);
                attachmentNameTv.setTextSize(13);
                attachmentNameTv.setTextColor(mContext.getResources().getColor(R.color.lightBlue));
                attachmentNameTv.setPadding(0, 10, 0, 10);
                // Captured as final so the click listener can send this attachment's download URL.
                final String URL = lAttachments_Model_List.get(i).getDownloadURL();

                attachmentNameTv.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SmartContractApplication lApp = (SmartContractApplication)
                                mContext.getApplicationContext();
                        if (lApp != null) {
                            mToken  = lApp.getToken();
                        }

                        String post_data = createAttachmentJSON(URL);
                        // An empty string from createAttachmentJSON means building the JSON
                        // failed, so no request is started.
                        if(post_data != null && post_data.length() > 0) {
                            new AsyncForPostForAttachment().execute(post_data);
                        }
                    }
                });

                layout.addView(attachmentNameTv);
                ll.addView(layout);
            }
        }

        if (!TextUtils.isEmpty(lActivityLogName)) {
            lActivityLogNameTV.setText(lActivityLogName);
        }

        if (!TextUtils.isEmpty(lDate)) {
            lDate = Utility.checkDate (lDate);
            lDateTV.setText(lDate);
        }

        // The comment is rendered as HTML; an empty comment hides its view so the row keeps no
        // blank gap.
        if (!TextUtils.isEmpty(lComment)) {
            lCommentTV.setText(Html.fromHtml(lComment));
        } else {
            lCommentTV.setVisibility(View.GONE);
        }

        // The doc name is an HTML fragment; the href of the last <a> element found wins, and with
        // no anchor the link view is hidden.
        if (!TextUtils.isEmpty(lDocName)) {
            Document document = Jsoup.parse(lDocName);
            for (Element element : document.select("body *")){
                String tagName = element.tagName();
                if ("a".equals(tagName))
                    lDocValue = element.attr("href");
            }
            if (!TextUtils.isEmpty(lDocValue)) {

                // The document link is carried after "SourceUrl=" in the href
                String [] Part = lDocValue.split("SourceUrl=");
                // An href of the form prefix?SourceUrl=target becomes target; without the marker,
                // or with nothing after it, the whole href is kept.
                if (Part.length > 1 && !TextUtils.isEmpty(Part[1])) {
                    lDocValue = Part[1];
                }
                lDocNameTV.setText(Html.fromHtml("<u>"+lDocValue+"</u>"));
            } else {
                lDocNameTV.setVisibility(View.GONE);
            }
        } else {
            lDocNameTV.setVisibility(View.GONE);
        }

        // A click listener is added only when a link was found; a missing browser or handler is
        // caught so the tap does nothing instead of crashing.
        if (!TextUtils.isEmpty(lDocValue)) {
            final String finalLDocValue = lDocValue;
            lDocNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLDocValue));
                    try {
                        mContext.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        // Initials are trimmed before the checks below; null stays null and leaves the initials
        // view as inflated.
        lInitials = lInitials == null ? null : lInitials.trim();
        if (!TextUtils.isEmpty(lInitials)) {
            // Two or more words give the first letters of the first two words ("ab cd" gives
            // "AC"); one word gives its first two letters ("abc" gives "AB"); one character gives
            // itself ("a" gives "A").
            if (lInitials.contains(" ")) {
                String[] Parts = lInitials.split(" +");
                lInitialsTV.setText(""+Parts[0].toUpperCase().charAt(0) + Parts[1].toUpperCase().charAt(0));
            } else if (lInitials.length() > 1){
                lInitialsTV.setText(""+lInitials.toUpperCase().charAt(0) + lInitials.toUpperCase().charAt(1));
            } else {
                lInitialsTV.setText(String.valueOf(lInitials.toUpperCase().charAt(0)));
            }
        }

        // Rows take the five backgrounds in a repeating cycle: positions 0 to 9 give values 1 to 9
        // and then 0, which map to one, two, three, four, five, one, two, three, four, five.
        int lastDigit = (position +1) % 10;

        // Value 0 takes the %5 branch and gets five; 4 reaches %4 before %2, so it gets four and
        // not two.
        if (lastDigit <= 5) {
            if (lastDigit%5 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_five));
            } else if (lastDigit%4 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_four));
            } else if (lastDigit%3 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_three));
            } else if (lastDigit%2 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_two));
            } else if (lastDigit%1 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_one));
            }
        } else {
            // Values 6 to 9 are shifted down by 5 to 1 to 4 and reuse the same choice, so position
            // 5 matches position 0.
            if ((lastDigit - 5)%5 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_five));
            } else if ((lastDigit - 5)%4 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_four));
            } else if ((lastDigit - 5)%3 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_three));
            } else if ((lastDigit - 5)%2 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_two));
            } else if ((lastDigit - 5)%1 == 0) {
                lInitialsIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.double_background_one));
            }
        }

        // Exactly one circle turns green: "0" lights R, "1" lights C, and "2" or "3" light D. Any
        // other value greys all three, and an empty source leaves the circles as inflated.
        if (!TextUtils.isEmpty(lActivitySource)) {
           if (lActivitySource.equalsIgnoreCase("0")) {
               lCircleR_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_background));
               lCircleD_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleC_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
            } else if (lActivitySource.equalsIgnoreCase("1")) {
               lCircleR_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleD_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleC_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_background));
            } else if ((lActivitySource.equalsIgnoreCase("3")) || (lActivitySource.equalsIgnoreCase("2"))) {
               lCircleR_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleD_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.green_background));
               lCircleC_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
            } else {
               lCircleR_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleD_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
               lCircleC_IV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.grey_background));
           }
        }
        return v;
    }

    /**
     * Builds {"UserToken": mToken, "filters": [{"Name": "URL", "Value": URL}]}; with a null
     * mToken, org.json drops the UserToken key. Any exception returns an empty string, which the
     * caller treats as "send nothing".
     */
    private String createAttachmentJSON(String URL) {
        String s = "";

        try
        {
            JSONObject obj = new JSONObject();

            JSONArray lFilterArr = new JSONArray();
            JSONObject lFilterObj = new JSONObject();

            lFilterObj.put("Name", "URL");
            lFilterObj.put("Value", URL);

            lFilterArr.put(lFilterObj);

            obj.put("UserToken", mToken);
            obj.put("filters", lFilterArr);

            s = obj.toString();
        }
        catch(Exception e)
        { }

        return s;
    }

    /**
     * Runs the attachment request off the main thread, with the loader shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private class AsyncForPostForAttachment extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String lRequestJson = params[0];

                // The request is posted to the base URL plus the getAttachment method; an empty
                // request or any exception returns null.
                if (!TextUtils.isEmpty(lRequestJson)) {
                    return Utility.postDataWithoutToken(Constant.sURL
                                    + Constant.mGetAttachment,
                            lRequestJson);
                }

            } catch (Exception ex) { }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The literal "Unable to connect" reply shows a snackbar. Any other non-empty reply is
            // parsed and handed to parseData, and a null reply only dismisses the loader.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarWithoutRetry(null, mContext);
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONObject lData = Utility.parseWebResponseAndGetDataObj(result, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Expects a data object with a Base64 "doc" string and a file "Name". A missing key throws out
     * of the whole method, so nothing is written or shown.
     */
    private void parseData(JSONObject lData) {
        byte[] lByteArr = null;
        try {
            String lName = "";
            if(lData != null) {

                String lBytes = lData.getString("doc");
                lName = lData.getString("Name");
                if(!TextUtils.isEmpty(lBytes)) {
                    // Base64.DEFAULT decoding accepts line breaks in the encoded text; an empty
                    // "doc" leaves the byte array null.
                    lByteArr = Base64.decode(lBytes, Base64.DEFAULT);
                }

            }

            String lPath = Utility.getPath(mContext);

            createPdfFile (lByteArr, lPath, lName);

        } catch(Exception ex) {

        }
    }

    /**
     * Creates the folder if needed, writes the bytes to the named file there, replacing any
     * existing copy, then opens it; any failure is only printed.
     */
    private void createPdfFile(byte[] mbytes, String lpath, String lFileName) {
        try {
            File docsFolder = new File(lpath);
            if (!docsFolder.exists()) {
                docsFolder.mkdirs();
            }

            File pdfFile = new File(docsFolder, lFileName);
            // File names that resolve outside the folder, such as "../x", are refused before
            // anything is written.
            if (!isInsideFolder(docsFolder, pdfFile)) {
                return;
            }
            if (pdfFile.exists()) {
                pdfFile.delete();
                pdfFile = new File(docsFolder, lFileName);
            }

            OutputStream stream = new FileOutputStream(pdfFile.getAbsoluteFile());
            try {
                stream.write(mbytes);
            } finally {
                // The stream is closed in finally so the file handle is released even if the write
                // throws.
                stream.close();
            }
            Constant.sFullPath = "";

            // The viewed path is lpath and the name joined with no separator, so it points at the
            // written file only when lpath ends with one; sFullPath is cleared once viewPdf
            // returns.
            Constant.sFullPath = lpath + lFileName;
            viewPdf(Constant.sFullPath);
            Constant.sFullPath = "";
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so "." segments, ".." segments and symlinks are resolved first.
     * The trailing separator makes a sibling such as "docs2" fail a check against "docs".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Opens the file with ACTION_VIEW. From Android N on it uses a FileProvider content URI under
     * the package's ".fileprovider" authority with temporary read permission; earlier versions use
     * a file URI.
     */
    private void viewPdf(String path) {
        try {
            try {
                if (path != null && path.length() != 0) {
                    Intent intentAdobe;

                    File f = new File(path);
                    Uri imageUri;

                    intentAdobe = new Intent(Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f);

                        intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(f);
                    }

                    // The MIME type is chosen by substring on the whole URI in this order, so
                    // ".docx" already matches ".doc", ".xlsx" matches ".xls", and any name
                    // containing ".doc" is treated as Word before ".pdf" is checked.
                    if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                        // Word document
                        intentAdobe.setDataAndType(imageUri, "application/msword");
                    } else if (imageUri.toString().contains(".pdf")) {
                        // PDF file
                        intentAdobe.setDataAndType(imageUri, "application/pdf");
                    } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                        // Powerpoint file
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                    } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                        // Excel file
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                    } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        // Image file
                        intentAdobe.setDataAndType(imageUri, "image/jpeg");
                    } else if (imageUri.toString().contains(".txt")) {
                        // Text file
                        intentAdobe.setDataAndType(imageUri, "text/plain");
                    } else {
                        intentAdobe.setDataAndType(imageUri, "*/*");
                    }
                    mContext.startActivity(intentAdobe);
                }
            }
            catch (ActivityNotFoundException e) {
                // If no activity handles the first intent, the same intent is rebuilt with
                // FLAG_ACTIVITY_NEW_TASK and tried once more; a second failure is ignored.
                try {
                    if (path != null && path.length() != 0) {
                        Intent intentAdobe;

                        File f = new File(path);
                        Uri imageUri;

                        intentAdobe = new Intent(Intent.ACTION_VIEW);
                        intentAdobe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f);

                            intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            imageUri = Uri.fromFile(f);
                        }

                        if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                            // Word document
                            intentAdobe.setDataAndType(imageUri, "application/msword");
                        } else if (imageUri.toString().contains(".pdf")) {
                            // PDF file
                            intentAdobe.setDataAndType(imageUri, "application/pdf");
                        } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                            // Powerpoint file
                            intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                        } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                            // Excel file
                            intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                        } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            // Image file
                            intentAdobe.setDataAndType(imageUri, "image/jpeg");
                        } else if (imageUri.toString().contains(".txt")) {
                            // Text file
                            intentAdobe.setDataAndType(imageUri, "text/plain");
                        } else {
                            intentAdobe.setDataAndType(imageUri, "*/*");
                        }
                        mContext.startActivity(intentAdobe);
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
