/*
 * Holds drawable resource ids as public static final int constants, one per drawable name, with no
 * methods, no lookup and no state beyond the constants. Each field is a compile-time constant set
 * from an int literal, so the Java compiler copies its value into any class that reads it, and a
 * changed number reaches a caller only after that caller is recompiled. The values rise strictly
 * from the first field to the last, so no two names share an id, and the names are also in
 * alphabetical order. The class is final but declares no constructor, so the implicit public one
 * still exists, though an instance carries no data.
 */
package com.garlator.tfsdkui;

/**
 * Drawable resource ids.
 */
public final class DrawableRes {
	   /**
	    * Smallest value in the class. The fields below follow in ascending numeric order, so a new
	    * entry placed by its name keeps that order only if its id also falls between the ids of
	    * its neighbours.
	    */
	   public static final int abc_ab_share_pack_mtrl_alpha=2131230741;

	    public static final int abc_action_bar_item_background_material=2131230742;

	    public static final int abc_btn_borderless_material=2131230743;

	    public static final int abc_btn_check_material=2131230744;

	    /**
	     * The numbers are not contiguous: 2131230745 lies between the previous field and this one
	     * and has no name here. An id therefore cannot be found by adding an offset to a nearby
	     * constant.
	     */
	    public static final int abc_btn_check_to_on_mtrl_000=2131230746;

	    public static final int abc_btn_check_to_on_mtrl_015=2131230747;

	    public static final int abc_btn_colored_material=2131230748;

	    public static final int abc_btn_default_mtrl_shape=2131230749;

	    public static final int abc_btn_radio_material=2131230750;

	    /**
	     * A value is skipped here as well. The radio entries go from 2131230750 to 2131230752, the
	     * same pattern as the check entries above, and the skipped number is not named in this
	     * class.
	     */
	    public static final int abc_btn_radio_to_on_mtrl_000=2131230752;

	    public static final int abc_btn_radio_to_on_mtrl_015=2131230753;

	    public static final int abc_btn_switch_to_on_mtrl_00001=2131230754;

	    public static final int abc_btn_switch_to_on_mtrl_00012=2131230755;

	    public static final int abc_cab_background_internal_bg=2131230756;

	    public static final int abc_cab_background_top_material=2131230757;

	    public static final int abc_cab_background_top_mtrl_alpha=2131230758;

	    public static final int abc_control_background_material=2131230759;

	    public static final int abc_dialog_material_background=2131230760;

	    public static final int abc_edit_text_material=2131230761;

	    public static final int abc_ic_ab_back_material=2131230762;

	    public static final int abc_ic_arrow_drop_right_black_24dp=2131230763;

	    public static final int abc_ic_clear_material=2131230764;

	    public static final int abc_ic_commit_search_api_mtrl_alpha=2131230765;

	    public static final int abc_ic_go_search_api_material=2131230766;

	    public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230767;

	    public static final int abc_ic_menu_cut_mtrl_alpha=2131230768;

	    public static final int abc_ic_menu_overflow_material=2131230769;

	    public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230770;

	    public static final int abc_ic_menu_selectall_mtrl_alpha=2131230771;

	    public static final int abc_ic_menu_share_mtrl_alpha=2131230772;

	    public static final int abc_ic_search_api_material=2131230773;

	    public static final int abc_ic_star_black_16dp=2131230774;

	    public static final int abc_ic_star_black_36dp=2131230775;

	    public static final int abc_ic_star_black_48dp=2131230776;

	    public static final int abc_ic_star_half_black_16dp=2131230777;

	    public static final int abc_ic_star_half_black_36dp=2131230778;

	    public static final int abc_ic_star_half_black_48dp=2131230779;

	    public static final int abc_ic_voice_search_api_material=2131230780;

	    public static final int abc_item_background_holo_dark=2131230781;

	    public static final int abc_item_background_holo_light=2131230782;

	    public static final int abc_list_divider_material=2131230783;

	    public static final int abc_list_divider_mtrl_alpha=2131230784;

	    public static final int abc_list_focused_holo=2131230785;

