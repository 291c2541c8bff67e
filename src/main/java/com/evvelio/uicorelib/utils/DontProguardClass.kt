package com.evvelio.uicorelib.utils

/**
 * Marks a class whose names are kept by the shrinker (entities read and written by Gson, and similar).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class DontProguardClass
