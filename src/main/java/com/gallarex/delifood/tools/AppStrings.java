/*
 * Holds shared, publicly reassignable message strings and one package-visible digest computed once
 * when the class is first loaded.
 */
package com.gallarex.delifood.tools;

import com.gallarex.delifood.hashing.Hashing;

public final class AppStrings {

    public static String offlineMessage = "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0647 \u062f\u0631" +
            "\u0633\u062a\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u060c " +
            "\u0627\u0631\u062a\u0628\u0627\u0637 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a" +
            " \u0634\u0645\u0627 \u0636\u0639\u06cc\u0641 \u0627\u0633\u062a";

    /** For replies that arrive but cannot be read. */
    public static String parseError = "پاسخ سرور قابل خواندن نیست";

    /**
     * Hashing.hash yields lower-case hex, so an MD5 digest here is 32 characters.
     */
    static final String keyHash = Hashing.hash("sp", "MD5");
}
