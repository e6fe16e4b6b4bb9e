package com.weldarix.player.data.parser

/** One display name of an XMLTV `<channel>`; [id] is lowercased. */
data class XmltvChannel(val id: String, val displayName: String)
