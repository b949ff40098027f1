/*
 * Covers the launch path from splash to login to home against the local web API. startFromSplash
 * builds the splash activity, advances the main looper by one second so its delayed step runs, and
 * takes the next started screen through nextScreen, which skips intents with no component. One
 * test logs in, clears the app's in-memory token and URL, then starts again from splash to show
 * the saved login restores both and skips Login. Another walks the login form's failures in order,
 * ending with the server stopped.
 */
package bellanor.com.smartcontract;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerTestSupport {

    /** Starts Splash_Activity and returns the screen it opens after its one-second delay. */
    static Intent startFromSplash() {
        Splash_Activity lSplash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // idleFor advances the looper's clock rather than sleeping, so the delayed step runs at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextScreen(lSplash);
    }

    @Test
    public void splashWithEmptyDatabaseOpensLoginWithRegistrationKey() {
        Intent lNext = startFromSplash();
        assertEquals(Login_Activity.class.getName(), lNext.getComponent().getClassName());
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, lNext).setup().get();
        // On a first start the login form asks for the registration key.
        assertEquals(View.VISIBLE, lLogin.findViewById(R.id.RegistrationET).getVisibility());
    }

    @Test
    public void registrationAndLoginOpenHomeAndNextStartGoesStraightHome() throws Exception {
        final Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, startFromSplash()).setup().get();
        submitLogin(lLogin, mServer.registrationKey(), EMAIL, PASSWORD);
        Intent lHome = idleUntil("Home to open", new Callable<Intent>() {
            @Override
            public Intent call() {
                return nextScreen(lLogin);
            }
        });
        assertEquals(HomeActivity.class.getName(), lHome.getComponent().getClassName());

        SmartContractApplication lApp = (SmartContractApplication) lLogin.getApplication();
        String lToken = lApp.getToken();
        assertNotNull(lToken);
        // Clearing the in-memory token, URL and Constant.sURL makes the second launch restore them
        // from what the login stored.
        lApp.setToken(null);
        lApp.setURL(null);
        Constant.sURL = "";

        Intent lNext = startFromSplash();
        assertEquals(HomeActivity.class.getName(), lNext.getComponent().getClassName());
        assertEquals(lToken, lApp.getToken());
        // The restored URL must equal the server's base URL, so later requests reach the same
        // server.
        assertEquals(mServer.baseUrl(), Constant.sURL);
    }

    @Test
    public void loginErrorsShowTheirMessageAndStayOnLogin() throws Exception {
        final Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class,
                new Intent().putExtra("Registration", "True")).setup().get();

        submitLogin(lLogin, "", EMAIL, PASSWORD);
        assertEquals("Please Enter Registration Key", latestAlertMessage());

        // An encrypted value with extra characters appended is rejected as a wrong key, a separate
        // message from the empty-key case.
        submitLogin(lLogin, Utility.encryptString("x") + "Zz", EMAIL, PASSWORD);
        assertEquals("Please Enter Correct Registration Key", latestAlertMessage());

        submitLogin(lLogin, mServer.registrationKey(), "", PASSWORD);
        // Missing email and password are reported by toast, not by dialog.
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        submitLogin(lLogin, mServer.registrationKey(), EMAIL, "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());

        // Reset so the poll below waits for the dialog with the server's reply and not the earlier
        // key messages.
        ShadowAlertDialog.reset();
        submitLogin(lLogin, mServer.registrationKey(), EMAIL, "wrong");
        String lMessage = idleUntil("the server's message", new Callable<String>() {
            @Override
            public String call() {
                return ShadowAlertDialog.getLatestAlertDialog() == null ? null : latestAlertMessage();
            }
        });
        assertEquals("Invalid e-mail or password.", lMessage);

        mServer.stop();
        submitLogin(lLogin, mServer.registrationKey(), EMAIL, PASSWORD);
        idleUntil("the network message", new Callable<View>() {
            @Override
            public View call() {
                return findByText(lLogin.getWindow().getDecorView(), Constant.sNetworkMessage);
            }
        });
        // A failed request starts no screen, so the user stays on Login.
        assertNull(nextScreen(lLogin));
    }

    static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
