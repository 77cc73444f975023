/*
 * Runs a three-step wizard that turns a serialized prompt-wizard response, passed in the launching
 * Intent, into an editable video script and returns that script to the caller. onCreate binds the
 * views, loadWizardData fills the step 1 product fields and the scene pager, and updateStepUI
 * shows the current step. The scenes list is shared with the pager adapter. currentSceneIndex is
 * kept in sync by the pager callback and picks which scene loadScriptForCurrentScene turns into
 * text on entering step 3. That text joins the step 1 fields and spinner choices with the scene's
 * storyboard fields, and applyScript returns it as the "script" extra with RESULT_OK.
 */
package com.prilara.app.ui.companion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.prilara.app.R;
import com.prilara.app.network.model.AiCompanionModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频制作向导 Activity，分3步完成
 */
public class PromptWizardActivity extends AppCompatActivity {
    
    // Step indicators
    private View step1Indicator, step2Indicator, step3Indicator;
    private TextView step1Label, step2Label, step3Label;
    
    // Step containers
    private LinearLayout step1Container, step2Container, step3Container;
    
    // Step 1 views
    private TextView tvProductName, tvProductCategory, tvCoreSellingPoints, tvTargetAudience;
    private Spinner spinnerCountry, spinnerLanguage, spinnerVideoType;
    
    // Step 2 views
    private ViewPager2 scenePager;
    private TextView tvSceneIndicator;
    private Button btnPrevScene, btnNextScene;
    
    // Step 3 views
    private EditText etFinalScript;
    private TextView tvScriptLength;
    
    // Structured summary views
    private TextView tvSummaryTitle, tvSummaryPersona, tvSummaryLighting, tvSummaryCamera, tvSummaryStyles, tvSummaryActions;
    
    // Navigation buttons
    private Button btnPrev, btnNext, btnApply;
    
    // Progress
    private ProgressBar progressBar;
    
