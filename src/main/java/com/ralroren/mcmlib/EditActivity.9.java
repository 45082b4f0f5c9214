package com.ralroren.mcmlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import com.ralroren.mcsvr.BmpUtils;
import com.ralroren.mcsvr.IMcSvrActivity;
import com.ralroren.mcsvr.McFileUtils;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.XmlUtils;
import com.ralroren.photo.PhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditActivity extends BaseActivity implements IMcSvrActivity
{
    /**
     * Static, so the type list is shared by all instances of this activity.
     */
    static ArrayList<TMbType> mbtypelist = new ArrayList<TMbType>();

    XGallery m_gallery = null;

    protected Mcv mcv = null;

    protected List<Mcv> mcvlist = new ArrayList<Mcv>();
    protected String usermcvdir = "";

    private List<TGalleyImage> m_iconlist = new ArrayList<TGalleyImage>();
    private String m_selectmbdir = "";
    private String m_selectmb = "";
    private int m_selectmbindex = -1;
    private int m_lastselectmbindex = -1;

    private boolean m_IsNewPage=false;  //是否新建页面

    private int m_curMcvNo= -1; //当前节目序号
    private int m_maximgno=0;   //最大的素材文件序号
    private String m_lastusermcv="";
    private boolean m_IsNewMcv = false;

    private String m_tmpimg=""; //临时图片
    private Uri m_tmpuri = null;

    private Mcv.McvImageBox m_imgbox=null;  //当前图片集
    private Mcv.McvNoticeBox m_noticebox=null;  //当前信息盒子

    private List<String> m_stylelist = new ArrayList<String>();
    private int m_mcvStyleIndex= -1;
    private String m_lastStyleDir="";

    List<Button> btnlist = null;

    private boolean m_hasSaved=false;   //mcv是否已保存过

    int m_curFontVer=0;
    public List<TFontInfo> m_fontlist = new ArrayList<TFontInfo>();

    boolean m_IsInAddImgObj=false; //是否在添加图片过程中（有的图片来自添加对象）

    static class TMbType
    {
        String dir;     //类型目录
        String title;   //标题
        int    hide = 0; //强制隐藏的项目
        int    action=0; //点击后的行为
        /**
         * -1 means the type has no tab button.
         */
        int btnindex=-1;    //按钮序号

    }

    enum pnl
    {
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

    //通过分类的名称查找目录名
    String getDirByTypeName(String _name)
    {
        for (int i = 0; i < mbtypelist.size(); i++)
        {
            TMbType it = mbtypelist.get(i);
            if (it.title.equals(_name))
                return it.dir;
        }
        // An empty string means no type has this title.
        return "";

    }

    //在选中模板后，进行应用
    void OnSelectMb(final String mbdir)
    {
        //当前页未编辑过，则不提示更换模板
        if (!isCurPageEdit())
        {
            OnSelectMb1(mbdir);
            return;
        }

        //相同模板不需要更换
        if (mcv != null)
        {
            // frommb starting with the chosen directory means the page already uses this template,
            // so nothing is asked or changed.
            if (mcv.GetCurPage().frommb.startsWith(mbdir))
            {
                return;
            }
        }



        //询问是否要更换
        String s = Global.ss(R.string.ghmbhdqnzqxgdnrsfjx);
        new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton(Global.ss(R.string.queren), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setCurPageEdit(false);
                        OnSelectMb1(mbdir);
                    }
                })
                .setNegativeButton(Global.ss(R.string.quxiao), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling puts the gallery selection back on the previously chosen
                        // template.
                        if (m_lastselectmbindex >= 0)
                        {
                            m_gallery.setSelectItem(m_lastselectmbindex);
                        }
                    }
                })
                .show();


    }

    void OnSelectMb1(String mbdir)
    {
        m_selectmb=mbdir;

        // Edit-all mode, and programs with more than one page, apply the template's mcv.xml
        // directly. Only a single-page program, or none at all, goes through ShowMb.
        if (Global.m_IsEditAll) //如果是通用模式，直接一次性更换模板
        {
            ApplyMb(mbdir + "/mcv.xml");
            return;
        }

        if (mcv == null || mcv.GetPageCount() == 1)
        {
            ShowMb(mbdir);
        } else
        {
            ApplyMb(mbdir + "/mcv.xml");
        }

    }


    //初始化按钮
    void initBtnList()
    {
        //绑定事件处理
        View.OnClickListener clicker = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int index = (Integer) view.getTag();

                setBtnSelected(index);

                OnBtnGroupClick(index);
            }
        };
        btnlist = new ArrayList<Button>();
        btnlist.add((Button) findViewById(R.id.button1));
        btnlist.add((Button) findViewById(R.id.button2));
        btnlist.add((Button) findViewById(R.id.button3));
        btnlist.add((Button) findViewById(R.id.button4));
        btnlist.add((Button) findViewById(R.id.button5));

        int i;
        for (i = 0; i < btnlist.size(); i++)
        {
            // The tag holds the button's index, which the shared click handler reads back.
            btnlist.get(i).setTag(i);
            btnlist.get(i).setVisibility(View.INVISIBLE);
            btnlist.get(i).setOnClickListener(clicker);

        }

        int mi = 0;
        for (i = 0; i < mbtypelist.size(); i++)
        {
            TMbType type = mbtypelist.get(i);
            // Types with hide == 1 get no button and keep btnindex -1. Types past the fifth
            // visible one also keep -1.
            if (type.hide == 1) continue;
            if (mi >= btnlist.size()) break;

            type.btnindex = mi;
            btnlist.get(mi).setText(type.title);
            btnlist.get(mi).setVisibility(View.VISIBLE);
            mi++;
        }
        if (Global.m_IsEditAll)
        {
            View btn = findViewById(R.id.btnmore);
            if (btn != null)
            {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDownLoad();
                    }
                });
            }
        }

    }



    //设置页签处于选中状态，并将其他的注销
    void setBtnSelected(int index)
    {
        int i;
        for (i = 0; i < btnlist.size(); i++)
        {
            Button btn = btnlist.get(i);
            btn.setTextColor(Color.GRAY);
            btn.setBackgroundResource(R.drawable.tab_normal);
        }
        Button btn = btnlist.get(index);
        btn.setBackgroundResource(R.drawable.tab_hot);
        btn.setTextColor(Color.rgb(240, 70, 160));

    }


    //设置选中模版
    void setSelectMb(int index)
    {
        m_selectmbindex=index;
        m_selectmb="";
        // An out-of-range index leaves m_selectmb empty but is still passed to the gallery.
        if (index>=0&& index< m_iconlist.size())
            m_selectmb= McFileUtils.GetFilePath(m_iconlist.get(index).sfile);   //得到模板目录
        m_gallery.setSelectItem(index);

    }

    //根据分类名称，设置规划即选中
    void setSelectMbdir(String mbdir)
    {
        setSelectMbdir(mbdir,true);
    }

    //根据模板的mcv.xml查找选中序号
    int getMbIndexByxml(String mbxml)
    {
        mbxml=McFileUtils.GetFilePath(mbxml);
        int i=0;
        for(i=0;i<m_iconlist.size();i++){
            String mbdir=m_iconlist.get(i).sfile;
            // Prefix match: the first icon whose file lies under the template directory wins.
            if (mbdir.startsWith(mbxml)){
                return i;
            }
        }
        return -1;
    }

    //根据分类名称，设置规划即选中(isnew为true时打开模板面板)
    void setSelectMbdir(String _mbdir,boolean isnew)
    {
        m_selectmbdir = _mbdir;
        int index = getBtnIndex(m_selectmbdir);
        if (index >= 0)
        {
            setBtnSelected(index);      //设置按钮选中状态
        }

        LoadMbDir(m_selectmbdir);
        if (isnew){
            ShowPanel(pnl.MB);
        }
    }

    //根据目录，查找菜单的序号
    int getBtnIndex(String dir)
    {
        TMbType type = getMbType(dir);
        return type.btnindex;
    }

    //根据配置xml设置模板面板
    void InitMbPanelByMbxml(String filename)
    {
        String mbfile=McFileUtils.GetFilePath(filename); //得到模板的路径
        McFileUtils.GetFileName(McFileUtils.GetFilePath(mbfile));
        //设定模板列表按钮目录
        TMbType type =getMbType(mbfile);
        if (type==null) return;


        //切换到相应的type菜单栏下
        String mbdir = type.title;  //模板目录

        if (mbdir.length()==0) return;

        //自动切换到对应的菜单
        if (!m_selectmbdir.equals(mbdir)){
            setSelectMbdir(mbdir,false);
        }

        //更新模板的选中状态
        int index=getMbIndexByxml(filename);
        if(index>=0){
            if (m_selectmbindex!=index){
                setSelectMb(index);
                // A different template starts again from its first style.
                m_mcvStyleIndex=0;    //跳转新模板，将风格归零
            }
        }

        //设置面板内的风格列表
        if (!mbfile.equals(m_lastStyleDir)){
            //如果模板切换过，则刷新风格列表
            m_lastStyleDir=mbfile;
            RefreshStyle(mbfile);
        }

        // With one style or none there is nothing to pick, so the style check is skipped.
        if (m_stylelist.size()>1){
            //设置风格选中（防止重复刷新风格）
            index=FindMcvStyle(filename);
            if (m_mcvStyleIndex!=index){
                RefreshMcvInfo();
            }
        }



    }

    void clearUserMcv()
    {
        // Each program is released before the list drops its references.
        for (int i = 0; i < mcvlist.size(); i++)
            mcvlist.get(i).release();
        mcvlist.clear();
    }

    int getWeekNo()
    {
        Date dt = new Date();
        // Date.getDay gives 0 for Sunday through 6 for Saturday, in the device's time zone.
        int n = dt.getDay();
        return n;
    }


    void initUserMcv()
    {
        // No last program, or its folder is gone. In that case a new program is created, but only
        // if checkLedSize(1) allows it.
        if (m_lastusermcv.length()==0 || !McFileUtils.IsExists(m_lastusermcv))
        {
            if (checkLedSize(1))
                doNewMcv();
            return;
        }
        m_hasSaved = true;  //标识mcv已经保存过
        m_IsNewMcv = false;
        usermcvdir=m_lastusermcv;
        if (!McFileUtils.CheckDir(usermcvdir))
        {
            return;
        }

        usermcvdir=McFileUtils.pather(usermcvdir);
        // "mcv.xml" is appended directly, so the path returned by pather must end with a
        // separator.
        String mcvxml = usermcvdir + "mcv.xml";
        clearUserMcv();
        Mcv.setUsermcvdir(usermcvdir);
        m_IsNewPage = true;
        // -1 means no program from mcvlist is selected yet when the file is shown.
        m_curMcvNo = -1;
        ShowMcv(mcvxml);
        setCurPageEdit(true);   //默认打开文件都是可编辑状态

    }

    void DoNextPage() {
        // Pages inside a multi-page program are stepped through before moving to the next program.
        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到下一页
        {
            if (mcv.CurPageNo+1< mcv.PageList.size()){
                mcv.ShowPage(mcv.CurPageNo+1);
                RefreshPoint(); //刷新小图点的状态
                return;
            }
        }

        // Stop at the last program. m_curMcvNo stays within mcvlist.
        if (m_curMcvNo + 1 >= mcvlist.size()) return;

        HidePanel();
        m_curMcvNo++;
        ShowUserPage();
    }

    void DoPrevPage()
    {
        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到上一页
        {
            if (mcv.CurPageNo >0){
                mcv.ShowPage(mcv.CurPageNo -1);
                RefreshPoint(); //刷新小图点的状态
                return;
            }
        }

        if (m_curMcvNo <= 0) return;
        HidePanel();
        m_curMcvNo--;
        ShowUserPage();

        // Going back into a multi-page program lands on its last page, so backward paging mirrors
        // forward paging.
        if (mcv!=null && mcv.PageList.size()>1) //多页节目先切换到最后一页
        {
            mcv.ShowPage(mcv.PageList.size()-1);
            RefreshPoint(); //刷新小图点的状态
        }



    }

    void showFirstPage()
    {
        if (m_curMcvNo > 0){
            HidePanel();
            m_curMcvNo =0;
            ShowUserPage();
        }


        if (mcv!=null && mcv.PageList.size()>1)
        {
            if (mcv.CurPageNo >0){
                mcv.ShowPage(0);
                RefreshPoint(); //刷新小图点的状态
            }
        }
    }

    void InitFont()
    {
        Mcv.setFontDir(Global.m_fontDir);

        //如果字体池存在，不要重复加载
        if (Mcv.getFontPool() != null) return;
        Mcv.InitFontPool(Global.mcpath+"mb/fonts/");

        String dir=Global.mcpath+"mb/fonts";
        String xmlfile=dir+"/font.xml";

        if (!McFileUtils.IsExists(xmlfile)){
            InstallAssets_Font(); //安装字体
        }

        // Still missing after unpacking the assets, so fall back to the built-in font names.
        if (!McFileUtils.IsExists(xmlfile))
        {
            LoadDefaultFont();
            return;
        }

        LoadFontInfo(xmlfile);


        // A version of 0 never triggers a reinstall. Only a nonzero version below Global.VER_FONT
        // re-unpacks the fonts and reads the list again.
        if (m_curFontVer!=0 && m_curFontVer<Global.VER_FONT){
            //如果当前版本比资源版本还低，则更新字体到最新
            InstallAssets_Font();
            LoadFontInfo(xmlfile);
        }


        for (int i=0;i<m_fontlist.size();i++){
            TFontInfo fi=m_fontlist.get(i);
            Mcv.getFontPool().RegFont(fi.name,fi.file);
        }


        return ;
    }
    void InstallAssets_Font()
    {
        System.out.println("init font res !");
        String dir=Global.mcpath+"mb/";
        try
        {
            // A .nomedia file keeps the Android media scanner from listing the unpacked files in
            // galleries.
            File file2 = new File(Global.mcpath + ".nomedia");
            if (!file2.exists())
            {
                try
                {
                    file2.createNewFile();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            AssetsUtils.unZip(this,"fonts.zip", dir,true);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }


    void LoadDefaultFont()
    {
        Mcv.getFontPool().RegFont("Acanthus Black SSi","acanthus.ttf");
        Mcv.getFontPool().RegFont("Arial","arial.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.zongyifanghei),"ZYFH.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.xiuliyaoyangti),"XLYYT.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.hanzhenguangbiao),"HGZB.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.qxyblsj),"LSJ.ttf");
        Mcv.getFontPool().RegFont(Global.ss(R.string.huawenxingkai),"XK.ttf");
    }


    public boolean LoadFontInfo(String xmlfile)
    {
        // Cleared first, so a failed read leaves an empty list, not stale entries.
        m_fontlist.clear();

        if (!McFileUtils.IsExists(xmlfile)) return false;

        FileInputStream fi;
        try
        {
            fi = new FileInputStream(xmlfile);
        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        }

        String tagname = "";
        int state = 0;
        XmlPullParser parser = Xml.newPullParser();
        XmlUtils.setParser(parser);
        try
        {

            parser.setInput(fi, "UTF-8");
            int evtType = parser.getEventType();

            while (evtType != XmlPullParser.END_DOCUMENT)
            {

                switch (evtType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if ("fontlist".equals(tagname))
                        {
                            m_curFontVer=XmlUtils.ReadInt("ver");
                            // Font tags count only inside a fontlist element. State returns to 0
                            // at its end tag.
                            state = 1;
                        } else if ("font".equals(tagname) && state == 1)
                        {
                            String fontfile=XmlUtils.ReadString("file");
                            String realfontfile=Global.mcpath+"mb/fonts/"+fontfile;

                            //字体文件存在或为默认字体时才添加
                            int def=XmlUtils.ReadInt("default");
                            // Fonts marked default=1 are kept even without their file on disk.
                            if (McFileUtils.IsExists(realfontfile) || def == 1){
                                TFontInfo fi2 = new TFontInfo();
                                fi2.name = XmlUtils.ReadString("name");
                                fi2.file = fontfile;
                                fi2.def = def;
                                // The icon is the font path with a png extension. When it is
                                // missing, icon is "" and bmp is not loaded.
                                fi2.icon= McFileUtils.ReplFileExt(realfontfile,"png");
                                if (!McFileUtils.IsExists(fi2.icon))
                                    fi2.icon="";
                                else
                                    fi2.bmp= BmpUtils.LoadBmp(fi2.icon);

                                m_fontlist.add(fi2);
                            }
                        }
                        break;
                    //子节点结束事件
                    case XmlPullParser.END_TAG:
                        tagname = parser.getName();
                        if ("fontlist".equals(tagname))
                            state = 0;
                        break;
                }
                try
                {
                    evtType = parser.next();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
            }

        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        try
        {
            fi.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns false only when the file is missing or cannot be opened. A parse error part way
        // through still returns true with the fonts read so far.
        return true;

    }

    void DoCamera()
    {
        Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera write the full image to m_tmpimg. Request 1 then reads
        // that file, not the returned Intent.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_tmpimg)));
        startActivityForResult(cameraintent, 1);
    }

    void DoChangePic()
    {
        // Single select, because one picture replaces the current one.
        DoSelectPic(2,false);
    }

    void DoAddPic()
    {
        DoSelectPic(3);
    }

    //更换当前信息的素材
    void DoChangeNotice()
    {
        if (m_noticebox==null) return;
        int srcind=m_noticebox.getCurSrcIndex();
        if (srcind<0) return;
        Mcv.McvSrcNotice sn=(Mcv.McvSrcNotice) m_noticebox.getSrcItem(srcind);
        // Video sources open the video picker (request 5). Image sources open a single-select
        // picture picker (request 4).
        if (sn.srctype== Mcv.TSrcType.src_video){
            startActivityForResult(new Intent(this,VideoGalleryActivity.class),5);
        }
        if (sn.srctype== Mcv.TSrcType.src_img){
            DoSelectPic(4,false);
        }

    }
    //添加信息
    void DoAddNotice(Mcv.TSrcType _tsrc)
    {
        if (_tsrc== Mcv.TSrcType.src_video){
            startActivityForResult(new Intent(this,VideoGalleryActivity.class),7);
        }
        if (_tsrc== Mcv.TSrcType.src_img){
            DoSelectPic(6);
        }

    }

    void DoSelectPic(int req){
        DoSelectPic(req,true);
    }

    void DoSelectPic(int req,boolean ismult)
    {
        Intent it=new Intent(this,PhotoActivity.class);
        it.putExtra("ismult",ismult);
        // The Uri is passed only from API 23 on and only if one was prepared. The plain path is
        // always passed.
        if (Build.VERSION.SDK_INT>=23 && m_tmpuri != null)
        {
            it.putExtra("cameraUri", m_tmpuri.toString());
        }
        it.putExtra("cameraPath", m_tmpimg);


        if (m_imgbox!=null && m_imgbox.editmode.indexOf("mark;")>0){
            // The extra is a title followed by a folder entry.
            it.putExtra("customFolderList",
                        new String[]{Global.ss(R.string.zhuanyongbiaozhi),Global.mcpath+"mb/media/mark/113_toliet.png"
                });
        }

        startActivityForResult(it, req);
    }
    //删除信息
    void DoDelNotice()
    {
        if (m_noticebox==null) return;
        int srcind=m_noticebox.getCurSrcIndex();
        if (srcind<0) return;
        //判断当前是否多个子信息模式（用来多个显示时使用）
        Mcv.McvSrcNotice sn=(Mcv.McvSrcNotice) m_noticebox.getSrcItem(srcind);
        // Several sub-items share one source, so only the current sub-item is removed and the
        // source stays.
        if (sn.getSubCount()>1){
            int subsrc=m_noticebox.getCurSubSrcIndex();
            int subcount=m_noticebox.getCurSubSrcCount();
            m_noticebox.delSubSrc(subsrc);  //删除当前的子项目
            // subcount was read before the delete. With 3 sub-items, deleting index 2 wraps to 0.
            // Deleting index 1 shows index 1 again, which is now the former third item.
            if (subsrc+1>=subcount){
                //如果删除最后一项，则重新设定到第一项，否则刷新当前图片
                m_noticebox.ShowSubSrc(0);
            }else{
                m_noticebox.ShowSubSrc(subsrc);
            }
            mcv.Refresh();
            RefreshNoticeNo();
            return;

        }

        //一个素材文件，直接删除
        delNoticeSrc(sn);
        m_noticebox.delSrc(srcind);
        // If the last source was removed, step back one. A result of -1 means the box is empty and
        // only the counter and the view are refreshed.
        if (srcind>=m_noticebox.getSrcCount()) srcind--;
        if (srcind>=0){
            GotoNotice(srcind);
        }else{
            RefreshNoticeNo();
            mcv.Refresh();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 camera, 2 replace picture, 3 append pictures, 4 replace notice image, 5
        // replace notice video, 6 add notice image, 7 add notice video, 8 set music, 9 add music,
        // 10 replace video, 11 add video. Callers and this method must agree on them.
        if (requestCode == 1)
        { //拍照后直接替换
            if (resultCode == RESULT_OK)
            {
                ReplaceImage(m_tmpimg);
            }
            HidePanel();
        }
        if (requestCode == 2)
        { //选择图片，直接替换
            if (resultCode == RESULT_OK)
            {
                String[] imglist = data.getStringArrayExtra("list");
                // Single-select picker, so only the first returned path is used.
                if (imglist != null)
                    ReplaceImage(imglist[0]);
            }
            HidePanel();
        }
        if (requestCode == 3)
        {     //图片集追加图片
            if (resultCode == RESULT_OK)
            {
                String[] imglist = data.getStringArrayExtra("list");
                if (imglist != null)
                    for (int i = 0; i < imglist.length; i++)
                        AddImage(imglist[i]);
            } else {
                // The image object was created before the picker opened. Cancelling leaves it
                // empty, so it is removed from the page again.
                if (m_IsInAddImgObj)
                {//如果在添加图片过程中，但图片被中途取消，则直接删除图片对象
                    if(m_imgbox!=null){
                        mcv.GetCurPage().DelObj(m_imgbox);
                        HideSelectObj();
                        HidePnlTool();
                    }
                }
            }
            // Reset on every outcome, so a later request 3 is not treated as part of an add-object
            // flow.
            m_IsInAddImgObj = false;
            HidePanel();
        }
        if (requestCode == 4){
            //信息图片替换
            if (resultCode == RESULT_OK)
            {
                String[] imgs=data.getStringArrayExtra("list");
                ReplaceNoticeImage(imgs,false);
            }else{
                HidePanel();
            }
        }
        if (requestCode == 6){
            //添加信息
            if (resultCode == RESULT_OK)
            {

                String[] imgs=data.getStringArrayExtra("list");
                ReplaceNoticeImage(imgs,true);
            }
            RefreshVideoCover(2);    //直接刷新
        }
        if (requestCode == 5){
            //替换视频素材
            if (resultCode == RESULT_OK)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");

                if (file!=null)    ReplaceNoticeVideo(file);
            }
            // If the cover refresh starts, the panel stays open until the cover result arrives. It
            // is closed here only when no refresh was started.
            if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }


        }
        if (requestCode == 7){
            //添加视频信息
            if (resultCode == RESULT_OK)
            {

                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    AddNoticeVideo(file);
            }
            else if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }

        }

        //替换视频素材
        if (requestCode == 10){
            {
                if (resultCode == RESULT_OK)
                {

                    Bundle bunde = data.getExtras();
                    String file=bunde.getString("file");

                    if (file!=null)    ReplaceVideo(file);
                }
            }

            if(!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }


        }
        if (requestCode == 11){
            //添加新的视频素材
            if (resultCode == RESULT_OK)
            {

                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    AddVideo(file);
            }
            else if (!RefreshVideoCover(2)){
                HidePanel();    //封面刷新失败，则直接关闭，否则等待封面刷新结果
            }
        }



        if (requestCode == 8)
        {//设置音乐
            if (resultCode == RESULT_OK && data != null)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!=null)    SetMcvMusic(file);
            }
        }
        if (requestCode == 9)
        { //添加音乐
            if (resultCode == RESULT_OK && data != null)
            {
                Bundle bunde = data.getExtras();
                String file=bunde.getString("file");
                if (file!= null)    AddMcvMusic(file);
            }
        }



    }

    /**
     * A camera shot still sits in the temporary file, so it is copied into the material directory.
     * Any other picture is returned as is, and upfile is then ignored.
     */
    String checkCameraImage(String upfile,String cameraimg){
        if (cameraimg.equals(m_tmpimg)){
            //复制图片到素材目录
            if (!upfile.startsWith(usermcvdir)){
                //不在素材目录下时，按序号命名为pic_N.dat
                m_maximgno++;
                upfile = usermcvdir + String.format("pic_%d.dat", m_maximgno);
            }
            McFileUtils.copyFile(cameraimg,upfile);
        }else{
            upfile = cameraimg;
        }
        return upfile;
    }
}
