package com.weldarix.player.domain

import java.text.Normalizer

/**
 * "Only the games I care about."
 *
 * Given live event titles ("Arsenal vs Chelsea", "KKR v MI") we decide whether
 * a stream belongs to the wanted sports.  Match-scoped, not league-scoped: a
 * fixture counts when it names a wanted competition, or when it is a fixture
 * between wanted teams.
 *
 * Where the names themselves blur a rule, the channel name is used as a
 * tie-breaker.
 */
object MySports {

    // --- Competitions: a title naming any of these counts.
    //
    // Checked on whole words, never substrings: "haaland" contains "aland",
    // "tamil" contains "mil".

    private val competitions = listOf(
        // Football
        "premier league", "epl", "laliga", "la liga", "serie a", "bundesliga", "ligue 1",
        "champions league", "ucl", "europa league", "conference league",
        "uefa super cup", "club world cup", "fa cup", "emirates fa cup",
        "league cup", "efl cup", "carabao cup", "community shield",
        "dfb pokal", "pokal", "dfl supercup", "supercup",
        "copa del rey", "supercopa", "supercopa de espana",
        "coppa italia", "supercoppa", "supercoppa italiana",
        "coupe de france", "trophee des champions",
        // Cricket
        "ipl", "indian premier league", "test match", "odi", "t20i", "t20 international",
        "one day international", "ashes", "icc", "cricket world cup",
        "t20 world cup", "champions trophy", "big bash", "bbl", "wbbl",
        // Rugby league and Australian football
        "nrl", "state of origin", "afl", "aflw"
    )

    /** Football clubs; a fixture naming one counts. */
    private val footballTeams = listOf(
        // Premier League
        "arsenal", "aston villa", "bournemouth", "brentford", "brighton", "burnley",
        "chelsea", "crystal palace", "everton", "fulham", "leeds", "liverpool",
        "man city", "manchester city", "man utd", "man united", "manchester united",
        "newcastle", "nottingham forest", "nottm forest", "sunderland",
        "tottenham", "spurs", "west ham", "wolves", "wolverhampton",
        "leicester", "southampton", "ipswich",
        // La Liga
        "real madrid", "barcelona", "barca", "atletico madrid", "atletico",
        "athletic bilbao", "athletic club", "real sociedad", "villarreal",
        "real betis", "betis", "sevilla", "valencia", "girona", "osasuna",
        "celta vigo", "celta", "rayo vallecano", "mallorca", "getafe",
        "alaves", "espanyol", "levante", "elche", "real oviedo", "las palmas", "leganes",
        // Serie A
        "inter milan", "inter", "ac milan", "milan", "juventus", "napoli",
        "roma", "lazio", "atalanta", "fiorentina", "bologna", "torino", "udinese",
        "genoa", "lecce", "cagliari", "parma", "como", "hellas verona", "verona",
        "sassuolo", "pisa", "cremonese", "empoli", "monza", "venezia",
        // Bundesliga
        "bayern munich", "bayern", "borussia dortmund", "dortmund",
        "bayer leverkusen", "leverkusen", "rb leipzig", "leipzig",
        "stuttgart", "eintracht frankfurt", "frankfurt", "wolfsburg",
        "freiburg", "hoffenheim", "werder bremen", "bremen", "mainz",
        "augsburg", "union berlin", "monchengladbach", "gladbach",
        "heidenheim", "st pauli", "koln", "cologne", "hamburg", "bochum",
        // Ligue 1
        "psg", "paris saint germain", "paris sg",
        "marseille", "lyon", "monaco", "lille", "nice", "lens",
        "rennes", "brest", "nantes", "strasbourg", "toulouse", "auxerre",
        "angers", "le havre", "lorient", "metz", "paris fc",
        "reims", "montpellier", "saint etienne",
        // Other European clubs
        "benfica", "porto", "sporting", "celtic", "rangers",
        "ajax", "psv", "feyenoord", "galatasaray", "club brugge",
        "shakhtar", "salzburg", "copenhagen"
    )

