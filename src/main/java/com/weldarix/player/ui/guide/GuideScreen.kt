/*
 * Draws a TV programme guide: a header row of group chips and a clock, then a grid with channels
 * running down and time running across. GuideScreen reads the catalog and the selected group from
 * GuideViewModel, picks that group's channels and passes them to GuideGrid. GuideGrid keeps the
 * cursor row, the focused time and the window start as Compose state. D-pad keys, drags and taps
 * all change these values. The animated window offset drives TimelineHeader, the programme cells
 * and NowLine together, so they slide as one. GuideGrid also reports the visible rows back to the
 * view model through a collector. GuideRow and Cell form a separate row layout that places blocks
 * by their minutes from origin.
 */
package com.weldarix.player.ui.guide

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldarix.player.di.hiltViewModel
import com.weldarix.player.domain.Channel
import com.weldarix.player.domain.GroupKey
import com.weldarix.player.domain.Program
import com.weldarix.player.ui.components.AppChip
import com.weldarix.player.ui.components.ChannelLogo
import com.weldarix.player.ui.components.FullScreenMessage
import com.weldarix.player.ui.components.TimeFormat
import com.weldarix.player.ui.components.TvButton
import com.weldarix.player.ui.components.TvDialog
import com.weldarix.player.ui.components.formatTime
import com.weldarix.player.ui.components.isTouchMode
import com.weldarix.player.ui.components.rememberNow
import com.weldarix.player.ui.theme.AppColors
import com.weldarix.player.ui.theme.isCompact
import com.weldarix.player.ui.theme.screenPadding
import com.weldarix.player.ui.theme.withTextScale
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * Times are epoch milliseconds. HALF_HOUR is 1,800,000 ms. It is the alignment unit, the step the
 * Right key takes across gaps, and the margin used when shifting the window.
 */
private const val MINUTE = 60_000L
private const val HALF_HOUR = 30 * MINUTE

/** Dp per minute of programme time. */
internal val DP_PER_MINUTE = 5.dp

/**
 * In this document only GuideRow uses ROW_HEIGHT, scaled with text size. GuideGrid's own rows are
 * a fixed 54dp.
 */
private val ROW_HEIGHT = 56.dp
/**
 * Width of the channel-name column on wider screens. channelCol() swaps in 112dp on compact
 * screens.
 */
internal val CHANNEL_COL = 230.dp

/** Aligns [t] down to the nearest half-hour boundary. */
internal fun alignDown(t: Long): Long = t - Math.floorMod(t, HALF_HOUR)

/**
 * TV guide: channels vertically, time horizontally.
 */
