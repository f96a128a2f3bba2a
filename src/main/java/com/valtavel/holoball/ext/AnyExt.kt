/*
 * Sealed base type for a value wrapper: NotNullData holds the value and a callback, while NullData
 * holds nothing.
 */
package com.valtavel.holoball.ext

sealed class AnyExt<out T>
