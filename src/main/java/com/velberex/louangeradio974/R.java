package com.velberex.louangeradio974;

/**
 * Main radio app R class.
 */
public final class R {
  private R() {}

  /**
   * Colors used by the radio app.
   */
  public static final class color {
    public static int black = 2131099681;

    public static int lr_accent = 2131099751;

    public static int lr_background = 2131099752;

    public static int lr_status_bar = 2131099753;

    public static int white = 2131100433;

    private color() {}
  }

  /**
   * Drawable assets for the radio app.
   */
  public static final class drawable {
    public static int battery_hint_background = 2131230841;

    public static int splash_welcome = 2131231103;

    public static int splash_welcome_fullscreen = 2131231104;

    private drawable() {}
  }

  /**
   * View identifiers used across the app.
   */
  public static final class id {
    public static int batteryHint = 2131361876;

    public static int batteryHintContainer = 2131361877;

    public static int batteryHintIcon = 2131361878;

    public static int playPauseButton = 2131362171;

    public static int playerCard = 2131362172;

    public static int playerSubtitle = 2131362173;

    public static int playerTitle = 2131362174;

    public static int progressBar = 2131362179;

    public static int splashContainer = 2131362230;

    public static int splashLogo = 2131362231;

    public static int webView = 2131362316;

    private id() {}
  }

  /**
   * Layout definitions.
   */
  public static final class layout {
    public static int activity_main = 2131558428;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  /**
   * Localized strings used by the radio experience.
   */
  public static final class string {
    public static int app_name = 2131820572;

    public static int battery_button = 2131820574;

    public static int battery_inline_action = 2131820575;

    public static int battery_inline_hint = 2131820576;

    public static int battery_message = 2131820577;

    public static int battery_title = 2131820578;

    public static int live_status = 2131820674;

    public static int notifications_continue = 2131820781;

    public static int notifications_denied_message = 2131820782;

    public static int notifications_denied_title = 2131820783;

    public static int notifications_later = 2131820784;

    public static int notifications_message = 2131820785;

    public static int notifications_settings = 2131820786;

    public static int notifications_title = 2131820787;

    public static int pause_live = 2131820793;

    public static int play_live = 2131820794;

    public static int player_subtitle = 2131820795;

    public static int player_title = 2131820796;

    private string() {}
  }

  public static final class style {
    public static int Theme_LouangeRadio974 = 2131886668;

    private style() {}
  }

  /**
   * XML resources such as configuration files.
   */
  public static final class xml {
    public static int network_security_config = 2132017152;

    private xml() {}
  }
}
