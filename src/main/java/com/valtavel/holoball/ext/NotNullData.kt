/*
 * AnyExt subclass that holds a value and a callback that takes that value.
 */
package com.valtavel.holoball.ext

class NotNullData<T>(val def:(data:T)->Unit,val data:T):AnyExt<T>()