    // Data
    private AiCompanionModels.PromptWizardResponse wizardData;
    /**
     * Runs from 1 to 3; previousStep and nextStep keep it in that range, and updateStepUI derives
     * the indicators, containers and navigation buttons from it.
     */
    private int currentStep = 1;
    /**
     * Zero-based index of the scene shown in the pager, updated from onPageSelected;
     * loadScriptForCurrentScene reads it to pick the scene for step 3.
     */
    private int currentSceneIndex = 0;
    /**
     * Filled once in loadWizardData; the same list instance is handed to ScenePagerAdapter, so the
     * pager and the activity read one list.
     */
    private List<com.prilara.app.network.model.AiCompanionModels.PromptWizardScene> scenes = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt_wizard);
        
        // initViews must run before loadWizardData, which writes into the step 1 views and the
        // pager; updateStepUI then shows step 1 because currentStep starts at 1.
        initViews();
        loadWizardData();
        updateStepUI();
    }
    
    /**
     * Looks up every view by id and wires the listeners; the spinners get their adapters here,
     * before loadWizardData runs, so step 1 shows default selections from the start.
     */
    private void initViews() {
        // Step indicators
        step1Indicator = findViewById(R.id.step1_indicator);
        step2Indicator = findViewById(R.id.step2_indicator);
        step3Indicator = findViewById(R.id.step3_indicator);
        step1Label = findViewById(R.id.step1_label);
        step2Label = findViewById(R.id.step2_label);
        step3Label = findViewById(R.id.step3_label);
        
        // Step containers
        step1Container = findViewById(R.id.step1_container);
        step2Container = findViewById(R.id.step2_container);
        step3Container = findViewById(R.id.step3_container);
        
        // Step 1 views
        tvProductName = findViewById(R.id.tv_product_name);
        tvProductCategory = findViewById(R.id.tv_product_category);
        tvCoreSellingPoints = findViewById(R.id.tv_core_selling_points);
        tvTargetAudience = findViewById(R.id.tv_target_audience);
        spinnerCountry = findViewById(R.id.spinner_country);
        spinnerLanguage = findViewById(R.id.spinner_language);
        spinnerVideoType = findViewById(R.id.spinner_video_type);
        
        // Setup spinners
        setupSpinners();
        
        // Step 2 views
        scenePager = findViewById(R.id.scene_pager);
        tvSceneIndicator = findViewById(R.id.tv_scene_indicator);
        btnPrevScene = findViewById(R.id.btn_prev_scene);
        btnNextScene = findViewById(R.id.btn_next_scene);
        
        // Step 3 views
        etFinalScript = findViewById(R.id.et_final_script);
        tvScriptLength = findViewById(R.id.tv_script_length);
        
        // 🔥 确保 EditText 可以滚动（防止 ScrollView 拦截触摸事件）
        if (etFinalScript != null) {
            // ScrollingMovementMethod lets the EditText scroll its own content when the text is
            // taller than the box.
            etFinalScript.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Asking the parent chain not to intercept lets a drag inside the script box scroll
            // its text instead of the surrounding scroll container; returning false leaves the
            // normal EditText touch handling for cursor and focus in place.
            etFinalScript.setOnTouchListener((v, event) -> {
                // 允许 EditText 自行处理滚动，阻止父级 ScrollView 拦截
                ViewParent parent = v.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            });
        }
        
        // 结构化方案概览 views
        tvSummaryTitle = findViewById(R.id.tv_summary_title);
        tvSummaryPersona = findViewById(R.id.tv_summary_persona);

        tvSummaryLighting = findViewById(R.id.tv_summary_lighting);
        tvSummaryCamera = findViewById(R.id.tv_summary_camera);
        tvSummaryStyles = findViewById(R.id.tv_summary_styles);
        tvSummaryActions = findViewById(R.id.tv_summary_actions);
        
        // 调试：检查View是否找到
        Log.e("PromptWizard", "【调试】第三步结构化概览 View 是否找到：");
        Log.e("PromptWizard", "  tvSummaryTitle = " + (tvSummaryTitle != null ? "找到" : "NULL"));
        Log.e("PromptWizard", "  tvSummaryPersona = " + (tvSummaryPersona != null ? "找到" : "NULL"));
        Log.e("PromptWizard", "  tvSummaryActions = " + (tvSummaryActions != null ? "找到" : "NULL"));
        
        // Navigation buttons
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        btnApply = findViewById(R.id.btn_apply);
        
        // Progress
        progressBar = findViewById(R.id.progress_bar);
        
        // Setup button listeners
        btnPrev.setOnClickListener(v -> previousStep());
        btnNext.setOnClickListener(v -> nextStep());
        btnApply.setOnClickListener(v -> applyScript());
        // btn_close finishes without calling setResult, so the caller receives the default
        // canceled result and no script.
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        
        // Setup script text watcher
        etFinalScript.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including the setText in loadScriptForCurrentScene, so
                // the counter follows the box; length counts UTF-16 chars, e.g. 120 characters
                // shows "120 字".
                tvScriptLength.setText(s.length() + " 字");
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    /**
     * Step 1 fields are filled from the response's core data first, and each field still blank
     * afterwards is filled from the first scene.
     */
    private void loadWizardData() {
        // getSerializableExtra gives null when "wizard_data" is absent, and instanceof is false
        // for null, so a missing extra also lands in the invalid-data branch below.
        Serializable serializableExtra = getIntent().getSerializableExtra("wizard_data");
        if (serializableExtra instanceof AiCompanionModels.PromptWizardResponse) {
            this.wizardData = (AiCompanionModels.PromptWizardResponse) serializableExtra;
        }
        
        if (wizardData == null || !wizardData.success) {
            Toast.makeText(this, "提示词数据无效", Toast.LENGTH_SHORT).show();
            finish();
            // Returning skips the scene setup; onCreate still goes on to call updateStepUI while
            // the activity is finishing.
            return;
        }

        // 初始化场景数据
        if (wizardData.scenes != null) {
            scenes.clear();
            scenes.addAll(wizardData.scenes);
        }
        
        // 初始化第一步字段（如果存在）
        if (tvProductName != null) tvProductName.setText("");
        if (tvProductCategory != null) tvProductCategory.setText("");
        if (tvCoreSellingPoints != null) tvCoreSellingPoints.setText("");
        if (tvTargetAudience != null) tvTargetAudience.setText("");
        
        // 优先使用core中的数据
        if (wizardData.core != null) {
            if (wizardData.core.productName != null && !wizardData.core.productName.trim().isEmpty()) {
                tvProductName.setText(wizardData.core.productName.trim());
            }
            if (wizardData.core.productCategory != null && !wizardData.core.productCategory.trim().isEmpty()) {
                tvProductCategory.setText(wizardData.core.productCategory.trim());
            }
            if (wizardData.core.targetAudience != null && !wizardData.core.targetAudience.trim().isEmpty()) {
                tvTargetAudience.setText(wizardData.core.targetAudience.trim());
            }
        }
        
        // 如果core中的数据不完整，尝试从第一个场景中提取
        if (!scenes.isEmpty()) {
            com.prilara.app.network.model.AiCompanionModels.PromptWizardScene firstScene = scenes.get(0);
            if (tvProductName != null && (tvProductName.getText() == null || tvProductName.getText().toString().trim().isEmpty())) {
                if (firstScene.title != null && !firstScene.title.trim().isEmpty()) {
                    tvProductName.setText(firstScene.title.trim());
                }
            }
            if (tvProductCategory != null && (tvProductCategory.getText() == null || tvProductCategory.getText().toString().trim().isEmpty())) {
                if (firstScene.subject != null && !firstScene.subject.trim().isEmpty()) {
                    tvProductCategory.setText(firstScene.subject.trim());
                }
            }
            // 核心卖点：优先使用 firstScene.slogan；否则从视频脚本截取
            if (tvCoreSellingPoints != null && (tvCoreSellingPoints.getText() == null || tvCoreSellingPoints.getText().toString().trim().isEmpty())) {
                String slogan = null;
                if (firstScene.slogan != null && !firstScene.slogan.trim().isEmpty()) {
                    slogan = firstScene.slogan.trim();
                } else if (firstScene.script != null && !firstScene.script.trim().isEmpty()) {
                    String script = firstScene.script.trim();
                    // 取脚本的前60个字符作为核心卖点
                    slogan = script.length() > 60 ? script.substring(0, 60) + "..." : script;
                }
                if (slogan != null && !slogan.isEmpty()) {
                    tvCoreSellingPoints.setText(slogan);
                }
            }
            // 目标人群：使用 firstScene.subject
            if (tvTargetAudience != null && (tvTargetAudience.getText() == null || tvTargetAudience.getText().toString().trim().isEmpty())) {
                if (firstScene.subject != null && !firstScene.subject.trim().isEmpty()) {
                    tvTargetAudience.setText(firstScene.subject.trim());
                }
            }
        }

        // 设置场景ViewPager
        setupScenePager();
    }
    
    /**
     * Gives each spinner a fixed list of labels, and each starts on its first entry; the chosen
     * label text is later copied verbatim into the script, so editing these strings changes the
     * script output.
     */
    private void setupSpinners() {
        // 销售国家/地区
        String[] countries = {
            "中国 (China)", "美国 (US)", "日本 (Japan)", 
            "韩国 (Korea)", "欧洲 (Europe)", "东南亚 (Southeast Asia)", "其他 (Other)"
        };
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, 
            android.R.layout.simple_spinner_item, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(countryAdapter);
        
        // 视频语言
        String[] languages = {
            "中文 (Chinese)", "英文 (English)", "日语 (Japanese)", 
            "韩语 (Korean)", "西班牙语 (Spanish)", "法语 (French)", "德语 (German)"
        };
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, 
            android.R.layout.simple_spinner_item, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLanguage.setAdapter(languageAdapter);
        
        // 视频类型
        String[] videoTypes = {
            "UGC 种草 - 真实用户体验分享",
            "产品口播 - 主播直接介绍产品",
            "产品展示 - 纯产品特写展示",
            "痛点-解决 - 从问题到解决方案",
            "前后对比 - 使用前后效果对比",
            "反应展示 - 开箱/惊喜反应",
            "故事讲述 - 情感化叙事营销",
            "一天生活 - 产品融入日常生活"
        };
        ArrayAdapter<String> videoTypeAdapter = new ArrayAdapter<>(this, 
            android.R.layout.simple_spinner_item, videoTypes);
        videoTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVideoType.setAdapter(videoTypeAdapter);
    }
    
    /**
     * With no scenes the pager is hidden, both scene buttons are disabled, and no page callback or
     * button listener is registered. Otherwise the adapter gets the shared scenes list and the
     * index resets to 0 to match the pager's first page.
     */
    private void setupScenePager() {
        if (scenes.isEmpty()) {
            scenePager.setVisibility(View.GONE);
            tvSceneIndicator.setText("暂无方案");
            btnPrevScene.setEnabled(false);
            btnNextScene.setEnabled(false);
            return;
        }
        
        // 创建场景卡片适配器
        ScenePagerAdapter adapter = new ScenePagerAdapter(scenes);
        scenePager.setAdapter(adapter);
        
        // 初始化索引
        currentSceneIndex = 0;
        updateSceneIndicator();
        
        // 监听页面切换
        scenePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentSceneIndex = position;
                updateSceneIndicator();
            }
        });
        
        // 左右切换按钮
        btnPrevScene.setOnClickListener(v -> {
            if (currentSceneIndex > 0) {
                scenePager.setCurrentItem(currentSceneIndex - 1, true);
            }
        });
        btnNextScene.setOnClickListener(v -> {
            if (currentSceneIndex < scenes.size() - 1) {
                scenePager.setCurrentItem(currentSceneIndex + 1, true);
            }
        });
    }
    
    /**
     * Shows a one-based position, e.g. index 1 of 5 scenes reads "方案 2 / 5".
     */
    private void updateSceneIndicator() {
        if (scenes.isEmpty()) {
            tvSceneIndicator.setText("暂无方案");
        } else {
            tvSceneIndicator.setText("方案 " + (currentSceneIndex + 1) + " / " + scenes.size());
        }
    }
    
    /**
     * Going back leaves the script box as it is; leaving step 3 and returning to it rebuilds the
     * box.
     */
    private void previousStep() {
        if (currentStep > 1) {
            currentStep--;
            updateStepUI();
        }
    }
    
    /**
     * Each entry into step 3 rebuilds the script from the current step 1 values and the selected
     * scene, replacing any text typed in step 3 earlier.
     */
    private void nextStep() {
        if (currentStep < 3) {
            currentStep++;
            updateStepUI();
            
            // 如果进入第三步，加载当前选中方案的脚本
            if (currentStep == 3) {
                loadScriptForCurrentScene();
            }
        }
    }
    
    /**
     * Indicators and labels use >= so earlier steps stay highlighted, e.g. step 2 lights
     * indicators 1 and 2, while the containers use == so only the current step's content shows.
     * Prev is hidden on step 1, Next on step 3, and Apply shows only on step 3.
     */
    private void updateStepUI() {
        // 更新步骤指示器
        step1Indicator.setBackgroundResource(currentStep >= 1 ? R.drawable.step_indicator_active : R.drawable.step_indicator_inactive);
        step2Indicator.setBackgroundResource(currentStep >= 2 ? R.drawable.step_indicator_active : R.drawable.step_indicator_inactive);
        step3Indicator.setBackgroundResource(currentStep >= 3 ? R.drawable.step_indicator_active : R.drawable.step_indicator_inactive);
        
        step1Label.setTextColor(getColor(currentStep >= 1 ? R.color.primary : R.color.text_secondary));
        step2Label.setTextColor(getColor(currentStep >= 2 ? R.color.primary : R.color.text_secondary));
        step3Label.setTextColor(getColor(currentStep >= 3 ? R.color.primary : R.color.text_secondary));
        
        // 显示/隐藏步骤内容
        step1Container.setVisibility(currentStep == 1 ? View.VISIBLE : View.GONE);
        step2Container.setVisibility(currentStep == 2 ? View.VISIBLE : View.GONE);
        step3Container.setVisibility(currentStep == 3 ? View.VISIBLE : View.GONE);
        
        // 更新按钮显示
        btnPrev.setVisibility(currentStep > 1 ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(currentStep < 3 ? View.VISIBLE : View.GONE);
        btnApply.setVisibility(currentStep == 3 ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Builds the step 3 text in two parts, the step 1 values and then the selected scene's
     * storyboard, writes it into the script box, and fills the summary views from the same scene.
     * An empty scene list or an out-of-range index leaves both untouched.
     */
    private void loadScriptForCurrentScene() {
        if (scenes.isEmpty() || currentSceneIndex < 0 || currentSceneIndex >= scenes.size()) {
            return;
        }
        
        com.prilara.app.network.model.AiCompanionModels.PromptWizardScene scene = scenes.get(currentSceneIndex);
        
        // 调试：检查场景数据
        Log.e("PromptWizard", "【调试】loadScriptForCurrentScene 被调用，currentSceneIndex=" + currentSceneIndex);
        Log.e("PromptWizard", "  scene.title=" + scene.title);
        Log.e("PromptWizard", "  scene.actions=" + (scene.actions != null ? (scene.actions.size() + " items") : "null"));
        
        // 组合视频脚本：包含第一步的所有信息 + 分镜数据
        StringBuilder scriptBuilder = new StringBuilder();

        // ============================
        // 第一部分：第一步的校对信息（如果存在）
        // ============================
        boolean hasStep1Data = false;
        // Length is checked before trimming, so whitespace-only text still adds a heading line
        // with an empty value.
        if (tvProductName != null && tvProductName.getText() != null && tvProductName.getText().length() > 0) {
            hasStep1Data = true;
            scriptBuilder.append("【产品名称】").append(tvProductName.getText().toString().trim()).append("\n");
        }
        if (tvCoreSellingPoints != null && tvCoreSellingPoints.getText() != null && tvCoreSellingPoints.getText().length() > 0) {
            hasStep1Data = true;
            scriptBuilder.append("【产品卖点】").append(tvCoreSellingPoints.getText().toString().trim()).append("\n");
        }
        if (tvTargetAudience != null && tvTargetAudience.getText() != null && tvTargetAudience.getText().length() > 0) {
            hasStep1Data = true;
            scriptBuilder.append("【目标人群】").append(tvTargetAudience.getText().toString().trim()).append("\n");
        }
        // The selected item is the label string from setupSpinners, so the first country entry,
        // for example, adds a line ending in "中国 (China)".
        if (spinnerCountry != null && spinnerCountry.getSelectedItem() != null) {
            hasStep1Data = true;
            scriptBuilder.append("【销售国家/地区】").append(spinnerCountry.getSelectedItem().toString()).append("\n");
        }
        if (spinnerLanguage != null && spinnerLanguage.getSelectedItem() != null) {
            hasStep1Data = true;
            scriptBuilder.append("【视频语言】").append(spinnerLanguage.getSelectedItem().toString()).append("\n");
        }
        if (spinnerVideoType != null && spinnerVideoType.getSelectedItem() != null) {
            hasStep1Data = true;
            scriptBuilder.append("【视频类型】").append(spinnerVideoType.getSelectedItem().toString()).append("\n");
        }

        if (hasStep1Data) {
            scriptBuilder.append("\n");
        }

        // ============================
        // 第二部分：当前方案的分镜数据
        // ============================
        // 人设 / 场景描述
        if (scene.subject != null && !scene.subject.trim().isEmpty()) {
            scriptBuilder.append("【人设与场景】").append(scene.subject.trim()).append("\n");
        }

        // 光线 / 氛围
        if (scene.lighting != null && !scene.lighting.trim().isEmpty()) {
            scriptBuilder.append("【光线与氛围】").append(scene.lighting.trim()).append("\n");
        }

        // 镜头 / 运动
        if (scene.camera != null && !scene.camera.trim().isEmpty()) {
            scriptBuilder.append("【镜头与运动】").append(scene.camera.trim()).append("\n");
        }

        // 风格标签
        if (scene.styleTags != null && !scene.styleTags.isEmpty()) {
            scriptBuilder.append("【风格标签】");
            scriptBuilder.append(TextUtils.join(" / ", scene.styleTags));
            scriptBuilder.append("\n");
        }

        // 动作分镜（如果存在）
        if (scene.actions != null && !scene.actions.isEmpty()) {
            scriptBuilder.append("\n【动作分镜】\n");
            for (int i = 0; i < scene.actions.size(); i++) {
                com.prilara.app.network.model.AiCompanionModels.PromptWizardAction action = scene.actions.get(i);
                if (action == null) continue;
                // A step of 0 or less falls back to the position, e.g. the third action with step
                // 0 is numbered 3.
                int stepIndex = action.step > 0 ? action.step : (i + 1);
                scriptBuilder.append(stepIndex).append(". ");
                if (action.label != null && !action.label.trim().isEmpty()) {
                    scriptBuilder.append(action.label.trim());
                }
                if (action.description != null && !action.description.trim().isEmpty()) {
                    // The full-width colon follows only a label: with no label the builder still
                    // ends in the space of "N. ", so the line reads "2. description".
                    if (scriptBuilder.charAt(scriptBuilder.length() - 1) != ' ') {
                        scriptBuilder.append("：");
                    }
                    scriptBuilder.append(action.description.trim());
                }
                // Only a positive duration adds the note, e.g. 5 gives " （约 5 秒）"; null or 0 adds
                // nothing.
                if (action.suggestedDurationSec != null && action.suggestedDurationSec > 0) {
                    scriptBuilder.append(" （约 ").append(action.suggestedDurationSec).append(" 秒）");
                }
                scriptBuilder.append("\n");
            }
        }

        // 完整口播脚本（如果动作分镜也存在，则一起展示）
        if (scene.script != null && !scene.script.trim().isEmpty()) {
            scriptBuilder.append("\n【完整口播脚本】\n");
            scriptBuilder.append(scene.script.trim());
        }

        String script = scriptBuilder.toString();
        // Reached only when nothing at all was appended, which means scene.script can only be
        // blank here, since a non-blank script would have been appended above.
        if (script.isEmpty() && scene.script != null) {
            script = scene.script;
        }
        etFinalScript.setText(script != null ? script : "");
        
        // 滚动到脚本末尾
        if (script != null) {
            // Moves the cursor to the end of the new text.
            etFinalScript.setSelection(script.length());
        }
        
        // 更新结构化方案概览
        if (tvSummaryTitle != null) {
            String title = scene.title;
            if (title == null || title.trim().isEmpty()) {
                title = "方案 " + (currentSceneIndex + 1);
            }
            tvSummaryTitle.setText(title);
        }

        // Only null shows "-"; a blank but non-null value shows as empty text after trim.
        if (tvSummaryPersona != null) {
            String persona = scene.subject;
            tvSummaryPersona.setText(persona != null ? persona.trim() : "-");
        }

        if (tvSummaryLighting != null) {
            String lighting = scene.lighting;
            tvSummaryLighting.setText(lighting != null ? lighting.trim() : "-");
        }

        if (tvSummaryCamera != null) {
            String camera = scene.camera;
            tvSummaryCamera.setText(camera != null ? camera.trim() : "-");
        }

        if (tvSummaryStyles != null) {
            if (scene.styleTags != null && !scene.styleTags.isEmpty()) {
                tvSummaryStyles.setText(TextUtils.join(" / ", scene.styleTags));
            } else {
                tvSummaryStyles.setText("-");
            }
        }

        // 关键动作分镜：最多展示前3个
        if (tvSummaryActions != null) {
            if (scene.actions != null && !scene.actions.isEmpty()) {
                StringBuilder actionBuilder = new StringBuilder();
                int maxActions = Math.min(3, scene.actions.size());
                for (int i = 0; i < maxActions; i++) {
                    com.prilara.app.network.model.AiCompanionModels.PromptWizardAction action = scene.actions.get(i);
                    if (action == null) continue;
                    // A newline goes before each line except the first one written, so no trailing
                    // newline is left.
                    if (actionBuilder.length() > 0) {
                        actionBuilder.append("\n");
                    }
                    int stepIndex = action.step > 0 ? action.step : (i + 1);
                    actionBuilder.append(stepIndex).append(". ");
                    if (action.label != null && !action.label.trim().isEmpty()) {
                        actionBuilder.append(action.label.trim());
                    }
                    if (action.description != null && !action.description.trim().isEmpty()) {
                        if (actionBuilder.charAt(actionBuilder.length() - 1) != ' ') {
                            actionBuilder.append("：");
                        }
                        actionBuilder.append(action.description.trim());
                    }
                }
                tvSummaryActions.setText(actionBuilder.toString());
            } else {
                tvSummaryActions.setText("当前图片暂未生成动作分镜");
            }
        }
    }
    
    
    /**
     * Returns the trimmed script as the "script" extra with RESULT_OK and closes; blank text shows
     * a toast and keeps the wizard open.
     */
    private void applyScript() {
        String finalScript = etFinalScript.getText().toString().trim();
        
        if (finalScript.isEmpty()) {
            Toast.makeText(this, "脚本不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra("script", finalScript);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    
    /**
     * 场景卡片适配器
     */
    private static class ScenePagerAdapter extends RecyclerView.Adapter<ScenePagerAdapter.SceneViewHolder> {
        private final List<com.prilara.app.network.model.AiCompanionModels.PromptWizardScene> scenes;
        
        ScenePagerAdapter(List<com.prilara.app.network.model.AiCompanionModels.PromptWizardScene> scenes) {
            this.scenes = scenes;
        }
        
        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_scene_card, parent, false);
            return new SceneViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(SceneViewHolder holder, int position) {
            // position is passed on so a card without a title can be labelled by its one-based
            // number.
            holder.bind(scenes.get(position), position);
        }
        
        @Override
        public int getItemCount() {
            return scenes != null ? scenes.size() : 0;
        }
        
        static class SceneViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvSlogan;
            TextView tvSubject;
            TextView tvLighting;
            TextView tvCamera;
            TextView tvScript;
            ChipGroup chipGroupStyleTags;
            LinearLayout layoutActions;
            
            SceneViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_scene_title);
                tvSlogan = itemView.findViewById(R.id.tv_scene_slogan);
                tvSubject = itemView.findViewById(R.id.tv_scene_subject);
                tvLighting = itemView.findViewById(R.id.tv_scene_lighting);
                tvCamera = itemView.findViewById(R.id.tv_scene_camera);
                tvScript = itemView.findViewById(R.id.tv_scene_script);
                chipGroupStyleTags = itemView.findViewById(R.id.chip_group_style_tags);
                layoutActions = itemView.findViewById(R.id.layout_actions);
            }
            
            /**
             * Cards are reused across pages, so every text field is set on each bind, blanks to
             * empty text, and the chip group and action list are cleared before refilling;
             * otherwise a reused card would keep the previous scene's content.
             */
            void bind(com.prilara.app.network.model.AiCompanionModels.PromptWizardScene scene, int position) {
                // 标题
                if (scene.title != null && !scene.title.trim().isEmpty()) {
                    // Unlike the other fields, a non-blank title is shown without trimming.
                    tvTitle.setText(scene.title);
                } else {
                    tvTitle.setText("方案 " + (position + 1));
                }
                
                // Slogan
                if (scene.slogan != null && !scene.slogan.trim().isEmpty()) {
                    tvSlogan.setText(scene.slogan.trim());
                } else {
                    tvSlogan.setText("");
                }
                
                // subject
                if (scene.subject != null && !scene.subject.trim().isEmpty()) {
                    tvSubject.setText(scene.subject.trim());
                } else {
                    tvSubject.setText("");
                }
                
                // 光线 / 氛围
                if (scene.lighting != null && !scene.lighting.trim().isEmpty()) {
                    tvLighting.setText(scene.lighting.trim());
                } else {
                    tvLighting.setText("");
                }
                
                // 镜头 / 运动
                if (scene.camera != null && !scene.camera.trim().isEmpty()) {
                    tvCamera.setText(scene.camera.trim());
                } else {
                    tvCamera.setText("");
                }
                
                // 口播脚本
                if (scene.script != null && !scene.script.trim().isEmpty()) {
                    tvScript.setText(scene.script.trim());
                } else {
                    tvScript.setText("");
                }
                
                // 风格标签：动态创建 Chip
                chipGroupStyleTags.removeAllViews();
                if (scene.styleTags != null && !scene.styleTags.isEmpty()) {
                    for (String tag : scene.styleTags) {
                        if (tag == null) continue;
                        String text = tag.trim();
                        if (text.isEmpty()) continue;
                        Chip chip = new Chip(itemView.getContext());
                        chip.setText(text);
                        chip.setCheckable(false);
                        chip.setClickable(false);
                        chip.setTextSize(12f);
                        chipGroupStyleTags.addView(chip);
                    }
                }
                
                // 关键动作分镜：动态创建步骤列表
                layoutActions.removeAllViews();
                if (scene.actions != null && !scene.actions.isEmpty()) {
                    for (int i = 0; i < scene.actions.size(); i++) {
                        com.prilara.app.network.model.AiCompanionModels.PromptWizardAction action =
                                scene.actions.get(i);
                        if (action == null) continue;
                        
                        TextView tv = new TextView(itemView.getContext());
                        StringBuilder sb = new StringBuilder();
                        // Numbering, colon and duration rules match loadScriptForCurrentScene, so
                        // a card line and a script line for the same action read alike.
                        int stepIndex = action.step > 0 ? action.step : (i + 1);
                        sb.append(stepIndex).append(". ");
                        if (action.label != null && !action.label.trim().isEmpty()) {
                            sb.append(action.label.trim());
                        }
                        if (action.description != null && !action.description.trim().isEmpty()) {
                            if (sb.charAt(sb.length() - 1) != ' ') {
                                sb.append("：");
                            }
                            sb.append(action.description.trim());
                        }
                        if (action.suggestedDurationSec != null && action.suggestedDurationSec > 0) {
                            sb.append(" （约 ").append(action.suggestedDurationSec).append(" 秒）");
                        }
                        
                        tv.setText(sb.toString());
                        tv.setTextSize(14f);
                        // Colors are opaque ARGB values: dark grey for the action lines, a lighter
                        // grey for the empty-state text below.
                        tv.setTextColor(0xFF333333);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // Margins here are in pixels: 8 below each line except the one at the last
                        // index of the list.
                        lp.bottomMargin = (i == scene.actions.size() - 1) ? 0 : 8;
                        tv.setLayoutParams(lp);
                        layoutActions.addView(tv);
                    }
                } else {
                    // With no actions the card shows a single grey placeholder line instead.
                    TextView tv = new TextView(itemView.getContext());
                    tv.setText("当前图片暂未生成动作分镜");
                    tv.setTextSize(13f);
                    tv.setTextColor(0xFF999999);
                    layoutActions.addView(tv);
                }
            }
        }
    }
}
