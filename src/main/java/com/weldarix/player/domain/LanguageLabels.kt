package com.weldarix.player.domain

import java.util.Locale

/**
 * Heuristics for classifying raw provider labels (category names and title
 * prefix codes) by language/region.
 */
object LanguageLabels {
    /**
     * Provider category prefixes like `EN - SPORTS | NBA`, `IN - HD`,
     * `AR - NEWS`, `FR/EN - MOVIES`. Anything with a leading 2-letter code
     * followed by ` - ` is labelled; only the first code of a dual-language
     * prefix is taken.
     */
    private val prefixCode = Regex("""^([A-Z]{2})(?:/[A-Z]{2})?\s*-\s""")

    /**
     * Target codes. A group with no `XX -` prefix falls back to matching
     * known keywords instead.
     */
    private val okCodes = setOf("EN", "IN", "BN")
    /**
     * The word boundary stops longer words from matching, so "INDIANA" is not labelled.
     */
    private val labelledWords = Regex("""^(ENGLISH|INDIA|INDIAN|HINDI)\b""")

    /** Well-known international network/platform families. */
    private val platforms = Regex(
        """^(NETFLIX|DISNEY\+|APPLE\+|AMAZON|HBO MAX|PARAMOUNT|PEACOCK|SHOWTIME|"""
            + """SKY|NICKELODEON|DISCOVERY\+ (MOVIES|SERIES)$|MARVEL|DREAMWORKS|UNIVERSAL|"""
            + """JAMES BOND|TOP (MOVIES|KIDS))"""
    )

    /**
     * NF counts for titles only, so "NF - X" is neither titleLabelled nor titleForeign.
     */
    private val titleOkCodes = setOf("EN", "IN", "BN", "NF")

    /**
     * Trimming and uppercasing let " en - x" match. A space must follow the dash, so "EN-X" has no
     * code.
     */
    private fun code(s: String): String? =
        prefixCode.find(s.trim().uppercase())?.groupValues?.get(1)

    /**
     * Is [category] labelled with a target code (EN/IN/BN), or, when it has
     * no prefix code, does it start with a known English/Indian keyword?
     */
    fun labelled(category: String): Boolean {
        val c = category.trim().uppercase()
        // A prefix code decides the result on its own: "FR - ENGLISH" is false because FR is not a
        // target code. Keywords are checked only when there is no code.
        code(c)?.let { return it in okCodes }
        return labelledWords.containsMatchIn(c)
    }

    /** Does the title carry a target-language prefix code (`EN - `, `IN - `, …)? */
    fun titleLabelled(title: String): Boolean =
        code(title)?.let { it in okCodes } ?: false

    /**
     * Does the title carry a prefix code outside EN/IN/BN/NF? Titles without a
     * prefix code are not foreign by this classifier.
     */
    fun titleForeign(title: String): Boolean =
        code(title)?.let { it !in titleOkCodes } ?: false

    /** Is [category] a well-known international network/platform family? */
    fun platform(category: String): Boolean =
        platforms.containsMatchIn(category.trim().uppercase())
}
