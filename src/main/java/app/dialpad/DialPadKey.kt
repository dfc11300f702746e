/*
 * Maps each dial pad button view id to its shown text, written text, optional extended text and
 * zero-based grid cell; fromViewRes turns a clicked view id back into its key.
 */
package app.dialpad

import com.briledor.android.launcher.R

/**
 * row runs 0 to 3 and col 0 to 2, so the twelve keys fill a four-by-three grid, e.g. ZERO sits at
 * row 3, col 1.
 */
enum class DialPadKey(val viewRes: Int,
                      val displayedText: String,
                      val writtenSimpleText: String,
                      val writtenExtendText: String? = null,
                      val row: Int,
                      val col: Int) {

    // First row
    ONE(R.id.dialer_compose_fragment_number_item_1, "1", "1", null,0, 0), //0
    TWO(R.id.dialer_compose_fragment_number_item_2, "2", "2", null,0, 1), //1
    THREE(R.id.dialer_compose_fragment_number_item_3, "3", "3", null,0, 2), //2

    // Second row
    FOUR(R.id.dialer_compose_fragment_number_item_4, "4", "4", null,1, 0), //3
    FIVE(R.id.dialer_compose_fragment_number_item_5, "5", "5", null,1, 1), //4
    SIX(R.id.dialer_compose_fragment_number_item_6, "6", "6", null,1, 2), //5

    // Third row
    SEVEN(R.id.dialer_compose_fragment_number_item_7, "7", "7", null,2, 0), //6
    EIGHT(R.id.dialer_compose_fragment_number_item_8, "8", "8", null,2, 1), //7
    NINE(R.id.dialer_compose_fragment_number_item_9, "9", "9", null,2, 2), //8

    // Fourth row
    PLUS(R.id.dialer_compose_fragment_number_item_plus, "+", "+", null,3, 0), //9
    ZERO(R.id.dialer_compose_fragment_number_item_0, "0", "0", null,3, 1), //10
    /**
     * SHARP is the only key with an extended text, "*".
     */
    SHARP(R.id.dialer_compose_fragment_number_item_sharp, "#", "#", "*",3, 2); //11

    companion object {
        /**
         * Scans keys in declaration order and returns the first matching id; an id of no key gives
         * null.
         */
        fun fromViewRes(viewRes: Int): DialPadKey? {
            for (key in values()) {
                if (viewRes == key.viewRes) return key
            }
            return null
        }
    }
}
