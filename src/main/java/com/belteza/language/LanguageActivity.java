/*
 * Shows the language names in a plain list and maps a tap to the code at the same index, so the
 * names and codes arrays must match in order and length. The choice and a first-open flag are
 * saved through PasscodeStyleSelector. The flag's old value picks between starting MainActivity
 * and posting a sticky reset for it, and the screen closes either way.
 */
package com.belteza.language;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;
import com.belteza.main.main.MainActivity;

import common.ResetActivityEvent;
import util.PasscodeStyleSelector;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the offered languages and saves the chosen code. On the first run it goes on to
 * MainActivity; later the open MainActivity is recreated in the new language.
 */
public class LanguageActivity extends BaseActivityNew {
    ListView languageList;
    String[] languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        languageCodes = getResources().getStringArray(R.array.language_codes);
        languageList = (ListView) findViewById(R.id.lv_language);
        languageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLanguageChosen(languageCodes[position]);
            }
        });
    }

    private void onLanguageChosen(String code) {
        PasscodeStyleSelector selector = new PasscodeStyleSelector();
        // Read before setFirstOpenLanguage(true) below, so the first choice sees false and every
        // later one sees true.
        boolean firstOpen = !selector.getBoolean("FIRST_OPEN_LANGUAGE", false);
        selector.setLanguageCode(code);
        selector.setFirstOpenLanguage(true);
        if (firstOpen) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // MainActivity recreates itself on its next resume.
            EventBus.getDefault().postSticky(new ResetActivityEvent(true, MainActivity.class.getSimpleName()));
        }
        finish();
    }
}
