/*
 * Named string constants, one key per event or setting, read by other code through static fields.
 * The fields are public and static but not final, so any code can reassign them at runtime. A
 * value does not always spell out its field name, so match recorded keys by the exact value.
 */
package app.util;

public abstract class EventKeys {
    public static String allContactIncoming = "all_contact_incoming";
    public static String allContactIncomingMissed = "all_contact_incoming_missed";
    public static String allContactIncomingReceive = "all_contact_incoming_receive";
    public static String allIncoming = "all_incoming";
    public static String allStrangeIncoming = "all_strange_incoming";
    public static String allStrangeIncomingReceive = "all_strange_incoming_receive";
    /**
     * The call prefix and suffix values drop the underscores that many other keys use.
     */
    public static String changeCallPrefix = "changecallprefix";
    public static String changeCallSuffix = "changecallsuffix";
    /**
     * These two values are spelled with "preffix", while the call keys above use "suffix" and
     * "prefix"; matching code must use the exact strings.
     */
    public static String changeSmsContentPrefix = "changesmscontentpreffix";
    public static String changeSmsPrefix = "changesmspreffix";
    public static String changeTtsEngine = "changettsengine";
    /**
     * The value is shortened to "changettslangu".
     */
    public static String changeTtsLanguage = "changettslangu";
    public static String clickAudioTest = "clickaudiotest";
    public static String clickCallTest = "clickcalltest";
    public static String clickSmsTest = "clicksmstest";
    public static String defaultVoiceIsAr = "defaultvoiceisar";
    public static String firstClickLaunchButton = "first_click_launch_button";
    public static String firstShowLaunchPage = "first_show_launch_page";
    public static String grantNotificationInSetting = "grant_notification_in_setting";
    public static String guideNotificationClickEnable = "guide_notification_click_enable";
    public static String guideNotificationShow = "guide_notification_show";
    public static String hasDefaultTts = "hasdefaulttts";
    public static String hasNoDefaultTts = "hasnodefaulttts";
    public static String homeNotificationClick = "home_notification_click";
    public static String homeNotificationShow = "home_notification_show";
    public static String installGoogleTts = "installgoogletts";
    public static String installNonGoogleTts = "installnongoogletts";
    public static String notTts = "notts";
    public static String openCallSwitch = "opencallswitch";
    public static String openSmsContent = "opensmscontent";
    public static String openSmsName = "opensmsname";
    /**
     * The rating keys split into a rate_confirm group and a rate_window group, each with a show
     * key and click keys.
     */
    public static String rateConfirmClickBack = "rate_confirm_click_back";
    public static String rateConfirmClickCancel = "rate_confirm_click_cancel";
    public static String rateConfirmClickRate = "rate_confirm_click_rate";
    public static String rateConfirmShow = "rate_confirm_show";
    public static String rateWindowClickBack = "rate_window_click_back";
    public static String rateWindowClickFive = "rate_window_click_five";
    public static String rateWindowClickLater = "rate_window_click_later";
    public static String rateWindowClickNotFive = "rate_window_click_not_five";
    public static String rateWindowClickSubmit = "rate_window_click_submit";
    public static String rateWindowShow = "rate_window_show";
    /**
     * Declared apart from the other all_strange_incoming keys; field order has no effect on the
     * values.
     */
    public static String allStrangeIncomingMissed = "all_strange_incoming_missed";
    public static String voiceTime = "voice_time";
    public static String residentNotice = "resident_notice";
}
