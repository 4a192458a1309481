/*
 * Holds integer constants for resources this library uses: view ids, string ids, a styleable
 * attribute array with its index constants, and layout and attribute ids. AudioCutter reads
 * StringRes values through Activity.getString, so those values have to match resources packaged
 * with the app.
 */
package tv.v51.android.lib.cutaudio;

public final class R2 {

    /**
     * View id constants, grouped apart from the other resource kinds.
     */
    public static final class Id {
        public static final int pb_loading = 2131690194;
        public static final int progress = 2131690193;
        public static final int tv_progress = 2131690195;
    }
    /**
     * Each value is handed to getString; one with no matching string resource makes that call
     * throw Resources.NotFoundException.
     */
    public static final class StringRes {
        public static final int app_name = 2131230755;

        public static final int cut_audio_cutting_file = 2131230953;
        public static final int cut_audio_error_file_not_exist = 2131230954;
        public static final int cut_audio_error_not_enough_space = 2131230955;
        public static final int cut_audio_error_not_support = 2131230956;
        public static final int cut_audio_error_unknown = 2131230957;
        public static final int cut_audio_error_write_error = 2131230958;
        public static final int cut_audio_loading_file = 2131230959;
    }

    public static final class Styleable {
        /**
         * Entry order matters: the DonutProgress_ index constants below are positions in this
         * array, and each entry equals one Attr constant.
         */
        public static final int[] DonutProgress = { 2130772217, 2130772218,
                2130772219, 2130772220, 2130772221, 2130772222, 2130772223,
                2130772224, 2130772225, 2130772226, 2130772227, 2130772228,
                2130772229, 2130772230, 2130772231, 2130772232 };
        /**
         * Index 0xb, that is 11, selects 2130772228, the same value as
         * Attr.donut_background_color; an index and its matching attribute have to be changed
         * together.
         */
        public static final int DonutProgress_donut_background_color = 0xb;
        public static final int DonutProgress_donut_circle_starting_degree = 0xf;
        public static final int DonutProgress_donut_finished_color = 0x3;
        public static final int DonutProgress_donut_finished_stroke_width = 0x4;
        public static final int DonutProgress_donut_inner_bottom_text = 0xc;
        public static final int DonutProgress_donut_inner_bottom_text_color = 0xe;
        public static final int DonutProgress_donut_inner_bottom_text_size = 0xd;
        public static final int DonutProgress_donut_max = 0x1;
        public static final int DonutProgress_donut_prefix_text = 0x8;
        /**
         * Index 0 selects the first entry, 2130772217, which is Attr.donut_progress.
         */
        public static final int DonutProgress_donut_progress = 0x0;
        public static final int DonutProgress_donut_suffix_text = 0x9;
        public static final int DonutProgress_donut_text = 0xa;
        public static final int DonutProgress_donut_text_color = 0x7;
        public static final int DonutProgress_donut_text_size = 0x6;
        public static final int DonutProgress_donut_unfinished_color = 0x2;
        public static final int DonutProgress_donut_unfinished_stroke_width = 0x5;
    }

    public static final class LoadingLayout {
        public static final int LoadingDialog = 2131361999;
    }

    public static final class Layout {
        public static final int dialog_loading = 2130968722;
    }

    /**
     * Each value must equal the DonutProgress entry at its Styleable index, or lookups by index
     * would pick the wrong attribute.
     */
    public static final class Attr {
        public static final int donut_background_color = 2130772228;
        public static final int donut_circle_starting_degree = 2130772232;
        public static final int donut_finished_color = 2130772220;
        public static final int donut_finished_stroke_width = 2130772221;
        public static final int donut_inner_bottom_text = 2130772229;
        public static final int donut_inner_bottom_text_color = 2130772231;
        public static final int donut_inner_bottom_text_size = 2130772230;
        public static final int donut_max = 2130772218;
        public static final int donut_prefix_text = 2130772225;
        public static final int donut_progress = 2130772217;
        public static final int donut_suffix_text = 2130772226;
        public static final int donut_text = 2130772227;
        public static final int donut_text_color = 2130772224;
        public static final int donut_text_size = 2130772223;
        public static final int donut_unfinished_color = 2130772219;
        public static final int donut_unfinished_stroke_width = 2130772222;
    }
}
