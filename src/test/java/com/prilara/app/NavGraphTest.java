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

import java.util.HashSet;
import java.util.Set;

/** S3: every screen fragment of the app is a destination of the graph, and each one opens. */
public class NavGraphTest extends MainTestBase {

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
