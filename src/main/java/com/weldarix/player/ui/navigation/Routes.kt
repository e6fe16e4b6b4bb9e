package com.weldarix.player.ui.navigation

import com.weldarix.player.compat.Uri
import com.weldarix.player.domain.GroupKey

object Routes {
    const val START = "start"
    const val ONBOARDING = "onboarding"
    const val HOME = "home"
    const val GUIDE = "guide"
    const val SEARCH = "search"
    const val SETTINGS = "settings"
    const val EDIT_PLAYLIST = "playlist?id={id}&type={type}"
    /**
     * player() fills channelId and group, while testStream fills channelId and url, so each caller
     * leaves the other parameter unset.
     */
    const val PLAYER = "player?channelId={channelId}&group={group}&url={url}"
    const val VOD_DETAIL = "vod?key={key}"
    const val VOD_PLAYER = "vodplay"

    /**
     * Public HLS test stream. [testStream] builds a player route for a URL with channelId -1.
     */
    const val TEST_STREAM_URL = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
    /**
     * channelId -1 marks a stream that is not a saved channel; the URL is escaped so its own query
     * characters stay inside url.
     */
    fun testStream(url: String) = "player?channelId=-1&url=" + Uri.encode(url)

    // channelId is a Long and needs no escaping; the group route is escaped
    fun player(channelId: Long, group: GroupKey = GroupKey.All): String = "player?channelId=$channelId&group=${Uri.encode(group.route)}"
    // the key is escaped
    fun vodDetail(key: String): String = "vod?key=${Uri.encode(key)}"
    // editPlaylist accepts an optional id and type
    fun editPlaylist(id: Long = -1L, type: String = ""): String = "playlist?id=$id&type=$type"
}
