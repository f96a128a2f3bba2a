/*
 * BooleanExt subclass that holds no callback and no data.
 */
package com.valtavel.holoball.ext

class FalseData:BooleanExt()
