package si.garratia.paywall.townnews;

public final class R {
	public static final class layout {
		public static final int paywall_dialog=2130903178;
	}
	public static final class string {
		public static final int townnews_cancel;
		public static final int townnews_hint_password;
		public static final int townnews_hint_username;
		public static final int townnews_authentication_required;
		public static final int townnews_invalid_username_or_password;
		public static final int townnews_login;
		public static final int app_name=2131231350;
		static {
			townnews_cancel = 2131231693;
			townnews_hint_password = 2131231694;
			townnews_hint_username = 2131231695;
			townnews_authentication_required = 2131231692;
			townnews_invalid_username_or_password = 2131231696;
			townnews_login = 2131231697;
		}
	}
	public static final class style {
		public static final int TownNewsDialog;
		static {
			TownNewsDialog = 2131427630;
		}
	}
	public static final class drawable {
		public static final int clear_text;
		public static final int clear_text_selected;
		public static final int town_news_cancel_selector;
		public static final int town_news_clear_image_selector;
		public static final int town_news_login_button_selector;
		public static final int town_news_text_field;
		static {
			town_news_login_button_selector = 2130838096;
			town_news_clear_image_selector = 2130838095;
			clear_text_selected = 2130837707;
			clear_text = 2130837706;
			town_news_cancel_selector = 2130838094;
			town_news_text_field = 2130838097;
		}
	}
	public static final class dimen {
		public static final int town_news_edit_text_bottom_padding;
		public static final int townnews_button_topbottom_padding;
		public static final int town_news_edit_text_right_padding;
		public static final int townnews_error;
		public static final int town_news_clear_text_right_padding;
		public static final int townnews_title;
		public static final int townnews_progress_right_margin;
		public static final int townnews_cancel_top_margin;
		public static final int townnews_cancel_text;
		public static final int townnews_text;
		public static final int townnews_topbotom_margin;
		public static final int town_news_clear_text_top_margin;
		public static final int townnews_main_padding;
		static {
			townnews_main_padding = 2131361990;
			town_news_clear_text_right_padding = 2131361982;
			town_news_edit_text_right_padding = 2131361985;
			townnews_title = 2131361993;
			townnews_error = 2131361989;
			townnews_text = 2131361992;
			townnews_cancel_text = 2131361987;
			townnews_progress_right_margin = 2131361991;
			townnews_cancel_top_margin = 2131361988;
			townnews_topbotom_margin = 2131361994;
			townnews_button_topbottom_padding = 2131361986;
			town_news_edit_text_bottom_padding = 2131361984;
			town_news_clear_text_top_margin = 2131361983;
		}
	}
	public static final class color {
		public static final int townnews_edit_text_line;
		public static final int townnews_background;
		public static final int townnews_hint_text;
		public static final int townnews_error;
		public static final int townnews_button_selected;
		public static final int townnews_cancel_selected;
		public static final int townnews_main_text;
		public static final int townnews_button_text_loading;
		public static final int townnews_button_text;
		public static final int townnews_button;
		static {
			townnews_button = 2131624160;
			townnews_button_text = 2131624162;
			townnews_edit_text_line = 2131624165;
			townnews_cancel_selected = 2131624164;
			townnews_button_text_loading = 2131624163;
			townnews_hint_text = 2131624167;
			townnews_main_text = 2131624168;
			townnews_button_selected = 2131624161;
			townnews_error = 2131624166;
			townnews_background = 2131624159;
		}
	}
	public static final class id {
		public static final int townNewsUsernameClear;
		public static final int townNewsLoginButton;
		public static final int townNewsTitle;
		public static final int townNewsCancel;
		public static final int townNewsProgress;
		public static final int townNewsPassword;
		public static final int townNewsPasswordClear;
		public static final int townNewsUsername;
		public static final int townNewsError;
		static {
			townNewsCancel = 2131689833;
			townNewsUsername = 2131689826;
			townNewsUsernameClear = 2131689827;
			townNewsPasswordClear = 2131689829;
			townNewsProgress = 2131689831;
			townNewsError = 2131689832;
			townNewsLoginButton = 2131689830;
			townNewsPassword = 2131689828;
			townNewsTitle = 2131689825;
		}
	}
}
