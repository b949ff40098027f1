/*
 * Shows a list of drafts as rows, each with name, creator, a formatted date and two links. The
 * "view" link writes the draft's stored document bytes to a file under the folder given by
 * Utility.getPath and opens it through an ACTION_VIEW intent. The "Version History" link pushes a
 * DraftVersionHistory_Fragment, with the row's request ID and header, into HomeActivity's
 * container. The static Constant.sFullPath holds the written file's path only while viewPdf runs,
 * then it is reset to "".
 */
package bellanor.com.smartcontract;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import bellanor.com.smartcontract.model.Draft_Model;

/**
 * ArrayAdapter over Draft_Model whose getView builds every row itself and wires the per-row click
 * actions.
 */
public class Draft_Adapter extends ArrayAdapter<Draft_Model> {
    /**
     * Used for fonts, the storage path, the FileProvider and startActivity, and cast to
     * HomeActivity by the version-history click, so that click only works when the adapter is
     * built from a HomeActivity.
     */
    private Context mContext;

    /**
     * The same list is handed to the superclass, so the row count and the positions used in
     * getView both come from it.
     */
    private ArrayList<Draft_Model> mDraftList;

    public Draft_Adapter(Context c, ArrayList<Draft_Model> lModelList) {
        // The resource id of -1 is never inflated by the superclass, because getView below
        // supplies its own layout.
        super(c, -1, lModelList);
        mContext = c;
        mDraftList = lModelList;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call with no parent; convertView is not reused.
        View v = inflater.inflate(R.layout.draft_row, null);

        final TextView lDraftNameTV = (TextView) v.findViewById(R.id.DraftNameTV);
        TextView lDraftAssignedTV = (TextView) v.findViewById(R.id.DraftAssignedTV);
        final TextView lDraftDateTV = (TextView) v.findViewById(R.id.DraftDateTV);
        TextView lVersionHistoryTV = (TextView) v.findViewById(R.id.VersionHistoryTV);
        TextView lViewTV = (TextView) v.findViewById(R.id.ViewTV);
        TextView lDownloadTV = (TextView) v.findViewById(R.id.DownloadTV);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lDraftNameTV.setTypeface(mBoldTF);
        lDraftAssignedTV.setTypeface(mRegularTF);
        lDraftDateTV.setTypeface(mRegularTF);
        lVersionHistoryTV.setTypeface(mMediumTF);
        lViewTV.setTypeface(mMediumTF);
        lDownloadTV.setTypeface(mMediumTF);


        // These are final so the click listeners created below can use the row's name and bytes
        // after getView returns.
        final String lDraftName = mDraftList.get(position).getDraftName();
        String lDraftCreator = mDraftList.get(position).getDraftCreated();
        String lDraftDate = mDraftList.get(position).getDraftDate();
        final byte[] lByteArr = mDraftList.get(position).getDoc();


        // An empty or null field leaves the layout's default text in place.
        if (!TextUtils.isEmpty(lDraftName)) {
            lDraftNameTV.setText(lDraftName);
        }
        if (!TextUtils.isEmpty(lDraftCreator)) {
            lDraftAssignedTV.setText(lDraftCreator);
        }
        if (!TextUtils.isEmpty(lDraftDate)) {
            // The raw date string is passed through Utility.checkDate before it is shown.
            String lDate = Utility.checkDate(lDraftDate);
            lDraftDateTV.setText(lDate);
        }

        lVersionHistoryTV.setText(Html.fromHtml("<u>Version History</u> "));
        lViewTV.setText(Html.fromHtml("<u>Download</u> "));
        lDownloadTV.setText(Html.fromHtml("<u>Download</u> "));

        // Only rows that carry document bytes get a click handler on the view link; for a null
        // document, tapping it does nothing.
        if (lByteArr != null) {

            lViewTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String lPath = Utility.getPath(mContext);
                    createPdfFile(lByteArr,lPath,lDraftName);

                }
            });

        }

        lVersionHistoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Both the request ID and the header must be non-empty, otherwise the click
                    // does nothing; they are passed under the keys "RequestID" and "Header".
                    if (mDraftList.get(position) != null) {
                        String lRequestID = mDraftList.get(position).getRequestID();
                        String lHeader = mDraftList.get(position).getHeader();
                        if (!TextUtils.isEmpty(lRequestID) && !TextUtils.isEmpty(lHeader)) {
                            // If the context is not a HomeActivity, this cast throws and the empty
                            // catch below swallows it, so nothing opens.
                            HomeActivity lAct = (HomeActivity) mContext;
                            FragmentTransaction fragmentTransaction = lAct.getSupportFragmentManager().beginTransaction();
                            DraftVersionHistory_Fragment frag = new DraftVersionHistory_Fragment();
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                            Bundle args = new Bundle();
                            args.putString("RequestID", lRequestID);
                            args.putString("Header", lHeader);
                            frag.setArguments(args);
                            // The transaction is put on the back stack and uses add rather than
                            // replace, so Back removes the fragment and the list stays underneath.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.add(R.id.containerView, frag, "DraftVersionHistory_Fragment").commit();
                        }
                    }


                } catch (Exception e) {

                }
            }
        });
        return v;
    }

    /**
     * Creates the folder if needed, refuses names that resolve outside it, writes the bytes under
     * the draft name, and then opens the file with viewPdf. Any failure is printed and nothing
     * opens.
     */
    private void createPdfFile(byte[] mbytes, String lpath, String lFileName) {

        try {
            File docsFolder = new File(lpath);
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // below throws and the outer catch handles it.
            if (!docsFolder.exists()) {
                docsFolder.mkdirs();
            }

            File pdfFile = new File(docsFolder, lFileName);
            // For example, a draft named "../x.pdf" resolves to the parent folder, so the method
            // returns without writing or opening anything.
            if (!isInsideFolder(docsFolder, pdfFile)) {
                return;
            }

            // An existing file with the same name is deleted first, so the new bytes stand alone.
            if (pdfFile.exists()) {
                pdfFile.delete();
                pdfFile = new File(docsFolder, lFileName);
            }
            OutputStream file = new FileOutputStream(pdfFile.getAbsoluteFile());
            // The finally block closes the stream even when write throws; that exception then
            // reaches the outer catch.
            try {
                file.write(mbytes);
            } finally {
                file.close();
            }

            // The shared static holds the full path only for the viewPdf call and is cleared
            // straight after.
            Constant.sFullPath = lpath + lFileName;
            viewPdf(Constant.sFullPath);
            Constant.sFullPath = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The separator is appended so
     * that a base of "/a/docs" does not accept "/a/docs2/f.pdf". A target equal to the folder
     * itself is rejected.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String lBase = folder.getCanonicalPath();
        String lTarget = target.getCanonicalPath();
        String lPrefix = lBase.endsWith(File.separator) ? lBase : lBase + File.separator;
        return lTarget.startsWith(lPrefix);
    }

    private void viewPdf(String path) {
        try {
            try {
                // A null or empty path does nothing.
                if (path != null && path.length() != 0) {

                    File f = new File(path);
                    // If no activity resolves this Intent, the catch below retries it as a new task.
                    Intent intentAdobe = new Intent(Intent.ACTION_VIEW);
                    Uri imageUri;

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f);
                        intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(f);
                    }

                    if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                        intentAdobe.setDataAndType(imageUri, "application/msword");
                    } else if (imageUri.toString().contains(".pdf")) {
                        intentAdobe.setDataAndType(imageUri, "application/pdf");
                    } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                    } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                    } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        intentAdobe.setDataAndType(imageUri, "image/jpeg");
                    } else if (imageUri.toString().contains(".txt")) {
                        intentAdobe.setDataAndType(imageUri, "text/plain");
                    } else {
                        intentAdobe.setDataAndType(imageUri, "*/*");
                    }

                    mContext.startActivity(intentAdobe);

                }
            } catch (ActivityNotFoundException ex) {
                if (path != null && path.length() != 0) {
                    File f = new File(path);
                    Intent intentAdobe =
                            new Intent(Intent.ACTION_VIEW);
                    // The retry starts the viewer in a new task; the flags added later keep this
                    // one because they are added, not set.
                    intentAdobe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri imageUri;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", f);
                        intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        imageUri = Uri.fromFile(f);
                    }

                    // Same extension-to-type mapping as in the first attempt.
                    if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                        intentAdobe.setDataAndType(imageUri, "application/msword");
                    } else if (imageUri.toString().contains(".pdf")) {
                        intentAdobe.setDataAndType(imageUri, "application/pdf");
                    } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                    } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                    } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        intentAdobe.setDataAndType(imageUri, "image/jpeg");
                    } else if (imageUri.toString().contains(".txt")) {
                        intentAdobe.setDataAndType(imageUri, "text/plain");
                    } else {
                        intentAdobe.setDataAndType(imageUri, "*/*");
                    }

                    mContext.startActivity(intentAdobe);

                }

            }
        } catch (Exception ex) {
            // A file outside the provider's folder and any exception from the fallback start end
            // up here and are only printed.
            ex.printStackTrace();
        }
    }
}
