package bellanor.com.smartcontract;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import bellanor.com.smartcontract.stub.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in web API for each test, and drives the app's screens against it.
 */
abstract class StubServerTestSupport {

    static final String EMAIL = "anna.berg@example.com";
    static final String PASSWORD = "Anna#2024";

    StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(0);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background tasks go on.
     */
    static <T> T idleUntil(String pWhat, Callable<T> pCondition) throws Exception {
        long lEnd = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T lValue = pCondition.call();
            if (lValue != null && !Boolean.FALSE.equals(lValue)) {
                return lValue;
            }
            if (System.currentTimeMillis() > lEnd) {
                fail("timed out waiting for " + pWhat);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The next screen the activity started, passing over the permission request.
     */
    static Intent nextScreen(Activity pActivity) {
        Intent lIntent;
        do {
            lIntent = shadowOf(pActivity).getNextStartedActivity();
        } while (lIntent != null && lIntent.getComponent() == null);
        return lIntent;
    }

    /**
     * Fills the login screen and taps Login.
     */
    static void submitLogin(Login_Activity pLogin, String pKey, String pEmail, String pPassword) {
        if (pKey != null) {
            ((EditText) pLogin.findViewById(R.id.RegistrationET)).setText(pKey);
        }
        ((EditText) pLogin.findViewById(R.id.EmailET)).setText(pEmail);
        ((EditText) pLogin.findViewById(R.id.PasswordET)).setText(pPassword);
        pLogin.findViewById(R.id.LoginBT).performClick();
    }

    /**
     * Registers and logs in through Login_Activity and starts the HomeActivity it opens.
     */
    HomeActivity loginToHome() throws Exception {
        final Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class,
                new Intent().putExtra("Registration", "True")).setup().get();
        submitLogin(lLogin, mServer.registrationKey(), EMAIL, PASSWORD);
        Intent lHome = idleUntil("Home to open", new Callable<Intent>() {
            @Override
            public Intent call() {
                return nextScreen(lLogin);
            }
        });
        return Robolectric.buildActivity(HomeActivity.class, lHome).setup().get();
    }

    /**
     * Waits for a screen of the given class on top of HomeActivity's container, with its view.
     */
    static <T extends Fragment> T waitForScreen(final HomeActivity pHome, final Class<T> pClass) throws Exception {
        return idleUntil(pClass.getSimpleName(), new Callable<T>() {
            @Override
            public T call() {
                Fragment lTop = Utility.getVisibleFragment(pHome);
                return pClass.isInstance(lTop) && lTop.getView() != null ? pClass.cast(lTop) : null;
            }
        });
    }

    /**
     * Finds the first view on screen whose text is the given one.
     */
    static View findByText(View pRoot, String pText) {
        if (pRoot instanceof TextView && pText.contentEquals(((TextView) pRoot).getText())) {
            return pRoot;
        }
        if (pRoot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                View lFound = findByText(((ViewGroup) pRoot).getChildAt(i), pText);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }
}
