/*
 * Plays the level-complete transition: a coloured pattern larger than the screen drifts diagonally
 * while the level number drops in with a small bounce. A congratulations label then slides up and
 * back down. When the 3 s drift ends the whole root fades out, and 300 ms later the host, which
 * must implement WinPatternFragmentListener, gets onEndTransitionGoodAnswer. The background
 * colour, the level number and the pattern tint come from the background_color and level_tag
 * arguments, and the level number also picks which jingle plays. Both animation chains start from
 * onCreateView and run independently of each other.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.WinPatternFragmentListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class WinPatterFragment extends Fragment {


	/**
	 * Although named like a RelativeLayout, this is an AbsoluteLayout, which lets the pattern be
	 * placed at negative x and y.
	 */
	private AbsoluteLayout      mRelativeLayoutRoot;

	private FrameLayout         mFrameLayoutBackgroundWinPattern;
	private TextView            mTextViewLevelNumber;
	private TextView            mTextViewCongratulations;

	/**
	 * Level from the level_tag argument, or 0 when no arguments are given; it picks the pattern
	 * tint and the jingle.
	 */
	private int                 mLevelNumber;

	/**
	 * WeakReference to WinPatternFragmentListener
	 */
	private WeakReference<WinPatternFragmentListener> mWinPatternFragmentListenerWeakRef;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view 										= inflater.inflate(R.layout.fragment_win_pattern, container, false);
		mRelativeLayoutRoot 				            = (AbsoluteLayout) 			view.findViewById(R.id.relativeLayoutRoot);
		RelativeLayout      mRelativeLayoutBackgroundWinPattern = (RelativeLayout)  view.findViewById(R.id.relativeLayoutBackgroundWinPattern);
		mFrameLayoutBackgroundWinPattern 			    = (FrameLayout)         view.findViewById(R.id.frameLayoutBackgroundWinPattern);
		mTextViewLevelNumber 		                    = (TextView) 	        view.findViewById(R.id.textViewLevelNumber);
		mTextViewCongratulations 		                = (TextView) 	        view.findViewById(R.id.textViewCongratulations);


		if (getArguments() != null) {
			// background_color holds a colour resource id, not a colour value, so it is resolved
			// through ContextCompat.
			mRelativeLayoutRoot.setBackgroundColor(ContextCompat.getColor(getActivity(),getArguments().getInt("background_color")));
			mLevelNumber= getArguments().getInt("level_tag");
			mTextViewLevelNumber.setText(String.valueOf(mLevelNumber));

			// background pattern twice the screen size, centered on the screen
			AbsoluteLayout.LayoutParams mRelativeLayoutBackgroundWinPatternParams = new AbsoluteLayout.LayoutParams(((MainActivity)getActivity()).getScreenWidth() * 2,((MainActivity)getActivity()).getScreenHeight() * 2, 0, 0);
			// Example: on a 1080 x 1920 screen the pattern is 2160 x 3840, placed at (-540, -960),
			// so it overhangs each edge by half a screen. The host must be MainActivity for these
			// casts.
			mRelativeLayoutBackgroundWinPatternParams.x 	= - ((MainActivity)getActivity()).getScreenWidth() / 2;
			mRelativeLayoutBackgroundWinPatternParams.y 	= - ((MainActivity)getActivity()).getScreenHeight() / 2;
			mRelativeLayoutBackgroundWinPattern.setLayoutParams(mRelativeLayoutBackgroundWinPatternParams);


			// Tints cycle through 8 colour resources: levels 1 to 8 use backgroundWinPatter1 to
			// backgroundWinPatter8, and level 9 wraps back to 1. Level 0 gives 0, because Java's %
			// keeps the sign of -1. Locale.US keeps the digits ASCII.
			int colorIdBackgroundWinPattern    	= AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundWinPatter%d", ((( mLevelNumber - 1 )) % 8) + 1) );
			Drawable mDrawableBackgroundWinPattern   = mFrameLayoutBackgroundWinPattern.getBackground();
			// mutate gives this view its own drawable state, so the colour filter does not tint
			// other views that share the same background resource.
			mDrawableBackgroundWinPattern.mutate();
			mDrawableBackgroundWinPattern.setColorFilter(ContextCompat.getColor(getActivity(), colorIdBackgroundWinPattern), PorterDuff.Mode.SRC_ATOP);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// setBackground exists only from Jelly Bean onward; older versions use
				// setBackgroundDrawable.
				mFrameLayoutBackgroundWinPattern.setBackground(mDrawableBackgroundWinPattern);
			} else {
				mFrameLayoutBackgroundWinPattern.setBackgroundDrawable(mDrawableBackgroundWinPattern);
			}
		}


		// Both chains start at once. The text sequence ends at about 2550 ms (250 + 200 + 100 +
		// 500 + 1000 + 500), while the fade-out only begins at 3000 ms.
		startTranslateBackgroundAnimation();
		startShowLevelNumberAnimation();



		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host without WinPatternFragmentListener fails here with a ClassCastException,
			// instead of never hearing that the transition ended.
			mWinPatternFragmentListenerWeakRef  	= new WeakReference<WinPatternFragmentListener>((WinPatternFragmentListener) context);
		} catch (ClassCastException e) {
			throw new ClassCastException("context must implement WinPatternFragmentListener");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Same cast as the Context overload, for the older Activity form of the callback.
			mWinPatternFragmentListenerWeakRef  	= new WeakReference<WinPatternFragmentListener>((WinPatternFragmentListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException("context must implement WinPatternFragmentListener");
		}
	}


	/**
	 * Moves the pattern by 20 percent of its parent's width and height over 3000 ms. fillAfter
	 * keeps it at the end offset instead of snapping back, and the end of the move starts the
	 * fade-out.
	 */
	private void startTranslateBackgroundAnimation(){

		final TranslateAnimation translateAnimationBackground   =   new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
				Animation.RELATIVE_TO_PARENT,0.2f,
				Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0.2f);
		translateAnimationBackground.setDuration(3000);
		translateAnimationBackground.setFillAfter(true);
		translateAnimationBackground.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				startDismissBackgroundAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		mFrameLayoutBackgroundWinPattern.startAnimation(translateAnimationBackground);
	}


	/**
	 * startDismissBackgroundAnimation
	 * fades the screen out, then notifies the listener
	 */
	private void startDismissBackgroundAnimation(){

		final AlphaAnimation alphaAnimationBackground  =   new AlphaAnimation(1.0f,0f);
		alphaAnimationBackground.setDuration(500);
		// fillAfter keeps the root invisible after the fade instead of letting it reappear before
		// the host is told.
		alphaAnimationBackground.setFillAfter(true);
		alphaAnimationBackground.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// The host is told 300 ms after the fade ends, so the full wait from creation is
				// 3000 + 500 + 300 = 3800 ms. The Handler posts to the looper of the thread
				// running this callback.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (checkListener()) {
							mWinPatternFragmentListenerWeakRef.get().onEndTransitionGoodAnswer();
						}
					}
				}, 300);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		mRelativeLayoutRoot.startAnimation(alphaAnimationBackground);
	}


	/**
	 * startShowLevelNumberAnimation
	 * drops the level number in with a small bounce
	 */
	private void startShowLevelNumberAnimation(){

		// Starts one full parent height above its place and lands 5 percent below it, over 200 ms
		// after a 250 ms delay; the bounce then brings it back to 0.
		final TranslateAnimation translateAnimationTextViewLevelNumber  =   new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
																										Animation.RELATIVE_TO_PARENT,0f,
																										Animation.RELATIVE_TO_PARENT,-1f,
																										Animation.RELATIVE_TO_PARENT,0.05f);
		translateAnimationTextViewLevelNumber.setDuration(200);
		translateAnimationTextViewLevelNumber.setStartOffset(250);

		final TranslateAnimation translateAnimationTextViewLevelNumberBounce  =  new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
																										Animation.RELATIVE_TO_PARENT,0f,
																										Animation.RELATIVE_TO_PARENT,0.05f,
																										Animation.RELATIVE_TO_PARENT,0f);
		translateAnimationTextViewLevelNumberBounce.setDuration(100);

		translateAnimationTextViewLevelNumber.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				// A level that is a multiple of the bonus periodicity plays the hint-gain jingle
				// instead. With a periodicity of 5, level 10 gets it and level 11 does not. A
				// periodicity of 0 would throw ArithmeticException.
				if( mLevelNumber % ProfileManager.getBonusRewardPeriodicity() != 0) {
					SoundManager.getInstance().playJingGoodAnswer();
				} else {
					SoundManager.getInstance().playJingGoodAnswerHintGain();
				}

				mTextViewLevelNumber.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bounce listener is attached when the drop ends, and when the bounce ends it
				// starts the congratulations slide.
				translateAnimationTextViewLevelNumberBounce.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						startShowCongratulationsAnimation();
					}

					@Override
					public void onAnimationRepeat(Animation animation) { }
				});
				mTextViewLevelNumber.startAnimation(translateAnimationTextViewLevelNumberBounce);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		mTextViewLevelNumber.startAnimation(translateAnimationTextViewLevelNumber);
	}


	private void startShowCongratulationsAnimation(){

		// Slides up from one parent height below into place over 500 ms, and the label becomes
		// visible as the slide starts.
		final TranslateAnimation translateAnimationTextViewCongratulations  =   					new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
																																	Animation.RELATIVE_TO_PARENT,0f,
																																	Animation.RELATIVE_TO_PARENT,1f,
																																	Animation.RELATIVE_TO_PARENT,0f);

		translateAnimationTextViewCongratulations.setDuration(500);
		translateAnimationTextViewCongratulations.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTextViewCongratulations.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startDismissCongratulationsAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
		mTextViewCongratulations.startAnimation(translateAnimationTextViewCongratulations);
	}



	private void startDismissCongratulationsAnimation(){

		// Holds for 1000 ms, then slides back down one parent height in 500 ms. fillAfter keeps it
		// at that lowered position, and nothing listens for its end.
		final TranslateAnimation translateAnimationTextViewCongratulations  =   new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
																														Animation.RELATIVE_TO_PARENT,0f,
																														Animation.RELATIVE_TO_PARENT,0f,
																														Animation.RELATIVE_TO_PARENT,1f);
		translateAnimationTextViewCongratulations.setDuration(500);
		translateAnimationTextViewCongratulations.setStartOffset(1000);
		translateAnimationTextViewCongratulations.setFillAfter(true);

		mTextViewCongratulations.startAnimation(translateAnimationTextViewCongratulations);
	}


	/**
	 * checkListener
	 * @return boolean: true if there is a listener
	 */
	private boolean checkListener(){
		// False when onAttach never ran or when the host has been garbage collected.
		return (null != mWinPatternFragmentListenerWeakRef) && (null != mWinPatternFragmentListenerWeakRef.get());
	}


}
