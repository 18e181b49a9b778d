/*
 * Marker interface that narrows Model to a separate abstract-model type.
 */
package org.valvirix.utils.genericCrudl.interfaces

interface Abstract : Model
