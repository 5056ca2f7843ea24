/*
 * Collects view, navigation and tag ids as public static final int constants, with no methods and
 * no instance state. Each field is a compile-time constant, so other classes get a copy of its
 * value and see a changed number only after they are recompiled. The fields form two runs. The
 * first is alphabetical and strictly ascending, and a second run appended after it restarts at a
 * lower value and is ascending on its own. Each value in the second run falls into a gap of the
 * first, so the class as a whole holds no duplicate id.
 */
package com.garlator.tfsdkui;

/**
 * View and navigation resource ids.
 */
public final class IdRes {
	    /**
	     * Smallest id in the first run. From here to wrap_content, each value is larger than the
	     * one before it, in step with the alphabetical order of the names.
	     */
	    public static final int accessibility_action_clickable_span=2131361811;

	    public static final int accessibility_custom_action_0=2131361812;

	    public static final int accessibility_custom_action_1=2131361813;

	    /**
	     * The accessibility_custom_action_ names sort as text, so _10 to _19 come right after _1
	     * and take the next ids. The number in a name does not give its position: for example, _2
	     * is 2131361824, not 2131361814.
	     */
	    public static final int accessibility_custom_action_10=2131361814;

	    public static final int accessibility_custom_action_11=2131361815;

	    public static final int accessibility_custom_action_12=2131361816;

	    public static final int accessibility_custom_action_13=2131361817;

	    public static final int accessibility_custom_action_14=2131361818;

	    public static final int accessibility_custom_action_15=2131361819;

	    public static final int accessibility_custom_action_16=2131361820;

	    public static final int accessibility_custom_action_17=2131361821;

	    public static final int accessibility_custom_action_18=2131361822;

	    public static final int accessibility_custom_action_19=2131361823;

	    public static final int accessibility_custom_action_2=2131361824;

	    public static final int accessibility_custom_action_20=2131361825;

	    public static final int accessibility_custom_action_21=2131361826;

	    public static final int accessibility_custom_action_22=2131361827;

	    public static final int accessibility_custom_action_23=2131361828;

	    public static final int accessibility_custom_action_24=2131361829;

	    public static final int accessibility_custom_action_25=2131361830;

	    public static final int accessibility_custom_action_26=2131361831;

	    public static final int accessibility_custom_action_27=2131361832;

	    public static final int accessibility_custom_action_28=2131361833;

	    public static final int accessibility_custom_action_29=2131361834;

	    public static final int accessibility_custom_action_3=2131361835;

	    public static final int accessibility_custom_action_30=2131361836;

	    public static final int accessibility_custom_action_31=2131361837;

	    public static final int accessibility_custom_action_4=2131361838;

	    public static final int accessibility_custom_action_5=2131361839;

	    public static final int accessibility_custom_action_6=2131361840;

	    public static final int accessibility_custom_action_7=2131361841;

	    public static final int accessibility_custom_action_8=2131361842;

	    /**
	     * _9 closes a block of 32 custom-action names, 0 through 31, which hold the consecutive
	     * ids 2131361812 to 2131361843.
	     */
	    public static final int accessibility_custom_action_9=2131361843;

	    /**
	     * The next field jumps from 2131361844 to 2131361851. The second run later places
	     * action_anotherEarFragment_to_tonePlayerFragment at 2131361850, inside this gap.
	     */
	    public static final int action0=2131361844;

	    public static final int action_bar=2131361851;

	    public static final int action_bar_activity_content=2131361852;

	    public static final int action_bar_container=2131361853;

	    public static final int action_bar_root=2131361854;

	    public static final int action_bar_spinner=2131361855;

	    public static final int action_bar_subtitle=2131361856;

	    public static final int action_bar_title=2131361857;

	    public static final int action_container=2131361858;

	    public static final int action_context_bar=2131361859;

	    public static final int action_divider=2131361860;

	    public static final int action_image=2131361862;

	    public static final int action_menu_divider=2131361864;

	    public static final int action_menu_presenter=2131361865;

	    public static final int action_mode_bar=2131361866;

	    public static final int action_mode_bar_stub=2131361867;

	    public static final int action_mode_close_button=2131361868;

	    public static final int action_text=2131361869;

	    /**
	     * Only this action_..._to_... constant sits in the first run; the other four appear at the
	     * end of the class. All five lie between 2131361850 and 2131361871. By name they link
	     * homeFragment, tonePlayerFragment, anotherEarFragment, loginFragment and
	     * testFinishedFragment, and each of those also has its own id in this class.
	     */
	    public static final int action_tonePlayerFragment_to_testFinishedFragment=2131361871;

