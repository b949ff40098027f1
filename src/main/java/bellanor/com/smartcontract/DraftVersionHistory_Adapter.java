/*
 * Builds one list row per draft version, showing its id, author, creation date, title and
 * comments, and lets a tap on the title open that version's stored document. getView reads the
 * row's model from the list given to the constructor. When the model carries document bytes, the
 * title's click handler writes them to a file under the directory from Utility.getPath and passes
 * the path to viewPdf, which picks a MIME type from the name and starts a viewer. The path travels
 * through the shared static Constant.sFullPath, set just before viewPdf and reset to empty right
 * after.
 */
package bellanor.com.smartcontract;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import bellanor.com.smartcontract.model.DraftVersionHistory_Model;

public class DraftVersionHistory_Adapter extends ArrayAdapter<DraftVersionHistory_Model>{

	private Context mContext;
	private ArrayList<DraftVersionHistory_Model> mVersionHistoryList;

	public DraftVersionHistory_Adapter(Context c, ArrayList<DraftVersionHistory_Model> lModelList) {
		// -1 is passed as the row layout id because getView inflates its own layout and never uses
		// the superclass's default view.
		super(c, -1, lModelList);
		mContext = c;
		mVersionHistoryList = lModelList;

	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(
				R.layout.draft_version_history_row, null);

		TextView lVersionIdTV = (TextView) v.findViewById(R.id.VersionIdTV);
		TextView lCreatedByTV = (TextView) v.findViewById(R.id.CreatedByTV);
		TextView lCreatedonTV = (TextView) v.findViewById(R.id.CreatedonTV);
		TextView lTitleTV = (TextView) v.findViewById(R.id.TitleTV);
		TextView lCommentsStringTV = (TextView) v.findViewById(R.id.CommentsStringTV);

		Typeface mMediumTF = Utility.getMediumFont(mContext);
		Typeface mBoldTF = Utility.getBoldFont(mContext);
		Typeface mRegularTF = Utility.getRegularFont(mContext);

		lVersionIdTV.setTypeface(mBoldTF);
		lCreatedByTV.setTypeface(mBoldTF);
		lCreatedonTV.setTypeface(mRegularTF);
		lTitleTV.setTypeface(mMediumTF);
		lCommentsStringTV.setTypeface(mRegularTF);

		String lVersionId  = mVersionHistoryList.get(position).getVersionId();
		String lCreatedBy  = mVersionHistoryList.get(position).getCreatedBy();
		String lCreatedon  = mVersionHistoryList.get(position).getCreatedon();
		final String lTitle  = mVersionHistoryList.get(position).getTitle();
		String lCommentsString  = mVersionHistoryList.get(position).getCommentsString();
		// The document bytes may be null; then the title gets no click handler and tapping it
		// opens nothing.
		final byte[] lByteArr = mVersionHistoryList.get(position).getDoc();

		if(lByteArr!=null){
			lTitleTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String lPath = Utility.getPath(mContext);

					createPdfFile(lByteArr,lPath,lTitle);
				}
			});
		}

		if(!TextUtils.isEmpty(lVersionId)){
			lVersionIdTV.setText("#"+lVersionId);
		}
		if(!TextUtils.isEmpty(lCreatedBy)){
			lCreatedByTV.setText(lCreatedBy);
		}
		if(!TextUtils.isEmpty(lCreatedon)){

			String lDate = Utility.checkDate(lCreatedon);
			lCreatedonTV.setText(lDate);
		}
		if(!TextUtils.isEmpty(lTitle)){
			lTitleTV.setText(lTitle);
		}
		if(!TextUtils.isEmpty(lCommentsString)){
			lCommentsStringTV.setText(lCommentsString);
		}else{
			lCommentsStringTV.setText("No comments added!");
		}

		return v;

	}

	/**
	 * Writes the bytes to lpath/lFileName and opens a viewer. Any failure is printed and nothing is
	 * shown.
	 */
	private void createPdfFile(byte[] mbytes,String lpath,String lFileName) {

		try {
			// If the directory cannot be created, the write below throws and the outer catch
			// prints it.
			File lDir = new File(lpath);

			if (!lDir.exists()) {
				lDir.mkdirs();
			}

			File lFile = new File(lDir, lFileName);

			// Comparing canonical paths keeps the write inside lDir: a name such as "../a.pdf"
			// resolves to the parent, fails the prefix test, and the method returns without
			// writing or opening anything. The trailing separator stops "/data/docs2/a.pdf" from
			// passing as a child of "/data/docs".
			String lDirPath = lDir.getCanonicalPath();
			if (!lDirPath.endsWith(File.separator)) {
				lDirPath = lDirPath + File.separator;
			}
			if (!lFile.getCanonicalPath().startsWith(lDirPath)) {
				return;
			}

			if (lFile.exists()) {
				lFile.delete();
				lFile = new File(lDir, lFileName);
			}

			// The finally closes the stream even when write throws; that exception then reaches
			// the outer catch and no viewer is started.
			OutputStream output = new FileOutputStream(lFile.getAbsoluteFile());

			// The raw bytes are the document and are saved as they are.
			try {
				output.write(mbytes);
			} finally {
				output.close();
			}

			// This path is built by concatenation rather than taken from lFile, so it names the
			// written file only when lpath ends with a separator, e.g. "/x/docs/" + "v2.pdf".
			Constant.sFullPath = lpath+lFileName;

			viewPdf(Constant.sFullPath);
			// startActivity does not wait for the viewer, so the shared path is cleared as soon as
			// the intent is sent.
			Constant.sFullPath = "";

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tries ACTION_VIEW first, then retries it as a new task if no activity matches. Only errors
	 * from the first attempt are printed.
	 */
	private void viewPdf(String path) {

		try {
			try {

				// A null or empty path does nothing. On Android N and later the file goes out as a
				// content URI from the FileProvider whose authority is the package name plus
				// ".fileprovider", with read permission granted; older versions use a plain file
				// URI.
				if (path != null && path.length() != 0) {

					File file = new File(path);
					Intent openFile = new Intent(Intent.ACTION_VIEW);
					Uri uri;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
						openFile.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						uri = Uri.fromFile(file);
					}

					// Check what kind of file you are trying to open, by comparing the url with extensions.
					if (uri.toString().contains(".doc") || uri.toString().contains(".docx")) {
						// Word document
						openFile.setDataAndType(uri, "application/msword");
					} else if (uri.toString().contains(".pdf")) {
						// PDF file
						openFile.setDataAndType(uri, "application/pdf");
					} else if (uri.toString().contains(".ppt") || uri.toString().contains(".pptx")) {
						// Powerpoint file
						openFile.setDataAndType(uri, "application/vnd.ms-powerpoint");
					} else if (uri.toString().contains(".xls") || uri.toString().contains(".xlsx")) {
						// Excel file
						openFile.setDataAndType(uri, "application/vnd.ms-excel");
					} else if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
						// Image file
						openFile.setDataAndType(uri, "image/jpeg");
					} else if (uri.toString().contains(".txt")) {
						// Text file
						openFile.setDataAndType(uri, "text/plain");
					} else  {
						// unknown extension: Android will show all applications installed on the device
						openFile.setDataAndType(uri, "*/*");
					}


					// If no activity matches, ActivityNotFoundException leads to the fallback below.
					mContext.startActivity(openFile);
				}

			} catch (ActivityNotFoundException e) {

				try {

					if (path != null && path.length() != 0) {

						File file = new File(path);
						Intent openFile = new Intent(Intent.ACTION_VIEW);
						// setFlags replaces every flag, so it must come before the addFlags calls
						// below or they would be lost; NEW_TASK lets the retry start from a
						// context that is not an activity.
						openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri;

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
							openFile.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							uri = Uri.fromFile(file);
						}

						// Check what kind of file you are trying to open, by comparing the url with extensions.
						if (uri.toString().contains(".doc") || uri.toString().contains(".docx")) {
							// Word document
							openFile.setDataAndType(uri, "application/msword");
						} else if (uri.toString().contains(".pdf")) {
							// PDF file
							openFile.setDataAndType(uri, "application/pdf");
						} else if (uri.toString().contains(".ppt") || uri.toString().contains(".pptx")) {
							// Powerpoint file
							openFile.setDataAndType(uri, "application/vnd.ms-powerpoint");
						} else if (uri.toString().contains(".xls") || uri.toString().contains(".xlsx")) {
							// Excel file
							openFile.setDataAndType(uri, "application/vnd.ms-excel");
						} else if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString().contains(".png")) {
							// Image file
							openFile.setDataAndType(uri, "image/jpeg");
						} else if (uri.toString().contains(".txt")) {
							// Text file
							openFile.setDataAndType(uri, "text/plain");
						} else  {
							// unknown extension: Android will show all applications installed on the device
							openFile.setDataAndType(uri, "*/*");
						}


						mContext.startActivity(openFile);
					}

				} catch (Exception ea) {

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
