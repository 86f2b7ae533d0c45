package com.quavafen.bettingtips.activity;

/**
 * This class keeps track of all the different "Constants" used in this project's sources.
 */
public class Constants {
    /**
     * Keeps track of the developer's email.
     */
    public static final String DEVELOPER_EMAIL = "contact@mail.example";

    /**
     * Keeps track of the email's subject.
     */
    public static final String EMAIL_SUBJECT = "Betting Tips feedback";

    /**
     * Keeps track of the log tag name.
     */
    public static final String LOG_TAG = "Betting_Tips";

    /**
     * Marks where the link starts in a MsgTable message (see Utils.parseMsgTable).
     */
    public static final String HTTP_STRING_FOR_REGEX = "http";

    /**
     * Keeps track of the total days for which there will be a history of matches/tips.
     */
    public static final int TOTAL_NB_OF_HISTORY_DAYS = 4;

    /**
     * Keeps track of whether the messages should be logged or not.
     */
    public static final boolean MESSAGE_SHOULD_BE_LOGGED = false;

    /**
     * Keeps track of the max # of char for a team name.
     */
    public static final int MATCH_MAX_CHAR = 15;

    /**
     * MATCHES_LIST_HEADER: this keeps track of the height that the header of the listview in the main activity has.
     * MATCHES_LIST_FOOTER_HEIGHT: this keeps track of the height that the footer of the listview in the main activity has.
     * MATCHES_LIST_FTR_HDR_TXT_SZ: this keeps track of the text size of the footer textview of the listview in the main activity
     * MATCHES_LIST_HEADER_NO_MATCHES: this keeps track of the height that the header of the listview in the main activity has when there are no matches in the list.
     * MATCH_DETAILS_MATCH_TXT_SZ: this keeps track of the text size for the match details.
     * MATCH_DETAILS_ODD_TXT_SZ: this keeps track of the text size for the odd details.
     * MATCH_DETAILS_TIP_TXT_SZ: this keeps track of the text size for the Tip details.
     */
    public class DPI_Heights {
        /**
         * The adapter applies the _TXT_SZ values as dip units via TypedValue.COMPLEX_UNIT_DIP, so
         * they scale with screen density.
         */
        public static final int MATCHES_LIST_HEADER = 1;
        public static final int MATCHES_LIST_HEADER_NO_MATCHES = 140;
        public static final int MATCHES_LIST_FOOTER_HEIGHT = 60;
        public static final int MATCHES_LIST_FTR_HDR_TXT_SZ = 22;
        public static final int MATCH_DETAILS_MATCH_TXT_SZ = 17;
        public static final int MATCH_DETAILS_ODD_TXT_SZ = 23;
        public static final int MATCH_DETAILS_TIP_TXT_SZ = 15;
        public static final int MATCH_DETAILS_GENERAL_INFO_TXT_SZ = 15;
    }

    /**
     * Keeps track of whether a user has bought the VIP or not
     */
    public class Buy_Vip_States {

        /**
         * 0 is also the default passed to getInt when reading the VIP pref, so a missing pref
         * reads as FIRST_TIME_READ. Only VIP_BOUGHT is ever tested, so any other stored value
         * counts as not bought.
         */
        public static final int FIRST_TIME_READ = 0;
        public static final int VIP_BOUGHT = 148;
        public static final int VIP_NOT_BOUGHT = -5;
    }

    public class PrefNames {
        /**
         * Key in the default SharedPreferences; the stored int is compared against Buy_Vip_States.
         */
        public static final String VIP_BOUGHT_PREF_NAME = "vip_bought";
    }

    /**
     * Keeps track of the different blurred status levels.
     */
    public class Blurred_Status {
        /**
         * Only NOT_BLURRED_AKA_VIP_BOUGHT is compared in the adapter; every other value, not just
         * BLURRED_AKA_VIP_NOT_BOUGHT, is shown truncated and blurred.
         */
        public static final int NOT_BLURRED_AKA_VIP_BOUGHT = 33;
        public static final int BLURRED_AKA_VIP_NOT_BOUGHT = 5;
    }

    /**
     * Keeps track of the different billing SKUs that are available in Betting Tips.
     */
    public class BillingSKUs {
        public static final String UNLIMITED_VIP_SKU = "vip_upgrade";
        public static final String SUBS_VIP_1_MONTH = "vip_1month";
        public static final String SUBS_VIP_3_MONTHS = "vip_3months";
        public static final String SUBS_VIP_6_MONTHS = "vip_6months";
        public static final String SUBS_VIP_1_YEAR = "vip_1year";
    }

    /**
     * Keeps track of the different tips types.
     */
    public class TipsType {
        public static final String VIP = "vip";
        public static final String FREE = "free";
    }

    /**
     * Keeps track of the different msgType types.
     */
    public class MsgType {
        public static final String VIP = "vip_2nd_app";
        public static final String FREE_LINK = "free_mixed_link_2nd_app";
    }

    /**
     * Keeps track of the status of a lost tip.
     */
    public static final String STATUS_NOK_AKA_TIP_LOST = "nok";

    /**
     * Keeps track of the status of a won tip.
     */
    public static final String STATUS_OK_AKA_TIP_WON = "ok";

    /**
     * The adapter lowercases a tip's status before comparing it with "ok" and "nok", so those
     * constants must stay lowercase. Any other status, this one included, gets the pending odd
     * colour. A result of "?" hides the score line.
     */
    public static final String STATUS_QUESTION_MARK_AKA_NOT_PLAYED = "?";


    /**
     * Keeps track of the maximum number of topics to which a user can subscribe.
     */
    public static final int MAX_NB_OF_TOPICS = 2;

    /**
     * Keeps track of the different Amazon services identifiers used.
     */
    public static final String TOPIC_ARN = "arn:aws:sns:eu-west-1:YOUR_AWS_ACCOUNT_ID:BettingTipsMixed-SNS_Topic_";

    /**
     * The region in these ARNs must stay eu-west-1 to match Regions.EU_WEST_1 used by the SNS
     * client and Cognito provider.
     */
    public static final String PLATFORM_APP_ARN = "arn:aws:sns:eu-west-1:YOUR_AWS_ACCOUNT_ID:app/GCM/BettingTips-SNS";

    public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";

    /**
     * Keeps track of the PLAY_SERVICES_RESOLUTION_REQUEST code.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9999;

    /**
     * Keeps track of the Google dev console project id from where the push notifications will be sent.
     */
    public static final String GGL_DEV_CONSOLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Action strings for the local broadcast sent after registration; receivers must filter on
     * these exact values.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    /**
     * Keeps track of the different shared preferences keys.
     */
    public static final String PREFS_FILE_NAME = "MyPrefsFile";
    /**
     * Keys passed to SNS_Helpers.storeEndpointArnOrToken.
     */
    public static final String TYPE_ENDPOINT_TO_SAVE_PREF = "EndpointArn";
    public static final String TYPE_GCMTOKEN_TO_SAVE_PREF = "GCMToken";

    /**
     * Keeps track of the maximum number of retries at getting tips listings from the server.
     */
    public static final int MAX_NB_OF_RETRIES = 3;

    /**
     * Keeps track of the needed permission request code.
     */
    public static final int PERMISSION_REQUEST_CODE = 2013;

}
