package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start, SplashScreen as the launcher opens it (the README's start command runs this). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends TestSupport {

    @Test
    public void splashLoadsWebMenusThenOpensLoginWithoutSavedLogin() {
        server.addWebLink("Hukamnama", "http://127.0.0.1/hukamnama");
        Constants._animationLevel = 4;
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = nextStarted();
        System.out.println("Started: " + next.getComponent().getShortClassName());
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        waitFor(() -> Constants._webMenuStore.size() > 0);
        assertEquals("Hukamnama", Constants._webMenuStore.lastElement().get_title());

        ActivityController<SplashScreen> turned = Robolectric.buildActivity(SplashScreen.class).setup();
        turned.recreate();
        assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(turned.get().isFinishing());
    }

    @Test
    public void splashSendsTokenThenOpensHomeAndMyGroupsForUserWithGroups() {
        User user = loginAs("Splash", "9000000001");
        user.setGroupCount("");
        Utilties.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        Constants._animationLevel = 4;
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals(HomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        call("create_group&user_id=" + user.getId() + "&group_name=Morning&group_description=d&group_type=1");
        user.setGroupCount("1");
        Utilties.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveDeviceToken("token-1");
        Constants._animationLevel = 4;
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent groups = nextStarted();
        Intent home = nextStarted();
        System.out.println("Started: " + home.getComponent().getShortClassName() + ", " + groups.getComponent().getShortClassName());
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(MyGroupScreen.class.getName(), groups.getComponent().getClassName());
        waitFor(() -> "token-1".equals(server.user(user.getId()).get("gcm_id")));
    }
}
