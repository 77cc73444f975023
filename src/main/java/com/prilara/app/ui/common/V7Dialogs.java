/*
 * Builds dark, rounded dialogs entirely in code, with no XML layouts. Each public entry point
 * stacks a title, an optional message and a control area in a vertical LinearLayout. It then hands
 * that layout to baseDialog, which wraps it in an AlertDialog with a transparent window so the
 * rounded drawable from rounded() shows its corners. Buttons come from makeBtn or makeFullBtn, and
 * every click handler dismisses the dialog before running the caller's callback. The handlers
 * reach the dialog through a one-element array read at click time, and every size is a dp value
 * multiplied by the display density.
 */
package com.prilara.app.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * V7 dark dialogs: header + message + button row (+ optional input / list).
 * Accent primary #6366F1, secondary #25252A, card #1C1C1F, border #3F3F46.
 * No white surfaces; rounded buttons.
 */
public final class V7Dialogs {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private V7Dialogs() {}

    /**
     * Callbacks always run after the dialog has already been dismissed.
     */
    public interface Action { void run(); }
    public interface InputHandler { void submit(String text); }
    public interface ItemPicker { void pick(int index); }

    /**
     * Each colour string is parsed with Color.parseColor at every use, so each one must stay in a
     * form that parseColor accepts.
     */
    private static final String C_BG = "#1C1C1F";
    private static final String C_ROW = "#25252A";
    private static final String C_BORDER = "#3F3F46";
    private static final String C_TITLE = "#FAFAFA";
    private static final String C_BODY = "#A1A1AA";
    private static final String C_PRIMARY = "#6366F1";
    private static final String C_ON_PRIMARY = "#FFFFFF";

    /** Generic alert: up to three action buttons. Pass null/empty to hide one. */
    public static void show(Context ctx, String title, String message,
                            String primaryText, Action primary,
                            String secondaryText, Action secondary,
                            String tertiaryText, Action tertiary) {
        // Converts dp to pixels; at density 2.0 the 20 dp padding becomes 40 px, and at 2.625 the
        // result of 52.5 rounds to 53.
        float d = ctx.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * d);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // The body carries its own 18 dp rounded card with a 1 dp border, because baseDialog
        // clears the window background.
        root.setBackground(rounded(C_BG, 18 * d, C_BORDER, 1 * d));

        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextColor(Color.parseColor(C_TITLE));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Keeps the current font family and only adds bold.
        t.setTypeface(t.getTypeface(), Typeface.BOLD);
        root.addView(t);

