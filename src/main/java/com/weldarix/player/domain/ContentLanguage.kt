package com.weldarix.player.domain

/**
 * Which content the app shows, by language.
 */
enum class ContentLanguage(val label: String, val detail: String) {
    /** English + Indian, plus streaming platform categories. */
    ENGLISH_INDIAN_PLATFORMS(
        "English & Indian", "EN / IN plus Netflix, Disney+, HBO, Apple+, Amazon",
    ),
    /** Strict: no platform shortcut — only EN / IN labelled categories and titles. */
    ENGLISH_INDIAN(
        "English & Indian (strict)", "Only EN / IN labelled categories and titles",
    ),
    /** Everything your provider offers, untouched. */
    ALL("All languages", "Everything your provider offers"),
    ;

    /**
     * A labelled category or a labelled title is enough in both restricted modes; they differ only
     * in the extra platform rule.
     */
    fun allows(category: String, title: String): Boolean = when (this) {
        // No filtering: every category and title passes.
        ALL -> true
        ENGLISH_INDIAN -> LanguageLabels.labelled(category) || LanguageLabels.titleLabelled(title)
        // Inside a platform category a title passes unless it is marked foreign.
        ENGLISH_INDIAN_PLATFORMS -> LanguageLabels.labelled(category) || LanguageLabels.titleLabelled(title) ||
            (LanguageLabels.platform(category) && !LanguageLabels.titleForeign(title))
    }
}
