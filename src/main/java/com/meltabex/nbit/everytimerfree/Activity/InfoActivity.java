/*
 * Sets up the info screen. Two buttons each start another screen. An expandable list pairs each
 * help question with its answer, both taken from string array resources. The pairing goes by
 * position, so the two arrays must stay the same length and order.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.alarm.HelpAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Info: the company and open source licence screens, and the help list.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Each listener starts the other screen on top of this one, which stays on the back stack.
        findViewById(R.id.btn_info_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InfoActivity.this, CompanyActivity.class));
            }
        });
        findViewById(R.id.btn_info_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InfoActivity.this, OpenLicenseActivity.class));
            }
        });

        // One answer per question
        ArrayList<String> questions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.help_questions)));
        // Each answer becomes its own one-element child list, so group i holds question i and only
        // answer i.
        ArrayList<ArrayList<String>> answers = new ArrayList<>();
        for (String answer : getResources().getStringArray(R.array.help_answers)) {
            answers.add(new ArrayList<>(Collections.singletonList(answer)));
        }
        ExpandableListView helpList = findViewById(R.id.elv_help);
        helpList.setAdapter(new HelpAdapter(this, questions, answers));
    }
}
