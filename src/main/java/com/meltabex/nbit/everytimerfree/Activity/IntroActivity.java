/*
 * Runs a first-launch walkthrough: a ViewPager shows six slide layouts, with a row of dots and
 * Skip/Next buttons below it. FirstRunPrefs gates the screen, so once the flag is cleared onCreate
 * goes straight on to MainActivity. Each page change rebuilds the dots, loads that slide's picture
 * with Glide, and switches the Next label to Start on the last slide. Skip, or Next on the last
 * slide, both go through finishIntro. finishIntro clears the first-run flag, opens MainActivity
 * and closes this activity.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltabex.nbit.everytimerfree.R;
import com.meltabex.nbit.everytimerfree.util.FirstRunPrefs;

public class IntroActivity extends AppCompatActivity {

  private ViewPager viewPager;
  private IntroPagerAdapter pagerAdapter;
  private LinearLayout dotsLayout;
  /**
   * Recreated from scratch on every call to updateDots, so no dot view outlives a page change.
   */
  private TextView[] dots;
  private Button skipButton;
  private Button nextButton;
  private FirstRunPrefs firstRunPrefs;
  /**
   * Looked up again on each page selection rather than once in onCreate. Each image sits inside a
   * slide layout that exists only after the pager has inflated that page.
   */
  private ImageView introImage1;
  private ImageView introImage2;
  private ImageView introImage3;
  private ImageView introImage4;
  private ImageView introImage5;
  // array of slides layout
  private int[] layoutIds;
  /**
   * Only onPageSelected does any work; the scroll callbacks are left empty.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
      updateDots(position);
      introImage1 = findViewById(R.id.iv_intro1);
      introImage2 = findViewById(R.id.iv_intro2);
      introImage3 = findViewById(R.id.iv_intro3);
      introImage4 = findViewById(R.id.iv_intro4);
      introImage5 = findViewById(R.id.iv_intro5);
      // Position 0 has no case, so the first slide gets no Glide load here. Positions 1 to 5 each
      // load the matching drawable into the ImageView of their own slide.
      switch (position) {
        case 1:
          Glide.with(IntroActivity.this)
              .load(R.drawable.intro_img1)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(introImage1);
          break;
        case 2:
          Glide.with(IntroActivity.this)
              .load(R.drawable.intro_img2)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(introImage2);
          break;
        case 3:
          Glide.with(IntroActivity.this)
              .load(R.drawable.intro_img3)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(introImage3);
          break;
        case 4:
          Glide.with(IntroActivity.this)
              .load(R.drawable.intro_img4)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(introImage4);
          break;
        case 5:
          Glide.with(IntroActivity.this)
              .load(R.drawable.intro_img5)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(introImage5);
          break;
      }

      // changing the next button text
      if (position == layoutIds.length - 1) {
        // last page. show start text and hide skip button
        nextButton.setText(getString(R.string.start));
        skipButton.setVisibility(View.GONE);
      } else {
        // still pages are left
        nextButton.setText(getString(R.string.next));
        skipButton.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  /**
   * Rebuilds every dot and colours them from two colour arrays indexed by the current page. Each
   * array therefore needs at least layoutIds.length entries. Example: for currentPage 2, all six
   * dots first take colorsInactive[2], then dot 2 is recoloured with colorsActive[2].
   */
  private void updateDots(int currentPage) {
    dots = new TextView[layoutIds.length];

    int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
    int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

    dotsLayout.removeAllViews();
    for (int i = 0; i < dots.length; i++) {
      dots[i] = new TextView(this);
      dots[i].setText(Html.fromHtml("&#8226;"));
      dots[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
      dots[i].setTextColor(colorsInactive[currentPage]);
      dotsLayout.addView(dots[i]);
    }

    // Guards the active-dot lookup so that an empty slide list does not index into a zero-length
    // array.
    if (dots.length > 0) {
      dots[currentPage].setTextColor(colorsActive[currentPage]);
    }
  }

  /**
   * Offset from the pager's current item; the Next button passes 1.
   */
  private int getItemIndexAfter(int i) {
    return viewPager.getCurrentItem() + i;
  }

  /**
   * Clears the flag before leaving, so later launches skip the intro. finish() drops this screen
   * from the back stack, so Back from MainActivity does not return here.
   */
  private void finishIntro() {
    firstRunPrefs.setFirstTimeLaunch(false);
    Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
    startActivity(mainIntent);
    finish();
  }

  /**
   * 상태바를 투명하게 만듭니다.
   */
  private void setTransparentStatusBar() {
    // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
    // the window to paint the transparent colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final Window win = getWindow();
      win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      win.setStatusBarColor(Color.TRANSPARENT);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    firstRunPrefs = new FirstRunPrefs(this);

    // check for first launch if already finish show main act.
    if (!firstRunPrefs.isFirstTimeLaunch()) {
      finishIntro();
      finish();
    }

    // Let the layout extend behind the status bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    setContentView(R.layout.activity_intro);

    // These lookups need setContentView to have run first, or findViewById returns null.
    viewPager = findViewById(R.id.view_pager);
    dotsLayout = findViewById(R.id.layoutDots);
    skipButton = findViewById(R.id.btn_skip);
    nextButton = findViewById(R.id.btn_next);

    // layout of each slides
    layoutIds = new int[] {
        R.layout.intro_img0,
        R.layout.intro_img1,
        R.layout.intro_img2,
        R.layout.intro_img3,
        R.layout.intro_img4,
        R.layout.intro_img5
    };

    // adding bottom dots
    updateDots(0);

    setTransparentStatusBar();

    // set view pager adapter
    pagerAdapter = new IntroPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // updateDots(0) has already drawn the dots for page 0, because the listener fires only on
    // later selections.
    viewPager.addOnPageChangeListener(pageChangeListener);

    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finishIntro();
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // checking for last page
        // if last page home screen will be launched
        int current = getItemIndexAfter(1);
        // Example: on page 4, current is 5 and 5 < 6, so the pager moves on. On page 5, current is
        // 6, so the intro finishes.
        if (current < layoutIds.length) {
          // move to next screen
          viewPager.setCurrentItem(current);
        } else {
          finishIntro();
        }
      }
    });
  }

  /**
   * Serves slides by inflating layoutIds[position]; the inflated view itself is the page key.
   */
  public class IntroPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE tells the pager to treat every page as changed, so all pages are rebuilt
      // after notifyDataSetChanged.
      return POSITION_NONE;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Inflated with attachToRoot false and then added by hand, so the method can return this
      // exact view. isViewFromObject compares pages against it.
      View view = inflater.inflate(layoutIds[position], container, false);
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
      // Removes the same view object that instantiateItem returned for this position.
      container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getCount() {
      return layoutIds.length;
    }
  }

}
