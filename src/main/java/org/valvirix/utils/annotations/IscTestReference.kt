package org.valvirix.utils.annotations

import kotlin.reflect.KClass

/**
 * mark the test class of each controller with this annotation
 *
 * this is needed to define all controllers which the test class
 * will test
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscTestReference(val referenceClasses: Array<KClass<*>>)
