/*
 * Runs the signed-in part of the app: every screen is a fragment swapped into containerView, while
 * the header and bottom bar stay in place around it. Fragments set the header's back, menu and
 * search icons, title and no-record view through the static fields. The back icon goes through
 * onBackPressed, so it behaves like the system Back key. Each screen opened from here goes through
 * openFragment, which records the swap on the back stack.
 */
package bellanor.com.smartcontract;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen after login: a header, the container that holds every screen as a fragment,
 * and the bottom bar with the Dashboard and Notification buttons.
 */
public class HomeActivity extends FragmentActivity {

    // The header and no-record views are static because the fragments read them as HomeActivity.mX.
    static ImageView mBackIcon, mMenuIcon, mSearchIcon;
    static TextView mHeaderTV;
    static LinearLayout mNoRecordLayout;

    /**
     * Each bottom button has a plain and a blue (selected) layout, and only one of each pair
     * should be visible at a time.
     */
    LinearLayout mDashboardBTLayout, mDashboardBlueBTLayout, mNotificationBTLayout, mNotificationBlueBTLayout;
    TextView mNotificationNumber, mNotificationNumberBlue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instantiateViews must run after setContentView, because findViewById searches the layout
        // set here. It also reassigns the static header fields, so they always point at the newest
        // activity's views.
        setContentView(R.layout.home_activity);
        instantiateViews();

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed pops the last transaction added by openFragment. With an empty
                // back stack it finishes the activity.
                onBackPressed();
            }
        });
        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new Search_Fragment(), "Search_Fragment");
            }
        });
        mNotificationBTLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Notification button switches itself to blue and the Dashboard button back to
                // plain before the new screen opens.
                mNotificationBlueBTLayout.setVisibility(View.VISIBLE);
                mNotificationBTLayout.setVisibility(View.GONE);
                mDashboardBlueBTLayout.setVisibility(View.GONE);
                mDashboardBTLayout.setVisibility(View.VISIBLE);
                openFragment(new NotificationActivities_Fragment(), "NotificationActivities_Fragment");
            }
        });
        mDashboardBTLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashboard_Home_Fragment shows the selected Dashboard button itself.
                openFragment(new Dashboard_Home_Fragment(), "Dashboard_Home_Fragment");
            }
        });

        // On recreation the fragment manager restores the container's fragments itself. Adding the
        // dashboard again would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerView, new Dashboard_Home_Fragment(), "Dashboard_Home_Fragment").commit();
        }
    }

    private void instantiateViews() {
        mBackIcon = (ImageView) findViewById(R.id.BackIcon);
        mMenuIcon = (ImageView) findViewById(R.id.MenuIcon);
        mSearchIcon = (ImageView) findViewById(R.id.SearchIcon);
        mHeaderTV = (TextView) findViewById(R.id.HeaderTV);
        mNoRecordLayout = (LinearLayout) findViewById(R.id.HomeNoRecordLayout);
        mDashboardBTLayout = (LinearLayout) findViewById(R.id.DashboardBTLayout);
        mDashboardBlueBTLayout = (LinearLayout) findViewById(R.id.DashboardBlueBTLayout);
        mNotificationBTLayout = (LinearLayout) findViewById(R.id.NotificationBTLayout);
        mNotificationBlueBTLayout = (LinearLayout) findViewById(R.id.NotificationBlueBTLayout);
        mNotificationNumber = (TextView) findViewById(R.id.NotificationNumber);
        mNotificationNumberBlue = (TextView) findViewById(R.id.NotificationNumberBlue);
    }

    private void openFragment(Fragment pFragment, String pTag) {
        // The four animations are enter, exit, pop-enter and pop-exit, so Back plays the reverse
        // slide. addToBackStack(null) lets Back undo this replace.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(null)
                .replace(R.id.containerView, pFragment, pTag).commit();
    }
}
