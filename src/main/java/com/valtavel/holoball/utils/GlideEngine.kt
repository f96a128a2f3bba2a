/*
 * A single shared instance, reached from Java as a static getInstance; the private constructor
 * prevents any others.
 */
package com.valtavel.holoball.utils

import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The album's image loader, one shared instance.
 */
class GlideEngine private constructor() : ImageEngine {
    companion object {
        private val instance = GlideEngine()

        @JvmStatic
        fun getInstance(): GlideEngine = instance
    }
}
