/*
 * Supplies one list row per contracting party. Each row shows a bold heading taken from the
 * party's "Title" or "Content Type" term value, with a stack of name/value lines for the other
 * terms beneath it. getView builds everything from scratch on every call, reading the item from
 * mContractingPartyList by position. When a party has more than maxLength terms, only the first
 * maxLength lines are shown at first. A toggle label then switches the container between that
 * short list and the full list: its listener rebuilds every line on each click, then flips the
 * label and caret icon.
 */
package bellanor.com.smartcontract;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import bellanor.com.smartcontract.model.ContractingParty_Model;
import bellanor.com.smartcontract.model.ContractingParty_Term_Row_Model;

/**
 * ArrayAdapter over ContractingParty_Model items; each item carries the term rows (display name
 * plus value) that getView turns into text lines.
 */
public class ContractingParty_Adapter extends ArrayAdapter<ContractingParty_Model> {
    private ArrayList<ContractingParty_Model> mContractingPartyList;
    private Context mContext;
    /**
     * Number of term lines shown while collapsed, and the threshold above which the toggle stays
     * in the layout. A party with 5 terms lists all 5 and hides the toggle; with 6 terms, only
     * rows 0–4 appear until the toggle is clicked.
     */
    int maxLength = 5;

    public ContractingParty_Adapter(Context context, ArrayList<ContractingParty_Model> lModelList) {
        // The -1 resource id is never inflated, because getView is overridden and inflates
        // contracting_party_row itself.
        super(context, -1, lModelList);
        mContext = context;
        mContractingPartyList = lModelList;
    }

