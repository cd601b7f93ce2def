/*
 * Inflates the link-type selection layout and keeps a handle to its model input field in edModel.
 */
package com.fenlalia.app.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BaseActivity;

public class SelectLinkTypeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Model text field found in onCreate; nothing shown here reads it.
     */
    private EditText edModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_link_type);

        edModel = (EditText) findViewById(R.id.ed_model);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        }

    }
}
