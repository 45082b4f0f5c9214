/*
 * Configures the Wi-Fi network that the display joins. The phone's scan results fill a spinner,
 * each entry with a security type and signal level. The display's saved SSID is preselected; if it
 * is absent, the strongest network is. OK sends the SSID, password and type through
 * UploadActivity.setWifi, then closes both this activity and LedSetActivity. Switching rd1 off
 * asks the user before clearing the saved Wi-Fi. rd2 shows whether the client's access point name
 * matches cfg.apssid.
 */
package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activity_setwifi extends BaseActivity {

    EditText txtPwd;
    TextView txtWifi, txtAP;
    ToggleButton rd1, rd2;
    Spinner wifilist1 = null;
    /**
     * Each map holds "wifi" (the SSID), "level" (0 to 3) and "type" ("WPA", "WEP" or "NONE").
     * Spinner positions index this list directly.
     */
    List<Map<String, Object>> wifilist = new ArrayList<Map<String, Object>>();//存放wifi列表的listview

    SimpleAdapter data1 = null;

    View pnlWifi = null;

    int tag_wifi = 0;

    /**
     * The display's saved SSID, read from the config in onCreate. RefreshWifiList uses it to
     * preselect; an empty value means there is nothing to prefer.
     */
    String m_DefaultSSID = "";

    /**
     * The spinner position, or -1 before any selection. dosetWifi ignores OK while it is out of
     * range.
     */
    int m_selectWifiIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setwifi);

        pnlWifi = findViewById(R.id.pnlWifi);

        txtPwd = (EditText) findViewById(R.id.txtPwd);
        txtWifi = (TextView) findViewById(R.id.txtWifi);

        rd1 = (ToggleButton) findViewById(R.id.rd1);
        rd2 = (ToggleButton) findViewById(R.id.rd2);  // 开关

        // The config may be null, and then the switch, panel and text keep their layout defaults.
        // An empty SSID starts with the switch off and the panel hidden.
        pt.TLedConfig cfg = UploadActivity.getLedConfig();
        if (cfg != null) {
            m_DefaultSSID = cfg.SSID;
            if (cfg.SSID.length() > 0) {
                rd1.setChecked(true);
                pnlWifi.setVisibility(View.VISIBLE);
            } else {
                rd1.setChecked(false);
                pnlWifi.setVisibility(View.INVISIBLE);
            }
            txtWifi.setText(cfg.SSID);
        }

        wifilist1 = (Spinner) findViewById(R.id.wifilist);

        data1 = new SimpleAdapter(activity_setwifi.this, wifilist, R.layout.item_wifi,
                new String[]{"wifi"},
                new int[] {R.id.text1});
        wifilist1.setAdapter(data1);

        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> map = wifilist.get(i);
                String ssid = map.get("wifi").toString();
                m_selectWifiIndex = i;
                System.out.println("select " + ssid );
                showWifiInfo(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        wifilist1.setOnItemSelectedListener(selectedListener);
        // Runs after m_DefaultSSID and the listener are set, so the preselection and the info
        // fields use the saved SSID.
        RefreshWifiList();

        // Turning the switch on only shows the panel and focuses the password field. Turning it
        // off goes to clearWifi, which may ask for confirmation.
        rd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    pnlWifi.setVisibility(View.VISIBLE);
                    EditText txtPwd = (EditText) findViewById(R.id.txtPwd);
                    txtPwd.requestFocus();
                    tag_wifi = 1;
                } else {
                    clearWifi();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_setwifi.this.finish();

            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosetWifi();
            }
        });

        txtAP = (TextView) findViewById(R.id.txtAP);
        if (cfg != null && UploadActivity.m_uploadActivity.client != null) {
            txtAP.setText(cfg.apssid);
            // Switch rd2 is on only when the client's access point name equals cfg.apssid; getAP
            // must not return null.
            if (UploadActivity.m_uploadActivity.client.getAP().equals(cfg.apssid)) {
                rd2.setChecked(true);
            }
            else
                rd2.setChecked(false);
        }
    }
    /**
     * Levels 3 and above share one label, 2 gets another, and 0 or 1 gets a third.
     */
    String getLevel( int level ) {
        if( level >= 3) return Global.ss(R.string.qiang);
        else if( level == 2 ) return Global.ss(R.string.zhong);
        else return Global.ss(R.string.ruo);
    }
    /**
     * Fills the type and level fields from list entry i, which must be a valid position.
     */
    void showWifiInfo(int i ) {
        Map<String, Object> map = wifilist.get(i);
        String ssid = map.get("wifi").toString();
        TextView txtWifiType = (TextView) findViewById(R.id.txtWifiType);
        txtWifiType.setText( map.get("type").toString());
        TextView txtLevel = (TextView) findViewById(R.id.txtLevel);
        txtLevel.setText( getLevel( (int)map.get("level")));

    }
    /**
     * With no saved SSID, it only hides the panel and clears the text; no dialog appears and
     * nothing is sent. Otherwise, confirming sends an empty SSID, password and type and updates
     * LedSetActivity's label. Cancelling re-checks rd1, which fires its listener with true and
     * shows the panel again.
     */
    void clearWifi() {
        pt.TLedConfig cfg = UploadActivity.getLedConfig();
        if( cfg == null || cfg.SSID.length() == 0 ) {
            pnlWifi.setVisibility(View.INVISIBLE);
            txtWifi.setText("");
            return;
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(activity_setwifi.this);
        ab.setMessage(Global.ss(R.string.qkdpyldwifiljsz))
                .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空屏体默认Wi-Fi
                        rd1.setChecked(false);
                        pnlWifi.setVisibility(View.INVISIBLE);
                        txtWifi.setText("");
                        UploadActivity.m_uploadActivity.setWifi("", "", "");
                        LedSetActivity.m_this.txtLedWifi.setText(Global.ss(R.string.weishezhi));
                    }
                })
                .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        rd1.setChecked(true);
                    }
                })
                .show();
    }

    /**
     * Does nothing unless a valid entry is selected. A password is required unless the type is
     * "NONE". rd2 is unchecked before sending. Afterwards, this activity finishes and
     * LedSetActivity is given RESULT_OK and finished too.
     */
    void dosetWifi() {
        if (m_selectWifiIndex < 0 || m_selectWifiIndex >= wifilist.size()) {
        }else {
            Map<String, Object> map = wifilist.get(m_selectWifiIndex);
            String ssid = map.get("wifi").toString();
            String pwd = txtPwd.getText().toString();
            String type = map.get("type").toString();
            if (pwd.length() == 0 && !type.equals("NONE")) {
                sa.ShowMsgBox(activity_setwifi.this, Global.ss(R.string.wifimmbnwk));
                return;
            }

            // 取消屏体Wi-Fi
            rd2.setChecked(false);
            UploadActivity.m_uploadActivity.setWifi(ssid, pwd, type);

            LedSetActivity.m_this.txtLedWifi.setText(Global.ss(R.string.yishezhi));

            finish();
            LedSetActivity.m_this.setResult(RESULT_OK);
            LedSetActivity.m_this.finish();
        }

    }

    /**
     * Rebuilds the list from the latest scan results, without starting a new scan.
     */
    void RefreshWifiList()
    {
        wifilist.clear();
        WifiManager wifiManager = (WifiManager) getSystemService(getApplicationContext().WIFI_SERVICE );
        List<ScanResult> scanResults = wifiManager.getScanResults();       //每一个ScanResult的信息包含SSID、BSSID等，整合放到ScanResults中
        int index = -1;
        int pingmuidx = -1;
        int max = Integer.MIN_VALUE;
        int i = 0;
        for( ScanResult sr: scanResults ) {
            String ssid = sr.SSID;
            // Skips SSIDs that begin with the fixed access-point prefix, so they never appear in
            // the list.
            if( ssid.indexOf("MC100AP") == 0 ) continue;
            String capab = sr.capabilities;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("wifi", sr.SSID );
            // Maps the raw RSSI into 4 buckets, 0 to 3, which getLevel later turns into a label.
            int level = WifiManager.calculateSignalLevel(sr.level, 4);
            map.put("level", level);

            // "type" defaults to NONE and is refined only when capabilities is non-empty.
            map.put("type", "NONE");
            // WPA wins when both markers appear. For example, "[WPA2-PSK-CCMP][ESS]" becomes WPA,
            // and "[ESS]" stays NONE.
            if( capab.length() > 0 ) {
                if( capab.contains("WPA") || capab.contains("wpa") ) {
                    map.put("type", "WPA");
                } else if( capab.contains("WEP") || capab.contains("wep") ) {
                    map.put("type", "WEP");
                } else {
                    map.put("type", "NONE");
                }
            }

            // If the saved SSID appears more than once, the last match wins, because later entries
            // overwrite pingmuidx.
            if( m_DefaultSSID.length() > 0 &&
                    m_DefaultSSID.equals(sr.SSID)) {
                pingmuidx = i;//另外记录屏体的索引
            }
            // Compares raw dBm values, so -45 beats -70. i counts only added entries, so both
            // index and pingmuidx match list positions.
            if( ssid.indexOf("MC100AP") < 0 ) {
                if (sr.level > max) {
                    max = sr.level;
                    index = i;
                }
            }
            wifilist.add(map);
            i ++;
        }
        data1.notifyDataSetChanged();

        //先找屏体内置的
        if( pingmuidx >= 0 ) { // 选择的默认Wi-Fi改为屏体的Wi-Fi
            index = pingmuidx;
        }
        if( index >= 0 ) {
            wifilist1.setSelection(index);
            showWifiInfo(index);
        }
    }
}
