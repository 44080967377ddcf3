package com.veldatix.usupport;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int arcProgressStyle=0x7f010000;
        /**
         * Arc angle.
         */
        public static final int arc_angle=0x7f010001;
        /**
         * Text to be displayed under the arc.
         */
        public static final int arc_bottom_text=0x7f010002;
        /**
         * Text size under arc.
         */
        public static final int arc_bottom_text_size=0x7f010003;
        public static final int arc_finished_color=0x7f010004;
        /**
         * The maximum value of the arc.
         */
        public static final int arc_max=0x7f010005;
        /**
         * The progress value of the arc.
         */
        public static final int arc_progress=0x7f010006;
        /**
         * Arc width.
         */
        public static final int arc_stroke_width=0x7f010007;
        /**
         * Text to be displayed as the suffix of the percentage label on the view.
         */
        public static final int arc_suffix_text=0x7f010008;
        /**
         * paddings for percentage of this text
         */
        public static final int arc_suffix_text_padding=0x7f010009;
        public static final int arc_suffix_text_size=0x7f01000a;
        /**
         * Color of the text used on the view.
         */
        public static final int arc_text_color=0x7f01000b;
        /**
         * Text size of our percentage text.
         */
        public static final int arc_text_size=0x7f01000c;
        /**
         * background color of the arc
         */
        public static final int arc_unfinished_color=0x7f01000d;
        public static final int circleProgressStyle=0x7f01000e;
        public static final int circle_finished_color=0x7f01000f;
        /**
         * The maximum value of the circle.
         */
        public static final int circle_max=0x7f010010;
        /**
         * Text to be displayed as the prefix of the percentage label on the view.
         */
        public static final int circle_prefix_text=0x7f010011;
        /**
         * The progress value of the circle.
         */
        public static final int circle_progress=0x7f010012;
        /**
         * Text to be displayed as the suffix of the percentage label on the view.
         */
        public static final int circle_suffix_text=0x7f010013;
        /**
         * Color of the text used on the view.
         */
        public static final int circle_text_color=0x7f010014;
        /**
         * Text size of our percentage text.
         */
        public static final int circle_text_size=0x7f010015;
        /**
         * background color of the arc.
         */
        public static final int circle_unfinished_color=0x7f010016;
        public static final int donutProgressStyle=0x7f010017;
        /**
         *  background color of the donut.
         */
        public static final int donut_background_color=0x7f010018;
        public static final int donut_circle_starting_degree=0x7f010019;
        public static final int donut_finished_color=0x7f01001a;
        /**
         * Donut width.
         */
        public static final int donut_finished_stroke_width=0x7f01001b;
        /**
         * Text to be displayed under the donut.
         */
        public static final int donut_inner_bottom_text=0x7f01001c;
        /**
         * Text color under the donut.
         */
        public static final int donut_inner_bottom_text_color=0x7f01001d;
        /**
         * Text size under the donut.
         */
        public static final int donut_inner_bottom_text_size=0x7f01001e;
        /**
         * Drawable inner the donut.
         */
        public static final int donut_inner_drawable=0x7f01001f;
        /**
         * The maximum value of the donut.
         */
        public static final int donut_max=0x7f010020;
        public static final int donut_prefix_text=0x7f010021;
        /**
         * The progress value of the donut.
         */
        public static final int donut_progress=0x7f010022;
        /**
         * Determine the text is visible or not
         */
        public static final int donut_show_text=0x7f010023;
        /**
         * Text to be displayed as the suffix of the percentage label on the view.
         */
        public static final int donut_suffix_text=0x7f010024;
        /**
         * Define the text inner donut.
         */
        public static final int donut_text=0x7f010025;
        /**
         * Color of the text used on the view.
         */
        public static final int donut_text_color=0x7f010026;
        /**
         * Text size of our percentage text.
         */
        public static final int donut_text_size=0x7f010027;
        /**
         * background color of the arc
         */
        public static final int donut_unfinished_color=0x7f010028;
        /**
         * The unfinished stroke width
         */
        public static final int donut_unfinished_stroke_width=0x7f010029;
        public static final int gif=0x7f01002a;
        public static final int gifViewStyle=0x7f01002b;
        public static final int paused=0x7f01002c;
    }
    public static final class color {
        public static final int background=0x7f020000;
        public static final int black=0x7f020001;
        public static final int btn_ll_back=0x7f020002;
        public static final int capture_title_bg=0x7f020003;
        public static final int capture_title_text=0x7f020004;
        public static final int chat_left=0x7f020005;
        public static final int chat_line=0x7f020006;
        public static final int colorAccent=0x7f020007;
        public static final int colorPrimary=0x7f020008;
        public static final int colorPrimaryDark=0x7f020009;
        public static final int color_balck_000000=0x7f02000a;
        public static final int color_blue_228bf7=0x7f02000b;
        public static final int color_green_7dd21f=0x7f02000c;
        public static final int color_purple_9b0df5=0x7f02000d;
        public static final int color_red_d1021c=0x7f02000e;
        public static final int color_white_ffffff=0x7f02000f;
        public static final int color_yellow_fddc01=0x7f020010;
        public static final int correct_background=0x7f020011;
        public static final int correct_center_bg=0x7f020012;
        public static final int gray=0x7f020013;
        public static final int gray1=0x7f020014;
        public static final int hpa_dialog_bt_color_def=0x7f020015;
        public static final int hpa_dialog_bt_color_pressed=0x7f020016;
        public static final int pen_back=0x7f020017;
        public static final int pen_back_click=0x7f020018;
        public static final int possible_result_points=0x7f020019;
        public static final int result_view=0x7f02001a;
        public static final int stroke_width_back=0x7f02001b;
        public static final int stroke_width_back_click=0x7f02001c;
        public static final int textColorMain=0x7f02001d;
        public static final int textColorMinor=0x7f02001e;
        public static final int text_background=0x7f02001f;
        public static final int translucent=0x7f020020;
        public static final int transparent=0x7f020021;
        public static final int viewfinder_frame=0x7f020022;
        public static final int viewfinder_laser=0x7f020023;
        public static final int viewfinder_mask=0x7f020024;
        public static final int white=0x7f020025;
    }
    public static final class dimen {
        /**
         * 照片专辑内容的item高度
         */
        public static final int albumitem_content_height=0x7f030000;
        /**
         * 照片专辑的item高度
         */
        public static final int albumitem_height=0x7f030001;
        /**
         * 照片专辑的item图片高度
         */
        public static final int albumitem_image_height=0x7f030002;
        public static final int button_width=0x7f030003;
        public static final int checkbox_height=0x7f030004;
        public static final int circle_width=0x7f030005;
        public static final int collection_photo_toolbar_height=0x7f030006;
        public static final int layout_botton_heigh=0x7f030007;
        public static final int layout_left=0x7f030008;
        public static final int layout_title_content_heigh=0x7f030009;
        public static final int layout_title_heigh=0x7f03000a;
        public static final int layout_title_mini_textsize=0x7f03000b;
        public static final int line_width=0x7f03000c;
        /**
         * 照片专辑的item内容显示布局， 左右边距
         */
        public static final int sticky_item_horizontalSpacing=0x7f03000d;
        /**
         * 照片专辑的item内容显示布局，上下边距
         */
        public static final int sticky_item_verticalSpacing=0x7f03000e;
        public static final int tv_tip=0x7f03000f;
        public static final int viewfinder_stroke_width=0x7f030010;
    }
    public static final class drawable {
        public static final int back_black=0x7f040000;
        public static final int back_white=0x7f040001;
        public static final int bg_bar=0x7f040002;
        public static final int btn_edit=0x7f040003;
        /**
         * 手电筒背景
         */
        public static final int btn_torch_selector=0x7f040004;
        public static final int btn_white_selector=0x7f040005;
        public static final int btn_white_selector2=0x7f040006;
        /**
         * 弹出的对话的背景框及关闭按钮图片资源文件
         */
        public static final int dialog_bg=0x7f040007;
        public static final int dialog_close=0x7f040008;
        public static final int ic_launcher=0x7f040009;
        public static final int input_bg=0x7f04000a;
        public static final int qr_code_bg=0x7f04000b;
        public static final int shape_circle_black=0x7f04000c;
        public static final int shape_circle_blue=0x7f04000d;
        public static final int shape_circle_green=0x7f04000e;
        public static final int shape_circle_purple=0x7f04000f;
        public static final int shape_circle_red=0x7f040010;
        public static final int shape_circle_yellow=0x7f040011;
        public static final int shape_line_3px=0x7f040012;
        public static final int shape_line_5px=0x7f040013;
        public static final int shape_line_8px=0x7f040014;
        public static final int shape_loading_dialog_bg=0x7f040015;
        public static final int shape_yes_no_dialog_bg=0x7f040016;
        /**
         * 手电筒背景
         */
        public static final int torch_off=0x7f040017;
        public static final int torch_on=0x7f040018;
    }
    public static final class id {
        public static final int backBtn=0x7f050000;
        public static final int cancelBtn=0x7f050001;
        public static final int completeBtn=0x7f050002;
        public static final int create_bmp=0x7f050003;
        public static final int create_bmp_success=0x7f050004;
        public static final int decode=0x7f050005;
        public static final int decode_failed=0x7f050006;
        public static final int decode_succeeded=0x7f050007;
        public static final int eask_browser=0x7f050008;
        public static final int eask_layout_browser=0x7f050009;
        public static final int eask_viewpager=0x7f05000a;
        public static final int extTitleTv=0x7f05000b;
        public static final int infoCountTV=0x7f05000c;
        public static final int inputBtn=0x7f05000d;
        public static final int inputEt=0x7f05000e;
        public static final int lastInfoSnTv=0x7f05000f;
        public static final int lastInfoSnTv2=0x7f050010;
        public static final int layout_viewpager=0x7f050011;
        public static final int okBtn=0x7f050012;
        public static final int photoAlbumTv=0x7f050013;
        public static final int previewView=0x7f050014;
        public static final int quit=0x7f050015;
        public static final int restart_preview=0x7f050016;
        public static final int scan_result=0x7f050017;
        public static final int titleTv=0x7f050018;
        /**
         * 闪光灯
         */
        public static final int torchBtn=0x7f050019;
        public static final int viewFinderView=0x7f05001a;
    }
    public static final class layout {
        public static final int activity_main=0x7f060000;
        public static final int capture_device_info=0x7f060001;
        public static final int capture_device_info_list=0x7f060002;
        public static final int capture_scan_qr=0x7f060003;
        public static final int dialog_input_sn=0x7f060004;
    }
    public static final class raw {
        public static final int beep=0x7f070000;
    }
    /**
     * 自定义attr
     */
    public static final class styleable {
        public static final int[] ArcProgress={0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_angle}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_angle
         */
        public static final int ArcProgress_arc_angle=0;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_bottom_text}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_bottom_text
         */
        public static final int ArcProgress_arc_bottom_text=1;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_bottom_text_size}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_bottom_text_size
         */
        public static final int ArcProgress_arc_bottom_text_size=2;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_finished_color}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_finished_color
         */
        public static final int ArcProgress_arc_finished_color=3;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_max}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_max
         */
        public static final int ArcProgress_arc_max=4;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_progress}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_progress
         */
        public static final int ArcProgress_arc_progress=5;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_stroke_width}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_stroke_width
         */
        public static final int ArcProgress_arc_stroke_width=6;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_suffix_text}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_suffix_text
         */
        public static final int ArcProgress_arc_suffix_text=7;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_suffix_text_padding}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_suffix_text_padding
         */
        public static final int ArcProgress_arc_suffix_text_padding=8;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_suffix_text_size}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_suffix_text_size
         */
        public static final int ArcProgress_arc_suffix_text_size=9;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_text_color}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_text_color
         */
        public static final int ArcProgress_arc_text_color=10;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_text_size}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_text_size
         */
        public static final int ArcProgress_arc_text_size=11;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arc_unfinished_color}
         * attribute's value can be found in the {@link #ArcProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#arc_unfinished_color
         */
        public static final int ArcProgress_arc_unfinished_color=12;
        public static final int[] CircleProgress={0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_finished_color}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_finished_color
         */
        public static final int CircleProgress_circle_finished_color=0;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_max}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_max
         */
        public static final int CircleProgress_circle_max=1;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_prefix_text}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_prefix_text
         */
        public static final int CircleProgress_circle_prefix_text=2;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_progress}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_progress
         */
        public static final int CircleProgress_circle_progress=3;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_suffix_text}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_suffix_text
         */
        public static final int CircleProgress_circle_suffix_text=4;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_text_color}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_text_color
         */
        public static final int CircleProgress_circle_text_color=5;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_text_size}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_text_size
         */
        public static final int CircleProgress_circle_text_size=6;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circle_unfinished_color}
         * attribute's value can be found in the {@link #CircleProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#circle_unfinished_color
         */
        public static final int CircleProgress_circle_unfinished_color=7;
        /**
         * Custom view support style.
         */
        public static final int[] CustomTheme={0x7f01002b};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#gifViewStyle}
         * attribute's value can be found in the {@link #CustomTheme} array.
         * @attr ref com.veldatix.usupport.R.attr#gifViewStyle
         */
        public static final int CustomTheme_gifViewStyle=0;
        /**
         * Custom progressbar styles.
         */
        public static final int[] DonutProgress={0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_background_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_background_color
         */
        public static final int DonutProgress_donut_background_color=0;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_circle_starting_degree}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_circle_starting_degree
         */
        public static final int DonutProgress_donut_circle_starting_degree=1;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_finished_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_finished_color
         */
        public static final int DonutProgress_donut_finished_color=2;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_finished_stroke_width}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_finished_stroke_width
         */
        public static final int DonutProgress_donut_finished_stroke_width=3;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_inner_bottom_text}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_inner_bottom_text
         */
        public static final int DonutProgress_donut_inner_bottom_text=4;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_inner_bottom_text_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_inner_bottom_text_color
         */
        public static final int DonutProgress_donut_inner_bottom_text_color=5;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_inner_bottom_text_size}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_inner_bottom_text_size
         */
        public static final int DonutProgress_donut_inner_bottom_text_size=6;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_inner_drawable}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_inner_drawable
         */
        public static final int DonutProgress_donut_inner_drawable=7;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_max}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_max
         */
        public static final int DonutProgress_donut_max=8;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_prefix_text}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_prefix_text
         */
        public static final int DonutProgress_donut_prefix_text=9;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_progress}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_progress
         */
        public static final int DonutProgress_donut_progress=10;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_show_text}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_show_text
         */
        public static final int DonutProgress_donut_show_text=11;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_suffix_text}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_suffix_text
         */
        public static final int DonutProgress_donut_suffix_text=12;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_text}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_text
         */
        public static final int DonutProgress_donut_text=13;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_text_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_text_color
         */
        public static final int DonutProgress_donut_text_color=14;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_text_size}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_text_size
         */
        public static final int DonutProgress_donut_text_size=15;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_unfinished_color}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_unfinished_color
         */
        public static final int DonutProgress_donut_unfinished_color=16;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donut_unfinished_stroke_width}
         * attribute's value can be found in the {@link #DonutProgress} array.
         * @attr ref com.veldatix.usupport.R.attr#donut_unfinished_stroke_width
         */
        public static final int DonutProgress_donut_unfinished_stroke_width=17;
        public static final int[] GifView={0x7f01002a, 0x7f01002c};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#gif}
         * attribute's value can be found in the {@link #GifView} array.
         * @attr ref com.veldatix.usupport.R.attr#gif
         */
        public static final int GifView_gif=0;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#paused}
         * attribute's value can be found in the {@link #GifView} array.
         * @attr ref com.veldatix.usupport.R.attr#paused
         */
        public static final int GifView_paused=1;
        /**
         * Custom progressbar styles.
         */
        public static final int[] Themes={0x7f010000, 0x7f01000e, 0x7f010017};
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#arcProgressStyle}
         * attribute's value can be found in the {@link #Themes} array.
         * @attr ref com.veldatix.usupport.R.attr#arcProgressStyle
         */
        public static final int Themes_arcProgressStyle=0;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#circleProgressStyle}
         * attribute's value can be found in the {@link #Themes} array.
         * @attr ref com.veldatix.usupport.R.attr#circleProgressStyle
         */
        public static final int Themes_circleProgressStyle=1;
        /**
         * <p>This symbol is the offset where the {@link com.veldatix.usupport.R.attr#donutProgressStyle}
         * attribute's value can be found in the {@link #Themes} array.
         * @attr ref com.veldatix.usupport.R.attr#donutProgressStyle
         */
        public static final int Themes_donutProgressStyle=2;
    }
    public static final class string {
        public static final int alert_cancel=0x7f080000;
        public static final int alert_ok=0x7f080001;
        public static final int alert_quit=0x7f080002;
        public static final int app_name=0x7f080003;
        public static final int find_view_tip=0x7f080004;
        public static final int s8s_cutimage_tip=0x7f080005;
        public static final int server_err=0x7f080006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        /**
         * Application theme.
         */
        public static final int AppTheme=0x7f090001;
        public static final int LoadDialog=0x7f090002;
        public static final int XDialog=0x7f090003;
    }
    public static final class xml {
        public static final int cordova=0x7f0b0000;
        public static final int plugins=0x7f0b0001;
    }
}