    /** Clubs whose matches we carry — Indian and Australian leagues. */
    private val clubTeams = listOf(
        // IPL
        "mumbai indians", "chennai super kings", "csk", "royal challengers", "rcb",
        "kolkata knight riders", "kkr", "sunrisers hyderabad", "srh",
        "delhi capitals", "rajasthan royals", "punjab kings",
        "lucknow super giants", "gujarat titans",
        // NRL
        "broncos", "raiders", "rabbitohs", "roosters", "sea eagles", "eels",
        "wests tigers", "brisbane broncos", "canberra raiders", "canterbury bulldogs",
        "cronulla sharks", "dolphins nrl", "gold coast titans", "manly",
        "melbourne storm", "newcastle knights", "north queensland cowboys",
        "parramatta", "penrith panthers", "south sydney", "st george illawarra",
        "sydney roosters", "nz warriors", "new zealand warriors",
        // AFL
        "adelaide crows", "crows", "brisbane lions", "carlton", "collingwood",
        "magpies", "essendon", "bombers", "fremantle", "dockers", "geelong",
        "gold coast suns", "gws", "hawthorn", "melbourne demons", "demons",
        "north melbourne", "kangaroos", "port adelaide", "richmond",
        "st kilda", "sydney swans", "swans", "west coast eagles", "western bulldogs"
    )

    /** National teams; their fixtures count only when they look like cricket. */
    private val nations = listOf(
        "india", "australia", "england", "pakistan", "new zealand", "south africa",
        "sri lanka", "bangladesh", "west indies", "afghanistan", "ireland", "zimbabwe"
    )

    /**
     * Every hint is matched as whole words, so "test" does not match "contest" and "day 1" does
     * not match "day 10".
     */
    private val cricketHints = listOf(
        "cricket", "test", "odi", "t20", "t20i", "one day", "ashes", "icc",
        "day 1", "day 2", "day 3", "day 4", "day 5"
    )

    /**
     * This list is matched against the normalised channel name, never the title.
     */
    private val cricketChannels = listOf("cricket", "willow")

    // Titles with any of these words are replays, studio shows or news,
    // not live games.
    private val notLive = listOf(
        "highlights", "replay", "rewind", "classic", "classics", "review", "preview",
        "magazine", "reaction", "debate", "news", "press conference", "360",
        "countdown", "build up", "pre match", "post match", "analysis", "show",
        "weekly", "best of", "goals", "archive", "encore", "delayed",
        "mini match", "extended"
    )

    // Leagues we don't want, and clubs whose names collide with wanted ones.
    // "Inter Miami" would otherwise match "Inter".
    private val notMine = listOf(
        "inter miami", "mls", "nfl", "nba", "nhl", "mlb", "ncaa", "college"
    )

    /** Words in a channel or group name marking an English-language feed. */
    private val englishWords = listOf("english", "eng", "en")

    /**
     * This list also accepts the bare words "t20" and "cricket", which competitions does not.
     */
    private val cricketWords = listOf(
        "ipl", "indian premier league", "test match", "odi", "t20i", "t20",
        "t20 international", "one day international", "ashes", "icc",
        "cricket", "cricket world cup", "t20 world cup", "champions trophy",
        "big bash", "bbl", "wbbl"
    )

    private val hindiWords = listOf("hindi")

    private val foreignWords = listOf(
        "hindi", "tamil", "telugu", "kannada", "malayalam", "marathi", "bangla",
        "bengali", "urdu", "arabic", "arabia", "espanol", "spanish", "latino",
        "francais", "french", "deutsch", "german", "italia", "italiano",
        "portugues", "brasil", "turk", "turkce", "polska", "nederlands", "dutch",
        "greek", "persian", "farsi", "russian", "ukraine", "romania", "albania"
    )

    /**
     * These are compared with the upper-cased result of leadingCode.
     */
    private val englishCodes = setOf(
        "UK", "GB", "EN", "ENG", "US", "USA", "AU", "AUS",
        "CA", "CAN", "IE", "IRE", "NZ"
    )

    private val marks = Regex("\\p{Mn}+")
    /**
     * Any run of characters that are not letters or digits becomes one separator, so
     * "Paris-Saint-Germain" reads "paris saint germain".
     */
    private val separators = Regex("[^\\p{L}\\p{N}]+")
    // A 2-3 letter code at the start, either closed by a bracket or followed by ':', '|' or '-'.
    private val codePrefix = Regex("^\\s*[\\[(]?([A-Za-z]{2,3})(?:[\\])]|\\s*[:|\\-])")

    /** " word-separated " so phrase matching uses boundaries instead of `contains` mistakes. */
    fun normalise(s: String): String {
        // NFD splits accented letters into a base letter plus combining marks, and marks then
        // strips those marks.
        val folded = Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace(marks, "").lowercase()
        // "Atlético-Madrid vs Barça!" becomes " atletico madrid vs barca ". The outer spaces let
        // the first and last word match " key ". Empty input gives "  ", which matches no key.
        return " " + folded.split(separators).filter { it.isNotEmpty() }.joinToString(" ") + " "
    }

