/*
 * Backs the screen that adds or edits a playlist, holding the whole form in one state flow the UI
 * observes. On creation it reads the id and type arguments, loads any existing row, and fills the
 * form once loading ends. The UI edits the form through update, then calls save. Save validates
 * the form and writes the entity, then runs the import and an EPG refresh in sequence, reporting
 * progress and errors back through the same flow.
 */
package com.weldarix.player.ui.onboarding

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldarix.player.compat.Uri
import com.weldarix.player.data.db.PlaylistEntity
import com.weldarix.player.data.db.PlaylistType
import com.weldarix.player.data.repository.PlaylistRepository
import com.weldarix.player.work.RefreshScheduler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Add *or* edit a playlist. Opened with an `id` argument; a missing id or
 * `-1` means "create new", and an optional `type` argument preselects the
 * playlist type.
 *
 * ⚠ If the target playlist is managed, [PlaylistForm.managed] is set and
 * the playlist can't be saved from here.
 */
class EditPlaylistViewModel(
    savedState: SavedStateHandle,
    private val repository: PlaylistRepository,
    private val scheduler: RefreshScheduler,
) : ViewModel() {

    private val _form = MutableStateFlow(PlaylistForm())
    val form: StateFlow<PlaylistForm> = _form.asStateFlow()

    /**
     * Set only for an existing unmanaged playlist, or after a save. It serves as the copy base so
     * the row id and any unlisted columns are kept.
     */
    private var original: PlaylistEntity? = null

    init {
        // Only ids above zero are looked up, so a missing id, -1 or 0 all start a new playlist.
        val id = savedState.get<Long>("id") ?: -1L
        // An unknown type name becomes null through runCatching, so the form falls back to
        // M3U_URL.
        val initialType = savedState.get<String>("type")
            ?.let { runCatching { PlaylistType.valueOf(it) }.getOrNull() }

        viewModelScope.launch {
            val existing = if (id > 0) repository.get(id) else null
            _form.value = when {
                // A managed playlist gets a bare form with no fields copied and original left
                // null; save returns early for it.
                existing != null && existing.managed -> PlaylistForm(id = existing.id, type = PlaylistType.XTREAM, managed = true, loaded = true)
                existing != null -> {
                    original = existing
                    PlaylistForm(
                        id = existing.id,
                        url = existing.url,
                        name = existing.name,
                        epgUrl = existing.epgUrl ?: "",
                        username = existing.username ?: "",
                        password = existing.password ?: "",
                        xtreamOutput = existing.xtreamOutput,
                        type = existing.type,
                        fileLabel = if (existing.type == PlaylistType.M3U_FILE) "Current file" else "",
                        loaded = true,
                    )
                }
                else -> PlaylistForm(type = initialType ?: PlaylistType.M3U_URL, loaded = true)
            }
        }
    }

    /**
     * Every edit clears error, so a validation message disappears as soon as the user changes
     * anything.
     */
    fun update(block: PlaylistForm.() -> PlaylistForm) = _form.update { it.block().copy(error = null) }

    fun save(onDone: () -> Unit) {
        val f = _form.value
        if (f.managed) return
        val error = when {
            // The trimmed URL only needs to contain "://", so a value like "host/list.m3u" is
            // rejected.
            f.type == PlaylistType.M3U_URL && !f.url.trim().contains("://") -> "Enter a full URL starting with http:// or https://"
            f.type == PlaylistType.M3U_FILE && f.url.isBlank() -> "Choose a playlist file first"
            f.type == PlaylistType.XTREAM && (f.url.isBlank() || f.username.isBlank() || f.password.isBlank()) -> "Server, username and password are all required"
            else -> null
        }
        if (error != null) {
            _form.update { it.copy(error = error) }
            return
        }

        // A blank name is derived from the source: the URL host, the file label, or a fixed
        // fallback when those are empty or null.
        val name = f.name.trim().ifEmpty {
            when (f.type) {
                PlaylistType.XTREAM -> Uri.parse(if (f.url.contains("://")) f.url else "http://${f.url}").host ?: "Xtream"
                PlaylistType.M3U_FILE -> f.fileLabel.ifEmpty { "My playlist" }
                PlaylistType.M3U_URL -> Uri.parse(f.url.trim()).host ?: "My playlist"
            }
        }

        // A new entity starts with an empty url, which the copy replaces right away.
        val entity = (original ?: PlaylistEntity(name = name, type = f.type, url = "")).copy(
            name = name,
            type = f.type,
            url = f.url.trim(),
            epgUrl = f.epgUrl.trim().ifEmpty { null },
            username = f.username.trim().ifEmpty { null },
            password = f.password.ifEmpty { null },
            xtreamOutput = f.xtreamOutput,
        )

        // Progress is reset before the coroutine starts, so the UI shows importing at once.
        _form.update { it.copy(importing = true, progress = 0, error = null) }
        viewModelScope.launch {
            try {
                val id = repository.save(entity)
                // Kept as original, so saving again after a failed import updates this row.
                original = entity.copy(id = id)
                repository.import(id) { done -> _form.update { it.copy(progress = done) } }
                // onDone runs only after the import and the EPG refresh both finish without
                // throwing.
                scheduler.refreshEpgNow(id)
                _form.update { it.copy(importing = false) }
                onDone()
            } catch (t: Throwable) {
                // Failures from save, import or refresh all end here, and the UI stays open with
                // the message.
                _form.update { it.copy(importing = false, error = t.message ?: "Import failed") }
            }
        }
    }
}
