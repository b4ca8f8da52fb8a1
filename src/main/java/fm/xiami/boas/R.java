package fm.xiami.boas;

public final class R {
	public static final class attr {
		public static final int shareBottomBackground = 0x7f010002;
		public static final int shareSendButtonStyle = 0x7f010005;
		public static final int shareDividerDrawable = 0x7f010003;
		public static final int shareTopBackground = 0x7f010001;
		public static final int tabPageIndicatorStyle = 0x7f010000;
		public static final int shareCancelButtonStyle = 0x7f010004;
		public static final int shareBackgroundColor = 0x7f010009;
		public static final int shareTitleStyle = 0x7f010006;
		public static final int shareContentStyle = 0x7f010007;
		public static final int shareHintStyle = 0x7f010008;
		public static final int bounce_direction = 0x7f01000b;
		public static final int bounce_distance = 0x7f01000a;
		}
	public static final class color {
		public static final int slideIndicatorCurrent = 0x7f070000;
		}
	public static final class dimen {
		public static final int prefDialogWidth = 0x7f060000;
		}
	public static final class drawable {
		public static final int ic_qzone_0 = 0x7f02001e;
		public static final int ic_qzone_1 = 0x7f02001f;
		public static final int h_divider = 0x7f02001a;
		public static final int button_c_0 = 0x7f020008;
		public static final int default_cover = 0x7f020016;
		public static final int share_divider = 0x7f020049;
		public static final int tab_selected_holo = 0x7f02004e;
		public static final int ic_weibo_0 = 0x7f020024;
		public static final int ic_weibo_1 = 0x7f020025;
		public static final int ic_qzone = 0x7f02001d;
		public static final int button_s_1 = 0x7f02000b;
		public static final int share_btn_weibo = 0x7f020048;
		public static final int button_s_0 = 0x7f02000a;
		public static final int ic_renren = 0x7f020020;
		public static final int share_bg_top = 0x7f020043;
		public static final int tab_indicator_default = 0x7f02004c;
		public static final int share_bg_bottom = 0x7f020042;
		public static final int tab_selected_focused_holo = 0x7f02004d;
		public static final int share_btn_qq = 0x7f020045;
		public static final int cover_box = 0x7f020011;
		public static final int vertical_red = 0x7f02007c;
		public static final int share_top_background = 0x7f02004a;
		public static final int cover_overlay = 0x7f020014;
		public static final int share_btn_share = 0x7f020047;
		public static final int ic_renren_1 = 0x7f020022;
		public static final int tab_selected_pressed_holo = 0x7f02004f;
		public static final int button_c_1 = 0x7f020009;
		public static final int tab_unselected_focused_holo = 0x7f020050;
		public static final int ic_renren_0 = 0x7f020021;
		public static final int share_btn_renren = 0x7f020046;
		public static final int tab_unselected_holo = 0x7f020051;
		public static final int share_btn_cancel = 0x7f020044;
		public static final int ic_weibo = 0x7f020023;
		public static final int tab_unselected_pressed_holo = 0x7f020052;
		}
	public static final class id {
		public static final int top_bottom = 0x7f050002;
		public static final int img_box = 0x7f050072;
		public static final int share_set_list = 0x7f05007b;
		public static final int title = 0x7f050033;
		public static final int share_set_item_status = 0x7f05007f;
		public static final int webview_content = 0x7f050080;
		public static final int loading = 0x7f05007c;
		public static final int share_set_item_icon = 0x7f05007d;
		public static final int share_cover_loading = 0x7f050074;
		public static final int share_to_qq = 0x7f05007a;
		public static final int bottom = 0x7f050001;
		public static final int share_content = 0x7f050075;
		public static final int share_set_item_text = 0x7f05007e;
		public static final int top = 0x7f050000;
		public static final int share_hint = 0x7f050076;
		public static final int submit = 0x7f050071;
		public static final int share_to_weibo = 0x7f050078;
		public static final int share_to_list = 0x7f050077;
		public static final int share_to_renren = 0x7f050079;
		public static final int cancel = 0x7f050007;
		public static final int share_img = 0x7f050073;
			}
	public static final class layout {
		public static final int share_set = 0x7f030029;
		public static final int share_set_item = 0x7f03002a;
		public static final int share_popwindow = 0x7f030028;
		public static final int share_webview = 0x7f03002b;
			}
	public static final class string {
		public static final int warning_no_network = 0x7f080004;
		public static final int yes = 0x7f080012;
		public static final int share = 0x7f080000;
		public static final int no = 0x7f080013;
		public static final int covery_overlay = 0x7f080019;
		public static final int uploading = 0x7f080010;
		public static final int content_tip = 0x7f080003;
		public static final int share_bind_success = 0x7f080007;
		public static final int share_loading = 0x7f08000e;
		public static final int share_not_binded = 0x7f080005;
		public static final int exit = 0x7f080014;
		public static final int bo_request_invaild_token = 0x7f080017;
		public static final int load_radio = 0x7f080011;
		public static final int not_binded = 0x7f080015;
		public static final int share_unbind_warning = 0x7f080008;
		public static final int share_fail = 0x7f08000c;
		public static final int share_bind_access_title = 0x7f080006;
		public static final int bo_unknown_request_err = 0x7f080016;
		public static final int vertical_read_line = 0x7f080018;
		public static final int cancel = 0x7f080001;
		public static final int send = 0x7f080002;
		public static final int loading = 0x7f08000f;
		public static final int share_fetch_fail = 0x7f08000d;
		public static final int share_success = 0x7f08000b;
		public static final int share_unbind_failed = 0x7f08000a;
		public static final int share_unbind_success = 0x7f080009;
			}
	public static final class style {
		public static final int Share_RadioWithBackground = 0x7f09000a;
		public static final int serviceButton = 0x7f090006;
		public static final int Share = 0x7f090008;
		public static final int Share_Radio = 0x7f090009;
		public static final int baseButtonStyle = 0x7f090000;
		public static final int baseCancelButtonStyle = 0x7f090001;
		public static final int baseContentStyle = 0x7f090004;
		public static final int baseHintStyle = 0x7f090005;
		public static final int baseSendButtonStyle = 0x7f090002;
		public static final int baseTitleStyle = 0x7f090003;
		public static final int tabPageIndicatorDefault = 0x7f090007;
		}
	public static final class styleable {
public static final int[] BounceScrollView = { 
	0x7f01000a, 0x7f01000b
	};
		public static final int BounceScrollView_bounce_distance = 0;
		public static final int BounceScrollView_bounce_direction = 1;
		}
}
