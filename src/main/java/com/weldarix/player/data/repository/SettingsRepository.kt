/*
 * Stores the player's user settings in a Preferences DataStore and exposes them as a Flow of
 * AppSettings with every missing value replaced by a default. Reads go through settings, or
 * through appearance and current(), which are built on it. Each setter writes one key inside an
 * atomic edit, and the flow then re-emits the new values. Enum settings are stored by constant
 * name and decoded back. vodSyncedLanguage() and hideGroup() read the raw keys directly instead of
 * the mapped flow.
 */
package com.weldarix.player.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.weldarix.player.domain.AccentColor
import com.weldarix.player.domain.Appearance
import com.weldarix.player.domain.ContentLanguage
import com.weldarix.player.domain.TextSize
import com.weldarix.player.domain.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SettingsRepository(
    private val dataStore: DataStore<Preferences>,
) {

    /**
     * The key name strings are what is stored on disk, so renaming one orphans the value saved
     * under the old name, and that setting reverts to its default.
     */
    private object Keys {
        val epgRefreshHours = intPreferencesKey("epg_refresh_hours")
        val timeShiftHours = intPreferencesKey("time_shift_hours")
        val bufferProfile = stringPreferencesKey("buffer_profile")
        val decoder = stringPreferencesKey("decoder")
        val customUserAgent = stringPreferencesKey("custom_user_agent")
        val openLast = booleanPreferencesKey("open_last_channel")
        val lastChannelId = longPreferencesKey("last_channel_id")
        val pin = stringPreferencesKey("parental_pin")
        val lockedGroups = stringSetPreferencesKey("locked_groups")
        val hiddenGroups = stringSetPreferencesKey("hidden_groups")
        val contentLanguage = stringPreferencesKey("content_language")
        val vodSyncedLanguage = stringPreferencesKey("vod_synced_language")
        val theme = stringPreferencesKey("appearance_theme")
        val accent = stringPreferencesKey("appearance_accent")
        val textSize = stringPreferencesKey("appearance_text_size")
    }

    /**
     * Enum names are decoded with valueOf inside runCatching, so an unknown stored name falls back
     * to the default rather than throwing. For example, a saved decoder value of "FOO" makes
     * valueOf throw, getOrNull gives null, and the result is HARDWARE. Renaming an enum constant
     * therefore resets that setting. distinctUntilChanged drops consecutive AppSettings values
     * that compare equal.
     */
    val settings: Flow<AppSettings> = dataStore.data
        // Any read failure falls back to empty preferences, i.e. all defaults.
        .catch { emit(emptyPreferences()) }
        .map { p ->
            AppSettings(
                epgRefreshHours = p[Keys.epgRefreshHours] ?: 12,
                timeShiftHours = p[Keys.timeShiftHours] ?: 0,
                bufferProfile = p[Keys.bufferProfile]
                    ?.let { runCatching { BufferProfile.valueOf(it) }.getOrNull() }
                    ?: BufferProfile.NORMAL,
                decoder = p[Keys.decoder]
                    ?.let { runCatching { DecoderPreference.valueOf(it) }.getOrNull() }
                    ?: DecoderPreference.HARDWARE,
                customUserAgent = p[Keys.customUserAgent] ?: "",
                openLastChannelOnStart = p[Keys.openLast] ?: false,
                lastChannelId = p[Keys.lastChannelId] ?: -1L,
                pin = p[Keys.pin] ?: "",
                lockedGroups = p[Keys.lockedGroups] ?: emptySet(),
                hiddenGroups = p[Keys.hiddenGroups] ?: emptySet(),
                contentLanguage = p[Keys.contentLanguage]
                    ?.let { runCatching { ContentLanguage.valueOf(it) }.getOrNull() }
                    ?: ContentLanguage.ENGLISH_INDIAN_PLATFORMS,
                appearance = Appearance(
                    theme = p[Keys.theme]
                        ?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                        ?: ThemeMode.DARK,
                    accent = p[Keys.accent]
                        ?.let { runCatching { AccentColor.valueOf(it) }.getOrNull() }
                        ?: AccentColor.BLUE,
                    textSize = p[Keys.textSize]
                        ?.let { runCatching { TextSize.valueOf(it) }.getOrNull() }
                        ?: TextSize.STANDARD,
                ),
            )
        }
        .distinctUntilChanged()

    /**
     * Re-emits only when the mapped Appearance differs from the previous one, so edits to settings
     * outside Appearance do not push a repeated value, as long as Appearance compares
     * structurally.
     */
    val appearance: Flow<Appearance> = settings.map { it.appearance }.distinctUntilChanged()

    /**
     * Suspends until the first mapped value is available. Because of the catch upstream, a failed
     * read returns all defaults instead of throwing.
     */
    suspend fun current(): AppSettings = settings.first()

    suspend fun setEpgRefreshHours(h: Int) =
        dataStore.edit { it[Keys.epgRefreshHours] = h }

    suspend fun setTimeShiftHours(h: Int) =
        dataStore.edit { it[Keys.timeShiftHours] = h }

    suspend fun setBufferProfile(b: BufferProfile) =
        dataStore.edit { it[Keys.bufferProfile] = b.name }

    suspend fun setDecoder(d: DecoderPreference) =
        dataStore.edit { it[Keys.decoder] = d.name }

    /**
     * The agent is trimmed before it is saved, so input made only of whitespace is stored as "",
     * which is the same as the unset default.
     */
    suspend fun setCustomUserAgent(ua: String) =
        dataStore.edit { it[Keys.customUserAgent] = ua.trim() }

    suspend fun setOpenLastChannel(on: Boolean) =
        dataStore.edit { it[Keys.openLast] = on }

    /**
     * The default of -1L is what settings reports when no channel has ever been saved.
     */
    suspend fun setLastChannelId(id: Long) =
        dataStore.edit { it[Keys.lastChannelId] = id }

    suspend fun setPin(pin: String) =
        dataStore.edit { it[Keys.pin] = pin }

    suspend fun setLockedGroups(groups: Set<String>) =
        dataStore.edit { it[Keys.lockedGroups] = groups }

    suspend fun setHiddenGroups(groups: Set<String>) =
        dataStore.edit { it[Keys.hiddenGroups] = groups }

    suspend fun setContentLanguage(l: ContentLanguage) =
        dataStore.edit { it[Keys.contentLanguage] = l.name }

    suspend fun setThemeMode(t: ThemeMode) =
        dataStore.edit { it[Keys.theme] = t.name }

    suspend fun setAccent(a: AccentColor) =
        dataStore.edit { it[Keys.accent] = a.name }

    suspend fun setTextSize(t: TextSize) =
        dataStore.edit { it[Keys.textSize] = t.name }

    /** Name of the content language stored as last VOD-synced, or null if none is stored. */
    suspend fun vodSyncedLanguage(): String? =
        dataStore.data.first()[Keys.vodSyncedLanguage]

    suspend fun setVodSyncedLanguage(l: ContentLanguage) =
        dataStore.edit { it[Keys.vodSyncedLanguage] = l.name }

    /** Adds [group] to the set of hidden groups. */
    suspend fun hideGroup(group: String) = dataStore.edit {
        // The read and the write happen in the same edit transaction, so concurrent calls each see
        // the previous result and no group is lost. Adding a group that is already present leaves
        // the set unchanged.
        it[Keys.hiddenGroups] = (it[Keys.hiddenGroups] ?: emptySet()) + group
    }
}
