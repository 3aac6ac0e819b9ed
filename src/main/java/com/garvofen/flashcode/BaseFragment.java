/*
 * Abstract base for the app's fragments: subclasses supply their views through findViews and
 * setupViews and a title through getTitleResId, and share the fields below. A fragment has to be
 * given its activity through setCurrentActivity before any of the three action bar methods runs,
 * because each of them reads the support action bar from that activity. The two custom variants
 * inflate a layout into the bar, while setScanActionBar hides it. onPreDisplay and onPreHide fade
 * the fragment's container in or out.
 */
package com.garvofen.flashcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Set by whichever action bar method ran last; each method fetches the bar again, so this
     * field never holds a different activity's bar.
     */
    protected ActionBar customActionBar;
    /**
     * Filled only by setCustomActionBar; the action-button variant leaves it as it was, so it may
     * still be null.
     */
    protected ImageButton imageButtonRightActionBar;
    /**
     * Filled only by setCustomActionBarWithActionButton, the counterpart of
     * imageButtonRightActionBar.
     */
    protected RelativeLayout relativeLayoutButtonActionBar;
    protected FrameLayout fragmentContainer;
    protected ImageView imageViewFlashStatus;
    protected TextView textViewFlashStatus;
    protected AppCompatActivity currentActivity;
    protected View view;

    TextView textViewTitleActionbar;

    public abstract void findViews();
    public abstract void setupViews();
    public abstract int getTitleResId();

    public void setCurrentActivity(AppCompatActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void onPreDisplay() {

        // This class never assigns fragmentContainer, so the animation runs only if a subclass has
        // set it.
        if(fragmentContainer != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(animation);
        }
    }

    public void onPreHide() {
        if(fragmentContainer != null) {

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(animation);
        }
    }


    protected void setCustomActionBar() {
        customActionBar = currentActivity.getSupportActionBar();
        // Home and the default title are turned off so that the bar shows only the inflated custom
        // view with its own title text.
        customActionBar.setDisplayShowHomeEnabled(false);
        customActionBar.setDisplayShowTitleEnabled(false);
        View mCustomTitleView = LayoutInflater.from(currentActivity).inflate(R.layout.custom_actionbar, null /*root*/);
        textViewTitleActionbar = (TextView) mCustomTitleView.findViewById(R.id.textViewTitleActionbar);
        textViewTitleActionbar.setText(getTitleResId());
        imageButtonRightActionBar = (ImageButton) mCustomTitleView.findViewById(R.id.imageButtonRightActionBar);
        customActionBar.setCustomView(mCustomTitleView);
        customActionBar.setDisplayShowCustomEnabled(true);
        // show() also undoes an earlier setScanActionBar, which hid the bar.
        customActionBar.show();
    }

    protected void setCustomActionBarWithActionButton() {
        customActionBar = currentActivity.getSupportActionBar();
        customActionBar.setDisplayShowHomeEnabled(false);
        customActionBar.setDisplayShowTitleEnabled(false);
        View mCustomTitleView = LayoutInflater.from(currentActivity).inflate(R.layout.custom_actionbar_with_action_button, null /*root*/);
        textViewTitleActionbar = (TextView) mCustomTitleView.findViewById(R.id.textViewTitleActionbar);
        textViewTitleActionbar.setText(getTitleResId());
        relativeLayoutButtonActionBar = (RelativeLayout) mCustomTitleView.findViewById(R.id.relativeLayoutButtonActionBar);
        customActionBar.setCustomView(mCustomTitleView);
        customActionBar.setDisplayShowCustomEnabled(true);
        customActionBar.show();
    }

    protected void setScanActionBar() {
        customActionBar = currentActivity.getSupportActionBar();
        // The animation is turned off so that the bar disappears at once instead of sliding away.
        customActionBar.setShowHideAnimationEnabled(false);
        customActionBar.hide();
    }

    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity();
    }
}