@Composable
fun GuideScreen(
    onPlay: (Channel, GroupKey?) -> Unit,
    onBack: () -> Unit,
    viewModel: GuideViewModel = hiltViewModel(),
) {
    // The group is a nullable state held by the view model. Chip clicks write to it directly, and
    // the new value comes back through this collection.
    val catalog by viewModel.catalog.collectAsStateWithLifecycle()
    val group by viewModel.group.collectAsStateWithLifecycle()
    viewModel.programs.collectAsStateWithLifecycle()
    // nowMs is used only for the clock label in the header. The grid takes its own time value.
    val nowMs = rememberNow(30_000L)
    // Nothing is drawn until the catalog arrives. This early return also skips the focus
    // LaunchedEffect at the end, so the grid is focused on the first composition that has a
    // catalog.
    val cat = catalog ?: return
    // The channel list is recomputed only when the catalog or the group changes. GuideGrid keys
    // its row reset on the same group.
    val channels: List<Channel> = remember(cat, group) { cat.channelsFor(group) }
    // This requester is shared with GuideGrid, which attaches it to its single focusable grid
    // surface.
    val gridFocus = remember { FocusRequester() }

    Column(
        modifier = Modifier.fillMaxSize().screenPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title is shown only on wider screens.
            if (!isCompact()) {
                Text(
                    "TV Guide",
                    color = AppColors.onSurface,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.width(24.dp))
            }
            // Group chips; locked groups are left out.
            val groups = remember(cat) {
                // All and Favorites always come first. The catalog's groups follow in catalog
                // order, minus any that isCatalog reports as locked.
                listOf(GroupKey.All, GroupKey.Favorites) +
                    cat.groups.filterNot { cat.isLocked(it) }.map { GroupKey.Named(it) }
            }
            LazyRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Selecting a chip writes the group straight into the view model. That change
                // recomputes channels here and resets the selected row and scroll position inside
                // GuideGrid.
                items(groups) { g ->
                    AppChip(selected = g == group, onClick = { viewModel.group.value = g }, label = g.label)
                }
            }
            // Current time label, shown only on wider screens.
            if (!isCompact()) {
                Spacer(Modifier.width(16.dp))
                Text(formatTime(nowMs), color = AppColors.onSurface, style = MaterialTheme.typography.titleLarge)
            }
        }

        // With no channels, GuideGrid is not composed and gridFocus has nothing attached. The
        // focus request below is wrapped so that its failure is ignored.
        if (channels.isEmpty()) {
            FullScreenMessage("No channels in this group")
        } else {
            // playingId is left at its default here, so the selected row starts at 0. Each play
            // callback carries the group that is current at composition.
            GuideGrid(viewModel, channels, group, { ch -> onPlay(ch, group) }, gridFocus, Modifier.fillMaxSize())
        }
    }

    // Focus the grid on open so D-pad navigation works at once.
    LaunchedEffect(Unit) {
        // Runs once when GuideScreen enters composition with a catalog.
        runCatching { gridFocus.requestFocus() }
    }
}

