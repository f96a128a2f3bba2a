/*
 * Sealed base type with two subclasses: TrueData holds a callback and FalseData holds nothing.
 */
package com.valtavel.holoball.ext

sealed class BooleanExt