	    public static final int abc_list_longpressed_holo=2131230786;

	    public static final int abc_list_pressed_holo_dark=2131230787;

	    public static final int abc_list_pressed_holo_light=2131230788;

	    public static final int abc_list_selector_background_transition_holo_dark=2131230789;

	    public static final int abc_list_selector_background_transition_holo_light=2131230790;

	    public static final int abc_list_selector_disabled_holo_dark=2131230791;

	    public static final int abc_list_selector_disabled_holo_light=2131230792;

	    public static final int abc_list_selector_holo_dark=2131230793;

	    public static final int abc_list_selector_holo_light=2131230794;

	    public static final int abc_menu_hardkey_panel_mtrl_mult=2131230795;

	    public static final int abc_popup_background_mtrl_mult=2131230796;

	    public static final int abc_ratingbar_indicator_material=2131230797;

	    public static final int abc_ratingbar_material=2131230798;

	    public static final int abc_ratingbar_small_material=2131230799;

	    public static final int abc_scrubber_control_off_mtrl_alpha=2131230800;

	    public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230801;

	    public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230802;

	    public static final int abc_scrubber_primary_mtrl_alpha=2131230803;

	    public static final int abc_scrubber_track_mtrl_alpha=2131230804;

	    public static final int abc_seekbar_thumb_material=2131230805;

	    public static final int abc_seekbar_tick_mark_material=2131230806;

	    public static final int abc_seekbar_track_material=2131230807;

	    public static final int abc_spinner_mtrl_am_alpha=2131230808;

	    public static final int abc_spinner_textfield_background_material=2131230809;

	    public static final int abc_switch_thumb_material=2131230810;

	    public static final int abc_switch_track_mtrl_alpha=2131230811;

	    public static final int abc_tab_indicator_material=2131230812;

	    public static final int abc_tab_indicator_mtrl_alpha=2131230813;

	    public static final int abc_text_cursor_material=2131230814;

	    public static final int abc_text_select_handle_left_mtrl_dark=2131230815;

	    public static final int abc_text_select_handle_left_mtrl_light=2131230816;

	    public static final int abc_text_select_handle_middle_mtrl_dark=2131230817;

	    public static final int abc_text_select_handle_middle_mtrl_light=2131230818;

	    public static final int abc_text_select_handle_right_mtrl_dark=2131230819;

	    public static final int abc_text_select_handle_right_mtrl_light=2131230820;

	    public static final int abc_textfield_activated_mtrl_alpha=2131230821;

	    public static final int abc_textfield_default_mtrl_alpha=2131230822;

	    public static final int abc_textfield_search_activated_mtrl_alpha=2131230823;

	    public static final int abc_textfield_search_default_mtrl_alpha=2131230824;

	    public static final int abc_textfield_search_material=2131230825;

	    /**
	     * After this field the values jump from 2131230826 to 2131230845. None of the numbers in
	     * between is named here, so arithmetic across this gap lands on an id this class does not
	     * declare.
	     */
	    public static final int abc_vector_test=2131230826;

	    public static final int avd_hide_password=2131230845;

	    public static final int avd_show_password=2131230846;

	    /**
	     * A larger jump, from 2131230846 to 2131230963, comes before this design_ group. The six
	     * design_ fields then take consecutive values up to 2131230968.
	     */
	    public static final int design_bottom_navigation_item_background=2131230963;

	    public static final int design_fab_background=2131230964;

	    public static final int design_ic_visibility=2131230965;

	    public static final int design_ic_visibility_off=2131230966;

	    public static final int design_password_eye=2131230967;

	    public static final int design_snackbar_background=2131230968;

	    /**
	     * Values jump again, from 2131230968 to 2131231051. The three ic_mtrl_chip_ fields are
	     * consecutive, and the next field after them resumes at 2131231137.
	     */
	    public static final int ic_mtrl_chip_checked_black=2131231051;

	    public static final int ic_mtrl_chip_checked_circle=2131231052;

	    public static final int ic_mtrl_chip_close_circle=2131231053;

