/*
 * Walks the user through three intro pages, each with an image, localized title and text, and a
 * row of three page markers. currentPage drives everything: Next, Back and the marker taps change
 * it and call showCurrentPage to redraw. Moving past page 3 or tapping Skip opens MainActivity and
 * closes this screen, while Back on page 1 closes it without opening MainActivity. The
 * "onboarding" preference is set to true as soon as the screen is created.
 */
package net.drarimex.nationalgrid.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.utils.Utils;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One-based page index; 1 to 3 are real pages and any other value makes showCurrentPage leave
     * for MainActivity.
     */
    private int currentPage = 1;

    private ImageView onboardingImage;
    private TextView backButton;
    private TextView skipText;
    private Button nextButton;
    private TextView titleText;
    private TextView descriptionText;

    /**
     * The three page markers; tapping one jumps straight to that page, and highlightPage colours
     * the one for the current page.
     */
    private FrameLayout firstPageLayout;
    private FrameLayout secondPageLayout;
    private FrameLayout thirdPageLayout;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        // Must be loaded before bindViews and showCurrentPage, which read localized labels from
        // these preferences.
        preferences = this.getSharedPreferences("nationalgrid", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("onboarding", true);
        // commit writes synchronously, so the flag is saved before any page shows, even if the
        // user leaves at once.
        editor.commit();
        // White status bar from API 21 on
        setStatusBarStyle();
        // 1. Init the views from layout
        bindViews();
        // 2. Set how to respond to user actions
        setClickListeners();
        // 3. Update page according to current one
        showCurrentPage();
    }

    /**
     * Must run before setClickListeners and showCurrentPage, which both use the fields set here.
     */
    private void bindViews() {
        onboardingImage = findViewById(R.id.iv_onboarding);
        firstPageLayout = findViewById(R.id.iv_onboarding_1);
        secondPageLayout = findViewById(R.id.iv_onboarding_2);
        thirdPageLayout = findViewById(R.id.iv_onboarding_3);


        skipText = findViewById(R.id.tv_onboarding_skip);
        skipText.setText(Utils.getLocalizedText("Skip", preferences));

        titleText = findViewById(R.id.tv_onboarding_title);
        descriptionText = findViewById(R.id.tv_onboarding_description);
        backButton = findViewById(R.id.tv_onboarding_back);
        backButton.setText(Utils.getLocalizedText("Back", preferences));
        nextButton = findViewById(R.id.btn_onboarding_next);
        nextButton.setText(Utils.getLocalizedText("Next", preferences));
    }

    private void setClickListeners() {
        firstPageLayout.setOnClickListener(this);
        secondPageLayout.setOnClickListener(this);
        thirdPageLayout.setOnClickListener(this);
        skipText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The translucent flag is cleared so the set colour shows; setStatusBarColor exists only from
     * API 21.
     */
    private void setStatusBarStyle() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    private void showCurrentPage() {
        switch (currentPage) {
            case 1: {
                onboardingImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding1));
                // Both first and second are true here, but only the first marker lights up because
                // highlightPage stops at the first true flag.
                highlightPage(true, true, false, false);
                titleText.setText(Utils.getLocalizedText("Contactchannels", this.preferences));
                descriptionText.setText(Utils.getLocalizedText("Contactchannelsdescription", this.preferences));
                // Back is hidden on page 1, where it would close the screen rather than step back.
                backButton.setVisibility(View.INVISIBLE);
                break;
            }

            case 2: {
                onboardingImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding2));
                highlightPage(false, true, false, false);
                titleText.setText(Utils.getLocalizedText("Ticketstatus", this.preferences));
                descriptionText.setText(Utils.getLocalizedText("Ticketstatusdescription", this.preferences));
                backButton.setVisibility(View.VISIBLE);
                break;
            }

            case 3: {
                onboardingImage.setImageDrawable(getResources().getDrawable(R.drawable.onboarding3));
                highlightPage(false, false, true, false);
                titleText.setText(Utils.getLocalizedText("Notifications", this.preferences));
                descriptionText.setText(Utils.getLocalizedText("Notificationsdescription", this.preferences));
                backButton.setVisibility(View.VISIBLE);
                break;
            }

            // Reached when Next moves past page 3, e.g. currentPage 3 becomes 4, or for any value
            // outside 1 to 3.
            default:
                Intent mainIntent = new Intent(OnBoardingActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
        }
    }

    /**
     * Resets all three markers to gray first, so the one from the previous page is cleared, then
     * highlights the marker for the first true flag.
     */
    private void highlightPage(boolean firstPage, boolean secondPage, boolean thirdPage, boolean fourthPage) {
        firstPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_onboarding_gray));
        secondPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_onboarding_gray));
        thirdPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_onboarding_gray));
        if (firstPage) {
            firstPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_login_button));
        } else if (secondPage) {
            secondPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_login_button));
        } else if (thirdPage) {
            thirdPageLayout.setBackground(getResources().getDrawable(R.drawable.border_layout_login_button));
        }
    }

    @Override
    public void onBackPressed() {
        // On page 1 this closes onboarding without opening MainActivity; otherwise it steps back
        // one page, e.g. 3 to 2.
        if (currentPage == 1) {
            finish();
        } else {
            currentPage--;
            showCurrentPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_onboarding_skip:
                Intent mainIntent = new Intent(OnBoardingActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                break;

            case R.id.btn_onboarding_next:
                // Pressing Next on page 3 makes this 4, which sends showCurrentPage to its default
                // branch.
                currentPage++;
                showCurrentPage();
                break;

            case R.id.iv_onboarding_1:
                currentPage = 1;
                showCurrentPage();
                break;

            case R.id.iv_onboarding_2:
                currentPage = 2;
                showCurrentPage();
                break;

            case R.id.iv_onboarding_3:
                currentPage = 3;
                showCurrentPage();
                break;

            // The on-screen Back shares the system Back logic, including closing on page 1.
            case R.id.tv_onboarding_back:
                onBackPressed();
                break;
        }
    }
}
