/*
 * Hosts a stack of two fragments in the R.id.fl_contact container, a GetMoneyFragment and a
 * WithdrawFormFragment, and keeps the toolbar title and history button in step with whichever is
 * on top. AddFragment adds a fragment under its tag and uses the same tag as its back-stack entry.
 * The cached fields moneyFragment and loginFragment stop the same kind from being added twice. The
 * toolbar back button and the back key both clear the cache for the fragment being removed, so it
 * can be added again later.
 */
package com.sollavex.integralwall.getmoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.sollavex.global.basic.BasicActivity;
import com.sollavex.integralwall.ui.WithdrawalHistoryActivity;

import app.call.util.GetMoneyFragment;
import app.call.util.WithdrawFormFragment;

public class GetMoneyActivity extends BasicActivity {

    private ImageView historyButton;
    private FragmentManager fragmentManager;
    /**
     * Non-null while an instance created here is in the stack. AddFragment returns early for a tag
     * whose field is set.
     */
    private GetMoneyFragment moneyFragment;
    private WithdrawFormFragment loginFragment;
    private TextView titleView;

    /**
     * These tags serve three purposes: fragment tags, back-stack names, and keys for the header
     * setup in updateHeader.
     */
    public static String moneyFragmentTag = "getMoneyFragment";
    public static String loginFragmentTag = "getMoneyLoginFragment";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_money);

        ImageView backButton=findViewById(R.id.get_money_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBackClick();
            }
        });
        historyButton=findViewById(R.id.get_money_toolbar_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(GetMoneyActivity.this,WithdrawalHistoryActivity.class);
                startActivity(it);
            }
        });


        titleView=findViewById(R.id.get_money_toolbar_title);

        fragmentManager = getSupportFragmentManager();
        // Only a fresh start adds the first fragment. On recreation the fragment manager restores
        // its stack, while the cached fields start out null.
        if (savedInstanceState == null) {
            AddFragment(moneyFragmentTag, null);
        }
    }

    /**
     * Clears the cache for the top fragment by its tag. If that fragment is the money screen, the
     * activity finishes; otherwise the fragment is popped and the header is set for the fragment
     * then found in the container.
     */
    public void OnBackClick(){
        Fragment topFragment = currentFragment();
        if (topFragment.getTag().equals(moneyFragmentTag)){
            moneyFragment = null;
        }else if(topFragment.getTag().equals(loginFragmentTag)){
            loginFragment = null;
        }
        if (topFragment instanceof GetMoneyFragment){
            finish();
        }else {
            onBackPressed();
            updateHeader(currentFragment().getTag());
        }


    }

    private Fragment currentFragment(){
        // Finding by container id returns the fragment most recently added there, which is the
        // screen on top.
        return fragmentManager.findFragmentById(R.id.fl_contact);
    }

    public void AddFragment(String tag, Bundle bundle){
        // The header is set even when the add is skipped. For example, calling with
        // loginFragmentTag while loginFragment is cached only sets the title and hides the history
        // button.
        updateHeader(tag);
        if (tag.equals(moneyFragmentTag)){
            if (moneyFragment!=null){
                return;
            }
        }
        else if (tag.equals(loginFragmentTag)){
            if (loginFragment!=null){
                return;
            }
        }
        // Using add rather than replace keeps the lower fragment in the container under the new
        // one. The back-stack entry named by the tag lets a back press remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_contact, createFragment(tag, bundle), tag).addToBackStack(tag).commit();
    }

    public void updateHeader(String fragmentTag){
        // A null or empty tag leaves the header as it is.
        if(TextUtils.isEmpty(fragmentTag)) {
            return;
        }
        if (fragmentTag.equals(moneyFragmentTag)){
            titleView.setText(R.string.getmoney);
            historyButton.setVisibility(View.VISIBLE);
            // The balance is refreshed only when a money fragment has been created and not yet
            // cleared.
            if (moneyFragment!=null){
                moneyFragment.refreshBalance();
            }

        }else if(fragmentTag.equals(loginFragmentTag)){
            titleView.setText(R.string.getmoney);
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new instance in its cache field, so later AddFragment calls with the same tag are
     * skipped. Arguments are attached only when a bundle is given.
     */
    private Fragment createFragment(String fragmentTag, Bundle bundle){
        Fragment fragment = null;
        if (fragmentTag.equals(moneyFragmentTag)){
            moneyFragment = new GetMoneyFragment();
            fragment = moneyFragment;
        }
        else if (fragmentTag.equals(loginFragmentTag)){
            loginFragment = new WithdrawFormFragment();
            fragment = loginFragment;
        }
        if(null != bundle) {
            fragment.setArguments(bundle);
        }


        return fragment;
    }

    /**
     * Any key is forwarded to the top fragment. The back key, which takes that fragment away, also
     * clears its cached reference before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment topFragment = currentFragment();
        boolean back = keyCode == KeyEvent.KEYCODE_BACK;

        if (topFragment instanceof GetMoneyFragment){
            ((GetMoneyFragment) topFragment).onKeyDown(keyCode, event);
            if (back) moneyFragment=null;
        }else if (topFragment instanceof WithdrawFormFragment){
            ((WithdrawFormFragment) topFragment).onKeyDown(keyCode, event);
            if (back) loginFragment=null;
        }
        // The default handling still runs for every key, so the back key goes on to the activity's
        // normal back behaviour after the fragment has seen it.
        return super.onKeyDown(keyCode, event);

    }
}