// The GuideGrid composable: the channel grid with its timeline,
// focus handling, scrolling to the focused row and the details dialog.
@Composable
fun GuideGrid(
    viewModel: GuideViewModel,
    channels: List<Channel>,
    group: GroupKey,
    onPlay: (Channel) -> Unit,
    gridFocus: FocusRequester,
    modifier: Modifier = Modifier,
    playingId: Long? = null,
    onOptions: ((Channel) -> Unit)? = null,
    onFocus: ((Channel, Program) -> Unit)? = null,
) {
    // A map from channel id to that channel's programmes. A channel with no entry draws no cells.
    val programs by viewModel.programs.collectAsStateWithLifecycle()
    val now = rememberNow(30_000L)
    // origin and end bound every time the grid can show or move to. Left-key, drag and
    // ensureVisible clamp to origin. Right-key and drag stop at end.
    val origin = viewModel.origin
    val maxTime = viewModel.end

    // Selected row starts on the playing channel; it is reset when the group changes.
    var row by remember(group) {
        // indexOfFirst returns -1 when no channel matches, including when playingId is null, and
        // maxOf turns that into 0. Because the remember is keyed by group, switching groups resets
        // the row.
        mutableIntStateOf(maxOf(0, channels.indexOfFirst { it.id == playingId }))
    }
    // The focused time starts at the unaligned wall-clock time. The anchor below clamps it into
    // the window before any use.
    var focusedTime by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The window starts one half-hour slot before the current slot, but never before origin. For
    // example, t = 5,000,000 gives floorMod 1,400,000, aligned 3,600,000, and a start of
    // 1,800,000.
    var windowStart by remember { mutableLongStateOf(maxOf(origin, alignDown(System.currentTimeMillis()) - HALF_HOUR)) }
    // The cursor highlight is drawn only while the grid itself holds focus.
    var gridFocused by remember { mutableStateOf(false) }
    // When non-null, the programme-details dialog at the bottom of GuideGrid is shown.
    var details by remember { mutableStateOf<Pair<Channel, Program>?>(null) }

    // The initial index puts two rows above the selected row on screen. rememberLazyListState uses
    // this value only on first creation.
    val listState = rememberLazyListState(maxOf(0, row - 2))
    val scope = rememberCoroutineScope()

    // Report the rows currently on screen so their programmes get loaded.
    LaunchedEffect(channels) {
        // snapshotFlow only emits when the (first, count) pair changes. The rows on screen are
        // loaded with a margin around them, and the effect restarts when the channel list changes.
        snapshotFlow { listState.firstVisibleItemIndex to listState.layoutInfo.visibleItemsInfo.size }
            .collect(GuideGridVisibleRangeCollector(channels, viewModel))
    }

    // Jump back to the top of the list when a different group is shown.
    var shownGroup by remember { mutableStateOf(group) }
    // The effect also runs on first composition, when shownGroup already equals group, so opening
    // the grid does not scroll. It scrolls only on a later group change.
    LaunchedEffect(group) {
        if (group != shownGroup) {
            shownGroup = group
            // The row itself was already reset to the playing channel by the keyed remember above.
            // Only the scroll position is handled here.
            listState.scrollToItem(0)
        }
    }

    // OK-key state: a held OK opens the channel options instead of playing.
    var centerDown by remember { mutableStateOf(false) }
    // Holds the key whose KeyDown was seen last. Any non-down event clears it, so the next KeyDown
    // of any key counts as a fresh press.
    var heldKey by remember { mutableStateOf<Key?>(null) }
    // Ensures channel options fire at most once per hold of OK, and stops the release that follows
    // from also playing the channel.
    var longFired by remember { mutableStateOf(false) }

    BoxWithConstraints(modifier) {
        val col = channelCol()
        val touch = isTouchMode()
        val density = LocalDensity.current
        // Example: with a 1280dp width and a 230dp column, the timeline is 1050dp, which is 210
        // minutes at 5dp per minute, or 12,600,000 ms. The window never shrinks below 60 minutes.
        val timelineWidth = maxWidth - col
        val visibleMinutes = (timelineWidth / DP_PER_MINUTE).toInt().coerceAtLeast(60)
        val visibleMs = visibleMinutes * MINUTE
        val windowEnd = windowStart + visibleMs
        // Smooth horizontal scroll toward the current window.
        val targetOffsetMinutes = ((windowStart - origin) / MINUTE).toFloat()
        val animatedOffset by animateFloatAsState(
            targetValue = targetOffsetMinutes,
            animationSpec = tween(durationMillis = 180),
            label = "guideScroll",
        )

        // The cursor time is clamped into the current window, so a drag or window jump carries the
        // cursor along. Example: a focusedTime earlier than windowStart reads as windowStart. The
        // upper bound is windowEnd - 1 because programme ends are exclusive.
        val anchor = focusedTime.coerceIn(windowStart, windowEnd - 1)
        val focusedChannel = channels.getOrNull(row)
        // A programme matches when its start is inclusive and its end is exclusive. In a gap there
        // is no focused programme.
        val focusedProgram: Program? = focusedChannel?.let { item ->
            programs[item.id]?.firstOrNull { anchor >= it.start && anchor < it.end }
        }
        // Tell the parent which channel and programme are under the cursor.
        val focusedChannelId = focusedChannel?.id
        val focusedProgramId = focusedProgram?.id
        // Keyed by ids, so onFocus fires once per change of channel or programme, not on every
        // recomposition. Nothing is reported while the cursor sits in a gap.
        LaunchedEffect(focusedChannelId, focusedProgramId) {
            val ch = focusedChannel ?: return@LaunchedEffect
            focusedProgram?.let { onFocus?.invoke(ch, it) }
        }

        fun programsOf(r: Int): List<Program> = channels.getOrNull(r)?.let { programs[it.id] } ?: emptyList()

        fun programAt(r: Int, t: Long): Program? = programsOf(r).firstOrNull { t >= it.start && t < it.end }

        // Shift the window so that time t stays on screen, keeping a half-hour margin on the right.
        fun ensureVisible(t: Long) {
            // Moving before the window snaps it to t's half-hour slot, clamped to origin.
            if (t < windowStart) {
                windowStart = maxOf(origin, alignDown(t))
            } else if (t >= windowStart + visibleMs - HALF_HOUR) {
                windowStart = minOf(alignDown(t) - HALF_HOUR, alignDown(maxTime) - visibleMs + HALF_HOUR)
                    .coerceAtLeast(origin)
            }
        }

        // Select a row and scroll the list only when it reaches the edge of the viewport.
        fun moveRow(newRow: Int, repeat: Boolean) {
            // The row changes at once so the highlight moves without waiting. The scroll runs
            // afterwards in the coroutine.
            row = newRow
            scope.launch {
                val visible = listState.layoutInfo.visibleItemsInfo
                // Before the first layout there are no visible items, so no scroll is attempted.
                if (visible.isEmpty()) return@launch
                val first = visible.first().index
                val last = visible.last().index
                val target = when {
                    // Moving onto or above the first visible row keeps one row above it in view.
                    // Example: newRow 5 with first 5 scrolls to 4.
                    newRow <= first -> maxOf(0, newRow - 1)
                    // Reaching the last visible row, which may be only partly shown, makes it the
                    // second-to-last. Example: visible rows 3 through 12 (10 items) and newRow 12
                    // give target 4, so rows 4 through 13 show.
                    newRow >= last -> maxOf(0, newRow - visible.size + 2)
                    else -> return@launch
                }
                // A held key jumps instantly. A single press animates.
                if (repeat) listState.scrollToItem(target) else listState.animateScrollToItem(target)
            }
        }

        Column(Modifier.fillMaxSize()) {
            // The header takes the animated offset so its labels slide with the cells. The day
            // label is taken from the target windowStart instead.
            TimelineHeader(origin, animatedOffset, visibleMinutes, windowStart)

            // One focusable grid surface; D-pad, drag and tap input are all handled here.
            Box(
                Modifier
                    .fillMaxSize()
                    .focusRequester(gridFocus)
                    .onFocusChanged { gridFocused = it.isFocused }
                    .onKeyEvent { event ->
                        val down = event.type == KeyEventType.KeyDown
                        // A held key arrives as further KeyDowns for the same key, so a KeyDown
                        // for the key already down is a repeat.
                        val repeat = down && event.key == heldKey
                        // Every event updates heldKey, so repeat is true only for a second or
                        // later KeyDown of the same key with no other event in between.
                        heldKey = if (down) event.key else null
                        when (event.key) {
                            Key.DirectionDown -> {
                                // Down is consumed even on the last row and on KeyUp, so focus
                                // never leaves the grid downward.
                                if (down && row < channels.lastIndex) moveRow(row + 1, repeat)
                                true
                            }
                            Key.DirectionUp -> {
                                // On the first row, Up is left unconsumed, both down and up, so
                                // focus handling outside the grid can take it, for example toward
                                // the chips above.
                                if (row == 0) {
                                    false
                                } else {
                                    if (down) moveRow(row - 1, repeat)
                                    true
                                }
                            }
                            Key.DirectionRight -> {
                                if (down) {
                                    // Right jumps to the end of the programme under the cursor, or
                                    // 30 minutes ahead in a gap. Example: in a 10:00–11:00
                                    // programme the cursor moves to 11:00. The move is dropped if
                                    // it would reach end.
                                    val next = programAt(row, anchor)?.end ?: (anchor + HALF_HOUR)
                                    if (next < maxTime) {
                                        focusedTime = next
                                        ensureVisible(next)
                                    }
                                }
                                true
                            }
                            Key.DirectionLeft -> {
                                // At origin, Left is left unconsumed so focus can leave the grid
                                // to the left.
                                if (anchor <= origin) {
                                    false
                                } else {
                                    if (down) {
                                        // prev is 1 ms before the current programme's start, or
                                        // before the anchor in a gap. The cursor then lands on the
                                        // start of the programme containing prev, or on prev's
                                        // half-hour slot if none, never before origin. Example:
                                        // from a 10:00 start with a gap before it, the cursor goes
                                        // to 09:30.
                                        val prev = (programAt(row, anchor)?.start ?: anchor) - 1
                                        val t = maxOf(origin, programAt(row, prev)?.start ?: alignDown(prev))
                                        focusedTime = t
                                        ensureVisible(t)
                                    }
                                    true
                                }
                            }
                            Key.DirectionCenter, Key.Enter -> {
                                if (down) {
                                    // The first KeyDown only arms the press. Playing happens on
                                    // release, so a hold can turn into options instead.
                                    if (!centerDown) {
                                        centerDown = true
                                        longFired = false
                                    } else if (repeat && !longFired && onOptions != null) {
                                        longFired = true
                                        channels.getOrNull(row)?.let { onOptions(it) }
                                    }
                                } else if (event.type == KeyEventType.KeyUp) {
                                    val wasLong = longFired
                                    val wasDown = centerDown
                                    centerDown = false
                                    longFired = false
                                    // wasDown requires that this grid saw the matching KeyDown, so
                                    // a release left over from a press made elsewhere does not
                                    // play.
                                    if (wasDown && !wasLong) channels.getOrNull(row)?.let { onPlay(it) }
                                }
                                true
                            }
                            // Info opens details only when a programme lies under the cursor. In a
                            // gap the key is still consumed.
                            Key.Info -> {
                                if (down) {
                                    val ch = channels.getOrNull(row)
                                    val p = programAt(row, anchor)
                                    if (ch != null && p != null) details = ch to p
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    .focusable()
                    // Horizontal drag moves the time window.
                    .pointerInput(visibleMs) {
                        detectHorizontalDragGestures { change, dragAmount ->
                            change.consume()
                            // Pixels become dp and then minutes. Dragging right, a positive
                            // amount, moves the window earlier. Example: +50dp is 10 minutes, so
                            // windowStart drops by 600,000 ms.
                            val minutes = with(density) { dragAmount.toDp() } / DP_PER_MINUTE
                            val next = (windowStart - (minutes * MINUTE).toLong())
                                .coerceIn(origin, maxOf(origin, maxTime - visibleMs))
                            windowStart = next
                            // The cursor time is pinned to the window's left edge after a drag.
                            focusedTime = next
                        }
                    }
                    // Tap plays a channel or opens programme details; long-press opens channel options.
                    .pointerInput(channels, visibleMs) {
                        // Tap y is matched against the visible items' offsets within the list
                        // viewport. The list fills this Box from its top, so both use the same
                        // coordinates. Gaps or space below the last row give null.
                        fun rowAt(y: Float): Int? = listState.layoutInfo.visibleItemsInfo
                            .firstOrNull { y >= it.offset && y < it.offset + it.size }?.index
                        detectTapGestures(
                            onLongPress = { offset ->
                                val r = rowAt(offset.y)
                                val ch = r?.let { channels.getOrNull(it) }
                                if (r != null && ch != null) {
                                    // A long press selects the row even when no options callback
                                    // is given.
                                    row = r
                                    onOptions?.invoke(ch)
                                }
                            },
                            onTap = { offset ->
                                val r = rowAt(offset.y)
                                val ch = r?.let { channels.getOrNull(it) }
                                if (r != null && ch != null) {
                                    row = r
                                    // A tap in the channel column plays the channel. A tap to the
                                    // right becomes a time from windowStart. Example: 100dp right
                                    // of the column is 20 minutes, or windowStart + 1,200,000 ms.
                                    // A programme at that time opens details, and a gap plays the
                                    // channel.
                                    val colPx = with(density) { col.toPx() }
                                    if (offset.x < colPx) {
                                        onPlay(ch)
                                    } else {
                                        val minutes = with(density) { (offset.x - colPx).toDp() } / DP_PER_MINUTE
                                        val t = windowStart + (minutes * MINUTE).toLong()
                                        focusedTime = t
                                        val p = programs[ch.id]?.firstOrNull { t >= it.start && t < it.end }
                                        if (p != null) details = ch to p else onPlay(ch)
                                    }
                                }
                            },
                        )
                    },
            ) {
                // Only the rows overlapping the viewport are composed.
                LazyColumn(Modifier.fillMaxSize(), state = listState, userScrollEnabled = touch) {
                    // Keyed by channel id, so rows keep their identity when the channel list
                    // changes order.
                    itemsIndexed(channels, key = { _, c -> c.id }) { index, ch ->
                        val cursorRow = gridFocused && index == row
                        // Each row is a fixed 54dp, which is what rowAt and moveRow measure
                        // against.
                        Row(Modifier.fillMaxWidth().height(54.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${ch.number}. ${ch.name}",
                                modifier = Modifier.width(channelCol()).padding(horizontal = 8.dp),
                                color = if (ch.id == playingId) MaterialTheme.colorScheme.primary else AppColors.onSurface,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelLarge,
                            )
                            // Programme cells
                            Box(Modifier.fillMaxSize().clipToBounds()) {
                                programs[ch.id].orEmpty().forEach { p ->
                                    val startMin = (p.start - origin) / 60_000f - animatedOffset
                                    val endMin = (p.end - origin) / 60_000f - animatedOffset
                                    // Blocks entirely outside the 0-to-visibleMinutes range are
                                    // skipped. Overlapping blocks are cut to that range.
                                    if (endMin > 0f && startMin < visibleMinutes) {
                                        val left = maxOf(startMin, 0f)
                                        val right = minOf(endMin, visibleMinutes.toFloat())
                                        val isCursor = cursorRow && anchor >= p.start && anchor < p.end
                                        val isNow = now >= p.start && now < p.end
                                        // Example: a programme from minute 60 to 120 with offset
                                        // 90 gives start -30 and end 30. It is cut to 0–30 and
                                        // drawn 149dp wide at x 0, with a 1dp gap. The width is
                                        // floored at 0dp.
                                        Box(
                                            Modifier
                                                .offset(x = DP_PER_MINUTE * left)
                                                .width(maxOf(DP_PER_MINUTE * (right - left) - 1.dp, 0.dp))
                                                .fillMaxHeight()
                                                .background(
                                                    when {
                                                        // The cursor highlight takes precedence over the
                                                        // airing-now shading.
                                                        isCursor -> MaterialTheme.colorScheme.primaryContainer
                                                        isNow -> MaterialTheme.colorScheme.surfaceVariant
                                                        else -> MaterialTheme.colorScheme.surface
                                                    },
                                                )
                                                .padding(horizontal = 8.dp),
                                            contentAlignment = Alignment.CenterStart,
                                        ) {
                                            // Only the title is shown in these cells, on a single
                                            // line.
                                            Text(p.title, maxLines = 1)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // "Now" anchor line
                NowLine(now, origin, animatedOffset, visibleMinutes)
            }
        }
    }

    // The dialog shows the channel and programme captured when it was opened, not the current
    // cursor.
    details?.let { (ch, p) ->
        val focus = remember { FocusRequester() }
        // Dismissing the dialog only clears details. The row and cursor are left unchanged.
        TvDialog(p.title, { details = null }) {
            Text(
                "${ch.number}. ${ch.name}",
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.titleMedium,
            )
            // A day label, then the start and end times of the programme.
            Text(
                "${TimeFormat.day(p.start)}  ${formatTime(p.start)} – ${formatTime(p.end)}",
                modifier = Modifier.padding(top = 4.dp),
                color = AppColors.onSurfaceDim,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                p.description ?: "No description.",
                color = AppColors.onSurface,
                maxLines = 8,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Closes the dialog before playing, so it does not reopen after playback returns.
                TvButton("Watch channel", { details = null; onPlay(ch) },
                    Modifier.focusRequester(focus), Icons.Filled.PlayArrow, true)
                TvButton("Close", { details = null })
            }
        }
        // Focus moves to the Watch button each time a different programme's details are shown. A
        // failure to focus is ignored.
        LaunchedEffect(p.id) { runCatching { focus.requestFocus() } }
    }
}

// ── Timeline header ──────────────────────────────────────────────────────

@Composable
private fun TimelineHeader(
    origin: Long,
    offsetMinutes: Float,
    visibleMinutes: Int,
    windowStart: Long,
) {
    // The header height scales with text size so the labels fit at larger text settings.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp.withTextScale()),
        verticalAlignment = Alignment.Top,
    ) {
        // Day label in the channel column
        Box(
            modifier = Modifier
                .width(channelCol())
                .fillMaxHeight(),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The day follows the target window start, so it changes as soon as the window crosses
            // midnight, ahead of the animation.
            Text(
                text  = TimeFormat.day(windowStart),
                style = MaterialTheme.typography.labelLarge,
                color = AppColors.onSurfaceDim,
            )
        }

        // Time slot markers
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clipToBounds(),
        ) {
            // The loop starts one half-hour slot before the slot containing the offset. The count
            // covers the visible slots plus three more, so labels stay at both edges during
            // animation. Example: an offset of 75 with 210 minutes visible gives firstSlot 1 and
            // count 10, covering slots from 30 to 300 minutes.
            val firstSlot = ((offsetMinutes / 30).toInt()) - 1
            val count     = visibleMinutes / 30 + 3
            repeat(count) { i ->
                val slotMin = (firstSlot + i) * 30
                // Slots before origin are not labelled.
                if (slotMin >= 0) {
                    // This is the position relative to the track. Example: slot 30 with offset 75
                    // is at -225dp, which clipToBounds hides.
                    val x = (slotMin - offsetMinutes) * DP_PER_MINUTE.value
                    val ms = origin + slotMin * MINUTE
                    Text(
                        text  = formatTime(ms),
                        modifier = Modifier
                            .offset(x = (x + 6).dp)   // 6dp left padding inside the cell
                            .align(Alignment.CenterStart),
                        color = AppColors.onSurfaceDim,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

// One channel's guide row: the channel cell followed by its program cells.
@Composable
fun GuideRow(
    channel: Channel,
    programs: List<Program>?,
    origin: Long,
    offsetMinutes: Float,
    visibleMinutes: Int,
    now: Long,
    focused: Boolean,
    anchor: Long,
    /** Whether this is the channel that's currently playing; drives the name's accent color. */
    playing: Boolean = false,
) {
    // The row is ROW_HEIGHT scaled with text size, with 2dp of vertical padding that leaves a gap
    // between rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ROW_HEIGHT.withTextScale())
            .padding(vertical = 2.dp),
    ) {
        // Channel cell
        Row(
            modifier = Modifier
                .width(channelCol())
                .fillMaxHeight()
                .background(if (focused) AppColors.selected else AppColors.surface, RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The channel number is hidden on compact screens, where the column narrows to 112dp.
            if (!isCompact()) {
                Text(
                    channel.number.toString(),
                    modifier = Modifier.width(40.dp),
                    color = AppColors.onSurfaceDim,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            ChannelLogo(channel, size = 32.dp)
            Spacer(Modifier.width(8.dp))
            // The name ellipsizes within the column when it is too long.
            Text(
                channel.name,
                color = if (playing) AppColors.accent else AppColors.onSurface,
                style = MaterialTheme.typography.titleSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // Program track
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(start = 4.dp)
                .clipToBounds(),
        ) {
            // The window in milliseconds is derived from the offset, which can be fractional
            // mid-animation. The product is truncated to whole milliseconds.
            val winStart = origin + (offsetMinutes * MINUTE).toLong()
            // The window end adds 30 minutes past the visible width, so a programme just off the
            // right edge is still laid out.
            val winEnd = winStart + (visibleMinutes + 30) * MINUTE
            // Only programmes overlapping the extended window are drawn. A null list is treated as
            // empty.
            val list = programs?.filter { it.end > winStart && it.start < winEnd } ?: emptyList()
            if (list.isEmpty()) {
                // No EPG data for this channel (or not loaded yet): a placeholder starting at the
                // anchor's 30-minute slot boundary, clamped forward to the window start.
                val slotStart = anchor - anchor.mod(HALF_HOUR)
                // "Loading…" appears only when there is no programme list yet and the channel has
                // an epgId. An empty list, or no overlap with the window, shows "No information".
                // The placeholder spans visibleMinutes, and clipToBounds trims any part that runs
                // past the track.
                Cell(
                    title = if (programs == null && channel.epgId != null) "Loading…" else "No information",
                    subtitle = null,
                    startMin = ((maxOf(slotStart, winStart) - origin) / MINUTE).toFloat(),
                    endMin = ((maxOf(slotStart, winStart) - origin) / MINUTE).toFloat() + visibleMinutes,
                    offsetMinutes = offsetMinutes,
                    focused = focused,
                    live = false,
                )
            } else {
                // Each cell carries a start–end subtitle. Only the cell under the anchor gets the
                // focused styling.
                list.forEach { program ->
                    Cell(
                        title = program.title,
                        subtitle = "${formatTime(program.start)} – ${formatTime(program.end)}",
                        startMin = ((program.start - origin) / MINUTE).toFloat(),
                        endMin = ((program.end - origin) / MINUTE).toFloat(),
                        offsetMinutes = offsetMinutes,
                        focused = focused && anchor >= program.start && anchor < program.end,
                        live = program.isLive(now),
                    )
                }
            }
        }
    }
}

// One programme block in the guide grid, placed by its start, end and scroll offset in minutes.
@Composable
private fun Cell(
    title: String,
    subtitle: String?,
    startMin: Float,
    endMin: Float,
    offsetMinutes: Float,
    focused: Boolean,
    live: Boolean,
) {
    // Clip cells that start before the visible window.
    val cellStart = max(startMin, offsetMinutes)
    // Width runs from the clipped start, so a programme from minute 30 to 90 with offset 60 is 30
    // minutes wide: 150dp less the 3dp gap is 147dp, at x 0.
    val cellWidth = (endMin - cellStart)
    // A cell that ends at or before the window start is not drawn. Cells past the right edge are
    // still laid out and clipped by the parent.
    if (cellWidth <= 0f) return
    val shape = RoundedCornerShape(6.dp)
    // Focus takes precedence over the live shading.
    val bg = when {
        focused -> AppColors.focus
        live -> AppColors.surfaceRaised
        else -> AppColors.surface
    }
    // Offsets and widths are converted by hand from minutes to dp at 5dp per minute.
    Box(
        modifier = Modifier
            .offset(x = (cellStart - offsetMinutes).let { DP_PER_MINUTE.value * it }.dp)
            .width((DP_PER_MINUTE.value * cellWidth).dp - 3.dp) // 3dp gap between cells
            .fillMaxHeight()
            .background(bg, shape)
            .then(if (focused) Modifier.border(2.dp, AppColors.accent, shape) else Modifier)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = if (focused) AppColors.onFocus else AppColors.onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Only the placeholder cell passes a null subtitle, and it shows just a title.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (focused) AppColors.onFocus.copy(alpha = .7f) else AppColors.onSurfaceDim,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * This width is shared by the header, the rows and NowLine so their columns line up.
 */
@Composable
internal fun channelCol() = if (isCompact()) 112.dp else CHANNEL_COL

/** Vertical marker at the current time over the programme rows; hidden when outside the visible window. */
@Composable
internal fun NowLine(now: Long, origin: Long, offsetMinutes: Float, visibleMinutes: Int) {
    // Milliseconds since origin become minutes, less the scroll offset. For example, now 5,400,000
    // ms after origin with offsetMinutes 60 gives 30 minutes, which is 150 dp at 5 dp per minute.
    val minutesFromStart = (now - origin).toFloat() / 60_000f - offsetMinutes
    // The line is hidden when now falls before the window start or past its visible end.
    if (minutesFromStart < 0f || minutesFromStart > visibleMinutes) return
    // The line starts after the channel column plus 4dp, then is offset by minutes at 5dp per
    // minute.
    Box(
        Modifier
            .padding(start = channelCol() + 4.dp)
            .offset(x = (DP_PER_MINUTE.value * minutesFromStart).dp)
            .width(2.dp)
            .fillMaxHeight()
            .background(AppColors.live),
    )
}

/** Fills the group row, one item per group keyed by its route. */
private fun LazyListScope.groupItems(
    groups: List<GroupKey>,
    vm: GuideViewModel,
    groupState: State<GroupKey?>,
) = items(
    groups,
    key = { it.route },
) { groupKey ->
    GroupTab(
        group = groupKey,
        selected = groupKey == groupState.value,
        onSelect = { vm.group.value = groupKey },
    )
}

/** One group chip of the group row. */
@Composable
internal fun GroupTab(group: GroupKey, selected: Boolean, onSelect: () -> Unit) =
    AppChip(selected = selected, onClick = onSelect, label = group.label)
