/*
 * Edits the display's width and height, pre-filled from the shared LED config and applied through
 * LedSetActivity.m_this. A checkbox for lx mode starts from the client's current state and stays
 * hidden. On OK, the size is sent first, and the lx mode is sent only if it differs from the
 * client's state.
 */
package com.ralroren.mcmlib;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class activity_setsize extends BaseActivity {

    pt.TLedConfig cfg = null;
    EditText txtWidth, txtHeight;
    CheckBox chklxmode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_setsize);

        cfg = UploadActivity.m_uploadActivity.client.m_LedConfig;

        txtWidth = (EditText) findViewById(R.id.txtWidth);
        txtHeight = (EditText) findViewById(R.id.txtHeight);

        TextView textView4 = (TextView) findViewById(R.id.textView4);
        if( textView4 != null && cfg.getWrapMode() > 0 ) {//屏体为多段排列，则为段宽度
            //应该为每一段的宽度
            textView4.setText(Global.ss(R.string.dzms));
        }

        txtWidth.setText("" + cfg.getScreenWidth());
        txtHeight.setText("" + cfg.getScreenHeight());

        View btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosetSize();
            }
        });

        chklxmode = (CheckBox) findViewById(R.id.chkLxMode);
        chklxmode.setChecked(UploadActivity.m_uploadActivity.client.IsLxMode());
        chklxmode.setVisibility(View.INVISIBLE);

    }

    /**
     * sa.getInt parses the text fields. A width above 1920 or a height above 1080 shows a message
     * and sends nothing: for example, 1920×1080 passes, but 1921×600 is rejected. No lower bound
     * is checked here.
     */
    void dosetSize() {
        int x = sa.getInt(txtWidth.getText().toString());
        int y = sa.getInt(txtHeight.getText().toString());
        if (x > 1920 || y > 1080) {
            sa.ShowMsgBox(activity_setsize.this, Global.ss(R.string.feifashuzhi));
            return;
        }

        LedSetActivity.m_this.setLedSize(x, y);

        // Sends 1 or 0 only when the checkbox differs from the client's current lx state, so an
        // unchanged box sends nothing.
        if( UploadActivity.m_uploadActivity.client.IsLxMode() != chklxmode.isChecked()) {
            int lx = 0;
            if( chklxmode.isChecked() ) {
                lx = 1;
            }
            UploadActivity.m_uploadActivity.client.sendLxMode(lx);
        }

        finish();
    }
}
