/*
 * Builds and shows a news dialog in code: a rounded gradient panel with a title, optional
 * subtitle, a fading divider, a fixed header, bullet notes parsed from a newline-separated string
 * and one or two pill buttons, all inside a ScrollView. Button clicks set a shared flag, dismiss
 * the dialog and run their action; the dismiss listener reads that flag, so closing the dialog any
 * other way runs the secondary action, but only when a secondary button was given. The window is
 * sized after show to at most 90% of the screen width or 520 dp.
 */
package com.lanrivia.mamutt;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Diálogo de Novedades: título, subtítulo, lista de notas en viñetas y uno o dos botones.
 */
final class Novedades {
    private Novedades() {}

    /**
     * Converts dp to rounded pixels with the activity's display metrics; e.g. 22 dp at density 2.0
     * is 44 px.
     */
    private static int dp(final Activity activity, final float value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics()));
    }

    /**
     * Makes a horizontally centred label sized in sp, bold when asked; shared by headings, notes
     * and buttons.
     */
    private static TextView texto(final Activity activity, final String text,
                                  final float sp, final int color, final boolean bold) {
        final TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    static void mostrar(final Activity activity,
                        final String titulo,
                        final String subtitulo,
                        final String notas,
                        final String textoBoton,
                        final String textoBotonSecundario,
                        final Runnable accionPrincipal,
                        final Runnable accionSecundaria) {
        // A missing or finishing activity gets no dialog and no callbacks.
        if (activity == null || activity.isFinishing()) return;

        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(activity, 22), dp(activity, 22), dp(activity, 22), dp(activity, 8));

        // Vertical dark-blue gradient; its rounded corners only show because the window background
        // is made transparent below.
        final GradientDrawable back = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.rgb(34, 58, 94), Color.rgb(20, 24, 36)});
        back.setCornerRadius(dp(activity, 18));
        root.setBackground(back);

        root.addView(texto(activity, titulo, 22.0f, Color.WHITE, true));

        if (subtitulo != null && !subtitulo.isEmpty()) {
            final TextView sub = texto(activity, subtitulo, 14.0f, Color.rgb(184, 196, 216), false);
            sub.setPadding(0, dp(activity, 6), 0, 0);
            root.addView(sub);
        }

        final View divider = new View(activity);
        divider.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.TRANSPARENT, Color.rgb(111, 200, 255), Color.TRANSPARENT}));
        final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 2));
        dividerParams.setMargins(dp(activity, 10), dp(activity, 14), dp(activity, 10), dp(activity, 10));
        root.addView(divider, dividerParams);

        final TextView cabecera = texto(activity, "Novedades", 16.0f, Color.rgb(143, 214, 255), true);
        cabecera.setPadding(0, 0, 0, dp(activity, 6));
        root.addView(cabecera);

        boolean hayNotas = false;
        if (notas != null) {
            // Each line is trimmed, which also drops a trailing \r, and a leading "- " marker is
            // removed: "  - Nuevo modo " becomes the bullet "Nuevo modo", "-x" stays "-x", and
            // blank lines are skipped.
            for (String linea : notas.split("\n")) {
                linea = linea.trim();
                if (linea.startsWith("- ")) linea = linea.substring(2).trim();
                if (linea.isEmpty()) continue;
                final TextView item = texto(activity, "\u2022  " + linea, 15.0f,
                        Color.rgb(238, 242, 248), false);
                item.setPadding(0, dp(activity, 5), 0, dp(activity, 5));
                item.setLineSpacing(0.0f, 1.1f);
                root.addView(item);
                hayNotas = true;
            }
        }
        // With no usable lines, including a null notas, one default bullet is shown.
        if (!hayNotas) {
            root.addView(texto(activity, "\u2022  Arreglos y mejoras.", 15.0f,
                    Color.rgb(238, 242, 248), false));
        }

        final LinearLayout botones = new LinearLayout(activity);
        botones.setOrientation(LinearLayout.HORIZONTAL);
        botones.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams botonesParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        botonesParams.setMargins(0, dp(activity, 18), 0, dp(activity, 12));

        // The lambdas need final holders: accionado records a button press, and dialogRef is
        // filled only once the dialog exists, hence the null checks.
        final boolean[] accionado = {false};
        final Dialog[] dialogRef = {null};

        // Added first, so the secondary button sits left of the primary one.
        if (textoBotonSecundario != null) {
            botones.addView(boton(activity, textoBotonSecundario, false, () -> {
                // The flag is set before dismiss so the dismiss listener does not run the
                // secondary action a second time.
                accionado[0] = true;
                if (dialogRef[0] != null) dialogRef[0].dismiss();
                if (accionSecundaria != null) accionSecundaria.run();
            }));
        }
        botones.addView(boton(activity, textoBoton, true, () -> {
            // Setting the flag stops the dismiss listener from also running the secondary action.
            accionado[0] = true;
            if (dialogRef[0] != null) dialogRef[0].dismiss();
            if (accionPrincipal != null) accionPrincipal.run();
        }));
        root.addView(botones, botonesParams);

        final ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(scroll);
        // Back and outside taps close the dialog; with a secondary button present, the dismiss
        // listener treats that as choosing it.
        dialog.setCancelable(true);
        dialogRef[0] = dialog;
        dialog.setOnDismissListener((di) -> {
            if (!accionado[0] && textoBotonSecundario != null && accionSecundaria != null) {
                accionSecundaria.run();
            }
        });

        if (dialog.getWindow() != null) {
            // A transparent window leaves only the rounded gradient panel visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The layout is set after show; width is min(90% of screen, 520 dp), e.g. 972 px on a
        // 1080-px screen at density 3.0, where 520 dp is 1560 px. Any exception from showing or
        // sizing is swallowed, so the method returns normally.
        try {
            dialog.show();
            if (dialog.getWindow() != null) {
                final int width = Math.min(
                        activity.getResources().getDisplayMetrics().widthPixels * 9 / 10,
                        dp(activity, 520));
                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Pill-shaped button made from a TextView: the primary one is filled light blue with dark
     * text, the other translucent white with a thin outline. Zero width with weight 1 makes one or
     * two buttons share the row equally.
     */
    private static TextView boton(final Activity activity, final String label, final boolean primary,
                                  final Runnable onClick) {
        final TextView v = texto(activity, label, 16.0f,
                primary ? Color.rgb(8, 28, 48) : Color.WHITE, true);
        v.setGravity(Gravity.CENTER);
        v.setPadding(dp(activity, 20), dp(activity, 12), dp(activity, 20), dp(activity, 12));
        final GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(activity, 24));
        if (primary) {
            bg.setColor(Color.rgb(111, 200, 255));
        } else {
            bg.setColor(Color.argb(48, 255, 255, 255));
            bg.setStroke(dp(activity, 1), Color.argb(96, 255, 255, 255));
        }
        v.setBackground(bg);
        v.setOnClickListener((btn) -> onClick.run());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(dp(activity, 6), 0, dp(activity, 6), 0);
        v.setLayoutParams(params);
        return v;
    }
}
