/*
 * Logs its start, then finishes inside onCreate without setting any content, so the activity
 * closes at once.
 */
package com.torreza.callerid.ui.callerdetail

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import app.call.util.Logger

class BlankActivity : AppCompatActivity() {

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.d("BlankActivity", "start BlankActivity")
    finish()
  }
}
