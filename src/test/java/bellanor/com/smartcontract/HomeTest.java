/*
 * Drives HomeActivity under Robolectric against the local web API that the base class starts
 * before each test. Each test logs in through loginToHome, then waits until the dashboard's In
 * Progress count reads 3. From there it taps tiles, records, detail tabs and the back icon. Loads
 * run in background tasks, so every step polls with idleUntil until its screen, list or file
 * appears. The helpers at the end bundle those waits so a test goes on only once the previous
 * screen is ready. Some tests change shared state by stopping the server, replacing the token or
 * pointing Constant.sURL at a second server.
 */
package bellanor.com.smartcontract;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StubServerTestSupport {

    @Test
    public void dashboardTileRecordTabsAndBackWalkTheStandInsData() throws Exception {
        final HomeActivity lHome = loginToHome();
        // data.json: R101, R102 (InApproval) and R104 are in progress; Anna's notifications N1-N3
        // have open tasks and N5 has none, N4's task is closed, so the badge counts 4.
        waitForDashboard(lHome);
        TextView lBadge = (TextView) lHome.findViewById(R.id.NotificationNumber);
        // The badge shows the count as text and must be visible once it is above zero.
        assertEquals("4", lBadge.getText().toString());
        assertEquals(View.VISIBLE, lBadge.getVisibility());
        // Once the counts arrive the loader dialog is dismissed; this assumes a dialog was shown
        // at all, since getLatestDialog returns null otherwise.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView lRecords = openInProgress(lHome);
        // Three records, matching the "3" that waitForDashboard waited for.
        assertEquals(3, lRecords.getAdapter().getCount());
        assertEquals("In Progress Contracts", HomeActivity.mHeaderTV.getText().toString());

        // R101 has 13 terms: nine show with "+More", which shows them all.
        final View lDetail = openRecord(lHome, lRecords, 0);
        assertEquals("Office Supplies Framework Agreement", HomeActivity.mHeaderTV.getText().toString());
        // rows() counts the adapter, so 9 means the adapter itself is cut short until More is
        // tapped, not just the visible area.
        assertEquals(9, rows(lDetail, R.id.RequestLV));
        lDetail.findViewById(R.id.MoreRequest_TV).performClick();
        assertEquals(13, rows(lDetail, R.id.RequestLV));

        // Draft: its latest version (D3) is written to getPath() and handed to a viewer.
        lDetail.findViewById(R.id.DraftUnselectedLayout).performClick();
        // The draft tab loads in the background, so poll until its one row exists before building
        // that row.
        waitForRows(lDetail, R.id.DraftLV, 1);
        ListView lDraftLV = (ListView) lDetail.findViewById(R.id.DraftLV);
        // getView(0, null, list) inflates a fresh row from the adapter, so the taps below reach
        // that row's own listeners without any layout pass.
        View lDraft = lDraftLV.getAdapter().getView(0, null, lDraftLV);
        lDraft.findViewById(R.id.ViewTV).performClick();
        File lFile = new File(Utility.getPath(lHome), "Office_Supplies_Framework_v3.pdf");
        // served() fetches the same document straight from the server, so the saved file must
        // match it byte for byte.
        assertArrayEquals(served("D3"), Files.readAllBytes(lFile.toPath()));
        // The viewer gets a content URI of the app's file provider, with read access granted.
        Intent lViewer = shadowOf(lHome).getNextStartedActivity();
        assertEquals(Uri.parse("content://bellanor.com.smartcontract.fileprovider/documents/Office_Supplies_Framework_v3.pdf"),
                lViewer.getData());
        // Checked as a bit mask because the intent may carry other flags as well.
        assertTrue((lViewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/pdf", lViewer.getType());

        lDraft.findViewById(R.id.VersionHistoryTV).performClick();
        // waitForScreen returns only once the history fragment is on top and has created its view.
        final DraftVersionHistory_Fragment lHistory = waitForScreen(lHome, DraftVersionHistory_Fragment.class);
        idleUntil("three versions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(lHistory.getView(), R.id.VersionHistoryLV) == 3;
            }
        });
        HomeActivity.mBackIcon.performClick();
        // The steps below keep using lDetail, so they rely on the detail fragment's old view still
        // being the live one after this round trip.
        waitForScreen(lHome, Dashboard_Drilldown_Detail_Fragment.class);

        lDetail.findViewById(R.id.ContractingPartyUnselectedLayout).performClick();
        idleUntil("two party cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Party cards are added as child views of a layout, not as list rows, so the test
                // counts children.
                return ((ViewGroup) lDetail.findViewById(R.id.ContractingPartyLayout)).getChildCount() == 2;
            }
        });
        assertNotNull(findByText(lDetail.findViewById(R.id.ContractingPartyLayout), "Northwind Traders Ltd"));

        lDetail.findViewById(R.id.ActivityLogUnselectedLayout).performClick();
        waitForRows(lDetail, R.id.ActivityLogLV, 3);
        // The oldest entry's attachment is fetched through getAttachment and written beside the draft.
        ListView lLogLV = (ListView) lDetail.findViewById(R.id.ActivityLogLV);
        findByText(lLogLV.getAdapter().getView(2, null, lLogLV), "Quotation_Northwind.pdf").performClick();
        final File lAttachment = new File(Utility.getPath(lHome), "Quotation_Northwind.pdf");
        // length() is 0 while the file is missing, so this waits until the download has written
        // content.
        idleUntil("the attachment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lAttachment.length() > 0;
            }
        });
        assertArrayEquals(served("D12"), Files.readAllBytes(lAttachment.toPath()));

        // Two back taps undo the two drill-downs: detail to list, then list to dashboard.
        HomeActivity.mBackIcon.performClick();
        waitForScreen(lHome, Dashboard_Drilldown_Fragment.class);
        HomeActivity.mBackIcon.performClick();
        waitForDashboard(lHome);
    }

    @Test
    public void anActivityRowWithASpacedNameAndAnUnopenableLinkKeepsTheLogUsable() throws Exception {
        HomeActivity lHome = loginToHome();
        waitForDashboard(lHome);
        // R102's newest entry is by "Lena  Fischer" (two spaces) and links D4.
        View lDetail = openRecord(lHome, openInProgress(lHome), 1);
        lDetail.findViewById(R.id.ActivityLogUnselectedLayout).performClick();
        waitForRows(lDetail, R.id.ActivityLogLV, 2);
        ListView lLogLV = (ListView) lDetail.findViewById(R.id.ActivityLogLV);
        View lRow = lLogLV.getAdapter().getView(0, null, lLogLV);
        // The initials come from the first letters of the name's words; the double space must not
        // yield an empty word in place of the second letter.
        assertEquals("LF", ((TextView) lRow.findViewById(R.id.InitialsTV)).getText().toString());
        // No app on the device opens the link: the tap does nothing, and the app goes on.
        shadowOf(lHome.getApplication()).checkActivities(true);
        lRow.findViewById(R.id.DocNameTV).performClick();
    }

    @Test
    public void withTheServerStoppedTheMessageShowsAndRetryReloadsTheScreen() throws Exception {
        final HomeActivity lHome = loginToHome();
        waitForDashboard(lHome);
        mServer.stop();
        lHome.findViewById(R.id.InProgressContractsLayout).performClick();
        // pNotThis is null, so any network message counts.
        final View lFirst = waitForNetworkMessage(lHome, null);
        // The list screen still opens even though its load failed.
        Fragment lList = waitForScreen(lHome, Dashboard_Drilldown_Fragment.class);
        View lListView = lList.getView();

        findByText(lHome.getWindow().getDecorView(), "Retry").performClick();
        // Retry removes the message at once, before the reload's own request fails.
        assertNull(findByText(lHome.getWindow().getDecorView(), Constant.sNetworkMessage));
        // The reload creates the screen's view again, whose load fails again with a new message.
        waitForNetworkMessage(lHome, lFirst);
        assertNotSame(lListView, lList.getView());
    }

    @Test
    public void aFailedReplyShowsTheServersErrorMessage() throws Exception {
        HomeActivity lHome = loginToHome();
        waitForDashboard(lHome);
        ((SmartContractApplication) lHome.getApplication()).setToken("unknown");
        // Clears earlier dialogs so the poll below sees only dialogs shown after the tap.
        ShadowAlertDialog.reset();
        lHome.findViewById(R.id.InProgressContractsLayout).performClick();
        String lMessage = idleUntil("the server's message", new Callable<String>() {
            @Override
            public String call() {
                // The loader is an AlertDialog too: wait past it.
                AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is a subclass of AlertDialog; returning null for it, or for no
                // dialog, keeps idleUntil polling.
                return lDialog == null || lDialog instanceof ProgressDialog ? null : shadowOf(lDialog).getMessage().toString();
            }
        });
        assertEquals("Your session has expired. Please log in again.", lMessage);
    }

    @Test
    public void aRecordWithoutPartyShowsTheNoRecordView() throws Exception {
        HomeActivity lHome = loginToHome();
        waitForDashboard(lHome);
        // The third In Progress record is R104, which has no contracting party.
        final View lDetail = openRecord(lHome, openInProgress(lHome), 2);
        lDetail.findViewById(R.id.ContractingPartyUnselectedLayout).performClick();
        idleUntil("the no-record view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lDetail.findViewById(R.id.NoRecordLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, lDetail.findViewById(R.id.ContractingPartyLayout).getVisibility());
    }

    @Test
    public void checkDateShowsServerDatesAndPassesOtherTextOn() {
        // An ISO date-time becomes day/month/year: 2024-02-01T09:15:00 gives 01/02/2024.
        assertEquals("01/02/2024", Utility.checkDate("2024-02-01T09:15:00"));
        assertEquals("", Utility.checkDate(""));
        assertEquals("01/02/2024", Utility.checkDate("01/02/2024"));
    }

    @Test
    public void aDashboardReplyWithoutChartDataStillFillsTheTiles() throws Exception {
        // Only the login's effects are kept, the saved token and server URL; the HomeActivity it
        // returns is not used.
        loginToHome();
        // Passes each dashboard call on to the stand-in and drops ChartData from its reply.
        HttpServer lNoChart = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Bound to "/", so every path reaches this handler, and each request body is forwarded
        // unchanged to the dashboard count endpoint.
        lNoChart.createContext("/", pExchange -> {
            try {
                JSONObject lReply = new JSONObject(Utility.postDataWithoutToken(mServer.baseUrl()
                        + Constant.mDashboardCount, new String(pExchange.getRequestBody().readAllBytes(), "UTF-8")));
                lReply.getJSONObject("Data").remove("ChartData");
                byte[] lBody = lReply.toString().getBytes("UTF-8");
                // The length is given up front, so the reply is sent with a fixed length rather
                // than chunked.
                pExchange.sendResponseHeaders(200, lBody.length);
                pExchange.getResponseBody().write(lBody);
            } catch (JSONException e) {
                // The handler may throw only IOException, so JSON errors are wrapped in one.
                throw new IOException(e);
            } finally {
                pExchange.close();
            }
        });
        lNoChart.start();
        // Points the app at the proxy, so the next dashboard load gets the reply without
        // ChartData.
        Constant.sURL = "http://127.0.0.1:" + lNoChart.getAddress().getPort() + "/";
        try {
            // A new HomeActivity loads its dashboard through the proxy; the test passes if the In
            // Progress count still reaches 3.
            waitForDashboard(Robolectric.buildActivity(HomeActivity.class).setup().get());
        } finally {
            lNoChart.stop(0);
        }
    }

    // ---------------------------------------------------------------------------------------------

    byte[] served(String pDocId) throws Exception {
        // Reads a document's bytes from the server's files/<id> path for comparison with what the
        // app saved.
        try (InputStream lIn = new URL(mServer.baseUrl() + "files/" + pDocId).openStream()) {
            return lIn.readAllBytes();
        }
    }

    static void waitForDashboard(final HomeActivity pHome) throws Exception {
        idleUntil("the dashboard's counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment lTop = Utility.getVisibleFragment(pHome);
                // The view is checked first because the fragment can be on top before its view is
                // created.
                return lTop instanceof Dashboard_Home_Fragment && lTop.getView() != null
                        && "3".contentEquals(((TextView) lTop.getView().findViewById(R.id.InProgressContractsStatTV)).getText());
            }
        });
    }

    /** Taps the In Progress tile and returns the list of its records once loaded. */
    static ListView openInProgress(HomeActivity pHome) throws Exception {
        pHome.findViewById(R.id.InProgressContractsLayout).performClick();
        View lRoot = waitForScreen(pHome, Dashboard_Drilldown_Fragment.class).getView();
        waitForRows(lRoot, R.id.RequestHistoryLV, 3);
        return (ListView) lRoot.findViewById(R.id.RequestHistoryLV);
    }

    /** Taps a record and returns its detail screen once its terms tab has loaded. */
    static View openRecord(HomeActivity pHome, ListView pList, int pPos) throws Exception {
        // Clicks with a freshly inflated row, passing the position as both position and id.
        pList.performItemClick(pList.getAdapter().getView(pPos, null, pList), pPos, pPos);
        final View lRoot = waitForScreen(pHome, Dashboard_Drilldown_Detail_Fragment.class).getView();
        idleUntil("the record's terms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(lRoot, R.id.RequestLV) > 0;
            }
        });
        return lRoot;
    }

    static int rows(View pRoot, int pListId) {
        ListView lList = (ListView) pRoot.findViewById(pListId);
        // Returns -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
        // been filled.
        return lList.getAdapter() == null ? -1 : lList.getAdapter().getCount();
    }

    static void waitForRows(final View pRoot, final int pListId, final int pRows) throws Exception {
        idleUntil(pRows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(pRoot, pListId) == pRows;
            }
        });
    }

    static View waitForNetworkMessage(final HomeActivity pHome, final View pNotThis) throws Exception {
        return idleUntil("the network message", new Callable<View>() {
            @Override
            public View call() {
                View lMessage = findByText(pHome.getWindow().getDecorView(), Constant.sNetworkMessage);
                // Returns null while the only message found is the excluded one, so idleUntil
                // keeps polling.
                return lMessage == pNotThis ? null : lMessage;
            }
        });
    }
}