	    public static final int actions=2131361872;

	    public static final int activity_chooser_view_content=2131361875;

	    public static final int add=2131361878;

	    public static final int alertTitle=2131361887;

	    public static final int always=2131361890;

	    public static final int async=2131361893;

	    public static final int auto=2131361895;

	    public static final int beginning=2131361904;

	    public static final int blocking=2131361908;

	    public static final int bottom=2131361910;

	    /**
	     * btnContinue, at 2131361921, is a separate constant from btnContinueTest, at 2131361922,
	     * in the second run. Swapping one for the other compiles but refers to a different id.
	     */
	    public static final int btnContinue=2131361921;

	    public static final int btnQuit=2131361926;

	    public static final int btnGarlator=2131361927;

	    /**
	     * btn_new_test, at 2131361929, and btnNewTest, at 2131361925, differ only in spelling and
	     * hold different values. Each name gives its own id.
	     */
	    public static final int btn_new_test=2131361929;

	    public static final int buttonPanel=2131361940;

	    public static final int cancel_action=2131361950;

	    public static final int center=2131361953;

	    public static final int checkbox=2131361966;

	    public static final int chronometer=2131361968;

	    public static final int collapseActionView=2131361976;

	    public static final int container=2131361992;

	    public static final int content=2131361996;

	    public static final int contentPanel=2131362006;

	    public static final int coordinator=2131362016;

	    public static final int custom=2131362034;

	    public static final int customPanel=2131362035;

	    public static final int db_text=2131362046;

	    public static final int db_text_label=2131362047;

	    public static final int decor_content_parent=2131362048;

	    public static final int default_activity_button=2131362049;

	    public static final int design_bottom_sheet=2131362051;

	    public static final int design_menu_item_action_area=2131362052;

	    public static final int design_menu_item_action_area_stub=2131362053;

	    public static final int design_menu_item_text=2131362054;

	    public static final int design_navigation_view=2131362055;

	    public static final int dialog_button=2131362061;

	    public static final int disableHome=2131362064;

	    public static final int downToUp=2131362070;

	    public static final int edit_query=2131362082;

	    public static final int end=2131362135;

	    public static final int end_padder=2131362137;

	    public static final int expand_activities_button=2131362145;

	    public static final int expanded_menu=2131362146;

	    public static final int fill=2131362154;

	    public static final int filled=2131362157;

	    public static final int fixed=2131362165;

	    public static final int forever=2131362173;

	    public static final int frame=2131362175;

	    public static final int frameWaves=2131362176;

	    public static final int ghost_view=2131362184;

	    public static final int grav=2131362190;

	    public static final int great_job_layout=2131362191;

	    public static final int group_divider=2131362192;

	    public static final int header=2131362196;

	    public static final int header_text=2131362198;

	    public static final int height=2131362200;

	    public static final int home=2131362201;

	    public static final int homeAsUp=2131362202;

	    /**
	     * homeFragment is the target of action_loginFragment_to_homeFragment and the source of
	     * action_homeFragment_to_tonePlayerFragment, both declared in the second run.
	     */
	    public static final int homeFragment=2131362203;

	    public static final int horizontal=2131362204;

	    public static final int icon=2131362205;

	    public static final int icon_group=2131362206;

	    public static final int ifRoom=2131362208;

	    public static final int image=2131362209;

	    public static final int info=2131362214;

	    public static final int italic=2131362227;

	    public static final int item_touch_helper_previous_elevation=2131362234;

	    public static final int iv_like=2131362236;

	    public static final int iv_logo=2131362237;

	    public static final int labeled=2131362238;

	    public static final int largeLabel=2131362240;

	    public static final int left=2131362243;

	    public static final int leftToRight=2131362248;

	    public static final int line1=2131362254;

	    public static final int line3=2131362255;

	    public static final int listMode=2131362256;

	    public static final int list_item=2131362258;

	    public static final int loginFragment=2131362274;

	    /**
	     * mainView, at 2131362279, and main_view, at 2131362281, in the second run, are two
	     * distinct ids, so the spelling chosen decides which value a caller gets.
	     */
	    public static final int mainView=2131362279;

	    public static final int main_text=2131362280;

	    public static final int masked=2131362283;

	    public static final int media_actions=2131362288;

	    public static final int message=2131362291;

	    public static final int middle=2131362305;

	    public static final int mini=2131362306;

	    public static final int mtrl_child_content_container=2131362308;

