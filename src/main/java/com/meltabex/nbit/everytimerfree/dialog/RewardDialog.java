/*
 * Offers the user a rewarded ad in exchange for adding a timer, showing coinText as the cost.
 * onCreate creates a RewardedAd and starts loading it. OK runs waitForAd, which polls with a
 * progress spinner until the ad is loaded, then showAd shows it and dismisses this dialog. When
 * the reward is earned, an AddTimerDialog opens for timerId. The context must be an Activity,
 * because showAd casts it to one.
 */
package com.meltabex.nbit.everytimerfree.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.meltabex.nbit.everytimerfree.R;

import java.util.Objects;

public class RewardDialog extends Dialog{

    /**
     * Passed unchanged to AddTimerDialog when the reward is earned.
     */
    private int timerId;
    private String coinText;
    private Context context;
    private RewardedAd rewardedAd;

    private int retryDelayMillis = 1000; // Delay before retrying (1 second)
    /**
     * Created in onCreate, so showLoading and hideLoading must not run before it.
     */
    private ProgressDialog progressDialog;


    public RewardDialog(Context context, String coinText, int timerId) {
        super(context);
        this.context = context;
        this.coinText = coinText;
        this.timerId = timerId;
    }

    /**
     * Checks again every retryDelayMillis (1000 ms) until rewardedAd.isLoaded() returns true,
     * calling showLoading on every pass. It stops once this dialog is dismissed, as Cancel does.
     */
    private void waitForAd() {
        // Each failed check posts another check, forming a loop that runs until the ad loads or
        // the dialog closes.
        if (!rewardedAd.isLoaded() ) {
            // Show loading spinner

            showLoading();

            // Delay before checking again
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        waitForAd();
                    }
                }
            }, retryDelayMillis);
        } else {
            // Ad is ready, show it
            showAd();
        }
    }

    private void showAd() {
        // The cast throws ClassCastException if this dialog was built with a non-Activity context.
        Activity activity = (Activity) context;
        rewardedAd.show(
                activity, // Context: Use an activity context.
                new RewardedAdCallback() { // Callback for ad showing events.
                    @Override
                    public void onRewardedAdClosed() {
                        // Close the dialog when the ad is dismissed.
                        hideLoading();

                        // The spinner may still be showing from waitForAd, so it is hidden before
                        // this dialog is dismissed.
                        dismiss();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError error) {
                        // Handle ad failed to show.
                        Toast.makeText(context, context.getString(R.string.toast_again_later), Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }

                    @Override
                    public void onRewardedAdOpened() {
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // The user earned a reward.
                        Toast.makeText(context, context.getString(R.string.toast_you_can_add_timer), Toast.LENGTH_LONG).show();
                        // Opens with the same context and timerId this dialog was built with.
                        AddTimerDialog add = new AddTimerDialog(context, timerId);
                        add.show();
                    }
                }
        );

        // Runs right after the show(...) call returns, so this dialog closes before any callback
        // fires. Those callbacks rely only on the captured context and fields.
        dismiss();
    }

    /**
     * Posting with a zero delay runs the block on a later pass of the calling thread's looper.
     * Each call reapplies the settings and calls show again.
     */
    public void showLoading() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(context.getString(R.string.notice_wait));
                progressDialog.show();
            }

        }, 0);
    }


    /**
     * Posted to the same looper, so it runs after any showLoading already queued and leaves the
     * spinner hidden.
     */
    public void hideLoading() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        }, 0);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh params object replaces the window's attributes; dimAmount 0.8 darkens the screen
        // behind the dialog.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.flags = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.dimAmount = 0.8f;

        // Throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(getWindow()).setAttributes(params);
        setContentView(R.layout.dialog_reward);

        Button okButton = findViewById(R.id.notice_ok);
        Button cancelButton = findViewById(R.id.notice_cancel);
        TextView coinNumber = findViewById(R.id.tv_notice_coin);
        coinNumber.setText(coinText);

        progressDialog = new ProgressDialog(context);
        // Loading starts as soon as the dialog is created, so the ad may already be ready when OK
        // is tapped.
        rewardedAd = new RewardedAd(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        // With no load callback, readiness is learned only by polling isLoaded in waitForAd.
        rewardedAd.loadAd(adRequest, null);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialog.this.waitForAd();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first makes isShowing false, which also stops any polling that
                // waitForAd started.
                RewardDialog.this.dismiss();
                RewardDialog.this.hideLoading();
            }
        });
    }





}
