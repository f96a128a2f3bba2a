/*
 * Empty class with no fields or members; only its type carries meaning.
 */
package com.valtavel.holoball.bean.event

class AddImgEvent
