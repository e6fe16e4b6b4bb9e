package com.weldarix.player.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Kept in compiled class files but not visible to runtime reflection.
 */
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
