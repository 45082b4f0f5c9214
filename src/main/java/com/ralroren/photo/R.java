package com.ralroren.photo;

public final class R {
    private R() {}

    public static final class attr {
        public static final int actionSheetBackground=0x7f020020;
        public static final int actionSheetPadding=0x7f020021;
        public static final int actionSheetStyle=0x7f020022;
        public static final int actionSheetTextSize=0x7f020023;
        public static final int cancelButtonBackground=0x7f020047;
        public static final int cancelButtonMarginTop=0x7f020048;
        public static final int cancelButtonTextColor=0x7f020049;
        public static final int otherButtonBottomBackground=0x7f0200a4;
        public static final int otherButtonMiddleBackground=0x7f0200a5;
        public static final int otherButtonSingleBackground=0x7f0200a6;
        public static final int otherButtonSpacing=0x7f0200a7;
        public static final int otherButtonTextColor=0x7f0200a8;
        public static final int otherButtonTopBackground=0x7f0200a9;

        private attr() {}
    }
    public static final class dimen {
        public static final int x14=0x7f040072;
        public static final int x16=0x7f040074;
        public static final int x18=0x7f040075;

        private dimen() {}
    }
    public static final class drawable {
        public static final int checkbox_selected=0x7f050075;
        public static final int checkbox_up=0x7f050076;
        public static final int close1=0x7f050078;
        public static final int folder1=0x7f05007c;
        public static final int folder1b=0x7f05007d;
        public static final int folder2_72=0x7f05007e;
        public static final int folderup_72=0x7f050080;
        public static final int ic_launcher=0x7f050085;
        public static final int icon_camera2=0x7f050089;
        public static final int icon_close=0x7f05008c;
        public static final int icon_ok=0x7f0500a3;
        public static final int new1b=0x7f0500c4;
        public static final int no_media=0x7f0500c6;
        public static final int ok1=0x7f0500da;

        private drawable() {}
    }
    public static final class id {
        public static final int FrameLayout1=0x7f060004;
        public static final int LinearLayout1=0x7f060006;
        public static final int RelativeLayout1=0x7f06000b;
        public static final int btnCamera=0x7f06005f;
        public static final int btnCancel=0x7f060060;
        public static final int btnClose=0x7f060065;
        public static final int btnGalleryOk=0x7f06008e;
        public static final int btnOk=0x7f0600b1;
        public static final int btnOpen=0x7f0600b3;
        public static final int btnSelectok=0x7f0600cd;
        public static final int btnUp=0x7f0600f0;
        public static final int checkBox1=0x7f060114;
        public static final int gridGallery=0x7f060133;
        public static final int imageView=0x7f060149;
        public static final int imageView1=0x7f06014a;
        public static final int imgNoMedia=0x7f06014e;
        public static final int info=0x7f06014f;
        public static final int listView=0x7f06017f;
        public static final int listView1=0x7f060180;
        public static final int llBottomContainer=0x7f060182;
        public static final int loadingLay=0x7f060183;
        public static final int num=0x7f060192;
        public static final int path1=0x7f060199;
        public static final int selectImage=0x7f0601e1;
        public static final int textView1=0x7f060209;
        public static final int txtTitle=0x7f06024e;

        private id() {}
    }
    public static final class layout {
        public static final int activity_open_dialog=0x7f08002c;
        public static final int activity_test=0x7f08003c;
        public static final int gallery=0x7f08005a;
        public static final int gallery_item=0x7f08005b;
        public static final int item_opendialog=0x7f080065;
        public static final int item_photofolder=0x7f080067;
        public static final int photo_folder=0x7f080081;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0a003e;
        public static final int dakai=0x7f0a0063;
        public static final int ninmeiyouxuanze=0x7f0a0134;
        public static final int paizhao=0x7f0a013d;
        public static final int wjj=0x7f0a01de;
        public static final int xcjzz=0x7f0a01ea;
        public static final int xuanzetupian=0x7f0a0205;
        public static final int zhang=0x7f0a0246;

        private string() {}
    }
    public static final class style {
        public static final int ActionSheetStyleiOS6=0x7f0b0000;
        public static final int ActionSheetStyleiOS7=0x7f0b0001;
        public static final int AppBaseTheme=0x7f0b0007;
        public static final int AppTheme=0x7f0b0008;

        private style() {}
    }
    public static final class styleable {
        public static final int[] ActionSheet={0x7f020020, 0x7f020021, 0x7f020023, 0x7f020047, 0x7f020048, 0x7f020049, 0x7f0200a4, 0x7f0200a5, 0x7f0200a6, 0x7f0200a7, 0x7f0200a8, 0x7f0200a9};
        public static final int ActionSheet_actionSheetBackground=0;
        public static final int ActionSheet_actionSheetPadding=1;
        public static final int ActionSheet_actionSheetTextSize=2;
        public static final int ActionSheet_cancelButtonBackground=3;
        public static final int ActionSheet_cancelButtonMarginTop=4;
        public static final int ActionSheet_cancelButtonTextColor=5;
        public static final int ActionSheet_otherButtonBottomBackground=6;
        public static final int ActionSheet_otherButtonMiddleBackground=7;
        public static final int ActionSheet_otherButtonSingleBackground=8;
        public static final int ActionSheet_otherButtonSpacing=9;
        public static final int ActionSheet_otherButtonTextColor=10;
        public static final int ActionSheet_otherButtonTopBackground=11;
        public static final int[] ActionSheets={0x7f020022};
        public static final int ActionSheets_actionSheetStyle=0;

        private styleable() {}
    }
}