	    public static final int mtrl_internal_children_alpha_tag=2131362309;

	    public static final int multiply=2131362310;

	    public static final int nav_controller_view_tag=2131362316;

	    public static final int navigation_header_container=2131362317;

	    public static final int never=2131362319;

	    public static final int none=2131362321;

	    public static final int normal=2131362322;

	    public static final int notification_background=2131362323;

	    public static final int notification_main_column=2131362324;

	    public static final int notification_main_column_container=2131362325;

	    public static final int outline=2131362350;

	    public static final int parallax=2131362359;

	    public static final int parentPanel=2131362361;

	    public static final int parent_matrix=2131362362;

	    public static final int password=2131362364;

	    public static final int pin=2131362389;

	    /**
	     * progressTest is a different constant from tvProgressTest and layoutProgress in the
	     * second run. The three hold 2131362466, 2131362699 and 2131362242.
	     */
	    public static final int progressTest=2131362466;

	    public static final int progress_circular=2131362468;

	    public static final int progress_horizontal=2131362469;

	    public static final int radio=2131362482;

	    public static final int right=2131362494;

	    public static final int rightToLeft=2131362500;

	    public static final int right_icon=2131362504;

	    public static final int right_side=2131362505;

	    public static final int save_image_matrix=2131362507;

	    public static final int save_non_transition_alpha=2131362508;

	    public static final int save_scale_type=2131362509;

	    public static final int screen=2131362510;

	    public static final int scrollIndicatorDown=2131362512;

	    public static final int scrollIndicatorUp=2131362513;

	    public static final int scrollView=2131362514;

	    public static final int scrollable=2131362515;

	    public static final int search_badge=2131362524;

	    public static final int search_bar=2131362525;

	    public static final int search_button=2131362526;

	    public static final int search_close_btn=2131362527;

	    public static final int search_edit_frame=2131362528;

	    public static final int search_go_btn=2131362529;

	    public static final int search_mag_icon=2131362530;

	    public static final int search_plate=2131362531;

	    public static final int search_src_text=2131362532;

	    public static final int search_voice_btn=2131362533;

	    public static final int select_dialog_listview=2131362535;

	    public static final int selected=2131362536;

	    public static final int shortcut=2131362564;

	    public static final int showCustom=2131362565;

	    public static final int showHome=2131362566;

	    public static final int showTitle=2131362570;

	    public static final int smallLabel=2131362581;

	    public static final int snackbar_action=2131362584;

	    public static final int snackbar_text=2131362585;

	    public static final int spacer=2131362600;

	    public static final int split_action_bar=2131362602;

	    public static final int src_atop=2131362605;

	    public static final int src_in=2131362606;

	    public static final int src_over=2131362607;

	    public static final int start=2131362609;

	    public static final int status_bar_latest_event_content=2131362612;

	    public static final int stretch=2131362615;

	    public static final int submenuarrow=2131362618;

	    public static final int submit_area=2131362619;

	    public static final int tabMode=2131362632;

	    public static final int tag_accessibility_actions=2131362635;

	    public static final int tag_accessibility_clickable_spans=2131362636;

	    public static final int tag_accessibility_heading=2131362637;

	    public static final int tag_accessibility_pane_title=2131362638;

	    public static final int tag_screen_reader_focusable=2131362639;

	    public static final int tag_transition_group=2131362640;

	    public static final int tag_unhandled_key_event_manager=2131362641;

	    public static final int tag_unhandled_key_listeners=2131362642;

	    /**
	     * Among the action_..._to_... names, testFinishedFragment appears only as a destination,
	     * in action_tonePlayerFragment_to_testFinishedFragment. No name in this class routes away
	     * from it.
	     */
	    public static final int testFinishedFragment=2131362644;

	    public static final int text=2131362645;

	    public static final int text2=2131362646;

	    public static final int textSpacerNoButtons=2131362652;

	    public static final int textSpacerNoTitle=2131362653;

	    public static final int text_input_password_toggle=2131362657;

	    public static final int textinput_counter=2131362658;

	    public static final int textinput_error=2131362659;

	    public static final int textinput_helper_text=2131362660;

	    /**
	     * tf_sdk_navigation, at 2131362663, is one of two navigation-related names here. The other
	     * is navHostFragment, at 2131362314, in the second run.
	     */
	    public static final int tf_sdk_navigation=2131362663;

	    public static final int time=2131362664;

	    public static final int title=2131362665;

	    public static final int titleDividerNoCustom=2131362667;

	    public static final int title_template=2131362668;

