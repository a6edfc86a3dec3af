/*
 * Single-field editor. It reads the edit type from the intent (0 nickname, 1 ID card, 2 address),
 * pre-fills the cached value and sets the title to match. It returns the trimmed text with the
 * same type as RESULT_OK. If no user info is cached it finishes at once without a result.
 */
package com.solrifen.urgencycall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ecguard.soscall.R;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.model.UserInfo;

public class UI_UserInfoEditActivity extends BaseActivity {

    private EditText inputText;
    private Button saveButton;
    int editType;

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);

        setContentView(R.layout.activity_ui_user_info_edit);

        inputText = (EditText) findViewById(R.id.et_text);
        // A missing extra means 0; any other value gets no title or pre-fill but still returns its
        // text.
        editType = getIntent().getIntExtra("extra_user_edit_type", 0);

        final UserInfo userInfo = MySelfInfo.getInst().getUserInfo();
        if (userInfo == null) {

            // Finishing without setResult gives the caller a cancelled result, which
            // UI_UserInfoActivity ignores.
            finish();
        } else {

            if (editType == 0) {
                setTitleRes(R.string.txt_nick_name);
                inputText.setText(userInfo.getUname());
            } else if (editType == 1) {
                setTitleRes(R.string.txt_idcard);
                inputText.setText(userInfo.getIdcard());
            } else if (editType == 2) {
                setTitleRes(R.string.txt_address);
                inputText.setText(userInfo.getAddr());
            }

            saveButton = (Button) findViewById(R.id.btn_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Trimmed; an empty field still returns "", which the caller applies as a
                    // non-null value.
                    final String txt = inputText.getText().toString().trim();

                    Intent intent = new Intent();
                    // Echoes the type so the caller knows which field the text is for.
                    intent.putExtra("extra_user_edit_type", editType);
                    intent.putExtra("TEXT", txt);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
