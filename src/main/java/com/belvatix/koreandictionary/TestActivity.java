/*
 * Test screen that loads its layout and attaches a click listener to a CheckBoxEx, so each tap
 * logs a marker and the box's checked state through LogUtil.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.belvatix.koreandictionary.controls.CheckBoxEx;

import java.io.IOException;
import java.util.ArrayList;

public class TestActivity extends Activity {
    private ArrayList<String> arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before testCheckBox runs, because findViewById searches the
        // content view and would return null earlier.
        setContentView(R.layout.activity_test);
        testCheckBox();
    }

    private void testCheckBox() {
        LogUtil.log("start");
        CheckBoxEx checkBox = (CheckBoxEx) findViewById(R.id.checkBoxEx);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.log("click");
                // The listener is attached only to the CheckBoxEx, so the clicked view can be cast
                // back to that type.
                CheckBoxEx ex = (CheckBoxEx) view;
                LogUtil.log("checked=" + ex.isChecked());
            }
        });
    }

    private void testDBDictionary() {
        try {
            DBDictionary.install(this, "databases/idiom.sqlite", "idiom", false);
        } catch (IOException e) {
        }
        DBDictionary dictionary = new DBDictionary(this, "idiom", 1, "databases/idiom.sqlite");
        LogUtil.log("word=" + dictionary.randomWord());
        dictionary.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_test, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
