package com.prilara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** S2, S3: the four tabs from the app's start; every screen fragment is a destination that opens. */
public class NavGraphTest extends MainTestBase {

    @Test
    public void fromSplashTheFourTabsWalk() {
        signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_agree).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.prilara.app.ui.mypc.MyPcFragment", currentTab().getClass().getName());
        int[] tabs = {R.id.navigation_cloud_pc, R.id.navigation_tools, R.id.navigation_profile, R.id.navigation_my_pc};
        String[] fragments = {"cloudpc.CloudPcFragment", "tools.ToolsHubFragment", "profile.ProfileFragment",
                "mypc.MyPcFragment"};
        for (int i = 0; i < tabs.length; i++) {
            tapTab(tabs[i]);
            assertEquals("com.prilara.app.ui." + fragments[i], currentTab().getClass().getName());
        }
    }

    private static final String[] FRAGMENTS = {
            "ui.mypc.MyPcFragment", "ui.cloudpc.CloudPcFragment", "ui.tools.ToolsHubFragment",
            "ui.profile.ProfileFragment", "ui.companion.AiCompanionFragment", "ui.tasks.TasksFragment",
            "ui.team.TeamFragment", "ui.team.TeamChatFragment", "ui.skills.SkillsStoreFragment",
            "ui.transcribe.TranscribeFragment", "ui.library.LibraryFragment", "ui.mall.MallFragment",
            "ui.creation.CreationFragment", "ui.ideas.IdeasFragment"};

    @Test
    public void everyFragmentIsADestinationThatOpens() {
        launchMain();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment_activity_main);
        assertEquals(R.id.navigation_my_pc, nav.getGraph().getStartDestinationId());

        Set<String> inGraph = new HashSet<>();
        for (NavDestination d : nav.getGraph()) {
            String cls = ((FragmentNavigator.Destination) d).getClassName();
            inGraph.add(cls);
            nav.navigate(d.getId());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(d.getId(), nav.getCurrentDestination().getId());
            assertEquals(cls, currentTab().getClass().getName());
        }
        for (String f : FRAGMENTS) {
            assertTrue(f + " is not in the graph", inGraph.contains("com.prilara.app." + f));
        }
    }
}