	    public static final int mtrl_snackbar_background=2131231137;

	    public static final int mtrl_tabs_default_indicator=2131231138;

	    /**
	     * From navigation_empty_icon through notify_panel_notification_icon_bg, the values run
	     * without a break from 2131231151 to 2131231163. There is no free number inside this run
	     * for a new name to take.
	     */
	    public static final int navigation_empty_icon=2131231151;

	    public static final int notification_action_background=2131231152;

	    public static final int notification_bg=2131231153;

	    public static final int notification_bg_low=2131231154;

	    public static final int notification_bg_low_normal=2131231155;

	    public static final int notification_bg_low_pressed=2131231156;

	    public static final int notification_bg_normal=2131231157;

	    public static final int notification_bg_normal_pressed=2131231158;

	    public static final int notification_icon_background=2131231159;

	    public static final int notification_template_icon_bg=2131231160;

	    public static final int notification_template_icon_low_bg=2131231161;

	    public static final int notification_tile_bg=2131231162;

	    public static final int notify_panel_notification_icon_bg=2131231163;

	    /**
	     * The tfsdkui_ names start here. Together with the two tooltip_ fields after them, they
	     * fill every value from 2131231255 to 2131231287 with no gap, so no unused id lies inside
	     * this block.
	     */
	    public static final int tfsdkui_circle_indicator_current=2131231255;

	    public static final int tfsdkui_circle_indicator_selected=2131231256;

	    public static final int tfsdkui_circle_indicator_transparent=2131231257;

	    public static final int tfsdkui_circle_indicator_unselected=2131231258;

	    public static final int tfsdkui_circle_red_button=2131231259;

	    public static final int tfsdkui_circle_white_btn=2131231260;

	    public static final int tfsdkui_clickable_button_bg=2131231261;

	    public static final int tfsdkui_countdown_wave=2131231262;

	    public static final int tfsdkui_cursor_white=2131231263;

	    public static final int tfsdkui_edit_text_background=2131231264;

	    public static final int tfsdkui_edit_text_background_error=2131231265;

	    public static final int tfsdkui_edit_text_error_popup_background=2131231266;

	    public static final int tfsdkui_g_circle=2131231267;

	    public static final int tfsdkui_gradient_background=2131231268;

	    public static final int tfsdkui_ic_arrow_back=2131231269;

	    public static final int tfsdkui_ic_illustration_we_test=2131231270;

	    public static final int tfsdkui_ic_like=2131231271;

	    public static final int tfsdkui_ic_logo_small=2131231272;

	    public static final int tfsdkui_ic_play=2131231273;

	    public static final int tfsdkui_ic_red_line_vert=2131231274;

	    /**
	     * tfsdkui_illustration has no numeric suffix and is followed by 02, 03 and 04. No field in
	     * the class is named with 01.
	     */
	    public static final int tfsdkui_illustration=2131231275;

	    public static final int tfsdkui_illustration02=2131231276;

	    public static final int tfsdkui_illustration03=2131231277;

	    public static final int tfsdkui_illustration04=2131231278;

	    public static final int tfsdkui_illustration_back=2131231279;

	    public static final int tfsdkui_logo=2131231280;

	    public static final int tfsdkui_progress_yellow=2131231281;

	    /**
	     * The three wave fields, named 20, 40 and 60, hold the consecutive ids 2131231282 to
	     * 2131231284. Their id order matches the number in the name, but only because the names
	     * sort that way.
	     */
	    public static final int tfsdkui_wave_20_mod1=2131231282;

	    public static final int tfsdkui_wave_40_mod1=2131231283;

	    public static final int tfsdkui_wave_60_mod1=2131231284;

	    public static final int tfsdkui_yellow_arrow=2131231285;

	    public static final int tooltip_frame_dark=2131231286;

	    /**
	     * Last and largest value, 2131231287. Every constant in this class falls between
	     * 2131230741 and here, which is below the smallest id declared in IdRes, so a drawable
	     * constant and an id constant never hold the same number.
	     */
	    public static final int tooltip_frame_light=2131231287;

	}
