/*
 * Holds string resource ids as literal int constants in the nested StringIds class. They are
 * compile-time constants, so javac copies their values into every class that uses them, and
 * callers must be recompiled after a value changes. The code does not tie these numbers to any
 * resource table. Each value must equal the id that the app's built resources assign to that name;
 * otherwise lookups return a different string or throw Resources.NotFoundException.
 */
package com.quavitec.utils;

/**
 * 基础库资源Id
 */
public final class ResourceIds {

    /**
     * Entries are not in numeric order, since text_share_the holds a larger value than the entry
     * after it. Nothing should depend on their order or on contiguous ranges.
     */
    public static final class StringIds {
        public static final int abc_action_bar_home_description = 2131492866;
        public static final int abc_action_bar_up_description = 2131492867;
        public static final int abc_action_menu_overflow_description = 2131492868;
        public static final int abc_action_mode_done = 2131492869;
        public static final int abc_activity_chooser_view_see_all = 2131492870;
        public static final int abc_activitychooserview_choose_application = 2131492871;
        public static final int abc_capital_off = 2131492872;
        public static final int abc_capital_on = 2131492873;
        public static final int abc_font_family_body_1_material = 2131492874;
        public static final int abc_font_family_body_2_material = 2131492875;
        public static final int abc_font_family_button_material = 2131492876;
        public static final int abc_font_family_caption_material = 2131492877;
        public static final int abc_font_family_display_1_material = 2131492878;
        public static final int abc_font_family_display_2_material = 2131492879;
        public static final int abc_font_family_display_3_material = 2131492880;
        public static final int abc_font_family_display_4_material = 2131492881;
        public static final int abc_font_family_headline_material = 2131492882;
        public static final int abc_font_family_menu_material = 2131492883;
        public static final int abc_font_family_subhead_material = 2131492884;
        public static final int abc_font_family_title_material = 2131492885;
        public static final int abc_search_hint = 2131492886;
        public static final int abc_searchview_description_clear = 2131492887;
        public static final int abc_searchview_description_query = 2131492888;
        public static final int abc_searchview_description_search = 2131492889;
        public static final int abc_searchview_description_submit = 2131492890;
        public static final int abc_searchview_description_voice = 2131492891;
        public static final int abc_shareactionprovider_share_with = 2131492892;
        public static final int abc_shareactionprovider_share_with_application = 2131492893;
        public static final int abc_toolbar_collapse_description = 2131492894;
        public static final int app_name = 2131492895;
        public static final int search_menu_title = 2131492931;
        public static final int status_bar_notification_info_overflow = 2131492932;
        public static final int text_share_the = 2131492992;
        /**
         * FileUtils.checkSdCard passes this id to ToastUtils.showShortToast when storage is not
         * mounted.
         */
        public static final int text_please_checkSDCard = 2131492987;
    }
}