	    public static final int top=2131362674;

	    public static final int topPanel=2131362675;

	    public static final int touch_outside=2131362677;

	    public static final int transition_current_scene=2131362687;

	    public static final int transition_layout_save=2131362688;

	    public static final int transition_position=2131362689;

	    public static final int transition_scene_layoutid_cache=2131362690;

	    public static final int transition_transform=2131362691;

	    public static final int uniform=2131362703;

	    public static final int unlabeled=2131362705;

	    public static final int up=2131362706;

	    public static final int upToDown=2131362707;

	    public static final int useLogo=2131362708;

	    public static final int vertical=2131362742;

	    public static final int view_offset_helper=2131362747;

	    public static final int visible=2131362748;

	    public static final int width=2131362752;

	    public static final int withText=2131362753;

	    /**
	     * Largest id in the first run, 2131362755. The next field starts the second run at
	     * 2131361850, so ascending value order breaks at this point.
	     */
	    public static final int wrap_content=2131362755;

	    /**
	     * The second run begins here, and its values rise strictly down to wave2. Each value lands
	     * in a gap of the first run; this one falls between action0 at 2131361844 and action_bar
	     * at 2131361851. A new id therefore has to be checked against both runs to avoid a clash.
	     */
	    public static final int action_anotherEarFragment_to_tonePlayerFragment = 2131361850;

	    public static final int action_homeFragment_to_tonePlayerFragment = 2131361861;

	    public static final int action_loginFragment_to_homeFragment = 2131361863;

	    public static final int action_tonePlayerFragment_to_anotherEarFragment = 2131361870;

	    public static final int anotherEarFragment = 2131361891;

	    public static final int btnBack = 2131361920;

	    /**
	     * btnContinueTest through btnNewTest take the four consecutive values 2131361922 to
	     * 2131361925. They fill the gap between btnContinue and btnQuit in the first run.
	     */
	    public static final int btnContinueTest = 2131361922;

	    public static final int btnLeaveTest = 2131361923;

	    public static final int btnLogin = 2131361924;

	    public static final int btnNewTest = 2131361925;

	    public static final int btnTutorial = 2131361928;

	    public static final int cancelButton = 2131361947;

	    public static final int countdownBack = 2131362024;

	    public static final int earText = 2131362075;

	    public static final int editText = 2131362079;

	    /**
	     * etLogin, etPassword and etPopupTv hold 2131362141 to 2131362143. These lie between
	     * end_padder at 2131362137 and expand_activities_button at 2131362145 in the first run.
	     */
	    public static final int etLogin = 2131362141;

	    public static final int etPassword = 2131362142;

	    public static final int etPopupTv = 2131362143;

	    public static final int heardBtn = 2131362199;

	    public static final int imgVerticalLine = 2131362211;

	    public static final int imgWave = 2131362212;

	    public static final int infoText = 2131362215;

	    public static final int infoTitle = 2131362216;

	    public static final int layoutProgress = 2131362242;

	    /**
	     * main_view is a separate constant from mainView in the first run, two apart in value.
	     */
	    public static final int main_view = 2131362281;

	    public static final int navHostFragment = 2131362314;

	    public static final int pagerIndicator = 2131362357;

	    public static final int playBtnLayout = 2131362390;

	    public static final int positiveButton = 2131362443;

	    public static final int skip = 2131362578;

	    /**
	     * Four action_..._to_... names mention tonePlayerFragment, more than any other fragment id
	     * here. It is the target of the anotherEarFragment and homeFragment actions and the source
	     * of the anotherEarFragment and testFinishedFragment actions.
	     */
	    public static final int tonePlayerFragment = 2131362671;

	    /**
	     * tvBtn through tvProgressTest take the consecutive values 2131362695 to 2131362699. They
	     * fit between transition_transform at 2131362691 and uniform at 2131362703 in the first
	     * run.
	     */
	    public static final int tvBtn = 2131362695;

	    public static final int tvCountdown = 2131362696;

	    public static final int tvFeedback = 2131362697;

	    public static final int tvInstruction = 2131362698;

	    public static final int tvProgressTest = 2131362699;

	    public static final int viewPager = 2131362746;

	    public static final int wave = 2131362749;

	    /**
	     * Last field and largest value of the second run, 2131362750, lying between visible at
	     * 2131362748 and width at 2131362752. wave and wave2 differ only by the suffix and hold
	     * the neighbouring ids 2131362749 and 2131362750.
	     */
	    public static final int wave2 = 2131362750;

	}
