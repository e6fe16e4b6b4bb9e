package com.weldarix.player.data.license

const val LICENSE_BASE_URL = "https://license-server.example"

const val APP_PRICE_LABEL = "A$30 / year"

const val BUY_URL = "https://license-server.example/buy"

const val TRIAL_DAYS = 7

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
private const val DAY = 24L * 60 * 60 * 1000

const val DEFAULT_RENEW_WHATSAPP = "61400000000"

private const val RECHECK_MS = 12L * 60L * 60L * 1000L // 12 hours
