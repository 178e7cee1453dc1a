/*
 * Shows the withdrawal history screen: it sets the layout, sets the toolbar title text, makes the
 * back arrow finish the activity, and adds a WithdrawHistoryFragment into content_layout in
 * onCreate.
 */
package com.sollavex.integralwall.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.call.util.WithdrawHistoryFragment
import com.billion.yishow.R
import com.sollavex.global.basic.BasicActivity

class WithdrawalHistoryActivity : BasicActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawalhistory)

        initToolbar()
        supportFragmentManager.beginTransaction().add(R.id.content_layout,WithdrawHistoryFragment()).commit()
    }

    private fun initToolbar() {
        val toolbarTitle = findViewById<TextView>(R.id.get_money_toolbar_title)
        toolbarTitle.text = getString(R.string.getmoney_record)
        val arrow = findViewById<ImageView>(R.id.get_money_toolbar_back)
        arrow.setOnClickListener { finish() }
    }

}
