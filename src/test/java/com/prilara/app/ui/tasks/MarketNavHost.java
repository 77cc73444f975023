package com.prilara.app.ui.tasks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.prilara.app.R;
import com.prilara.app.ui.team.TeamChatFragment;
import com.prilara.app.ui.team.TeamFragment;

/**
 * A plain host for this area's destinations (test code): a nav host under the app's id
 * nav_host_fragment_activity_main with the destination ids the code navigates to; the workspace
 * (navigation_remote_pc) is an empty fragment here.
 */
public class MarketNavHost extends AppCompatActivity {

    public static final String EXTRA_START = "start";
    public static final String EXTRA_ARGS = "args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Prilara);
        super.onCreate(savedInstanceState);
        FragmentContainerView box = new FragmentContainerView(this);
        box.setId(R.id.nav_host_fragment_activity_main);
        setContentView(box);
        NavHostFragment host = new NavHostFragment();
        getSupportFragmentManager().beginTransaction().replace(box.getId(), host)
                .setPrimaryNavigationFragment(host).commitNow();
        NavController nav = host.getNavController();
        NavigatorProvider p = nav.getNavigatorProvider();
        NavGraph graph = new NavGraph(p.getNavigator(NavGraphNavigator.class));
        add(graph, p, R.id.navigation_skills_store, TasksFragment.class);
        add(graph, p, R.id.navigation_ai_team, TeamFragment.class);
        add(graph, p, R.id.navigation_team_chat, TeamChatFragment.class);
        add(graph, p, R.id.navigation_remote_pc, Fragment.class);
        graph.setStartDestination(getIntent().getIntExtra(EXTRA_START, R.id.navigation_skills_store));
        nav.setGraph(graph, getIntent().getBundleExtra(EXTRA_ARGS));
    }

    private static void add(NavGraph graph, NavigatorProvider p, int id, Class<? extends Fragment> cls) {
        FragmentNavigator.Destination d = p.getNavigator(FragmentNavigator.class).createDestination();
        d.setId(id);
        d.setClassName(cls.getName());
        graph.addDestination(d);
    }

    public NavController nav() {
        return NavHostFragment.findNavController(getSupportFragmentManager().getPrimaryNavigationFragment());
    }
}
