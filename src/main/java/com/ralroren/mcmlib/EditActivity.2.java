package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen. OnCreate finds every panel, wires its buttons, configures Mcv for editing and
 * selects a first template when needed. The screen passes itself to Mcv.Init as the server
 * activity.
 */
public class EditActivity extends BaseActivity implements IMcSvrActivity {
    /**
     * Static, so the list is shared by every instance of this screen and outlives a single one.
     * getFirstMbType is used only after checking that it is not empty.
     */
    static ArrayList<TMbType> mbtypelist = new ArrayList<>();

    /**
     * Ordinals of this enum are passed on as numbers, as doSelColor gets pnl.TXT.ordinal().
     * Reordering or inserting entries changes those values. NULL, first, has ordinal 0.
     */
    enum pnl {
        NULL,
        MB,
        TXT,
        TXTLIST,
        TXTGROUP,
        TXTMULT,
        IMG1,
        IMG2,
        NOTE,
        MUSIC,
        PAGESET,
        NEWPAGE,
        INPUT,
        VIDEO
    }
    // 内容区
    AbsoluteLayout m_panelMain = null;

    // 全局显示区（如提示消息等）
    AbsoluteLayout m_panelGlobal = null;

    private ViewGroup m_panel1 = null;

    private ViewGroup m_panel2 = null;

    // 标题面板
    View m_pnltitle = null;

    // TXT面板
    View m_pnltxt = null;

    // IMG1面板
    View m_pnlimg1 = null;

    // IMG2面板
    View m_pnlimg2 = null;

    // Notice面板
    View m_pnlnotice = null;

    // 编辑工具面板
    View m_pnltool = null;

    // 音乐面板
    View m_pnlmusic = null;

    // 新页面面板
    View m_pnlnewpage = null;

    // 输入面板
    View m_pnlinput = null;

    // 视频面板
    View m_pnlvideo = null;

    // 整个软件的根面板
    ViewGroup m_panelRoot = null;

    // 文字编辑框
    private XEditText editText1 = null;
    /**
     * Its tag is the programmatic-change flag used by the watcher.
     */
    EditText txtFontSize = null;
    /**
     * Hidden until the user types a size, and hidden again by the flag path for text set by code.
     */
    View m_btnFontSizeOk = null;

    // 页码指示点
    XPoint m_xpoint = null;

    // 上一页按钮
    View m_btnPrevPage = null;

    // 下一页按钮
    View m_btnNextPage = null;

    // 图面板上方文本
    TextView m_textImgNo = null;
    TextView m_textRem1 = null;

    // 音乐上方文本
    TextView m_textMusicNo = null;

    // 文本字组相关
    TextView m_textGroupNo = null;
    TextView m_textGroupRem = null;
    EditText m_editMusicStepTime = null;

    // 总rem
    TextView m_textMcvRem = null;
    TextView m_textMcvName = null;
    TextView m_lblwarn = null;
    Button btnMute = null;

    // 公告面板上方文本
    TextView m_textNoticeNo = null;

    // 视频面板上方文本
    TextView m_textVideoNo = null;

    // 文本字组编辑面板
    View m_pnltxtlist = null;

    // 文本字组面板
    View m_pnltxtgroup = null;

    // 多行文本面板
    View m_pnltxtmult = null;

    // 页大小调节面板
    View m_pnlpageset = null;

    // 文本编辑框（新的字组编辑版）
    XEditText[] m_txtlist = new XEditText[5];
    /**
     * Five fixed rows. Each row's tag must be its index for onTxtClear.
     */
    XEditText m_txtInput = null;

    // 多行文本
    private EditText m_txtmult = null;

    /**
     * Shows the line count of m_txtmult.
     */
    private TextView m_txtMultRem = null;

    // 标识，是否更改过mcv文件
    private boolean m_IsChangedMcv = false;

    // 是否在对img2进行编辑。
    public boolean m_IsInImg2 = false;
    private TextView m_texttip = null;
    private ListView m_listtip = null;
    private View m_pnltip = null;

    // 字组输入框右侧清除按钮的回调。
    XEditText.DrawableRightListener onTxtClear = null;

    // 文字组新增按钮
    View btnAddTxtGroup = null;

    // 文字组删除按钮
    View btnDelTxtGroup = null;

