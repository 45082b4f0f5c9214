/*
 * Starts card setup for one LED screen whose IP, test mode and label come from the intent. It
 * keeps one static McSet, created only when none exists. Its listener selects the reported screen
 * and posts Msg_AfterAddIP, which reveals the Next button. onCreate then selects and queries the
 * IP, and warns when McSet did not initialise. onDestroy shuts McSet down and clears it, so the
 * next onCreate builds a new one. Next opens SetUnitActivity2.
 */
package com.mc.ledset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class SetCardBeginActivity extends Activity {
  String m_IP = "";

  static final int Msg_AfterAddIP = 7001; //收到屏信息

  static SetCardBeginActivity m_this = null;
  public static McSet mcset;

  View btnNext = null;

  /**
   * 1 selects the screen as "LM100_V1" right away and shows Next without waiting for a reply.
   */
  int testmode = 0;

  TextView lblmess = null;

  MainHandler handler = new MainHandler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_setcard1);

    m_this = this;

    lblmess = (TextView) findViewById(R.id.lblmess);

    Intent ii = this.getIntent();
    TextView txtLED = (TextView) findViewById(R.id.txtLED);
    if (ii != null) {
      this.m_IP = ii.getStringExtra("IP");
      this.testmode = ii.getIntExtra("testmode", 0);

      txtLED.setText(ii.getStringExtra("rem"));

    }

    // Created only when no McSet exists, so a set left by an earlier instance keeps its own
    // handler and listener.
    if (mcset == null) {
      mcset = new McSet(this, handler);
      mcset.setMcSetListener(new McSet.McSetListener() {
        @Override
        public void addLed(String ip, String txcType) {
          mcset.selectLED(ip, txcType);

          handler.sendEmptyMessage(Msg_AfterAddIP);

        }
      });
    }

    View btnReturn = findViewById(R.id.btnReturn);
    btnReturn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    btnReturn = findViewById(R.id.btnHello);
    btnReturn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mcset.doHello();
      }
    });

    btnNext = findViewById(R.id.btnNext);
    btnNext.setVisibility(View.INVISIBLE);
    btnNext.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        doNext();
      }
    });

    if (this.testmode == 1) {
      mcset.selectLED(this.m_IP, "LM100_V1");
      btnNext.setVisibility(View.VISIBLE);
    }

    // Selects the IP with an empty type first; when the screen answers the search, the listener
    // selects it again with the reported type.
    if (m_IP != null && m_IP.length() > 0) {
      mcset.selectLED(m_IP, "");
      mcset.searchIP(m_IP);
    }

    if (!mcset.IsInitOk()) {
      CommonUtils.MsgBox(this, "无法与大屏进行通讯。\n--检查后台是否已经运行了类似软件,清理\n--检查大屏版本V1986。");
      this.showMess("抱歉，无法进行设置");
    }

  }

  void showMess(String mess) {
    lblmess.setText(mess);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (mcset != null) {
      mcset.onDestroy();
    }
    mcset = null;

    // Cleared only while it still refers to this instance, so a newer instance's reference is
    // kept.
    if (m_this == this) {
      m_this = null;
    }

  }

  void doNext() {
    Intent it = new Intent(SetCardBeginActivity.this, SetUnitActivity2.class);
    startActivity(it);

    // For V4 and V1 screens it also asks McSet to fetch the send parameters after opening the
    // settings screen.
    if (McSet.isV4() || McSet.isV1()) {
      McSet.get().sendGetSendParam();
    }
  }

  class MainHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case Msg_AfterAddIP: {
          btnNext.setVisibility(View.VISIBLE);
        }
      }
    }

  }

}
