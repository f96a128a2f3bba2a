/*
 * Activity subclass with no body, so it only inherits BaseActivity's behavior.
 */
package com.valtavel.holoball.ui.activity

import com.valtavel.holoball.base.BaseActivity

class DiyActivity : BaseActivity()
