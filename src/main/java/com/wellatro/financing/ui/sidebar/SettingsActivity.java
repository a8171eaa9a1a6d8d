/*
 * Hosts SettingsFragment inside the themed settings wrapper layout, and slides out to the right
 * when closed.
 */
package com.wellatro.financing.ui.sidebar;

import android.os.Bundle;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseFragmentActivity;

import unnamed.SettingsFragment;

public class SettingsActivity extends HipuBaseFragmentActivity
{
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    overridePendingTransition(0, R.anim.slide_out_right);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    applyTheme();
    setContentView(R.layout.sidebar_setting_wrapper_layout);
    SettingsFragment fragment = new SettingsFragment();
    // replace puts the new fragment into content_frame, swapping out any fragment already there.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
  }
}
