/*
 * Holds a second fixed table of named int identifiers as public static final constants, with no
 * methods and no state that changes. Its values strictly rise down the list, from 2131230721 to
 * 2131231429, none repeats, and all lie above the largest value in DrawableIds, so an int from
 * either table belongs to only one of them. Some names differ only in letter case or in an
 * underscore and still carry different values.
 */
package cn.com.velnotor.bsintegpay;

/**
 * The class is final and holds only static members, so it is read as ViewIds.name; since no two
 * values here are equal, a switch may use any set of these names as case labels without a
 * duplicate-label error.
 */
public final class ViewIds {

    /**
     * The smallest value, 2131230721, sits 2131230721 − 2131165570 = 65151 above the largest value
     * in DrawableIds, so the range of an int alone tells which table it came from.
     */
    public static final int Alipay_shape = 2131230721;
    /**
     * Java names are case-sensitive: KSFfee here (2131230727) and ksffee further down (2131231050)
     * are separate constants, and using one in place of the other still compiles.
     */
    public static final int KSFfee = 2131230727;
    public static final int LinearLayout = 2131230729;
    public static final int RRRR = 2131230734;
    /**
     * Likewise RelativeLayout4 (2131230735) and relativeLayout4 (2131231232) are different
     * constants that differ only in the first letter's case.
     */
    public static final int RelativeLayout4 = 2131230735;
    /**
     * The next value after 2131230735 is 2131230787, so the 51 values 2131230736 through
     * 2131230786 belong to no constant here.
     */
    public static final int action_bar = 2131230787;
    public static final int action_bar_activity_content = 2131230788;
    public static final int action_bar_container = 2131230789;
    public static final int action_bar_root = 2131230790;
    public static final int action_bar_spinner = 2131230791;
    public static final int action_bar_subtitle = 2131230792;
    public static final int action_bar_title = 2131230793;
    public static final int action_container = 2131230794;
    public static final int action_context_bar = 2131230795;
    public static final int action_divider = 2131230796;
    public static final int action_image = 2131230797;
    public static final int action_menu_divider = 2131230798;
    public static final int action_menu_presenter = 2131230799;
    public static final int action_mode_bar = 2131230800;
    public static final int action_mode_bar_stub = 2131230801;
    public static final int action_mode_close_button = 2131230802;
    public static final int action_text = 2131230803;
    public static final int actions = 2131230805;
    public static final int activity_chooser_view_content = 2131230807;
    public static final int add = 2131230808;
    public static final int alertTitle = 2131230809;
    public static final int arrivalAmount = 2131230814;
    public static final int async = 2131230815;
    public static final int bank_end_numb = 2131230818;
    public static final int bank_name = 2131230819;
    public static final int bank_type = 2131230820;
    public static final int blocking = 2131230824;
    public static final int bt_back = 2131230827;
    public static final int bt_next = 2131230828;
    public static final int bt_save = 2131230829;
    public static final int buttonPanel = 2131230837;
    public static final int cardName = 2131230868;
    public static final int cardNum = 2131230869;
    public static final int cb_alipay = 2131230870;
    public static final int cb_quick = 2131230871;
    public static final int cb_wechat = 2131230872;
    public static final int checkbox = 2131230875;
    public static final int chronometer = 2131230877;
    public static final int close = 2131230878;
    public static final int contentPanel = 2131230884;
    public static final int custom = 2131230893;
    public static final int customPanel = 2131230894;
    public static final int decor_content_parent = 2131230898;
    public static final int default_activity_button = 2131230899;
    public static final int edit_query = 2131230903;
    public static final int edit_sms = 2131230904;
    public static final int edt_money = 2131230905;
    public static final int edt_zhu = 2131230906;
    public static final int expand_activities_button = 2131230910;
    public static final int expanded_menu = 2131230911;
    public static final int fee = 2131230912;
    public static final int fee_totle = 2131230913;
    public static final int forever = 2131230924;
    /**
     * Values 2131230925 through 2131230981, 57 in all, lie between forever and this entry and
     * belong to no constant here.
     */
    public static final int get_money = 2131230982;
    public static final int get_money_relativeLayout = 2131230983;
    public static final int get_number = 2131230984;
    public static final int get_number_relativeLayout = 2131230985;
    public static final int get_pay = 2131230986;
    public static final int get_picture = 2131230987;
    public static final int get_sms = 2131230988;
    public static final int home = 2131231008;
    public static final int ib_shape = 2131231011;
    public static final int icon = 2131231012;
    public static final int icon_group = 2131231013;
    public static final int image = 2131231019;
    /**
     * imageView1 through imageView3 hold the consecutive values 2131231020 to 2131231022, but such
     * runs hold only for their own entries and are not a rule of the table.
     */
    public static final int imageView1 = 2131231020;
    public static final int imageView2 = 2131231021;
    public static final int imageView3 = 2131231022;
    public static final int imageView_close = 2131231023;
    public static final int info = 2131231026;
    public static final int italic = 2131231027;
    public static final int ivTwoCode = 2131231032;
    public static final int ksffee = 2131231050;
    public static final int line1 = 2131231060;
    public static final int line3 = 2131231061;
    public static final int linearLayout1 = 2131231062;
    public static final int listMode = 2131231064;
    public static final int list_item = 2131231065;
    public static final int ll = 2131231072;
    public static final int loadingIv = 2131231078;
    /**
     * After loadingIv at 2131231078 the next value is 2131231110, leaving 31 values unused.
     */
    public static final int lv_bank = 2131231110;
    public static final int message = 2131231114;
    public static final int multiply = 2131231132;
    public static final int myPayAmount = 2131231133;
    public static final int myPayAmountFee = 2131231134;
    public static final int negativeButton = 2131231139;
    public static final int none = 2131231147;
    public static final int normal = 2131231148;
    public static final int notification_background = 2131231149;
    public static final int notification_main_column = 2131231150;
    public static final int notification_main_column_container = 2131231151;
    public static final int parentPanel = 2131231192;
    public static final int past_time = 2131231193;
    public static final int payAmount = 2131231194;
    public static final int pay_test = 2131231195;
    public static final int positiveButton = 2131231205;
    public static final int progressBar1_pb = 2131231219;
    public static final int progress_circular = 2131231221;
    public static final int progress_horizontal = 2131231222;
    public static final int r_r = 2131231224;
    public static final int r_s = 2131231225;
    /**
     * Shares its name with DrawableIds.radio but not its value (2131231226 against 2131165490), so
     * the class qualifier decides which number is read.
     */
    public static final int radio = 2131231226;
    public static final int relativeLayout1 = 2131231229;
    public static final int relativeLayout2 = 2131231230;
    public static final int relativeLayout3 = 2131231231;
    public static final int relativeLayout4 = 2131231232;
    public static final int relativeLayout5 = 2131231233;
    public static final int right_icon = 2131231239;
    public static final int right_side = 2131231240;
    public static final int rl_alipay = 2131231241;
    public static final int rl_quick = 2131231244;
    public static final int rl_wechat = 2131231245;
    public static final int rlrl = 2131231248;
    public static final int screen = 2131231256;
    public static final int scrollIndicatorDown = 2131231257;
    public static final int scrollIndicatorUp = 2131231258;
    public static final int scrollView = 2131231259;
    public static final int scrollView1 = 2131231260;
    public static final int search_badge = 2131231261;
    public static final int search_bar = 2131231262;
    public static final int search_button = 2131231263;
    public static final int search_close_btn = 2131231264;
    public static final int search_edit_frame = 2131231265;
    public static final int search_go_btn = 2131231266;
    public static final int search_mag_icon = 2131231267;
    public static final int search_plate = 2131231268;
    public static final int search_src_text = 2131231269;
    public static final int search_voice_btn = 2131231270;
    public static final int select_dialog_listview = 2131231277;
    public static final int shortcut = 2131231296;
    /**
     * showContents (2131231297) and show_contents (2131231301) are distinct constants; only the
     * underscore and capital letter tell them apart.
     */
    public static final int showContents = 2131231297;
    public static final int show_contents = 2131231301;
    public static final int spacer = 2131231302;
    public static final int split_action_bar = 2131231304;
    public static final int src_atop = 2131231305;
    public static final int src_in = 2131231306;
    public static final int src_over = 2131231307;
    public static final int submenuarrow = 2131231308;
    public static final int submit_area = 2131231309;
    public static final int t_negativeButton = 2131231311;
    public static final int t_positiveButton = 2131231312;
    public static final int tabMode = 2131231313;
    public static final int text = 2131231330;
    public static final int text2 = 2131231331;
    public static final int textSpacerNoButtons = 2131231332;
    public static final int textSpacerNoTitle = 2131231333;
    /**
     * These values follow the text order of the names, not their numeric suffixes: textView1,
     * textView10, textView11, textView12 and textView15 come before textView2, so textView2 is
     * 2131231339 while textView15 is 2131231338, and no number can be derived from the suffix.
     */
    public static final int textView1 = 2131231334;
    public static final int textView10 = 2131231335;
    public static final int textView11 = 2131231336;
    public static final int textView12 = 2131231337;
    public static final int textView15 = 2131231338;
    public static final int textView2 = 2131231339;
    public static final int textView3 = 2131231340;
    public static final int textView4 = 2131231341;
    public static final int textView5 = 2131231342;
    public static final int textView6 = 2131231343;
    public static final int textView7 = 2131231344;
    public static final int textView8 = 2131231345;
    public static final int textView9 = 2131231346;
    public static final int text_alipay = 2131231347;
    public static final int text_quick = 2131231349;
    public static final int text_wechat = 2131231350;
    public static final int textbt_next = 2131231351;
    public static final int time = 2131231352;
    public static final int title = 2131231354;
    public static final int titleDividerNoCustom = 2131231355;
    public static final int title_template = 2131231356;
    public static final int topPanel = 2131231363;
    public static final int tv_bankName = 2131231367;
    public static final int tv_cardName = 2131231368;
    public static final int tv_get_sms = 2131231375;
    /**
     * From tv_get_sms at 2131231375 the next value is 2131231397, so 21 values in between go
     * unused.
     */
    public static final int uniform = 2131231397;
    public static final int up = 2131231398;
    public static final int view = 2131231405;
    public static final int view1 = 2131231406;
    public static final int view2 = 2131231407;
    /**
     * view20 (2131231408) falls between view2 and view3 for the same text-order reason, so its
     * value is one above view2, not eighteen.
     */
    public static final int view20 = 2131231408;
    public static final int view3 = 2131231409;
    public static final int view4 = 2131231410;
    public static final int view5 = 2131231411;
    public static final int wrap_content = 2131231428;
    /**
     * The last and largest value: the table spans 2131231429 − 2131230721 + 1 = 709 possible
     * values for its 187 constants, leaving 522 unused, and it is 16252218 below
     * Integer.MAX_VALUE, so adding more than that to it overflows to a negative int.
     */
    public static final int yg_arrive = 2131231429;
}
