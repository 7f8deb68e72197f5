package org.gallanix.beherenow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startsFromSplashToTheMainMenuWithTheCopyright() throws Exception {
        assertAtTheMainMenu(Host.launch(false));
    }

    @Test
    public void startsTheSameWithThePermissionPromptsGranted() throws Exception {
        assertAtTheMainMenu(Host.launch(true));
    }

    @Test
    public void anInterruptedStoragePromptCountsAsDenied() throws Exception {
        MainActivity main = Host.launch(false);
        main.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new String[0], new int[0]);
        assertEquals("Until you grant the permission, you can't use some of the application's features!", ShadowToast.getTextOfLatestToast());
    }

    private static void assertAtTheMainMenu(MainActivity main) {
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_intro_root).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_actions_wow_root).getVisibility());
        TextView copyright = main.findViewById(R.id.textViewCopyRight);
        assertEquals(true, copyright.isShown());
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR), copyright.getText().toString());
    }
}
