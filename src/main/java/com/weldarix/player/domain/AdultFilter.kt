package com.weldarix.player.domain

/**
 * Recognises adult / 18+ content by its group and title.
 *
 * Matching is done on whole words against fixed word lists rather than loose
 * substrings, so ordinary channels are not caught: "Essex Sussex TV" stays in.
 * Only a few explicit markers ("18+", "xxx", ...) are matched as substrings.
 */
object AdultFilter {

    // Group names are category tags, so this list is more generous than the title one.
    private val groupWords = setOf(
        "xxx", "adult", "adults", "porn", "porno", "erotic", "erotica", "sex",
        "sexy", "hentai", "nsfw", "playboy", "brazzers", "hustler", "penthouse",
        "dorcel", "vivid", "redlight", "babestation", "milf",
    )

    /**
     * Title words are stricter than group words. "playboy" is not in this list;
     * only the phrase "playboy tv" marks a title as adult.
     */
    private val titleWords = setOf(
        "porn", "porno", "brazzers", "hustler", "penthouse", "dorcel", "redlight",
        "babestation", "hentai", "milf", "nsfw", "slut", "sluts", "whore",
        "whores", "gangbang", "creampie", "blowjob",
    )

    /**
     * These words are checked only against the text before the first separator, so a bare "18"
     * elsewhere in a title is ignored.
     */
    private val prefixWords = setOf(
        "xxx", "adult", "adults", "porn", "porno", "erotic", "18",
    )

    /** The channel-prefix an IPTV name puts before a separator: "UK - …". */
    private val prefix = Regex("^\\s*([^-|]{1,20})\\s*[-|]\\s*\\S")

    /** Split text into words so "Xxxotica!" == ["xxxotica"]. */
    private val separators = Regex("[^\\p{L}\\p{N}]+")

    /**
     * Separators at either end give empty pieces, e.g. "!hot!" splits to ["", "hot", ""], and the
     * filter drops them.
     */
    private fun words(s: String): List<String> =
        s.split(separators).filter { it.isNotEmpty() }

    fun isAdultGroup(group: String?): Boolean {
        val g = group?.lowercase().orEmpty()
        // A null or empty group is never adult, so the title decides alone.
        if (g.isEmpty()) return false
        // Substring markers are checked first, since word-splitting drops the "+" in "18+".
        if (listOf("18+", "+18", "xxx", "for adults", "red light").any { g.contains(it) }) return true
        return words(g).any { it in groupWords }
    }

    /**
     * The prefix capture can keep trailing spaces, e.g. "xxx | Hot" yields "xxx ". Splitting it
     * into words drops them.
     */
    fun isAdultTitle(title: String): Boolean {
        val t = title.lowercase()
        if ("18+" in t || "playboy tv" in t) return true
        // A leading "XXX |" style prefix counts when it names an adult category.
        prefix.find(t)?.groupValues?.get(1)?.let { p ->
            if (words(p).any { it in prefixWords }) return true
        }
        return words(t).any { it in titleWords }
    }

    /** Either signal is enough. */
    fun isAdult(group: String?, title: String): Boolean = isAdultGroup(group) || isAdultTitle(title)

    fun isAdult(c: Channel): Boolean = isAdult(c.group, c.name)

    fun isAdult(v: VodItem): Boolean = isAdult(v.category, v.name)
}
