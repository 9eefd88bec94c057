/*
 * Shows a list of screen titles and, on a tap, opens the screen whose class name sits at the same
 * position in a second resource array; the GoogleplayLink entry is run in place instead of being
 * started as an activity.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The root screen: lists the app's screens and its store link. */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The tapped row indexes this array, so it must list its entries in the same order as
        // main_entry_titles and be at least as long.
        classNames = getResources().getStringArray(R.array.main_entry_classes);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.main_entry_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (classNames[position].equals(GoogleplayLink.class.getName())) {
            new GoogleplayLink().runIntent(this);
        } else {
            startActivity(new Intent().setClassName(this, classNames[position]));
        }
    }
}
