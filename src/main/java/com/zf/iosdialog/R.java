package com.zf.iosdialog;

public final class R {
    public static final class anim {
        public static final int actionsheet_dialog_in=0x7f05000a;
        public static final int actionsheet_dialog_out=0x7f05000b;
    }
    public static final class color {
        public static final int actionsheet_blue=0x7f0b002e;
        public static final int actionsheet_gray=0x7f0b002f;
        public static final int actionsheet_red=0x7f0b0030;
        public static final int alertdialog_line=0x7f0b0031;
        public static final int black=0x7f0b0004;
        public static final int trans=0x7f0b009e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070019;
        public static final int activity_vertical_margin=0x7f070053;
    }
    public static final class drawable {
        public static final int actionsheet_bottom_normal=0x7f020053;
        public static final int actionsheet_bottom_pressed=0x7f020054;
        public static final int actionsheet_bottom_selector=0x7f020055;
        public static final int actionsheet_middle_normal=0x7f020056;
        public static final int actionsheet_middle_pressed=0x7f020057;
        public static final int actionsheet_middle_selector=0x7f020058;
        public static final int actionsheet_single_normal=0x7f020059;
        public static final int actionsheet_single_pressed=0x7f02005a;
        public static final int actionsheet_single_selector=0x7f02005b;
        public static final int actionsheet_top_normal=0x7f02005c;
        public static final int actionsheet_top_pressed=0x7f02005d;
        public static final int actionsheet_top_selector=0x7f02005e;
        public static final int alert_bg=0x7f020060;
        public static final int alert_btn_left_pressed=0x7f020061;
        public static final int alert_btn_right_pressed=0x7f020062;
        public static final int alert_btn_single_pressed=0x7f020063;
        public static final int alertdialog_left_selector=0x7f020064;
        public static final int alertdialog_right_selector=0x7f020065;
        public static final int alertdialog_single_selector=0x7f020066;
        public static final int trans_bg=0x7f02017e;
    }
    public static final class id {
        public static final int btn_neg=0x7f0d01d3;
        public static final int btn_pos=0x7f0d01d5;
        public static final int img_line=0x7f0d01d4;
        public static final int lLayout_bg=0x7f0d01d1;
        public static final int lLayout_content=0x7f0d01cf;
        public static final int sLayout_content=0x7f0d01ce;
        public static final int txt_cancel=0x7f0d01d0;
        public static final int txt_msg=0x7f0d01d2;
        public static final int txt_title=0x7f0d01cd;
    }
    public static final class layout {
        public static final int activity_main=0x7f040024;
        public static final int view_actionsheet=0x7f0400a3;
        public static final int view_alertdialog=0x7f0400a4;
    }
    public static final class string {
        public static final int app_name=0x7f0600bf;
    }
    public static final class style {
        public static final int ActionSheetDialogAnimation=0x7f08008c;
        public static final int ActionSheetDialogStyle=0x7f08008d;
        public static final int AlertDialogStyle=0x7f080090;
        public static final int AppBaseTheme=0x7f08000c;
        public static final int AppTheme=0x7f080094;
    }
}
