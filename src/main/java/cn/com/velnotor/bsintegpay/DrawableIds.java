/*
 * Holds a fixed table of named int identifiers as public static final constants, one per name, for
 * other code to refer to by name rather than by raw number. There are no methods and no mutable
 * state, so nothing needs to be called first and nothing can change at run time. Down the list the
 * values strictly rise, from 2131165185 to 2131165570, with no value repeated and with gaps left
 * between some neighbours. Every value here is below every value in ViewIds, so the two tables
 * never share a number.
 */
package cn.com.velnotor.bsintegpay;

/**
 * Being final, the class cannot be extended, and because each member is static, readers use
 * DrawableIds.name without creating an instance.
 */
public final class DrawableIds {

    /**
     * Each field is a constant variable under Java rules (static, final, primitive, initialised by
     * a literal), so the compiler copies its number into any class that reads it; changing a value
     * here reaches those classes only when they are recompiled too. The same rule lets these names
     * serve as switch case labels.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165185;
    public static final int abc_action_bar_item_background_material = 2131165186;
    public static final int abc_bank = 2131165187;
    public static final int abc_btn_borderless_material = 2131165188;
    public static final int abc_btn_check_material = 2131165189;
    /**
     * Values are not consecutive: 2131165190 is skipped before this one, so a constant's place in
     * the list cannot be computed from its value; here 2131165191 − 2131165185 = 6, yet this is
     * only the sixth constant, at index 5 counting from zero.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165191;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165192;
    public static final int abc_btn_colored_material = 2131165193;
    public static final int abc_btn_default_mtrl_shape = 2131165194;
    public static final int abc_btn_radio_material = 2131165195;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165197;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165198;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165199;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165200;
    public static final int abc_cab_background_internal_bg = 2131165201;
    public static final int abc_cab_background_top_material = 2131165202;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165203;
    public static final int abc_control_background_material = 2131165204;
    public static final int abc_dialog_material_background = 2131165205;
    public static final int abc_edit_text_material = 2131165206;
    public static final int abc_ic_ab_back_material = 2131165207;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165208;
    public static final int abc_ic_clear_material = 2131165209;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165210;
    public static final int abc_ic_go_search_api_material = 2131165211;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165212;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165213;
    public static final int abc_ic_menu_overflow_material = 2131165214;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165215;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165216;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165217;
    public static final int abc_ic_search_api_material = 2131165218;
    public static final int abc_ic_voice_search_api_material = 2131165219;
    public static final int abc_item_background_holo_dark = 2131165220;
    public static final int abc_item_background_holo_light = 2131165221;
    /**
     * 2131165222 is skipped here, another break in the run between 2131165221 just above and
     * 2131165223.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131165223;
    public static final int abc_list_focused_holo = 2131165224;
    public static final int abc_list_longpressed_holo = 2131165225;
    public static final int abc_list_pressed_holo_dark = 2131165226;
    public static final int abc_list_pressed_holo_light = 2131165227;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165228;
    public static final int abc_list_selector_background_transition_holo_light = 2131165229;
    public static final int abc_list_selector_disabled_holo_dark = 2131165230;
    public static final int abc_list_selector_disabled_holo_light = 2131165231;
    public static final int abc_list_selector_holo_dark = 2131165232;
    public static final int abc_list_selector_holo_light = 2131165233;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165234;
    public static final int abc_popup_background_mtrl_mult = 2131165235;
    public static final int abc_ratingbar_indicator_material = 2131165236;
    public static final int abc_ratingbar_material = 2131165237;
    public static final int abc_ratingbar_small_material = 2131165238;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165239;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165240;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165241;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165242;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165243;
    public static final int abc_seekbar_thumb_material = 2131165244;
    public static final int abc_seekbar_tick_mark_material = 2131165245;
    public static final int abc_seekbar_track_material = 2131165246;
    public static final int abc_spinner_mtrl_am_alpha = 2131165247;
    public static final int abc_spinner_textfield_background_material = 2131165248;
    /**
     * Two values, 2131165249 and 2131165250, belong to no constant here; the previous entry is
     * 2131165248.
     */
    public static final int abc_switch_thumb_material = 2131165251;
    public static final int abc_switch_track_mtrl_alpha = 2131165252;
    public static final int abc_tab_indicator_material = 2131165253;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165254;
    public static final int abc_text_cursor_material = 2131165255;
    /**
     * Three values, 2131165256 through 2131165258, are skipped after 2131165255.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131165259;
    public static final int abc_textfield_default_mtrl_alpha = 2131165260;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165261;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165262;
    public static final int abc_textfield_search_material = 2131165263;
    public static final int abc_vector_test = 2131165264;
    public static final int abchina_background = 2131165265;
    public static final int add_bank_card = 2131165267;
    public static final int add_to = 2131165268;
    /**
     * The jump from add_to at 2131165268 to 2131165284 leaves 15 values, 2131165269 through
     * 2131165283, unused by this table.
     */
    public static final int alipay = 2131165284;
    public static final int app_logo = 2131165287;
    public static final int back = 2131165291;
    public static final int background = 2131165292;
    public static final int background_rl = 2131165293;
    public static final int bank_ceb = 2131165294;
    public static final int bank_china_post = 2131165295;
    public static final int bank_cib = 2131165296;
    public static final int bank_citic = 2131165297;
    public static final int bank_hb = 2131165298;
    public static final int bank_ms = 2131165299;
    public static final int bank_of_china = 2131165300;
    public static final int bc_bank = 2131165302;
    public static final int bcomm_background = 2131165303;
    public static final int bj = 2131165310;
    public static final int boc_background = 2131165311;
    /**
     * After boc_background at 2131165311 the next value is 2131165323, so eleven values in between
     * go unused here.
     */
    public static final int calendar = 2131165323;
    public static final int ccb_background = 2131165337;
    public static final int ccb_bank = 2131165338;
    public static final int ceb_background = 2131165339;
    public static final int cgb_bank = 2131165342;
    public static final int change_password_line = 2131165343;
    public static final int checked_background = 2131165346;
    public static final int cib_background = 2131165347;
    public static final int citic_background = 2131165348;
    public static final int cmb_background = 2131165350;
    public static final int cmb_bank = 2131165351;
    public static final int disable = 2131165363;
    public static final int et_shape = 2131165367;
    public static final int forget_password = 2131165370;
    public static final int gd_bank = 2131165372;
    public static final int gf_bank = 2131165373;
    public static final int gs_bank = 2131165375;
    /**
     * From gs_bank at 2131165375 the next value is 2131165392, leaving the 16 values 2131165376
     * through 2131165391 unused.
     */
    public static final int home_button = 2131165392;
    public static final int home_color = 2131165393;
    public static final int home_logo = 2131165394;
    public static final int home_page = 2131165395;
    /**
     * The _one suffix makes a separate name with its own value, one above home_page (2131165396
     * against 2131165395); the two are not interchangeable.
     */
    public static final int home_page_one = 2131165396;
    public static final int hxb_background = 2131165400;
    public static final int ic_launcher = 2131165401;
    public static final int ic_launcher_background = 2131165402;
    public static final int ic_launcher_foreground = 2131165403;
    public static final int icbc_background = 2131165404;
    public static final int icbc_bank = 2131165405;
    public static final int im_button = 2131165406;
    public static final int ksf_logo = 2131165410;
    public static final int ll_shape = 2131165415;
    public static final int login_button = 2131165416;
    public static final int login_button_one = 2131165417;
    public static final int login_shape = 2131165418;
    public static final int logo = 2131165420;
    public static final int lzb_background = 2131165421;
    public static final int lzb_logo = 2131165422;
    public static final int more = 2131165434;
    public static final int ms_bank = 2131165435;
    public static final int my = 2131165436;
    public static final int my_button = 2131165437;
    public static final int my_one = 2131165438;
    public static final int notification_action_background = 2131165442;
    public static final int notification_bg = 2131165443;
    public static final int notification_bg_low = 2131165444;
    public static final int notification_bg_low_normal = 2131165445;
    public static final int notification_bg_low_pressed = 2131165446;
    public static final int notification_bg_normal = 2131165447;
    public static final int notification_bg_normal_pressed = 2131165448;
    public static final int notification_icon_background = 2131165449;
    public static final int notification_template_icon_bg = 2131165450;
    public static final int notification_template_icon_low_bg = 2131165451;
    public static final int notification_tile_bg = 2131165452;
    public static final int notify_panel_notification_icon_bg = 2131165453;
    public static final int one_card = 2131165454;
    public static final int password = 2131165458;
    public static final int password_new = 2131165459;
    public static final int password_return = 2131165460;
    public static final int pay_immediately = 2131165461;
    public static final int pay_immediately_one = 2131165462;
    public static final int pay_success = 2131165463;
    public static final int payment_record = 2131165464;
    public static final int payment_record_card = 2131165465;
    /**
     * Twelve values, 2131165466 through 2131165477, lie between payment_record_card and this entry
     * and belong to no constant here.
     */
    public static final int pingan_background = 2131165478;
    public static final int pingan_icon = 2131165479;
    public static final int pingan_logo = 2131165480;
    public static final int psbc_background = 2131165487;
    public static final int quick = 2131165488;
    public static final int r_back = 2131165489;
    /**
     * ViewIds also declares a constant named radio, with 2131231226 instead of 2131165490;
     * statically importing both makes the bare name ambiguous and the compiler rejects it, so
     * qualify it with the class name.
     */
    public static final int radio = 2131165490;
    public static final int radio_one = 2131165491;
    public static final int rr_shape = 2131165495;
    public static final int see = 2131165501;
    public static final int shape = 2131165508;
    public static final int shape_border = 2131165509;
    public static final int shape_radus = 2131165514;
    public static final int share = 2131165522;
    public static final int sign_out = 2131165530;
    public static final int spd_background = 2131165531;
    public static final int spdb_bank = 2131165532;
    public static final int start_logo = 2131165533;
    public static final int sure_button = 2131165535;
    /**
     * After sure_button at 2131165535 the next value is 2131165549, so the 13 values 2131165536
     * through 2131165548 go unused.
     */
    public static final int tooltip_frame_dark = 2131165549;
    public static final int tooltip_frame_light = 2131165550;
    public static final int under_line_shape = 2131165552;
    public static final int union_pay = 2131165553;
    public static final int user_name = 2131165557;
    public static final int user_name_new = 2131165558;
    public static final int want_to_pay = 2131165563;
    public static final int wechat = 2131165564;
    public static final int wheel_bg = 2131165565;
    public static final int wheel_val = 2131165566;
    /**
     * The last and largest value: the table spans 2131165570 − 2131165185 + 1 = 386 possible
     * values, of which its 184 constants use 184 and 202 stay unused.
     */
    public static final int xx_shape = 2131165570;
}
