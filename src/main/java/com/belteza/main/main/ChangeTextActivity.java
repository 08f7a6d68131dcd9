/*
 * Shows a preference screen for the single text value stored under "key_slide_text" in the default
 * shared preferences, and keeps the edit field's text and its title equal to that stored value.
 * onCreate inflates the screen, copies the current value in and registers a listener that repeats
 * the copy on every change. onDestroy unregisters that listener.
 */
package com.belteza.main.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.kunkun.belteza.R;

public class ChangeTextActivity extends PreferenceActivity {
    EditTextPreference textPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_set_text);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String def = sharedPref.getString( "key_slide_text", "");
        textPreference = (EditTextPreference) findPreference("key_slide_text");
        textPreference.setText(def);
        textPreference.setTitle(def);
        // Registration comes after textPreference is assigned, because the listener writes to it.
        // An unset key gives an empty text and an empty title.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Changes to any other key in the same default preferences file are ignored.
            if (key.equals("key_slide_text")) {
                textPreference.setText(prefs.getString(key, ""));
                textPreference.setTitle(prefs.getString(key, ""));
            }
        }
    };

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
