/*
 * Inflates the tools hub layout and wires each tool tile to open ToolWorkspaceActivity with a
 * fixed key string. The float and translate tiles do not open directly. They hand the open call as
 * a callback to LlmToolGate.ensureOfficialAuth, and that gate decides whether and when it runs.
 * Every other tile opens immediately on tap.
 */
package com.prilara.app.ui.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.util.LlmToolGate;

public class ToolsHubFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment machinery rather than
        // adding it to the container here.
        return inflater.inflate(R.layout.fragment_tools_hub, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // requireContext is called when the tile is tapped, not at setup, so it throws if the
        // fragment is no longer attached by then.
        v.findViewById(R.id.tool_video).setOnClickListener(x ->
                ToolWorkspaceActivity.open(requireContext(), "video"));
        v.findViewById(R.id.tool_link).setOnClickListener(x ->
                ToolWorkspaceActivity.open(requireContext(), "link"));
        // These tools require official auth before opening.
        v.findViewById(R.id.tool_float).setOnClickListener(x ->
                LlmToolGate.ensureOfficialAuth(requireActivity(), () ->
                        ToolWorkspaceActivity.open(requireContext(), "float")));
        v.findViewById(R.id.tool_translate).setOnClickListener(x ->
                LlmToolGate.ensureOfficialAuth(requireActivity(), () ->
                        ToolWorkspaceActivity.open(requireContext(), "translate")));
        v.findViewById(R.id.tool_transfer).setOnClickListener(x ->
                ToolWorkspaceActivity.open(requireContext(), "transfer"));
        v.findViewById(R.id.tool_disk).setOnClickListener(x ->
                ToolWorkspaceActivity.open(requireContext(), "disk"));
        // This tile's key is "process", which differs from its view id name.
        v.findViewById(R.id.tool_video_process).setOnClickListener(x ->
                ToolWorkspaceActivity.open(requireContext(), "process"));
    }
}
