package org.valvirix.utils.annotations

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * mark the test class of each controller with this annotation
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscTest
