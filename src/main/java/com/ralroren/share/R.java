package com.ralroren.share;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int actionSheetBackground = 2130837536;
        public static final int actionSheetPadding = 2130837537;
        public static final int actionSheetStyle = 2130837538;
        public static final int actionSheetTextSize = 2130837539;
        public static final int cancelButtonBackground = 2130837575;
        public static final int cancelButtonMarginTop = 2130837576;
        public static final int cancelButtonTextColor = 2130837577;
        public static final int otherButtonBottomBackground = 2130837668;
        public static final int otherButtonMiddleBackground = 2130837669;
        public static final int otherButtonSingleBackground = 2130837670;
        public static final int otherButtonSpacing = 2130837671;
        public static final int otherButtonTextColor = 2130837672;
        public static final int otherButtonTopBackground = 2130837673;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int close1 = 2131099768;
        public static final int folder1 = 2131099772;
        public static final int folder2_72 = 2131099774;
        public static final int folderup_72 = 2131099776;
        public static final int ic_launcher = 2131099781;
        public static final int new1b = 2131099844;
        public static final int ok1 = 2131099866;

        private drawable() {
        }
    }

    public static final class id {
        public static final int FrameLayout1 = 2131165188;
        public static final int LinearLayout1 = 2131165190;
        public static final int btnCancel = 2131165280;
        public static final int btnOk = 2131165361;
        public static final int btnUp = 2131165424;
        public static final int checkBox1 = 2131165460;
        public static final int imageView1 = 2131165514;
        public static final int listView1 = 2131165568;
        public static final int path1 = 2131165593;
        public static final int textView1 = 2131165705;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427390;

        private string() {
        }
    }

    public static final class style {
        public static final int ActionSheetStyleiOS6 = 2131492864;
        public static final int ActionSheetStyleiOS7 = 2131492865;
        public static final int AppBaseTheme = 2131492871;
        public static final int AppTheme = 2131492872;

        private style() {
        }
    }

    public static final class layout {
        public static final int activity_open_dialog = 2131296300;
        public static final int item_opendialog = 2131296357;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int[] ActionSheet = {2130837536, 2130837537, 2130837539, 2130837575, 2130837576, 2130837577, 2130837668, 2130837669, 2130837670, 2130837671, 2130837672, 2130837673};
        public static final int ActionSheet_actionSheetBackground = 0;
        public static final int ActionSheet_actionSheetPadding = 1;
        public static final int ActionSheet_actionSheetTextSize = 2;
        public static final int ActionSheet_cancelButtonBackground = 3;
        public static final int ActionSheet_cancelButtonMarginTop = 4;
        public static final int ActionSheet_cancelButtonTextColor = 5;
        public static final int ActionSheet_otherButtonBottomBackground = 6;
        public static final int ActionSheet_otherButtonMiddleBackground = 7;
        public static final int ActionSheet_otherButtonSingleBackground = 8;
        public static final int ActionSheet_otherButtonSpacing = 9;
        public static final int ActionSheet_otherButtonTextColor = 10;
        public static final int ActionSheet_otherButtonTopBackground = 11;
        public static final int[] ActionSheets = {2130837538};
        public static final int ActionSheets_actionSheetStyle = 0;

        private styleable() {
        }
    }
}
