/*
 * Shows a static screen by inflating fragment_ideas without attaching it to the container, since
 * the fragment manager performs the attach itself.
 */
package com.prilara.app.ui.ideas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prilara.app.R;

public class IdeasFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                           Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ideas, container, false);
    }
}
