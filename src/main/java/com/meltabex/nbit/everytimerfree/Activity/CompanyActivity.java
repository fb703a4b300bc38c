package com.meltabex.nbit.everytimerfree.Activity;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.meltabex.nbit.everytimerfree.R;

/**
 * 회사소개 화면
 * 회사 소개가 나오는 화면입니다.
 */
public class CompanyActivity extends AppCompatActivity {
  private Toolbar toolbar;

  /**
   * Call only after setContentView. app_bar is looked up in the current layout, and the action bar
   * configured below is the toolbar set just above, so a layout without app_bar fails here.
   */
  public void setupToolbar(String title) {
    toolbar = findViewById(R.id.app_bar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(title);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_info_company);

    setupToolbar(getString(R.string.info_title_company));

    // mobile ads init
    MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

    // Gets the ad view defined in the layout.
    AdView adView = findViewById(R.id.adView);

    // Create an ad request.
    AdRequest adRequest = new AdRequest.Builder().build();

    // Start loading the ad in the background.
    adView.loadAd(adRequest);
  }
}
