/*
 * Pairs a hidden channel's numeric id with its text label; equality compares both.
 */
package com.weldarix.player.ui.settings

data class HiddenChannel(val id: Long, val label: String)
