/*
 * AnyExt subclass that holds no value and no callback.
 */
package com.valtavel.holoball.ext

class NullData<out T>:AnyExt<T>()
