/*
 * Lets the user choose the card type for the connected display and send it to the device. Three
 * radio buttons act as one exclusive group: rd[0] stands for mode 0, rd[1] for a type picked from
 * a spinner, and rd[2] for the R_JC/R_LD pair that btnSetCard5 applies. The config and card set
 * are taken by reference from UploadActivity.m_uploadActivity.client, changed in place, and sent
 * through LedSetActivity.m_this. In onCreate, RefreshCardList must run before getCardIndex,
 * because the index lookup searches the list that it builds.
 */
package com.ralroren.mcmlib;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activity_setcard extends BaseActivity {

    /**
     * Card type codes that are stored in cfg.mcnetMode and cardset.cardtype. Mode 0 is handled
     * separately through rd[0]. R_MAX is the exclusive upper bound of the loop in RefreshCardList.
     */
    public static final int R_LXY = 1;
    public static final int R_KLT = 2;
    public static final int R_DPD = 3;
    public static final int R_NW = 4;
    public static final int R_JC = 5;
    public static final int R_DL = 6;
    public static final int R_EQ = 7;
    public static final int R_LD = 8;
    public static final int R_MAX = 9;

    /**
     * Refers to the client's own config object, so writes to mcnetMode here change the client's
     * state.
     */
    pt.TLedConfig cfg = null;

    /**
     * The shared checked-change listener parses each button's tag string as that button's index in
     * this array.
     */
    RadioButton[] rd = new RadioButton[3];

    View btnSetCard5 = null;

    List<Map<String, Object>> cardlist = new ArrayList<Map<String, Object>>();

    SimpleAdapter data1 = null;

    /**
     * Spinner position that is -1 until onItemSelected fires. While it is negative, dosetCard
     * returns without doing anything, whichever radio button is checked.
     */
    int m_selectCardIndex = -1;

    /**
     * On a one-board client, every type gets the same label. Otherwise the label is chosen per
     * code. For example, 0 gives the hdmidvisc resource, R_JC and R_LD share one resource, and any
     * code outside 0–8, such as 9, falls to the default resource.
     */
    public static String getCardDesc(int type)
    {
        if( UploadActivity.m_uploadActivity.client.isOneBoard() ) {
            return Global.en2("独立播放卡", "PlayerCard");
        }
        String desc = "";
        switch (type) {
            case R_JC:
                desc = Global.ss(R.string.mc100bzk1);
                break;
            case R_LXY:
                desc = "R_LXY";
                break;
            case R_KLT:
                desc = "R_KLT";
                break;
            case R_DPD:
                desc = "R_DPD";
                break;
            case R_NW:
                desc = "R_NW";
                break;
            case R_DL:
                desc = "R_DL";
                break;
            case R_EQ:
                desc = "R_EQ";
                break;
            case R_LD:
                desc = Global.ss(R.string.mc100bzk1);
                break;
            case 0:
                desc = Global.ss(R.string.hdmidvisc);
                break;
            default:
                desc = Global.ss(R.string.bumingjieshouka);
                break;
        }
        return desc;
    }
    /**
     * Builds entries for codes 1 to 8 but skips R_JC and R_LD, so the positions 0 to 5 hold the
     * codes 1, 2, 3, 4, 6 and 7. The "name" key feeds the adapter, and dosetCard and getCardIndex
     * read "type" back. data1 must already exist, because the method ends by notifying it.
     */
    void RefreshCardList() {
        cardlist.clear();
        for( int i = 1; i < R_MAX; i ++ ) {
            if( i == R_JC || i == R_LD ) continue;
            String desc = getCardDesc(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", desc);
            map.put("type", i);
            cardlist.add(map);
        }
        data1.notifyDataSetChanged();
    }
    Spinner cardlist1;
    pt.TCardSet cardset = null;
    int mcnetMode = 0;

    DialogCardSet frmCardSet = null;
    /**
     * Holds the type chosen for R_NW while DialogCardSet is open. onExecOk applies it when the
     * dialog confirms.
     */
    int m_cardtype = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_setcard);
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_setcard.this.finish();
            }
        });
        btnSetCard5 = findViewById(R.id.btnSetCard5);
        btnSetCard5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosetCard5();
            }
        });
        rd[0] = (RadioButton) findViewById(R.id.rd0);
        rd[1] = (RadioButton) findViewById(R.id.rd1);
        rd[2] = (RadioButton) findViewById(R.id.rd2);

        cfg = UploadActivity.m_uploadActivity.client.m_LedConfig;
        cardset = UploadActivity.m_uploadActivity.client.cardset;
        mcnetMode = cfg.mcnetMode;
        // When a card set exists, its type is aligned with the config before any comparison in
        // dosetCard, so a change is judged against cfg.mcnetMode.
        if( cardset != null && cfg.mcnetMode != cardset.cardtype ) {
            cardset.cardtype = cfg.mcnetMode;
        }
        btnSetCard5.setVisibility(View.INVISIBLE);
        cardlist1 = (Spinner) findViewById(R.id.cardlist1);

        // Binds only the "name" key of each map to text1 of the item_wifi layout.
        data1 = new SimpleAdapter(activity_setcard.this, cardlist, R.layout.item_wifi,
                new String[]{ "name"},
                new int[] {R.id.text1});
        cardlist1.setAdapter(data1);

        AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> map = cardlist.get(i);
                m_selectCardIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        cardlist1.setOnItemSelectedListener(selectedListener);
        RefreshCardList();

        cardlist1.setVisibility(View.INVISIBLE);

        // Keeps the three buttons exclusive. Unchecking another button fires this listener again
        // with b false, and that call returns at once, so the calls do not recurse. refresh then
        // updates visibility.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if( b == false ) return;
                int idx = Integer.parseInt((String) (compoundButton.getTag()) );
                for( int i = 0; i < rd.length; i ++ ) {
                    if( i == idx ) continue;
                    if( rd[i].isChecked() ) rd[i].setChecked(false);
                }
                refresh();
            }
        };
        for( int i = 0; i < 3; i ++ ) {
            rd[i].setOnCheckedChangeListener(checkedListener);
        }

        // Picks the starting button from the device state. For example, mcnetMode 4 (R_NW) checks
        // rd[1] and selects spinner position 3. A mode of R_JC or R_LD has no spinner entry, so
        // getCardIndex would return -1 for it.
        if( isOneBoard() ) {
            rd[2].setChecked(true);
            btnSetCard5.setVisibility(View.VISIBLE);
        } else
            switch (cfg.mcnetMode) {
                case 0:
                    rd[0].setChecked(true);
                    break;
                case R_JC:
                case R_LD:
                    rd[2].setChecked(true);
                    btnSetCard5.setVisibility(View.VISIBLE);
                    break;
                default:
                    rd[1].setChecked(true);
                    cardlist1.setVisibility(View.VISIBLE);
                    int index = getCardIndex(cfg.mcnetMode);
                    if( index >= 0 ) {
                        cardlist1.setSelection(index);
                    }
                    break;
            }
        refresh();

        View btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dosetCard();
            }
        });

        // With no card set, OK is hidden and a message is shown; dosetCard would return early in
        // that case anyway.
        if( cardset == null ) {
            sa.MsgBox(activity_setcard.this, Global.ss(R.string.wfhqdpddqjskxxknydx));
            btnOk.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Derives the visibility of the button and the spinner from the radio state alone. It runs
     * after every check and once at the end of onCreate.
     */
    void refresh() {
        if( rd[2].isChecked() ) btnSetCard5.setVisibility(View.VISIBLE);
        else btnSetCard5.setVisibility(View.INVISIBLE);

        if( rd[1].isChecked() ) cardlist1.setVisibility(View.VISIBLE);
        else cardlist1.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns only when there is no card set and the mode is neither R_LD nor R_JC. If the card
     * set's type is not already one of those two, R_LD is chosen when ledinfo.ver is 1999 or more,
     * otherwise R_JC. The choice is written to both cardset and cfg and sent twice, 50 ms apart,
     * and that pause blocks the calling UI thread. In every case that does not return early,
     * UploadActivity.dosetCard runs and the activity finishes.
     */
    void dosetCard5() {
        if( cardset == null && cfg.mcnetMode != R_LD && cfg.mcnetMode != R_JC ) return;
        if( cardset != null && cardset.cardtype != R_LD && cardset.cardtype != R_JC ) {
            if( UploadActivity.m_uploadActivity.client.ledinfo.ver >= 1999  ) {
                cardset.cardtype = R_LD;
                cfg.mcnetMode = R_LD;
            } else {
                cardset.cardtype = R_JC;
                cfg.mcnetMode = R_JC;
            }
            LedSetActivity.m_this.setCard(cardset);
            try {
                Thread.currentThread().sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LedSetActivity.m_this.setCard(cardset);
        }
        UploadActivity.m_uploadActivity.dosetCard();
        finish();
    }
    /**
     * mc starts at 0 and is set from the checked button: rd[2] chooses by version as in
     * dosetCard5, and rd[1] reads the selected entry's type. When rd[0] is checked and the mode is
     * already 0, the method returns without closing.
     */
    void dosetCard( ) {
        if( cardset == null ) return;
        if( m_selectCardIndex < 0 ) return;

        int mc = 0;
        if( rd[2].isChecked() ) {
            mc = UploadActivity.m_uploadActivity.client.ledinfo.ver >= 1999 ? R_LD : R_JC;
        } else if( rd[0].isChecked() ) {
            if( cfg.mcnetMode == 0 ) {
                return;
            }
        } else if( rd[1].isChecked() ){
            Map<String, Object> rec = cardlist.get(m_selectCardIndex);
            mc = (int)rec.get("type");
        }
        // An unchanged type just closes the activity, except R_NW, which always goes on to the
        // dialog.
        if( cardset.cardtype == mc && mc != R_NW ) {
            finish();
            return;
        }
        if( mc == R_NW ) {
            // R_NW needs a nonzero width and height; if either is 0, an error is shown and nothing
            // is sent.
            if( cfg.screenwidth == 0 || cfg.screenheight == 0 ) {
                sa.ShowMsgBox(activity_setcard.this, Global.ss(R.string.frmcardset_err5));
                return;
            }
            // Dismisses any earlier dialog first, so at most one DialogCardSet is open at a time.
            if( frmCardSet != null ) {
                frmCardSet.dismiss();
                frmCardSet = null;
            }

            frmCardSet = new DialogCardSet(this);
            frmCardSet.setOnExecuteListener(new MyDialog.ExecuteListener() {
                @Override
                public void onExecOk(int code, int x, int y, String name) {
                    // Applies m_cardtype and sends the card set with setCardEx rather than
                    // setCard.
                    cardset.cardtype = m_cardtype;
                    cfg.mcnetMode = m_cardtype;
                    LedSetActivity.m_this.setCardEx(cardset);
                    finish();
                }

                @Override
                public void onExecCancel(int code) {
                    frmCardSet.dismiss();
                    frmCardSet = null;
                }
            });

            // m_cardtype must be set before Execute, because onExecOk reads it. The three
            // direction flags are forced to 1 before the dialog receives the card set.
            m_cardtype = mc;
            cardset.iscrossx = cardset.isright = cardset.isdown = 1;
            frmCardSet.Execute( cardset, cfg.getScreenWidth(), cfg.getScreenHeight(), cfg.getWrapMode());
        } else {
            cardset.cardtype = mc;
            cfg.mcnetMode = mc;
            LedSetActivity.m_this.setCard(cardset);
            finish();
        }
    }
    /**
     * Linear search that returns the first list position holding the given type, or -1 when the
     * type is not listed (for example R_JC).
     */
    int getCardIndex(int type ) {
        for( int i = 0; i < cardlist.size(); i ++ ) {
            Map<String, Object> map = cardlist.get(i);
            if( (int)map.get("type") == type ) return i;
        }
        return -1;
    }
    /**
     * Models A1R and A4 return true, and A1s returns false. Any other model is decided by bit
     * 0x1000 of ledinfo.tag. The model must be non-null, because equals is called on it.
     */
    boolean isOneBoard() {
        String model = UploadActivity.m_uploadActivity.client.ledinfo.model;
        if( model.equals("A1R") || model.equals("A4") ) return true;
        if( model.equals("A1s") ) return false;
        boolean ret = (UploadActivity.m_uploadActivity.client.ledinfo.tag & 0x1000) != 0;
        return  ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open dialog, so it does not outlive this activity's window.
        if( frmCardSet != null ) {
            frmCardSet.dismiss();
            frmCardSet = null;
        }
    }
}
