/*
 * Edits remote-play preferences in RemotePlayPrefs with no separate save step. Each control is
 * initialised from the stored value before its listener is attached, so the initial setProgress or
 * setChecked calls are not written back. Each user change is written at once and sets RESULT_OK,
 * as does onPause, telling the caller to re-read the preferences. The three quality buttons store
 * the fixed bitrate values 8, 20 and 35.
 */
package com.prilara.app.ui.remoteplay;

import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prilara.app.R;

/**
 * 基础设置页：画质三档、叠加层透明度、鼠标灵敏度、滚轮反向、手柄布局可编辑 —— 保存并应用。
 */
public class RemotePlayBasicSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_basic_settings);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        Button btnSmooth = findViewById(R.id.btn_quality_smooth);
        Button btnHd = findViewById(R.id.btn_quality_hd);
        Button btnUhd = findViewById(R.id.btn_quality_uhd);
        SeekBar seekAlpha = findViewById(R.id.seek_controls_alpha);
        SeekBar seekMouse = findViewById(R.id.seek_mouse_sensitivity);
        SwitchCompat switchWheelInvert = findViewById(R.id.switch_wheel_invert);
        SwitchCompat switchPadEdit = findViewById(R.id.switch_pad_editable);

        int currentKbps = RemotePlayPrefs.getVideoBitrate(this);
        seekAlpha.setProgress(RemotePlayPrefs.getControlsAlphaProgress(this));
        seekMouse.setProgress(RemotePlayPrefs.getMouseSensitivityProgress(this));
        if (switchWheelInvert != null) {
            switchWheelInvert.setChecked(RemotePlayPrefs.getWheelInvert(this));
            switchWheelInvert.setOnCheckedChangeListener((b, c) -> {
                RemotePlayPrefs.setWheelInvert(this, c);
                setResult(android.app.Activity.RESULT_OK);
            });
        }
        if (switchPadEdit != null) {
            switchPadEdit.setChecked(RemotePlayPrefs.getPadEditable(this));
            switchPadEdit.setOnCheckedChangeListener((b, c) -> {
                RemotePlayPrefs.setPadEditable(this, c);
                setResult(android.app.Activity.RESULT_OK);
            });
        }

        highlightQuality(btnSmooth, btnHd, btnUhd, currentKbps);
        btnSmooth.setOnClickListener(v -> selectQuality(8, btnSmooth, btnHd, btnUhd));
        btnHd.setOnClickListener(v -> selectQuality(20, btnSmooth, btnHd, btnUhd));
        btnUhd.setOnClickListener(v -> selectQuality(35, btnSmooth, btnHd, btnUhd));

        seekAlpha.setOnSeekBarChangeListener(simpleSeek(p -> {
            RemotePlayPrefs.setControlsAlphaProgress(this, p);
        }));
        seekMouse.setOnSeekBarChangeListener(simpleSeek(p -> {
            RemotePlayPrefs.setMouseSensitivityProgress(this, p);
        }));
    }

    private void selectQuality(int kbps, Button smooth, Button hd, Button uhd) {
        RemotePlayPrefs.setVideoBitrate(this, kbps);
        highlightQuality(smooth, hd, uhd, kbps);
        setResult(android.app.Activity.RESULT_OK);
    }

    /**
     * Uses ranges instead of exact matches, so a stored value other than the three presets still
     * lights one tier: 12 lights HD, 50 lights UHD, and 0 or below lights smooth.
     */
    private void highlightQuality(Button smooth, Button hd, Button uhd, int kbps) {
        smooth.setAlpha(kbps <= 8 ? 1f : 0.55f);
        hd.setAlpha(kbps > 8 && kbps <= 20 ? 1f : 0.55f);
        uhd.setAlpha(kbps > 20 ? 1f : 0.55f);
    }

    private interface ProgressListener {
        void onProgress(int progress);
    }

    private SeekBar.OnSeekBarChangeListener simpleSeek(ProgressListener listener) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are persisted, yet every progress change marks the result OK.
                if (fromUser) {
                    listener.onProgress(progress);
                }
                setResult(android.app.Activity.RESULT_OK);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        setResult(android.app.Activity.RESULT_OK);
    }
}
