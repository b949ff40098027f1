/*
 * Drives the app's due-task, notification and optional-step screens under Robolectric against the
 * HTTP server held in mServer. Each test logs in, reaches a task from the dashboard or the
 * notification list, acts on it, and then checks the screen and the server's state. The helpers
 * share one pattern: perform a click, then idle the main looper until the expected screen, list or
 * dialog appears. letRowsFetch also parks AsyncTask's serial executor so that several rows'
 * requests queue before any of them runs. call reads the server's state back using the token the
 * app holds.
 */
package bellanor.com.smartcontract;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends StubServerTestSupport {

    @Test
    public void notificationsListTheirDatesAndOpenTheirTask() throws Exception {
        HomeActivity lHome = loginToHome();
        lHome.findViewById(R.id.NotificationBTLayout).performClick();
        // Rows come from getUserActivity, which keeps only the user's notifications whose task is
        // still open or that have no task.
        ListView lList = listOf(lHome, NotificationActivities_Fragment.class, R.id.NotificationActivitiesLV);
        // N1, N2, N3 and N5; N4's task is closed.
        assertEquals(4, lList.getCount());
        // The server sorts notifications newest first, so the row is found by its text rather than
        // by a fixed position.
        View lRow = lList.getAdapter().getView(rowWith(lList, "Approval needed: REQ1001"), null, lList);
        // The server sends CreatedOn as yyyy-MM-ddTHH:mm:ss, and the row splits it into a date and
        // a 12-hour time.
        assertEquals("09/02/2024", ((TextView) lRow.findViewById(R.id.NotificationDateTV)).getText().toString());
        assertEquals("11:45 AM", ((TextView) lRow.findViewById(R.id.NotificationTimeTV)).getText().toString());

        DueTask_Drilldown_Detail_Fragment lTask = open(lHome, lList, "Approval needed: REQ1001");
        assertEquals("Approve Office Supplies Framework Agreement", HomeActivity.mHeaderTV.getText().toString());
        assertEquals("Procurement - Purchase Agreement",
                ((TextView) lTask.getView().findViewById(R.id.HeadingOneTV)).getText().toString());
        assertEquals(Arrays.asList("Approve", "Reject", "Send Back"), actionsOf(lTask));
    }

    @Test
    public void dueTaskActionWithCommentIsPostedAndLeavesTheList() throws Exception {
        HomeActivity lHome = loginToHome();
        ListView lList = openMyDueTasks(lHome);
        // Matches the MyDueTask count of 3 that openMyDueTasks waits for.
        assertEquals(3, lList.getCount());

        DueTask_Drilldown_Detail_Fragment lTask = open(lHome, lList, "Review IT Support Services");
        assertEquals(Arrays.asList("Approve", "Reject"), actionsOf(lTask));
        takeAction(lTask, "Service hours are fine", "Approve");

        // The list is fetched again after the action; PostAction set the task's status to the
        // action name, so it no longer counts as open.
        lList = listOf(lHome, DueTask_Fragment.class, R.id.DueTaskLV);
        assertEquals(2, lList.getCount());
        assertEquals(-1, rowWith(lList, "Review IT Support Services"));
        // Activity comes back newest first, so entry 0 is the one PostAction appended: its title
        // is "<action> by <user name>" and its description holds the HTML-escaped comment after a
        // <br>.
        JSONObject lLatest = call(lHome, "getRequestActivity", "RequestId", "R102")
                .getJSONObject("Data").getJSONArray("Activity").getJSONObject(0);
        assertEquals("Approve by Anna Berg", lLatest.getString("Title"));
        assertTrue(lLatest.getString("description").contains("Service hours are fine"));
    }

    @Test
    public void optionalStepUsersAreSavedThenTheActionIsPosted() throws Exception {
        HomeActivity lHome = loginToHome();
        DueTask_Drilldown_Detail_Fragment lTask = open(lHome, openMyDueTasks(lHome),
                "Approve Office Supplies Framework Agreement");
        takeAction(lTask, "Approved subject to review", "Approve");

        final AlertDialog lSteps = waitForSteps();
        View lRow = stepRow(lSteps, "Additional reviewers");
        // One row per step, S1 to S4; every box starts ticked, so S4 is saved as it stands.
        assertEquals(4, ((ViewGroup) lRow.getParent()).getChildCount());
        ((Spinner) lRow.findViewById(R.id.BusinessUnitTwoSpinner)).setSelection(1);
        final Spinner lDesignations = lRow.findViewById(R.id.DesignationTwoSpinner);
        final View lUsersField = lRow.findViewById(R.id.UsersSpinnerTwo_Layout);
        // Legal's first designation, Legal Counsel, is chosen at once; its users arrive after it.
        AlertDialog lPicker = idleUntil("the users of Legal Counsel", new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                // Returning null keeps idling: first until the designation spinner has items, then
                // until a click opens a Select Users dialog. A click made before the users arrive
                // opens nothing, so the click is retried on each round.
                if (lDesignations.getSelectedItem() == null) {
                    return null;
                }
                lUsersField.performClick();
                AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
                // The steps pop-up stays the latest dialog until another one is shown, so it is
                // excluded by identity as well as by title.
                return lDialog != null && lDialog != lSteps && lDialog.isShowing()
                        && "Select Users".contentEquals(shadowOf(lDialog).getTitle()) ? lDialog : null;
            }
        });
        assertEquals("Legal Counsel", lDesignations.getSelectedItem().toString());
        ((EditText) lRow.findViewById(R.id.UserDefined_Comments_ET)).setText("Check the liability clause");
        shadowOf(lPicker).clickOnItem(1); // Maria Lopez, after David Okafor
        // The picker is confirmed before the steps pop-up, whose positive button saves the steps
        // and then posts the action.
        lPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        lSteps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ListView lList = listOf(lHome, DueTask_Fragment.class, R.id.DueTaskLV);
        assertEquals(-1, rowWith(lList, "Approve Office Supplies Framework Agreement"));
        // getOptionalWorkflowSteps looks up the task with userTask rather than openTask, so T1 can
        // still be read after the action closed it.
        JSONArray lSaved = call(lHome, "getOptionalWorkflowSteps", "TaskID", "T1").getJSONArray("Data");
        // Steps are returned in their stored order, so index 3 is the fourth step.
        JSONObject lStep = lSaved.getJSONObject(3);
        assertEquals("S4", lStep.getString("ID"));
        assertEquals("true", lStep.getString("isStepChecked"));
        assertEquals("Maria Lopez", lStep.getString("assignedTo"));
        assertEquals("Check the liability clause", lStep.getString("Comments"));
    }

    @Test
    public void eachStepRowListsTheDesignationsAndUsersOfItsOwnChoice() throws Exception {
        HomeActivity lHome = loginToHome();
        takeAction(open(lHome, openMyDueTasks(lHome), "Decide on Fleet Leasing renewal"), "", "Renew");
        AlertDialog lSteps = waitForSteps();
        View lFirst = stepRow(lSteps, "Extra reviewers");
        View lSecond = stepRow(lSteps, "Legal reviewers");

        ((Spinner) lFirst.findViewById(R.id.BusinessUnitTwoSpinner)).setSelection(1); // Legal
        letRowsFetch();
        assertEquals(Arrays.asList("David Okafor", "Maria Lopez"), usersOf(lFirst));
        // The second row has chosen nothing yet, so it has no users to offer.
        assertEquals(Arrays.asList(), usersOf(lSecond));

        // Both rows choose before their requests are sent, as when the server is slow.
        ((Spinner) lFirst.findViewById(R.id.BusinessUnitTwoSpinner)).setSelection(2); // Procurement
        ((Spinner) lSecond.findViewById(R.id.BusinessUnitTwoSpinner)).setSelection(3); // Finance
        // Both rows' business-unit requests sit behind the held executor and run in the order the
        // rows chose.
        letRowsFetch();
        assertEquals(Arrays.asList("Buyer", "Procurement Manager"), itemsOf(lFirst.findViewById(R.id.DesignationTwoSpinner)));
        assertEquals(Arrays.asList("Sam Ito"), usersOf(lFirst));
        assertEquals(Arrays.asList("Financial Controller", "Accountant"), itemsOf(lSecond.findViewById(R.id.DesignationTwoSpinner)));
        assertEquals(Arrays.asList("Lena Fischer"), usersOf(lSecond));

        // The second row's designations arrived last; the first row's choice still finds its own.
        ((Spinner) lFirst.findViewById(R.id.DesignationTwoSpinner)).setSelection(1);
        letRowsFetch();
        assertEquals(Arrays.asList("Anna Berg"), usersOf(lFirst));
    }

    @Test
    public void aPullToRefreshWithTheServerStoppedKeepsTheTasksAndShowsTheMessage() throws Exception {
        HomeActivity lHome = loginToHome();
        ListView lList = openMyDueTasks(lHome);
        // With the server stopped, the refresh's request fails while the list still holds the rows
        // loaded earlier.
        mServer.stop();
        // SwipeRefreshLayout exposes no getter for its listener, so the private field is read and
        // onRefresh is called directly, as a swipe gesture would.
        Field lListener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        lListener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) lListener.get(
                waitForScreen(lHome, DueTask_Fragment.class).getView().findViewById(R.id.swipeToRefresh))).onRefresh();
        idleUntil("the network message", () -> findByText(lHome.getWindow().getDecorView(), Constant.sNetworkMessage));
        assertEquals(View.VISIBLE, lList.getVisibility());
        assertEquals(3, lList.getCount());
    }

    /** Waits for the optional steps pop-up after an action. */
    static AlertDialog waitForSteps() throws Exception {
        return idleUntil("the steps pop-up", new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
                return lDialog != null && lDialog.isShowing()
                        && "Optional Workflow Steps".contentEquals(shadowOf(lDialog).getTitle()) ? lDialog : null;
            }
        });
    }

    /** The row of the steps pop-up that shows the step's title. */
    static View stepRow(AlertDialog pSteps, String pTitle) {
        // Climbs from the title's view to the ancestor whose grandparent is the ScrollView, which
        // is one whole step row. If the title is not shown, lRow is null and the loop throws.
        View lRow = findByText(pSteps.getWindow().getDecorView(), pTitle);
        while (!(lRow.getParent().getParent() instanceof ScrollView)) {
            lRow = (View) lRow.getParent();
        }
        return lRow;
    }

    /**
     * Runs the requests the rows' choices start, a round at a time (designations, then users): the
     * app's queue of background tasks is held until every row has asked, as a slow earlier call
     * holds it.
     */
    static void letRowsFetch() throws Exception {
        // Each round does the same thing. The blocker task occupies the serial executor. Idling
        // the main looper delivers earlier replies and lets the rows' listeners queue their
        // AsyncTasks behind the blocker. Counting down lGo then releases them in queue order.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch lHeld = new CountDownLatch(1);
            final CountDownLatch lGo = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                lHeld.countDown();
                try {
                    lGo.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor thread can still see it.
                    Thread.currentThread().interrupt();
                }
            });
            // lHeld proves the blocker has started, so work queued during the idle cannot run
            // ahead of it. The 20-second limit fails the test instead of hanging.
            assertTrue(lHeld.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            lGo.countDown();
        }
    }

    /** The names the row's Select Users list offers (none when it opens no list); closes the list. */
    static List<String> usersOf(View pRow) {
        pRow.findViewById(R.id.UsersSpinnerTwo_Layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lPicker = ShadowAlertDialog.getLatestAlertDialog();
        List<String> lNames = new ArrayList<>();
        // The title check keeps a still-showing steps pop-up from being read as a picker when the
        // click opens no list.
        if (lPicker != null && lPicker.isShowing() && "Select Users".contentEquals(shadowOf(lPicker).getTitle())) {
            for (int i = 0; i < lPicker.getListView().getCount(); i++) {
                lNames.add(lPicker.getListView().getItemAtPosition(i).toString());
            }
            // Dismissed so that a later call cannot find it still showing.
            lPicker.dismiss();
        }
        return lNames;
    }

    static List<String> itemsOf(Spinner pSpinner) {
        List<String> lItems = new ArrayList<>();
        for (int i = 0; i < pSpinner.getCount(); i++) {
            lItems.add(pSpinner.getItemAtPosition(i).toString());
        }
        return lItems;
    }

    /** Waits for the dashboard's count and taps its My Due Tasks tile. */
    static ListView openMyDueTasks(HomeActivity pHome) throws Exception {
        final TextView lCount = pHome.findViewById(R.id.MyDueTasksStatTV);
        idleUntil("the dashboard counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for "3" means this helper needs the user to still have three open tasks;
                // after an action the count differs and the wait does not end.
                return "3".contentEquals(lCount.getText());
            }
        });
        pHome.findViewById(R.id.MyDueTaskLayout).performClick();
        return listOf(pHome, DueTask_Fragment.class, R.id.DueTaskLV);
    }

    /** The list of the given screen once it is on top and filled. */
    static ListView listOf(final HomeActivity pHome, final Class<? extends Fragment> pScreen, final int pListId)
            throws Exception {
        final ListView lList = waitForScreen(pHome, pScreen).getView().findViewById(pListId);
        // A null adapter means the screen has not filled its list yet.
        return idleUntil(pScreen.getSimpleName() + "'s list", () -> lList.getAdapter() == null ? null : lList);
    }

    /** The position of the first row showing the text, or -1. */
    static int rowWith(ListView pList, String pText) {
        for (int i = 0; i < pList.getCount(); i++) {
            if (findByText(pList.getAdapter().getView(i, null, pList), pText) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row and waits for the task screen with its action buttons. */
    static DueTask_Drilldown_Detail_Fragment open(final HomeActivity pHome, ListView pList, String pRowText)
            throws Exception {
        int lPos = rowWith(pList, pRowText);
        // rowWith returns -1 when no row matches, and getView then fails for that position, so the
        // row text must be present.
        pList.performItemClick(pList.getAdapter().getView(lPos, null, pList), lPos, pList.getItemIdAtPosition(lPos));
        final DueTask_Drilldown_Detail_Fragment lTask = waitForScreen(pHome, DueTask_Drilldown_Detail_Fragment.class);
        // Child 0 of ActionLayout is the comment box, so more than one child means at least one
        // action button has been added.
        idleUntil("the task's actions", () -> ((ViewGroup) lTask.getView().findViewById(R.id.ActionLayout)).getChildCount() > 1);
        return lTask;
    }

    static List<String> actionsOf(DueTask_Drilldown_Detail_Fragment pTask) {
        LinearLayout lActions = pTask.getView().findViewById(R.id.ActionLayout);
        List<String> lNames = new ArrayList<>();
        // Starts at 1 to skip the comment box at child 0.
        for (int i = 1; i < lActions.getChildCount(); i++) {
            lNames.add(((TextView) lActions.getChildAt(i)).getText().toString());
        }
        return lNames;
    }

    static void takeAction(DueTask_Drilldown_Detail_Fragment pTask, String pComment, String pAction) {
        LinearLayout lActions = pTask.getView().findViewById(R.id.ActionLayout);
        ((EditText) lActions.getChildAt(0)).setText(pComment);
        // Clicking the button posts the action along with the comment typed into child 0.
        findByText(lActions, pAction).performClick();
    }

    /** Asks the stand-in directly with the app's token; the id is sent both as a key and a filter. */
    JSONObject call(HomeActivity pHome, String pMethod, String pName, String pValue) throws Exception {
        // The server's record lookup used by getRequestActivity reads RequestId as a top-level
        // key, while TaskID for getOptionalWorkflowSteps is read from filters.
        JSONObject lBody = new JSONObject()
                .put("UserToken", ((SmartContractApplication) pHome.getApplication()).getToken())
                .put(pName, pValue)
                .put("filters", new JSONArray().put(new JSONObject().put("Name", pName).put("Value", pValue)));
        JSONObject lReply = new JSONObject(Utility.postDataWithoutToken(mServer.baseUrl() + pMethod, lBody.toString()));
        // The server's ErrorMessage is the assertion message, so a refused call reports the
        // server's reason.
        assertEquals(lReply.optString("ErrorMessage"), "true", lReply.getString("Success"));
        return lReply;
    }
}