    /**
     * Keys must already be in normalised form (lowercase, single spaces, no punctuation) or they
     * never match.
     */
    private fun has(text: String, keys: List<String>) = keys.any { text.contains(" $it ") }

    fun isMine(title: String, channel: String): Boolean {
        val t = normalise(title)
        // Exclusions run first, so "Arsenal Highlights" is rejected even though it names a club,
        // and "Inter Miami v X" is rejected before "inter" can match.
        if (has(t, notLive) || has(t, notMine)) return false
        if (has(t, competitions)) return true
        // " v " and " vs " are checked on the normalised title, but " - " and " x " are checked on
        // the raw title because normalising turns "-" into a space. The " x " check is
        // case-sensitive, so "Brazil X Chile" is not a fixture.
        val fixture = t.contains(" v ") || t.contains(" vs ") ||
                title.contains(" - ") || title.contains(" x ")
        if (!fixture) return false
        if (has(t, footballTeams) || has(t, clubTeams)) return true
        if (has(t, nations)) {
            // A nation-only fixture needs a cricket hint in the title or a cricket channel, so
            // "England v Spain" on a plain channel is rejected.
            return has(t, cricketHints) || has(normalise(channel), cricketChannels)
        }
        return false
    }

    // A leading code in a channel or group name, upper-cased:
    //   "[EN] Nottingham Forest VS Man United [HD]" -> "EN",
    //   "ENG: Man City v Man United (LIVE)" -> "ENG".
    fun leadingCode(s: String) =
        codePrefix.find(s)?.groupValues?.get(1)?.uppercase()

    /** Higher is better. 0 wrong language, 1 unknown, 2 confirmed English-language. */
    fun englishScore(channel: String, group: String?): Int {
        for (name in listOf(channel, group.orEmpty())) {
            // The first leading code decides the score. The channel is checked before the group,
            // and any other code returns 0 even if the names say English, e.g. "SKY: ..." gives
            // "SKY" and scores 0.
            leadingCode(name)?.let { return if (it in englishCodes) 2 else 0 }
        }
        val haystack = normalise("$channel ${group.orEmpty()}")
        return when {
            // When a name has both an English word and a foreign word, English wins, e.g. "Hindi /
            // English" scores 2.
            has(haystack, englishWords) -> 2
            has(haystack, foreignWords) -> 0
            else -> 1
        }
    }

    /** Recognise the usual IPL club names without requiring an "IPL" suffix. */
    fun isCricket(title: String, channel: String): Boolean {
        val t = normalise(title)
        // The first 14 entries of clubTeams are exactly the IPL block, so a name added, removed or
        // moved within that block changes which titles count as cricket.
        return has(t, cricketWords) || has(t, clubTeams.take(14)) ||
            has(normalise(channel), cricketChannels)
    }

    /**
     * Like [englishScore], but for cricket a channel coded "IN" or "HI", or one
     * whose channel or group name says Hindi, also scores 2.
     */
    fun languageScore(title: String, channel: String, group: String?): Int {
        val base = englishScore(channel, group)
        // A confirmed English score is kept as it is, and only cricket titles can be lifted from 0
        // or 1 to 2.
        if (base >= 2 || !isCricket(title, channel)) return base
        // The group's code is used only when the channel name has no leading code.
        val channelCode = leadingCode(channel) ?: leadingCode(group.orEmpty())
        if (channelCode == "IN" || channelCode == "HI" ||
            has(normalise("$channel ${group.orEmpty()}"), hindiWords)) return 2
        return base
    }

    /**
     * Groups items by normalised title and keeps, per group, up to [perGame]
     * of the items with the best score.
     */
    fun <T> pickEnglish(
        items: List<T>,
        title: (T) -> String,
        score: (T) -> Int,
        perGame: Int = 2
    ): List<T> {
        // Titles that differ only in case, accents or punctuation fall into one group. Within a
        // group, ties keep their input order, so the earliest best-scoring items are kept. A
        // perGame of 0 keeps nothing, and a negative one makes take throw.
        return items.groupBy { normalise(title(it)) }.values.flatMap { group ->
            val best = group.maxOf(score)
            group.filter { score(it) == best }.take(perGame)
        }
    }
}
