/*
 * Classifies characters and strings by script using plain char code ranges: cnorEnState labels one
 * char, and chineseOrEnglishState folds those labels over a string into one verdict.
 */
package cn.com.cysalia.place.utils;

public class StrUtils {

    /**
     * Only ASCII letters pass, so digits or spaces fail, and an empty string returns true.
     */
    public static Boolean isEnglish(String str){
        char[] chars = str.toCharArray();
        for (char aChar : chars) {
            if (!('a' <= aChar && aChar <= 'z') && !('A' <= aChar && aChar <= 'Z')){
                return false;
            }
        }
        return true;
    }

    /**
     * Chars from Greek capital Alpha through the fullwidth yen sign count as chinese, so Greek,
     * Cyrillic and kana do too; 0 to 255, including accented Latin such as é, is english; 256 up
     * to just below Alpha, and anything above the yen sign, is other.
     */
    public static String cnorEnState(char c) {
        if (c >= 'Α' && c <= '￥') {
            return "chinese";
        } else if (c >= 0 && c <= 255) {
            return "english";
        } else {
            return "other";
        }
    }


    public static String chineseOrEnglishState(String charaString) {
        boolean chinese = false;
        boolean english = false;
        boolean other = false;
        char[] chars = charaString.toCharArray();
        for (char ch : chars) {
            if (cnorEnState(ch).equals("chinese")) {
                chinese = true;
            }
            if (cnorEnState(ch).equals("english")) {
                english = true;
            }
            if (cnorEnState(ch).equals("other")) {
                other = true;
            }
        }
        // Any other char outranks the rest, so "北京ā" gives other because ā is U+0101.
        if (other) {
            return "other";
        }
        if (chinese && english) {
            return "chineseAndEnglish";
        }
        if (chinese) {
            return "chinese";
        }
        // Reached for strings of only english chars and also for an empty string, where no flag is
        // set.
        return "english";
    }
}
