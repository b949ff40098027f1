/*
 * Exercises the search screen of HomeActivity against the local web API. search() opens Search
 * from the header icon unless it is already on top, picks the spinner's source by index, and sends
 * the text through the keyboard's search action. It then polls until the result count text
 * matches. The tests open a result into Search_drillDown_Fragment and walk its tabs, check that a
 * result opens from its own source, and check the empty-result view.
 */
package bellanor.com.smartcontract;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StubServerTestSupport {

    /** Opens Search from the header, picks the source and sends the text with the keyboard's search action. */
    static View search(HomeActivity pHome, int pSource, String pText, final String pExpectedCount) throws Exception {
        // Opening Search only when it is not on top lets a second call reuse the same screen and
        // its result list.
        if (!(Utility.getVisibleFragment(pHome) instanceof Search_Fragment)) {
            HomeActivity.mSearchIcon.performClick();
        }
        final View lRoot = waitForScreen(pHome, Search_Fragment.class).getView();
        ((Spinner) lRoot.findViewById(R.id.RequestSpinner)).setSelection(pSource, false);
        EditText lSearchET = lRoot.findViewById(R.id.searchET);
        lSearchET.setText(pText);
        // Calls the editor action the keyboard's search key would send, which starts the search.
        lSearchET.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(pExpectedCount, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count text is compared exactly, so the caller gives the full wording, such
                // as the singular "0 result found".
                return pExpectedCount.contentEquals(((TextView) lRoot.findViewById(R.id.ResultFoundTV)).getText());
            }
        });
        return lRoot;
    }

    @Test
    public void aMatchingContractOpensItsDetails() throws Exception {
        final HomeActivity lHome = loginToHome();
        View lRoot = search(lHome, 0, "procurement", "2 results found");
        // Second search on the same screen with source index 1, replacing the first search's
        // results.
        lRoot = search(lHome, 1, "Service Agreement", "3 results found");
        ListView lResults = lRoot.findViewById(R.id.RequestHistoryLV);
        // A null view is accepted; position 1 opens the second of the three results.
        lResults.performItemClick(null, 1, 1);

        final View lDetail = waitForScreen(lHome, Search_drillDown_Fragment.class).getView();
        awaitListFilled(lDetail, R.id.RequestLV);
        assertNotNull(findByText(lDetail, "CON2002"));
        // C202 has no request status: the detail shows its contract status.
        assertEquals("Executed", ((TextView) lDetail.findViewById(R.id.HeadingTwoTV)).getText().toString());

        lDetail.findViewById(R.id.DraftUnselectedLayout).performClick();
        awaitListFilled(lDetail, R.id.DraftLV);
        lDetail.findViewById(R.id.ContractingPartyUnselectedLayout).performClick();
        // The parties are child views of a layout, so the test waits for any child to appear.
        idleUntil("the parties", () -> ((ViewGroup) lDetail.findViewById(R.id.ContractingPartyLayout)).getChildCount() > 0);
        lDetail.findViewById(R.id.ActivityLogUnselectedLayout).performClick();
        awaitListFilled(lDetail, R.id.ActivityLogLV);
    }

    @Test
    public void aResultOpensFromItsOwnSourceAfterTheSpinnerChanges() throws Exception {
        HomeActivity lHome = loginToHome();
        View lRoot = search(lHome, 1, "Service Agreement", "3 results found");
        // With the box emptied, picking Request sends no search: the contracts stay listed.
        ((EditText) lRoot.findViewById(R.id.searchET)).setText("");
        ((Spinner) lRoot.findViewById(R.id.RequestSpinner)).setSelection(0, false);
        ((ListView) lRoot.findViewById(R.id.RequestHistoryLV)).performItemClick(null, 1, 1);

        View lDetail = waitForScreen(lHome, Search_drillDown_Fragment.class).getView();
        awaitListFilled(lDetail, R.id.RequestLV);
        assertNotNull(findByText(lDetail, "CON2002"));
    }

    @Test
    public void noMatchShowsNoRecordAndZeroCount() throws Exception {
        HomeActivity lHome = loginToHome();
        // With no match the count reads "0 result found", in the singular.
        View lRoot = search(lHome, 0, "no such contract text", "0 result found");
        assertEquals(View.VISIBLE, lRoot.findViewById(R.id.NoRecordLayout).getVisibility());
        // The list is hidden rather than left empty, so only the no-record layout shows.
        assertEquals(View.GONE, lRoot.findViewById(R.id.RequestHistoryLV).getVisibility());
    }

    static void awaitListFilled(final View pRoot, final int pListId) throws Exception {
        idleUntil("list " + pListId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ListView.getCount reads the adapter's count and is 0 while no adapter is set.
                return ((ListView) pRoot.findViewById(pListId)).getCount() > 0;
            }
        });
        // isShown also requires every ancestor to be visible, so the opened tab's list must really
        // be on screen.
        assertTrue(pRoot.findViewById(pListId).isShown());
    }
}