    // 当前编辑的文本框、图像框、公告框
    private Mcv.McvTextBox m_textbox = null;

    private Mcv.McvImageBox m_imgbox = null;

    private Mcv.McvNoticeBox m_noticebox = null;

    // 为true时不自动选择首个模板
    private boolean m_IsInitByUserMcv = false;
    public boolean IsMute = false;
    /**
     * Tip texts backing m_listtip, in list order.
     */
    private List<String> wordlist = new ArrayList<String>();

    /**
     * 初始化
     */
    void OnCreate() {
        m_pnltitle = findViewById(R.id.pnlTitle);
        m_panelMain = (AbsoluteLayout) findViewById(R.id.panelMain);
        m_panelGlobal = (AbsoluteLayout) findViewById(R.id.panelGlobal);
        m_panelRoot = (ViewGroup) findViewById(R.id.panelRoot);
        m_panel1 = (ViewGroup) findViewById(R.id.panel1);
        m_panel2 = (ViewGroup) findViewById(R.id.panel2);
        m_pnltool = findViewById(R.id.pnlTool);

        // Mcv gets the main and global panels first. The calls after it configure it for editing.
        Mcv.Init(this, m_panelMain, m_panelGlobal, Global.m_fontDir, this,
                null, 1, 1, true);
        Mcv.setInEdit(true);
        Mcv.SetLanguage(Global.getRes(), Global.m_lang);
        Mcv.SetNeedResetSurface(true);
        Mcv.setMoveSpeedScale(4.0F);
        Mcv.setSelectBorderWidth(2);
        Mcv.setSelectBorderColor(Color.rgb(160, 0, 255));
        // Resize handles are set up only when full editing is on. Otherwise only the select border
        // is set.
        if (Global.m_IsEditAll) {
            Mcv.setSelectResizeWidth(8);
            Mcv.setSelectResizeColor(Color.rgb(128, 255, 0));
        }
        // Nothing is inserted between the parts, so Global.mcpath must end with a path separator.
        // For example, "<mcpath>/" gives "<mcpath>/mb/media/".
        McFileUtils.setShareMediaPath(Global.mcpath + "mb/media/");

        // The bitmap pool is created only if missing. Both pools are then cleared, so this screen
        // starts empty even when a pool already existed.
        if (Mcv.getBmpPool() == null) {
            Mcv.InitBmpPool();
        }
        Mcv.getBmpPool().Clear();
        Mcv.getTagPool().Clear();

        InitFont();

        m_textMcvRem = (TextView) findViewById(R.id.textMcvRem);
        m_textMcvName = (TextView) findViewById(R.id.textMcvName);
        m_lblwarn = (TextView) findViewById(R.id.lblwarn);

        // ---文字编辑板
        m_pnltxt = findViewById(R.id.pnlText);
        editText1 = ((XEditText) findViewById(R.id.editText1));
        findViewById(R.id.btnTextOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        ReplaceText(editText1.getText().toString());
                        m_IsChangedMcv = true;
                        HideKeyboard(editText1);
                        HidePanel();
                    }
                });

        findViewById(R.id.btnFont).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (m_textbox != null) {
                    doSelColor(m_textbox.fontcolor,
                            pnl.TXT.ordinal(), Global
                                    .ss(R.string.xuanzezitiyanse));
                }
            }
        });
        findViewById(R.id.btnTxtStyle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox != null) {
                            // Text is replaced and the file marked changed only when the edit
                            // differs from the box's text. Opening the style dialog without
                            // editing leaves m_IsChangedMcv as it was.
                            if (!editText1.getText().toString()
                                    .equals(m_textbox.getTxt())) {
                                ReplaceText(editText1.getText().toString());
                                m_IsChangedMcv = true;
                            }
                            HideKeyboard(editText1);
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        findViewById(R.id.btnTxtClear).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        editText1.setText("");
                    }
                });

        findViewById(R.id.btnFontInc).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox == null)
                            return;
                        // The step grows with the current size: 1 below 20, 2 from 20, 4 from 40
                        // and 8 from 100. The size is truncated before adding, so 19.5 becomes 20
                        // and 100 becomes 108. A result of 400 or more is dropped, so 392 + 8 =
                        // 400 leaves the size unchanged.
                        float f1 = m_textbox.fontsize;
                        int i1 = 1;
                        if (f1 >= 100)
                            i1 = 8;
                        else if (f1 >= 40)
                            i1 = 4;
                        else if (f1 >= 20)
                            i1 = 2;
                        int i = (int) f1 + i1;
                        if (i >= 400)
                            return;
                        setFontSize(i, true);
                    }
                });

        findViewById(R.id.btnFontDec).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox == null)
                            return;
                        // The step is picked from the size before subtracting, so 20 goes to 18,
                        // not 19, and 100 goes to 92. A result below 6 is dropped, so 6 is the
                        // smallest size reachable here.
                        float f1 = m_textbox.fontsize;
                        int i1 = 1;
                        if (f1 >= 100)
                            i1 = 8;
                        else if (f1 >= 40)
                            i1 = 4;
                        else if (f1 >= 20)
                            i1 = 2;
                        int i = (int) f1 - i1;
                        if (i < 6)
                            return;
                        setFontSize(i, true);
                    }
                });

        txtFontSize = ((EditText) findViewById(R.id.txtFontSize));
        // The tag works as a flag. A value of 1 marks the next text change as one made by code, so
        // the OK button stays hidden. The watcher then sets it back to 0. Any code that sets this
        // field's text should set the tag to 1 first.
        txtFontSize.setTag(Integer.valueOf(0));
        txtFontSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable paramEditable) {
                if ((txtFontSize.getTag() != null)
                        && (((Integer) txtFontSize.getTag()).intValue() == 1)) {
                    txtFontSize.setTag(Integer.valueOf(0));
                    return;
                }
                // m_btnFontSizeOk is read when the watcher fires, and it is assigned further down.
                // No text change may reach this field before that assignment.
                m_btnFontSizeOk.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence,
                                          int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {
            }
        });
        txtFontSize
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView paramTextView,
                                                  int paramInt, KeyEvent paramKeyEvent) {
                        // Returning false leaves the event unconsumed, so the keyboard's own Done
                        // handling still runs after the size is applied.
                        if (paramInt == EditorInfo.IME_ACTION_DONE)
                            doSetFontSize();
                        return false;
                    }
                });
        m_btnFontSizeOk = findViewById(R.id.btnFontSizeOk);
        m_btnFontSizeOk.setVisibility(View.GONE);
        m_btnFontSizeOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                doSetFontSize();
            }
        });
        findViewById(R.id.btnOpenTxtList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // The text list opens only after the user confirms. Cancel does nothing.
                        new AlertDialog.Builder(EditActivity.this)
                                .setMessage(
                                        Global.ss(R.string.rdtxxllzzgwzkxs))
                                .setPositiveButton(
                                        Global.ss(R.string.queren),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface paramDialogInterface,
                                                    int paramInt) {
                                                doOpenTxtList();
                                            }
                                        })
                                .setNegativeButton(
                                        Global.ss(R.string.quxiao),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface paramDialogInterface,
                                                    int paramInt) {
                                            }
                                        }).show();
                    }
                });

        m_texttip = (TextView) findViewById(R.id.textTip);
        m_listtip = (ListView) findViewById(R.id.listTip);
        m_pnltip = findViewById(R.id.pnlTip);
        // The tip panel is shown only when the language is "cn". INVISIBLE keeps its layout space,
        // so nearby views do not shift.
        if (!Global.m_lang.equals("cn")) {
            m_pnltip.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btnTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listtip.getVisibility() != View.VISIBLE) {
                    m_listtip.setVisibility(View.VISIBLE);
                } else {
                    m_listtip.setVisibility(View.GONE);
                }
            }
        });
        m_listtip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes wordlist directly, so wordlist must hold the tips in the
                // same order the list shows them.
                if (position >= 0) {
                    editText1.setText(wordlist.get(position));
                }
            }
        });

        // An empty field turns the clear icon into a row delete. Each later row moves up one and
        // the last row is emptied. Clicking the empty row 1 copies row 2 to 1, 3 to 2 and 4 to 3,
        // then clears row 4. A field with text is only cleared. The field's tag must hold its
        // Integer row index, 0 to 4.
        onTxtClear = new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                EditText et = (EditText) view;
                if (et.getText().toString().length() == 0) {
                    for (int i = (Integer) et.getTag(); i < m_txtlist.length - 1; i++) {
                        m_txtlist[i].setText(m_txtlist[i + 1].getText()
                                .toString());
                    }
                    m_txtlist[m_txtlist.length - 1].setText("");
                } else {
                    et.setText("");
                }
            }
        };
        m_pnltxtmult = findViewById(R.id.pnl_txtmult);
        m_pnltxtmult.setVisibility(View.GONE);
        m_txtmult = (EditText) findViewById(R.id.txtMult);
        m_txtMultRem = (TextView) findViewById(R.id.txtMultRem);
        m_txtmult.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The line count is refreshed only on Enter and Delete key events. A trailing
                // newline is not counted as a line. For "a\nb\n" getLineCount gives 3 and 2 is
                // shown.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL) {
                    int count = m_txtmult.getLineCount();
                    if (m_txtmult.getText().toString().endsWith("\n"))
                        count -= 1;
                    m_txtMultRem.setText(count + Global.ss(R.string.xing));
                }
                return false;
            }
        });

        findViewById(R.id.btnTxtMultOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        ReplaceTextMult(m_txtmult.getText().toString());
                        m_IsChangedMcv = true;
                        HideKeyboard(m_txtmult);
                        HidePanel();
                    }
                });

        findViewById(R.id.btnCloseTxtMult).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtmult);
                        HidePanel();
                    }
                });

        ((ImageButton) findViewById(R.id.btnFontMult)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if (m_textbox != null) {
                            ReplaceTextMult(m_txtmult.getText().toString());
                            HideKeyboard(m_txtmult);
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        findViewById(R.id.btnTxtMultClear).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        m_txtmult.setText("");
                    }
                });

        // ------文本字组
        findViewById(R.id.btnTxtListOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        ReplaceTxtList();
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        findViewById(R.id.btnCloseTxtList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        // The list text is written to the box before the style dialog opens, so the style applies
        // to the current text.
        findViewById(R.id.btnFontList).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        ReplaceTxtList();
                        doSetTxtStyle(m_textbox);
                    }
                });

        // --------------文本字组面板（新的）
        m_textGroupNo = (TextView) findViewById(R.id.textTxtGroupNo);
        m_textGroupRem = (TextView) findViewById(R.id.textGroupRem);
        // OK saves the current group, then moves to the next one. The saved message is shown only
        // when DoNextTxtGroup returns false, meaning there was no group to move to.
        findViewById(R.id.btnTxtGroupOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                SaveTxtGroup();
                if (!DoNextTxtGroup())
                    m_textGroupRem.setText(Global.ss(R.string.yibaocun));
            }
        });
        findViewById(R.id.btnTxtGroupExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                HideKeyboard(m_txtlist[0]);
                // Leaving through this button also clears m_IsInImg2. The close button below only
                // hides the panel.
                m_IsInImg2 = false;
                HidePanel();
            }
        });
        findViewById(R.id.btnCloseTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HideKeyboard(m_txtlist[0]);
                        HidePanel();
                    }
                });
        btnAddTxtGroup = findViewById(R.id.btnAddTxtGroup);
        btnAddTxtGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoAddTxtGroup();
            }
        });
        btnDelTxtGroup = findViewById(R.id.btnDelTxtGroup);
        btnDelTxtGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoDelTxtGroup();
            }
        });
        findViewById(R.id.btnNextTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Saving before moving keeps the current group's edits from being lost
                        // when the fields are refilled with the next group.
                        SaveTxtGroup();
                        DoNextTxtGroup();
                    }
                });
        findViewById(R.id.btnPrevTxtGroup).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // Same order as Next: save first, then move back.
                        SaveTxtGroup();
                        DoPrevTxtGroup();
                    }
                });
        findViewById(R.id.btnFontGroup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                doSetTxtStyle(m_textbox);
            }
        });
        ((ImageButton) findViewById(R.id.btnTxtEnd)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            }
        });
        ((ImageButton) findViewById(R.id.btnTextExit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                HideKeyboard(editText1);
                HidePanel();
            }
        });

        // 旧的文字组面板
        m_pnltxtlist = findViewById(R.id.pnl_txtlist);
        // The old group panels are GONE, so they take no layout space. The image, notice and video
        // panels are only INVISIBLE.
        m_pnltxtlist.setVisibility(View.GONE);
        m_pnltxtgroup = findViewById(R.id.pnl_txtgroup);
        m_pnltxtgroup.setVisibility(View.GONE);

        // ---图片面板
        m_pnlimg1 = findViewById(R.id.pnl_img1);
        m_pnlimg1.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoCamera();
            }
        });
        findViewById(R.id.btnEditImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangePic();
                    }
                });
        findViewById(R.id.btnCloseImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });

        m_pnlimg2 = findViewById(R.id.pnl_img2);
        m_pnlimg2.setVisibility(View.INVISIBLE);
        m_textImgNo = (TextView) findViewById(R.id.textImgNo);
        m_textRem1 = (TextView) findViewById(R.id.lblRem1);
        findViewById(R.id.btnEditImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangePic();
                    }
                });
        findViewById(R.id.btnAddImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddPic();
                    }
                });
        findViewById(R.id.btnDelImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelPic();
                    }
                });
        findViewById(R.id.btnCloseImg2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        m_IsInImg2 = false;
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevImg();
                    }
                });
        findViewById(R.id.btnNextImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextImg();
                    }
                });
        findViewById(R.id.btnImgStyle).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        doSetImgStyle(m_imgbox, 1);
                    }
                });
        // ----公告面板
        m_pnlnotice = findViewById(R.id.pnl_notice);
        m_pnlnotice.setVisibility(View.INVISIBLE);
        m_textNoticeNo = (TextView) findViewById(R.id.textNoticeNo);

        // --视频面板
        m_pnlvideo = findViewById(R.id.pnl_video);
        m_pnlvideo.setVisibility(View.INVISIBLE);
        m_textVideoNo = (TextView) findViewById(R.id.textVideoNo);

        findViewById(R.id.btnEditNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeNotice();
                    }
                });
        findViewById(R.id.btnAddNoticeImg).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddNotice(Mcv.TSrcType.src_img);
                    }
                });
        findViewById(R.id.btnAddNoticeVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddNotice(Mcv.TSrcType.src_video);
                    }
                });
        findViewById(R.id.btnDelNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelNotice();
                    }
                });
        findViewById(R.id.btnCloseNotice2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevNotice).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevNotice(true);
                    }
                });
        findViewById(R.id.btnNextNotice).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextNotice(true);
                    }
                });
        findViewById(R.id.btnImgStyle2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // A current source that is a video opens the video style dialog for that
                        // source index. Anything else, including no current source, opens the
                        // image style dialog with mode 2. The image panel uses mode 1.
                        if (m_noticebox.getCurSrc() != null
                                && m_noticebox.getCurSrc().srctype == Mcv.TSrcType.src_video) {
                            doSetVideoStyle(null, m_noticebox, m_noticebox.getCurSrcIndex());
                        } else {
                            doSetImgStyle(m_noticebox, 2);
                        }
                    }
                });

        // --视频面板
        findViewById(R.id.btnEditVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeVideo();
                    }
                });
        findViewById(R.id.btnAddVideoVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddVideo();
                    }
                });
        findViewById(R.id.btnDelVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelVideo();
                    }
                });
        findViewById(R.id.btnCloseVideo2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                    }
                });
        findViewById(R.id.btnPrevVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevVideo();
                    }
                });
        findViewById(R.id.btnNextVideo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextVideo();
                    }
                });
        findViewById(R.id.btnVideoSet).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoSetVideo();
                    }
                });

        // ----------下一页上一页
        m_xpoint = ((XPoint) findViewById(R.id.xPoint1));
        // No page points are shown, and both page buttons stay invisible, until pages are set up
        // elsewhere.
        m_xpoint.setPointSize(12);
        m_xpoint.setPointCount(0);
        m_xpoint.setVisibility(View.INVISIBLE);
        m_btnPrevPage = findViewById(R.id.btnPrevPage);
        m_btnPrevPage.setVisibility(View.INVISIBLE);
        m_btnPrevPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoPrevPage();
            }
        });
        m_btnNextPage = findViewById(R.id.btnNextPage);
        m_btnNextPage.setVisibility(View.INVISIBLE);
        m_btnNextPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                DoNextPage();
            }
        });
        //-----音乐按钮与页大小调节面板
        View v = findViewById(R.id.btnMusic);
        // The music button may be absent from the layout, so it is wired only when found.
        if (v != null) {
            v.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View paramView) {
                            if (IsMute) {
                                SetMute();
                            }
                            ShowPanel(pnl.MUSIC);
                            RefreshMusicNo();
                        }
                    });
        }
        m_pnlpageset = findViewById(R.id.pnl_pageset);
        findViewById(R.id.btnPageSet).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPageSet();
                    }
                });

        // ----初始简单工具栏
        if (Global.m_IsEditAll) {
            InitTool();
        }

        // ---音乐面板
        m_pnlmusic = findViewById(R.id.pnl_music);
        m_pnlmusic.setVisibility(View.INVISIBLE);
        m_textMusicNo = ((TextView) findViewById(R.id.textMusicNo));
        m_editMusicStepTime = ((EditText) findViewById(R.id.editMusicStepTime));
        m_editMusicStepTime.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
                if (paramInt == EditorInfo.IME_ACTION_DONE) {
                    Mcv.McvSoundBox soundBox = Mcv.getMusicBox();
                    m_editMusicStepTime.setText(String.valueOf(soundBox.steptime));
                }
                return false;
            }
        });

        findViewById(R.id.btnEditMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoChangeMusic();
                    }
                });
        findViewById(R.id.btnAddMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoAddMusic();
                    }
                });
        findViewById(R.id.btnDelMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoDelMusic();
                    }
                });
        findViewById(R.id.btnClearMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoClearMusic();
                    }
                });
        // Close and OK share this listener, so both store the step time. Text that is empty or not
        // an integer makes parseInt throw. steptime then keeps its old value and the panel still
        // hides. Negative integers are accepted as they are.
        View.OnClickListener local59 = new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    int steptime = Integer.parseInt(m_editMusicStepTime
                            .getText().toString());
                    Mcv.getMusicBox().steptime = steptime;
                } catch (Exception e) {
                }
                HidePanel();
            }
        };
        findViewById(R.id.btnCloseMusic).setOnClickListener(local59);
        findViewById(R.id.btnMusicOk).setOnClickListener(local59);
        findViewById(R.id.btnPrevMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoPrevMusic();
                    }
                });
        findViewById(R.id.btnNextMusic).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        DoNextMusic();
                    }
                });
        btnMute = (Button) findViewById(R.id.btnMute);
        btnMute.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        SetMute();
                    }
                });

        // 新页面面板
        m_pnlnewpage = findViewById(R.id.pnl_newpage);
        findViewById(R.id.btnNewPageOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        doNewPage();
                    }
                });
        findViewById(R.id.btnNewPageCancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        HidePanel();
                        HidePnlTool();
                    }
                });

        // 输入面板
        m_pnlinput = findViewById(R.id.pnl_input);
        m_txtInput = (XEditText) findViewById(R.id.txtInput);
        m_txtInput.setDrawableRightListener(
                new XEditText.DrawableRightListener() {
                    @Override
                    public void onDrawableRightClick(View view) {
                        EditText et = (EditText) view;
                        et.setText("");
                    }
                });
        findViewById(R.id.btnInputOk).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // The text is read before the keyboard and panel are hidden, then handed
                        // to onInputEnd.
                        String str = m_txtInput.getText().toString();
                        HideKeyboard(m_txtInput);
                        onInputEnd(str);
                        HidePanel();
                    }
                });
        findViewById(R.id.btnInputExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(m_txtInput);
                HidePanel();
            }
        });
        findViewById(R.id.btnFontInput).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_textbox != null) {
                            doSetTxtStyle(m_textbox);
                        }
                    }
                });

        // 读取配置参数
        readParam();

        // 然后隐藏所有面板
        HidePanel();

        // 初始定时器
        InitTimer();

        // 初始化面板的显示或隐藏。
        InitPnlShow();

        // 初始化模板
        InitMb();

        // The first template is selected only when no user mcv set up the screen and full editing
        // is off. The directory is chosen only when mbtypelist has entries, but setSelectMb(0) is
        // called either way.
        if (!m_IsInitByUserMcv && !Global.m_IsEditAll) {
            if (mbtypelist.size() > 0) {
                setSelectMbdir(getFirstMbType().dir, true);
            }

            setSelectMb(0);
        }
    }
}
