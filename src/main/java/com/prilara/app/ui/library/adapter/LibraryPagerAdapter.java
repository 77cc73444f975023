/*
 * Supplies a ViewPager2 with three library pages, each an AllMaterialsFragment created with a
 * filter key: position 0 gets "all", 1 gets "video" and 2 gets "audio".
 */
package com.prilara.app.ui.library.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prilara.app.ui.library.pages.AllMaterialsFragment;

public class LibraryPagerAdapter extends FragmentStateAdapter {

    public LibraryPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return AllMaterialsFragment.newInstance("all");
            case 1:
                return AllMaterialsFragment.newInstance("video");
            case 2:
                return AllMaterialsFragment.newInstance("audio");
            // Any position outside 0 to 2 falls back to the "all" page.
            default:
                return AllMaterialsFragment.newInstance("all");
        }
    }

    @Override
    public int getItemCount() {
        // Must match the number of cases above, because ViewPager2 only asks createFragment for
        // positions below this count.
        return 3;
    }
}
