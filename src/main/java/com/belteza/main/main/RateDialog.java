/*
 * Shows a non-cancelable rating prompt with three buttons. Each button dismisses the dialog, calls
 * the listener's onDone and records the choice in RatePreferences. show() must run before any
 * click, because it creates the dialog and loads the preferences the handlers use. "No" and "rate"
 * mark rating as done, while "later" stores the current time. Rating opens this package's store
 * page, falling back to the web store page when nothing handles the market link.
 */
package com.belteza.main.main;

import rate.RatePreferences;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.kunkun.belteza.R;

import util.PasscodeStyleSelector;

import locale.LanguageManager;

public class RateDialog {
    private Button rateButton, laterButton, noButton;
    private Context context;
    private RatePreferences preferences;
    private RateListener listener;
    private Dialog dialog;

    /**
     * onDone is called exactly once per button press, whatever the choice, so callers can continue
     * their own flow from it.
     */
    public interface RateListener {
        void onDone();
    }

    public RateDialog(Context context, RateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void onNoClicked(View v) {
        dialog.dismiss();
        listener.onDone();
        preferences.putBoolean(RatePreferences.KEY_RATE_DONE, true);
    }

    private void onLaterClicked(View v) {
        dialog.dismiss();
        listener.onDone();
        preferences.putLong(RatePreferences.KEY_LATER_TIME, System.currentTimeMillis());
    }

    /**
     * The rate-done flag is saved before the store opens, so it is recorded even if starting the
     * store throws.
     */
    private void onRateClicked(View v) {
        preferences.putBoolean(RatePreferences.KEY_RATE_DONE, true);
        dialog.dismiss();
        openStore();
        listener.onDone();
    }

    private void openStore() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
        // opens it in a separate task.
        myAppLinkToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback intent carries no extra flags, and an exception from it is not caught
            // here.
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://play.google.com/store/apps/details?id="
                                            + context.getPackageName())));
        }
    }

    public void show() {
        preferences = RatePreferences.getInstance(context);
        dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog_Alert);
        LanguageManager languageManager = LanguageManager.INSTANCE;
        // The window and locale are set up before setContentView, so the layout is inflated after
        // both.
        languageManager.setupWindow(dialog.getWindow());
        languageManager.setLocale(context, new PasscodeStyleSelector().getString("language_code"));
        dialog.setContentView(R.layout.dialog_rate_style2);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches do not dismiss the dialog, so the three buttons are the
        // only exits, and each one calls onDone.
        dialog.setCancelable(false);
        rateButton = dialog.findViewById(R.id.btnRate);
        noButton = dialog.findViewById(R.id.btnNo);
        laterButton = dialog.findViewById(R.id.btnLate);
        noButton.setOnClickListener(this::onNoClicked);
        laterButton.setOnClickListener(this::onLaterClicked);
        rateButton.setOnClickListener(this::onRateClicked);
        dialog.show();
    }
}
