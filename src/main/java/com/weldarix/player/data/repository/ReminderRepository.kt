package com.weldarix.player.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The user's program reminders, persisted as a JSON list in DataStore so they survive restarts.
 *
 * Two jobs:
 *  1. Expose the saved set, matching reminders by [Reminder.key].
 *  2. Run a ticker that announces due reminders via [due].
 */
class ReminderRepository(
    private val dataStore: DataStore<Preferences>,
    private val json: Json,
    private val scope: CoroutineScope,
) {
    private val key = stringPreferencesKey("reminders")

    private val listSerializer = ListSerializer(Reminder.serializer())

    /** Saved reminders, already filtered to drop expired ones and sorted by start (read-only — no I/O here). */
    val reminders: StateFlow<List<Reminder>> = dataStore.data
        .catch { emit(emptyPreferences()) }
        .map { it.decode().filterNot(::isExpired).sortedBy { r -> r.start } }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    /** Keys of every saved reminder. */
    val keys: Flow<Set<String>> = reminders.map { list -> list.mapTo(HashSet()) { it.key } }

    private val _due = MutableStateFlow<Reminder?>(null)

    /** The most recently announced due reminder; null after [dismissDue]. */
    val due: StateFlow<Reminder?> = _due.asStateFlow()

    /** Clears [due]. */
    fun dismissDue() { _due.value = null }

    /**
     * Kept only in memory and never cleared, so after a restart a reminder still inside its window
     * is announced again.
     */
    private val announced = HashSet<String>()

    init {
        // Whenever a reminder's window has opened, announce it once through [due].
        scope.launch {
            purgeExpired() // reap stale reminders on launch
            while (true) {
                val now = System.currentTimeMillis()
                // At most one reminder fires per tick, the earliest by start; others wait for
                // later ticks, 15 s apart.
                val firing = reminders.value.firstOrNull {
                    // A window that opens and closes between two ticks is never announced.
                    it.fireAt <= now && now < it.end && it.key !in announced
                }
                if (firing != null) {
                    announced += firing.key
                    // A newer firing replaces one still shown in [due].
                    _due.value = firing
                }
                delay(15_000)
            }
        }
    }

    /** One-shot read of the saved reminders that haven't expired. */
    suspend fun current(): List<Reminder> = dataStore.data.first().decode().filterNot(::isExpired)

    /**
     * Adds [r] if it isn't set yet, removes it otherwise.
     * @return true if the reminder is now set, false if it was just removed.
     */
    suspend fun toggle(r: Reminder): Boolean {
        var nowSet = false
        // The decision and the write happen inside one edit, so the toggle is based on the stored
        // list at that moment.
        dataStore.edit { prefs ->
            val list = prefs.decode().filterNot(::isExpired)
            nowSet = list.none { it.key == r.key }
            val updated = if (nowSet) list + r else list.filterNot { it.key == r.key }
            prefs[key] = json.encodeToString(listSerializer, updated)
        }
        return nowSet
    }

    /** Removes the reminder with [reminderKey], dropping expired ones along the way. */
    suspend fun remove(reminderKey: String): Preferences =
        dataStore.edit { prefs ->
            val list = prefs.decode().filterNot { it.key == reminderKey || isExpired(it) }
            prefs[key] = json.encodeToString(listSerializer, list)
        }

    /** Drops expired reminders, rewriting the stored list only if something was dropped. */
    suspend fun purgeExpired(): Preferences =
        dataStore.edit { prefs ->
            val list = prefs.decode()
            val alive = list.filterNot(::isExpired)
            // Skips the write when nothing expired.
            if (alive.size != list.size) prefs[key] = json.encodeToString(listSerializer, alive)
        }

    /**
     * A missing key or stored JSON that fails to parse both read as an empty list, so the next
     * edit writes over the unparseable value.
     */
    private fun Preferences.decode(): List<Reminder> =
        this[key]?.let { runCatching { json.decodeFromString(listSerializer, it) }.getOrNull() }
            ?: emptyList()

    /**
     * For example, a start of 1,000,000 counts as expired once the clock passes 1,600,000.
     */
    private fun isExpired(r: Reminder) =
        r.start + EXPIRE_AFTER_START_MS < System.currentTimeMillis()

    companion object {
        // 10 × 60,000 ms = 600,000 ms, so a reminder expires ten minutes after its start.
        const val EXPIRE_AFTER_START_MS = 10 * 60_000L
    }
}
