package com.weldarix.player.data.license

/** Background entry point: check in, call [onDone] when settled. */
suspend fun LicenseRepository.checkInBackgroundDone(
    onDone: (String) -> Unit,
) {
    // If check() throws, onDone is never called and the exception propagates.
    onDone(check() ?: "")
}