    /**
     * convertView is ignored, so every call inflates a fresh row view and rebuilds its term lines,
     * and any expanded state of an earlier view for this position is not carried over.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout_ attributes on the XML root element are not
        // applied.
        final View v = inflater.inflate(R.layout.contracting_party_row, null);
        ArrayList<ContractingParty_Term_Row_Model> lRowList = new ArrayList<>();
        TextView lContractingPartyHeadingTV = v.findViewById(R.id.ContractingPartyHeadingTV);
        final TextView lMoreContractingParty_TV = v.findViewById(R.id.MoreContractingParty_TV);
        // A one-element array lets the click listener below change the flag, since captured locals
        // must be effectively final. It starts as "Less" and is reassigned only when the toggle
        // label reads "Less" or "More", ignoring case.
        final String[] mMorePartFlag = {"Less"};

        Typeface lRegularTF = Utility.getRegularFont(mContext);
        Typeface lBoldTF = Utility.getBoldFont(mContext);

        lContractingPartyHeadingTV.setTypeface(lBoldTF);

        // Term rows for this party. If this is null, the heading keeps its layout text and no term
        // lines are built.
        lRowList = mContractingPartyList.get(position).getContractingPartyRowList();
        if (lRowList != null) {
            // Heading pass: indexTitle records the index of the latest row named "Content Type" or
            // "Title" (ignoring case), and the heading is set only in the iteration that recorded
            // it, so that same row must have a non-empty value. With several such rows the last
            // non-empty one wins: Title at 0 = "Lease A" and Content Type at 3 = "Agreement" leave
            // the heading "Agreement".
            String indexTitle = null;
            for (int j = 0; j < lRowList.size(); j++) {
                if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                    if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                        indexTitle = String.valueOf(j);
                    } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                        indexTitle = String.valueOf(j);
                    }
                }
                if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                    if (!TextUtils.isEmpty(indexTitle)) {
                        // indexTitle is only ever built by String.valueOf(j), so parsing it back
                        // always yields a valid index.
                        if (j == Integer.parseInt(indexTitle)) {
                            lContractingPartyHeadingTV.setText(lRowList.get(j).getTermValue());
                        }
                    }
                }
            }
        }
        if (lRowList != null) {
            // indexTitle restarts at null, so the line-building pass redoes the title detection
            // row by row.
            String indexTitle = null;
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearlayoutcollapsablewish);
            // Clears whatever the container already holds, so only the lines built below remain.
            if (ll.getChildCount() > 0)
                ll.removeAllViews();
            // Short list of at most maxLength terms: every row gets a line, and the toggle is set
            // to GONE, so its listener cannot be triggered for this row.
            if (lRowList.size() <= maxLength) {
                lMoreContractingParty_TV.setVisibility(View.GONE);
                for (int j = 0; j < lRowList.size(); j++) {
                    //create child layout
                    LinearLayout layout = new LinearLayout(mContext);
                    // Weight 5 is this line's share inside the container. Both text views get zero
                    // width and weight 1, so when both are added they split the line evenly, and a
                    // line holding only one gives it the full width.
                    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
                    layout.setLayoutParams(lParam);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView DisplayName_TV = new TextView(mContext);
                    TextView DisplayValue_TV = new TextView(mContext);
                    LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamDisplayName.weight = 1.0f;
                    lParamDisplayName.setMargins(0, 0, 0, 0);
                    // Padding values are pixels, while setTextSize(11) is in scaled pixels (sp).
                    DisplayName_TV.setPadding(0, 10, 0, 10);
                    lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    DisplayName_TV.setLayoutParams(lParamDisplayName);
                    DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    DisplayName_TV.setTextSize(11);
                    DisplayName_TV.setTypeface(lRegularTF);
                    DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));
                    LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamDisplayValue.weight = 1.0f;
                    lParamDisplayValue.setMargins(0, 0, 0, 0);
                    DisplayValue_TV.setPadding(0, 10, 0, 10);
                    lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                    DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    DisplayValue_TV.setTextSize(11);
                    DisplayValue_TV.setTypeface(lRegularTF);
                    DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                    // A title-like row contributes no name view; its index goes into indexTitle
                    // instead. A row with a null or empty name gets no name view either.
                    if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                        if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                            indexTitle = String.valueOf(j);
                        } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                            indexTitle = String.valueOf(j);
                        } else {
                            DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                            layout.addView(DisplayName_TV);
                        }
                    }
                    if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                        if (!TextUtils.isEmpty(indexTitle)) {
                            if (j != Integer.parseInt(indexTitle)) {
                                DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                layout.addView(DisplayValue_TV);
                            }
                        } else {
                            DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                            layout.addView(DisplayValue_TV);
                        }
                    }
                    // Each line is added even when it has no children, so the container gets one
                    // child per visited row.
                    ll.addView(layout);
                }
            } else {
                // Long list: the same per-line construction as above, limited to indices
                // 0..maxLength-1. The toggle keeps the visibility its layout gives it.
                for (int j = 0; j < maxLength; j++) {
                    //create child layout
                    LinearLayout layout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
                    layout.setLayoutParams(lParam);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView DisplayName_TV = new TextView(mContext);
                    TextView DisplayValue_TV = new TextView(mContext);
                    LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamDisplayName.weight = 1.0f;
                    lParamDisplayName.setMargins(0, 0, 0, 0);
                    DisplayName_TV.setPadding(0, 10, 0, 10);
                    lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    DisplayName_TV.setLayoutParams(lParamDisplayName);
                    DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    DisplayName_TV.setTextSize(11);
                    DisplayName_TV.setTypeface(lRegularTF);
                    DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));
                    LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamDisplayValue.weight = 1.0f;
                    lParamDisplayValue.setMargins(0, 0, 0, 0);
                    DisplayValue_TV.setPadding(0, 10, 0, 10);
                    lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                    DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    DisplayValue_TV.setTextSize(11);
                    DisplayValue_TV.setTypeface(lRegularTF);
                    DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                    if (lRowList.get(j).getTermDisplayName() != null && lRowList.get(j).getTermDisplayName().length() > 0) {
                        if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                            indexTitle = String.valueOf(j);
                        } else if (lRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                            indexTitle = String.valueOf(j);
                        } else {
                            DisplayName_TV.setText(lRowList.get(j).getTermDisplayName());
                            layout.addView(DisplayName_TV);
                        }
                    }
                    if (lRowList.get(j).getTermValue() != null && lRowList.get(j).getTermValue().length() > 0) {
                        if (!TextUtils.isEmpty(indexTitle)) {
                            if (j != Integer.parseInt(indexTitle)) {
                                DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                                layout.addView(DisplayValue_TV);
                            }
                        } else {
                            DisplayValue_TV.setText(lRowList.get(j).getTermValue());
                            layout.addView(DisplayValue_TV);
                        }
                    }
                    ll.addView(layout);
                }
            }
        }
        // Copied into a final local because lRowList is reassigned above and so cannot be captured
        // by the listener.
        final ArrayList<ContractingParty_Term_Row_Model> finalLRowList = lRowList;
        lMoreContractingParty_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label decides the action: "Less" means collapse, "More" means
                // expand. Any other label leaves the flag at its previous value.
                if (lMoreContractingParty_TV.getText().toString().equalsIgnoreCase("Less")) {
                    mMorePartFlag[0] = "Less";
                } else if (lMoreContractingParty_TV.getText().toString().equalsIgnoreCase("More")) {
                    mMorePartFlag[0] = "More";
                }
                if (mMorePartFlag[0].equalsIgnoreCase("Less")) {
                    // indexTitle restarts at null on every rebuild, so the title row's value is
                    // suppressed exactly as in getView.
                    String indexTitle = null;
                    // v is the row view captured from getView; the container is looked up on it
                    // again.
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearlayoutcollapsablewish);
                    if (ll.getChildCount() > 0)
                        ll.removeAllViews();
                    // Rows 0..maxLength-1 are read without a size check. The toggle is GONE for
                    // lists of maxLength or fewer rows, so such lists never reach here through a
                    // click.
                    for (int j = 0; j < maxLength; j++) {
                        //create child layout
                        LinearLayout layout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
                        layout.setLayoutParams(lParam);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        TextView DisplayName_TV = new TextView(mContext);
                        TextView DisplayValue_TV = new TextView(mContext);
                        LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParamDisplayName.weight = 1.0f;
                        lParamDisplayName.setMargins(0, 0, 0, 0);
                        DisplayName_TV.setPadding(0, 10, 0, 10);
                        lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        DisplayName_TV.setLayoutParams(lParamDisplayName);
                        DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayName_TV.setTextSize(11);
                        DisplayName_TV.setTypeface(lRegularTF);
                        DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));
                        LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParamDisplayValue.weight = 1.0f;
                        lParamDisplayValue.setMargins(0, 0, 0, 0);
                        DisplayValue_TV.setPadding(0, 10, 0, 10);
                        lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                        DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayValue_TV.setTextSize(11);
                        DisplayValue_TV.setTypeface(lRegularTF);
                        DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                        if (finalLRowList.get(j).getTermDisplayName() != null && finalLRowList.get(j).getTermDisplayName().length() > 0) {
                            if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                indexTitle = String.valueOf(j);
                            } else if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                indexTitle = String.valueOf(j);
                            } else {
                                DisplayName_TV.setText(finalLRowList.get(j).getTermDisplayName());
                                layout.addView(DisplayName_TV);
                            }
                        }
                        if (finalLRowList.get(j).getTermValue() != null && finalLRowList.get(j).getTermValue().length() > 0) {
                            if (!TextUtils.isEmpty(indexTitle)) {
                                if (j != Integer.parseInt(indexTitle)) {
                                    DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                    layout.addView(DisplayValue_TV);
                                }
                            } else {
                                DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                layout.addView(DisplayValue_TV);
                            }
                        }
                        ll.addView(layout);
                    }
                } else if (mMorePartFlag[0].equalsIgnoreCase("More")) {
                    String indexTitle = null;
                    LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearlayoutcollapsablewish);
                    if (ll.getChildCount() > 0)
                        ll.removeAllViews();
                    // Expand: one line per row over the whole list, giving the same lines the
                    // short-list branch of getView would build.
                    for (int j = 0; j < finalLRowList.size(); j++) {
                        //create child layout
                        LinearLayout layout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
                        layout.setLayoutParams(lParam);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        TextView DisplayName_TV = new TextView(mContext);
                        TextView DisplayValue_TV = new TextView(mContext);
                        LinearLayout.LayoutParams lParamDisplayName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParamDisplayName.weight = 1.0f;
                        lParamDisplayName.setMargins(0, 0, 0, 0);
                        DisplayName_TV.setPadding(0, 10, 0, 10);
                        lParamDisplayName.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        DisplayName_TV.setLayoutParams(lParamDisplayName);
                        DisplayName_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayName_TV.setTextSize(11);
                        DisplayName_TV.setTypeface(lRegularTF);
                        DisplayName_TV.setTextColor(mContext.getResources().getColor(R.color.lightOrange));
                        LinearLayout.LayoutParams lParamDisplayValue = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParamDisplayValue.weight = 1.0f;
                        lParamDisplayValue.setMargins(0, 0, 0, 0);
                        DisplayValue_TV.setPadding(0, 10, 0, 10);
                        lParamDisplayValue.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        DisplayValue_TV.setLayoutParams(lParamDisplayValue);
                        DisplayValue_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayValue_TV.setTextSize(11);
                        DisplayValue_TV.setTypeface(lRegularTF);
                        DisplayValue_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                        if (finalLRowList.get(j).getTermDisplayName() != null && finalLRowList.get(j).getTermDisplayName().length() > 0) {
                            if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Content Type")) {
                                indexTitle = String.valueOf(j);
                            } else if (finalLRowList.get(j).getTermDisplayName().equalsIgnoreCase("Title")) {
                                indexTitle = String.valueOf(j);
                            } else {
                                DisplayName_TV.setText(finalLRowList.get(j).getTermDisplayName());
                                layout.addView(DisplayName_TV);
                            }
                        }
                        if (finalLRowList.get(j).getTermValue() != null && finalLRowList.get(j).getTermValue().length() > 0) {
                            if (!TextUtils.isEmpty(indexTitle)) {
                                if (j != Integer.parseInt(indexTitle)) {
                                    DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                    layout.addView(DisplayValue_TV);
                                }
                            } else {
                                DisplayValue_TV.setText(finalLRowList.get(j).getTermValue());
                                layout.addView(DisplayValue_TV);
                            }
                        }
                        ll.addView(layout);
                    }
                }
                // Label and caret flip after the rebuild. A collapse leaves "More" with a down
                // caret and an expand leaves "Less" with an up caret, so the next click does the
                // opposite. The caret sits in the right-hand (end) drawable slot.
                if (mMorePartFlag[0].equalsIgnoreCase("Less")) {
                    lMoreContractingParty_TV.setText("More");
                    lMoreContractingParty_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.caret_arrow_down_white, 0);
                } else if (mMorePartFlag[0].equalsIgnoreCase("More")) {
                    lMoreContractingParty_TV.setText("Less");
                    lMoreContractingParty_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.caret_arrow_up_white, 0);
                }
            }
        });
        // The returned view carries its own listener and flag, so expand/collapse state lives only
        // as long as this view instance.
        return v;
    }
}
