/*
 * Public static string constants that other classes read directly, such as AppPreferences using
 * capacityStreamKey as a fallback. None of the fields is final, so any code can reassign them.
 * Fourteen get their value in the declaration and the other seven in the static block, all during
 * class initialization.
 */
package com.zaltatro.fm.preference;

public class Keys
{
  public static String capacityStreamKey;
  public static String autoOpenPanelKey = "auto_open_panel";
  public static String changeTheNetworkKey;
  public static String highOrLowStreamKey;
  public static String highStreamKey = "high_stream";
  public static String liveAppointAction;
  public static String lowStreamKey = "low_stream";
  public static String pushIntentEntry;
  public static String pushIntentMain;
  public static String pushIntentPlay;
  public static String pushLiveInfoIntentEntry = "push_live_info_intent_entry";
  public static String pushLiveInfoIntentMain = "push_live_info_intent_main";
  public static String shortcutIntentEntry = "shortcut_intent_entry";
  public static String shortcutIntentMain = "shortcut_intent_main";
  public static String shortcutIntentPlay = "shortcut_intent_play";
  public static String showContactDialogKey = "show_contact_dialog";
  public static String wechatShareImagePath = "/wechatShareImage.png";
  public static String weakNetworkNotifyKey = "is_weak_network_notify";
  public static String weiboShareImagePath = "/weiboShareImage.jpg";
  public static String ACTION_SHOW_ENTRY_OBJECT = "show_entry_object_intent_entry";
  public static String ACTION_MAIN_SHOW_ENTRY_OBJECT = "show_entry_object_intent_main";

  /**
   * Runs once, when the class is first initialized and after the field initializers above. These
   * seven fields are therefore set before any outside reader, such as
   * AppPreferences.getStreamModel, can see them.
   */
  static
  {
    highOrLowStreamKey = "high_or_low_stream";
    capacityStreamKey = "capacity_stream";
    changeTheNetworkKey = "change_the_network";
    pushIntentMain = "push_intent_main";
    pushIntentPlay = "push_intent_play";
    pushIntentEntry = "push_intent_entry";
    liveAppointAction = "live_appoint_action";
  }
  
}