        TextView m = new TextView(ctx);
        m.setText(message);
        m.setTextColor(Color.parseColor(C_BODY));
        m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        m.setLineSpacing(0, 1.3f);
        // Messages over 250 characters go into a ScrollView fixed at 300 dp tall, so long text
        // cannot push the buttons away. The check counts characters, not lines, so a short message
        // with many line breaks is never given a scroll view.
        if (message.length() > 250) {
            ScrollView sv = new ScrollView(ctx);
            sv.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(300 * d));
            slp.topMargin = Math.round(10 * d);
            sv.addView(m);
            root.addView(sv, slp);
        } else {
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.topMargin = Math.round(10 * d);
            root.addView(m, mlp);
        }

        LinearLayout actions = new LinearLayout(ctx);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity packs the buttons against the trailing edge of the row.
        actions.setGravity(Gravity.END);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alp.topMargin = Math.round(18 * d);
        root.addView(actions, alp);

        // The lambdas below capture this final array and read the dialog from it only when
        // clicked. Views added to the actions row after create still appear, because the dialog
        // holds the same root view.
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = baseDialog(ctx, root);

        // Buttons are added tertiary, then secondary, then primary, so the primary one ends up
        // nearest the trailing edge. A null or empty label hides that button. A label with a null
        // action still shows a button that only dismisses.
        if (!TextUtils.isEmpty(tertiaryText)) {
            actions.addView(makeBtn(ctx, tertiaryText, false, () -> {
                holder[0].dismiss(); if (tertiary != null) tertiary.run();
            }), btnLp(d));
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            actions.addView(makeBtn(ctx, secondaryText, false, () -> {
                holder[0].dismiss(); if (secondary != null) secondary.run();
            }), btnLp(d));
        }
        if (!TextUtils.isEmpty(primaryText)) {
            actions.addView(makeBtn(ctx, primaryText, true, () -> {
                holder[0].dismiss(); if (primary != null) primary.run();
            }), btnLp(d));
        }

        holder[0].show();
    }

    /** List picker: rows of items + optional secondary action button. */
    public static void list(Context ctx, String title, String message,
                            String[] items, ItemPicker picker,
                            String secondaryText, Action secondary) {
        float d = ctx.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * d);

        // The array stays empty until near the end of the method, so the row and cancel listeners
        // check it for null before dismissing.
        final AlertDialog[] holder = new AlertDialog[1];

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(rounded(C_BG, 18 * d, C_BORDER, 1 * d));

        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextColor(Color.parseColor(C_TITLE));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        t.setTypeface(t.getTypeface(), Typeface.BOLD);
        root.addView(t);

        if (!TextUtils.isEmpty(message)) {
            TextView m = new TextView(ctx);
            m.setText(message);
            m.setTextColor(Color.parseColor(C_BODY));
            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            m.setLineSpacing(0, 1.25f);
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.topMargin = Math.round(10 * d);
            root.addView(m, mlp);
        }

        LinearLayout listWrap = new LinearLayout(ctx);
        listWrap.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.topMargin = Math.round(12 * d);
        root.addView(listWrap, llp);

        // Each row captures its own copy of the index, because the loop variable keeps changing.
        // The picker receives the position in items, so tapping the third row calls pick(2). Every
        // row after the first gets 8 dp of space above it.
        for (int i = 0; i < items.length; i++) {
            final int idx = i;
            TextView row = new TextView(ctx);
            row.setText(items[i]);
            row.setTextColor(Color.parseColor(C_TITLE));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setPadding(Math.round(14 * d), Math.round(13 * d),
                    Math.round(14 * d), Math.round(13 * d));
            // Passing a null stroke makes rounded() skip the border.
            row.setBackground(rounded(C_ROW, 12 * d, null, 0));
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) rlp.topMargin = Math.round(8 * d);
            row.setLayoutParams(rlp);
            row.setOnClickListener(v -> {
                if (holder[0] != null) holder[0].dismiss();
                if (picker != null) picker.pick(idx);
            });
            listWrap.addView(row);
        }

        // The secondary action becomes a full-width button under the list, stretched by
        // MATCH_PARENT layout params rather than by makeFullBtn.
        if (!TextUtils.isEmpty(secondaryText)) {
            TextView cancel = makeFullBtn(ctx, secondaryText, false, () -> {
                if (holder[0] != null) holder[0].dismiss(); if (secondary != null) secondary.run();
            });
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.topMargin = Math.round(14 * d);
            root.addView(cancel, clp);
        }

        View target = root;
        // With more than five items, the whole card (title, message, list and cancel) is wrapped
        // in a ScrollView, so everything scrolls together. With five or fewer items, root is used
        // directly.
        if (items.length > 5) {
            ScrollView sv = new ScrollView(ctx);
            sv.setFillViewport(false);
            sv.setVerticalScrollBarEnabled(false);
            sv.addView(root);
            target = sv;
        }

        // The dialog is built only now, because the view to show may be the ScrollView wrapper
        // rather than root.
        holder[0] = baseDialog(ctx, target);
        holder[0].show();
    }

    /** Input: message + EditText + Cancel / Confirm buttons. */
    public static void input(Context ctx, String title, String message, String hint,
                             String posText, InputHandler handler,
                             String negText, Action negative) {
        float d = ctx.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * d);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(rounded(C_BG, 18 * d, C_BORDER, 1 * d));

        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextColor(Color.parseColor(C_TITLE));
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        t.setTypeface(t.getTypeface(), Typeface.BOLD);
        root.addView(t);

        if (!TextUtils.isEmpty(message)) {
            TextView m = new TextView(ctx);
            m.setText(message);
            m.setTextColor(Color.parseColor(C_BODY));
            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            m.setLineSpacing(0, 1.25f);
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.topMargin = Math.round(10 * d);
            root.addView(m, mlp);
        }

        EditText input = new EditText(ctx);
        input.setHint(hint);
        input.setHintTextColor(Color.parseColor("#71717A"));
        input.setTextColor(Color.parseColor(C_TITLE));
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Plain single-line text, with the no-suggestions flag set.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setPadding(Math.round(14 * d), Math.round(12 * d),
                Math.round(14 * d), Math.round(12 * d));
        input.setBackground(rounded(C_ROW, 12 * d, C_BORDER, 1 * d));
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = Math.round(14 * d);
        root.addView(input, ilp);

        LinearLayout btnRow = new LinearLayout(ctx);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.topMargin = Math.round(18 * d);
        root.addView(btnRow, blp);

        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = baseDialog(ctx, root);

        // The negative button is optional, but the positive button is always added, unlike in
        // show().
        if (!TextUtils.isEmpty(negText)) {
            btnRow.addView(makeBtn(ctx, negText, false, () -> {
                holder[0].dismiss(); if (negative != null) negative.run();
            }), btnLp(d));
        }
        btnRow.addView(makeBtn(ctx, posText, true, () -> {
            // A null Editable becomes "". Surrounding whitespace is trimmed, so "  abc " is
            // submitted as "abc" and blank input as "".
            String val = input.getText() == null ? "" : input.getText().toString().trim();
            // Dismissing first means the handler can open another dialog without this one still on
            // screen.
            holder[0].dismiss();
            handler.submit(val);
        }), btnLp(d));

        holder[0].show();
        // Focus is requested after show(), once the field is attached to a visible window.
        input.requestFocus();
    }

    // ---- internals ----

    private static AlertDialog baseDialog(Context ctx, View body) {
        // setCancelable(true) lets the back key dismiss the dialog without running any Action,
        // ItemPicker or InputHandler callback.
        AlertDialog dlg = new AlertDialog.Builder(ctx)
                .setView(body)
                .setCancelable(true)
                .create();
        if (dlg.getWindow() != null) {
            // A transparent window lets the body's rounded drawable define the visible shape,
            // instead of the default dialog frame.
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Sets a 0.55 dim behind the dialog; if setting it throws, the error is swallowed and
            // the dialog keeps its default dim.
            try {
                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                lp.dimAmount = 0.55f;
                dlg.getWindow().setAttributes(lp);
            } catch (Throwable ignored) {}
        }
        return dlg;
    }

    /**
     * Fills the shape with bg and rounds the corners to r pixels. A border is drawn only when
     * stroke is non-empty and strokeW is positive. Its width is rounded to whole pixels, so 1 dp
     * at density 1.5 becomes 2 px.
     */
    private static GradientDrawable rounded(String bg, float r, String stroke, float strokeW) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.parseColor(bg));
        g.setCornerRadius(r);
        if (!TextUtils.isEmpty(stroke) && strokeW > 0) {
            g.setStroke(Math.round(strokeW), Color.parseColor(stroke));
        }
        return g;
    }

    /**
     * Wrap-content size with an 8 dp start margin, which spaces neighbouring buttons in the row.
     */
    private static LinearLayout.LayoutParams btnLp(float d) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(Math.round(8 * d));
        return lp;
    }

    /**
     * A primary button gets a filled accent background with white text and no border. Any other
     * button gets the row colour, a 1 dp border and muted body text. Both use 10 dp corners and 14
     * by 10 dp padding.
     */
    private static TextView makeBtn(Context ctx, String text, boolean primary, Runnable onClick) {
        float d = ctx.getResources().getDisplayMetrics().density;
        TextView b = new TextView(ctx);
        b.setText(text);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        b.setTypeface(b.getTypeface(), Typeface.BOLD);
        b.setPadding(Math.round(14 * d), Math.round(10 * d),
                Math.round(14 * d), Math.round(10 * d));
        b.setGravity(Gravity.CENTER);
        if (primary) {
            b.setBackground(rounded(C_PRIMARY, 10 * d, null, 0));
            b.setTextColor(Color.parseColor(C_ON_PRIMARY));
        } else {
            b.setBackground(rounded(C_ROW, 10 * d, C_BORDER, 1 * d));
            b.setTextColor(Color.parseColor(C_BODY));
        }
        // Only forwards the click; the callers' Runnables do the dismissing.
        b.setOnClickListener(v -> onClick.run());
        return b;
    }

    /**
     * Reuses makeBtn and only enlarges the vertical padding to 12 dp and the text to 14 sp. The
     * width comes from the layout params the caller attaches.
     */
    private static TextView makeFullBtn(Context ctx, String text, boolean primary, Runnable onClick) {
        float d = ctx.getResources().getDisplayMetrics().density;
        TextView b = makeBtn(ctx, text, primary, onClick);
        b.setPadding(Math.round(14 * d), Math.round(12 * d),
                Math.round(14 * d), Math.round(12 * d));
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return b;
    }
}
