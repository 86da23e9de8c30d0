package net.lorravik.chess960;

public final class R {
  private R() { }

  public static final class color {
    private color() { }

    public static int black = 2131034145;

    public static int white = 2131035072;
  }

  public static final class dimen {
    private dimen() { }

    public static int fab_margin = 2131099794;
  }

  public static final class drawable {
    private drawable() { }

    public static int bag_iw_160x160 = 2131165306;

    public static int bb = 2131165307;

    public static int bk = 2131165308;

    public static int bn = 2131165309;

    public static int bp = 2131165310;

    public static int bq = 2131165311;

    public static int br = 2131165312;

    public static int fbb = 2131165326;

    public static int fbk = 2131165327;

    public static int fbn = 2131165328;

    public static int fbp = 2131165329;

    public static int fbq = 2131165330;

    public static int fbr = 2131165331;

    public static int fwb = 2131165332;

    public static int fwk = 2131165333;

    public static int fwn = 2131165334;

    public static int fwp = 2131165335;

    public static int fwq = 2131165336;

    public static int fwr = 2131165337;

    public static int ic_flag = 2131165349;

    public static int ic_grid = 2131165350;

    public static int ic_launcher_background = 2131165352;

    public static int ic_launcher_foreground = 2131165353;

    public static int ic_redo = 2131165362;

    public static int ic_refresh = 2131165363;

    public static int ic_share = 2131165365;

    public static int ic_smart_toy = 2131165366;

    public static int ic_timer = 2131165367;

    public static int ic_undo = 2131165368;

    public static int lbp = 2131165369;

    public static int logo_large = 2131165370;

    public static int lwp = 2131165371;

    public static int wb = 2131165507;

    public static int wk = 2131165508;

    public static int wn = 2131165509;

    public static int wp = 2131165510;

    public static int wq = 2131165511;

    public static int wr = 2131165512;
  }

  public static final class id {
    private id() { }

    public static int FirstFragment = 2131230725;

    public static int SecondFragment = 2131230733;

    public static int action_FirstFragment_to_SecondFragment = 2131230774;

    public static int action_SecondFragment_to_FirstFragment = 2131230775;

    public static int action_about = 2131230776;

    public static int action_profile = 2131230793;

    public static int action_rules = 2131230794;

    public static int action_settings = 2131230795;

    public static int board_card = 2131230829;

    public static int bottom_controls_row = 2131230831;

    public static int bulletContainer = 2131230836;

    public static int buttonResetFactory = 2131230838;

    public static int buttonSave = 2131230839;

    public static int button_second = 2131230840;

    public static int captured_by_black = 2131230844;

    public static int captured_by_white = 2131230845;

    public static int chess_board_view = 2131230857;

    public static int countdownText = 2131230876;

    public static int drawer_layout = 2131230912;

    public static int engine_progress = 2131230925;

    public static int eval_bar_black = 2131230930;

    public static int eval_bar_card = 2131230931;

    public static int eval_bar_white = 2131230932;

    public static int logoImage = 2131230999;

    public static int main = 2131231002;

    public static int moves_scroll = 2131231039;

    public static int moves_text = 2131231040;

    public static int nav_announcement = 2131231068;

    public static int nav_graph = 2131231070;

    public static int nav_host_fragment_content_main = 2131231072;

    public static int nav_settings = 2131231073;

    public static int nav_sponsors = 2131231074;

    public static int nav_tournaments = 2131231075;

    public static int nav_view = 2131231076;

    public static int overlay_share_button = 2131231122;

    public static int progressBar = 2131231139;

    public static int radioBlack = 2131231144;

    public static int radioEngineLevel1 = 2131231145;

    public static int radioEngineLevel2 = 2131231146;

    public static int radioEngineLevel3 = 2131231147;

    public static int radioEngineLevel4 = 2131231148;

    public static int radioGroupColor = 2131231149;

    public static int radioGroupEngine = 2131231150;

    public static int radioGroupPiece = 2131231151;

    public static int radioGroupPosition = 2131231152;

    public static int radioGroupTime = 2131231153;

    public static int radioPieceAlpha = 2131231154;

    public static int radioPieceAndroid9 = 2131231155;

    public static int radioPieceChessDotCom = 2131231156;

    public static int radioPieceClassic = 2131231157;

    public static int radioPieceLichess = 2131231158;

    public static int radioPiecePro = 2131231159;

    public static int radioPieceSimple = 2131231160;

    public static int radioPosCaballus = 2131231161;

    public static int radioPosCathedral = 2131231162;

    public static int radioPosPioneer = 2131231163;

    public static int radioPosStandard = 2131231164;

    public static int radioTime15 = 2131231165;

    public static int radioTime3 = 2131231166;

    public static int radioTime5 = 2131231167;

    public static int radioWhite = 2131231168;

    public static int redo_button = 2131231171;

    public static int reset_button = 2131231173;

    public static int resign_button = 2131231174;

    public static int result_overlay = 2131231175;

    public static int result_text = 2131231176;

    public static int score_text = 2131231190;

    public static int textViewError = 2131231274;

    public static int textview_second = 2131231284;

    public static int timer_black = 2131231286;

    public static int timer_black_card = 2131231287;

    public static int timer_white = 2131231288;

    public static int timer_white_card = 2131231289;

    public static int titleText = 2131231292;

    public static int toolbar = 2131231295;

    public static int top_left_text = 2131231299;

    public static int top_right_text = 2131231300;

    public static int top_row_container = 2131231301;

    public static int undo_button = 2131231315;

    public static int webView = 2131231332;

    public static int white_info_row = 2131231334;
  }

  public static final class layout {
    private layout() { }

    public static int activity_main = 2131427356;

    public static int activity_splash = 2131427357;

    public static int content_main = 2131427358;

    public static int fragment_data = 2131427375;

    public static int fragment_first = 2131427376;

    public static int fragment_second = 2131427377;

    public static int fragment_settings = 2131427378;

    public static int nav_header_main = 2131427438;
  }

  public static final class menu {
    private menu() { }

    public static int drawer_menu = 2131558400;

    public static int menu_main = 2131558401;
  }

  public static final class mipmap {
    private mipmap() { }

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class navigation {
    private navigation() { }

    public static int nav_graph = 2131689472;
  }

  public static final class string {
    private string() { }

    public static int action_about = 2131820571;

    public static int action_rules = 2131820572;

    public static int action_settings = 2131820573;

    public static int app_name = 2131820575;

    public static int first_fragment_label = 2131820605;

    public static int lorem_ipsum = 2131820609;

    public static int menu_announcement = 2131820656;

    public static int menu_home = 2131820657;

    public static int menu_sponsors = 2131820658;

    public static int menu_tournaments = 2131820659;

    public static int next = 2131820736;

    public static int previous = 2131820742;

    public static int second_fragment_label = 2131820747;
  }

  public static final class style {
    private style() { }

    public static int Base_Theme_Chess960 = 2131886168;

    public static int TextAppearance_App_Toolbar_Title = 2131886588;

    public static int Theme_Chess960 = 2131886761;

    public static int Widget_App_Toolbar = 2131887092;
  }

  public static final class xml {
    private xml() { }

    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;
  }
}
