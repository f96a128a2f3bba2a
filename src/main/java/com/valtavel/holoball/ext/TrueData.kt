/*
 * BooleanExt subclass that holds a no-argument callback.
 */
package com.valtavel.holoball.ext

class TrueData(val def:()->Unit):BooleanExt()
