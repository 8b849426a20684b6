/*
 * Shows one of three in-game tutorial screens over a dimmed copy of the game's button bar. It
 * picks the screen from the index_tutorial_to_show argument and waits for the first layout pass so
 * the target button's position is known. It then builds a text bubble and an arrow above the
 * buttons, fades them in with their button, and makes the bubble bob up and down in an endless
 * loop. A tap on the root fades both out and then calls onEndTutorial on the host, which must
 * implement TutorialListener. Everything specific to a screen lives in parallel arrays indexed by
 * the tutorial number.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.TutorialListener;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.manager.PlayerManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.TextViewPantonSemiBold;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TutorialFragment  extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener{


	/**
	 * Size of every per-screen array below; onCreateView fills index 0 for the answer button, 1
	 * for the hints frame and 2 for the share button.
	 */
	public static final int 	nbScreensTutorial 		= 3;

	private RelativeLayout		mRelativeLayoutRoot;
	private LinearLayout  		mLinearLayoutTutorial;
	private TextView			mTextViewTitle;

	private LinearLayout     	mLinearLayoutButtons;
	/**
	 * Parallel arrays, all indexed by the tutorial number: the arrow views, the bubble texts, the
	 * bubble background drawables, the arrow drawables and the real buttons each screen points at.
	 */
	private ImageView[]       	mImageViewArrow;
	private String[]            textTutorial;
	private int[]				backgroundTextView;
	private int[]				resourceImageViewArrow;
	private View[]            	mViewButtons;

	/**
	 * Which screen to show; it stays 0 when no arguments are passed. It must lie in 0..2, or the
	 * array reads in setTutorial throw ArrayIndexOutOfBoundsException.
	 */
	private int					indexTutorial = 0;
	/**
	 * Held weakly so the fragment does not keep the host reachable; checkListener guards the call
	 * that uses it.
	 */
	private WeakReference<TutorialListener> mTutorialListenerWeakRef;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view 						= inflater.inflate(R.layout.fragment_tutorial, container, false);
		mRelativeLayoutRoot 			= (RelativeLayout) 		view.findViewById(R.id.relativeLayoutRoot);
		mRelativeLayoutRoot.setOnClickListener(this);

		mLinearLayoutButtons= (LinearLayout)     		view.findViewById(R.id.linearLayoutButtons);

		int backgroundColorId = AppUtils.getIdColorIdentifier("backgroundGameColorTop1");
		mRelativeLayoutRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), backgroundColorId));
		// An alpha of 64 out of 255 makes the colour about 25 percent opaque, so whatever lies
		// behind the root shows through.
		mRelativeLayoutRoot.getBackground().setAlpha(64);

		TextView              mTextViewHintsCounter = (TextView) view.findViewById(R.id.textViewHintsCounter);
		// The counter is filled once, at creation, and is not refreshed while the tutorial is on
		// screen.
		mTextViewHintsCounter.setText(String.valueOf(PlayerManager.getHints()));

		if (getArguments() != null) {
			indexTutorial = getArguments().getInt("index_tutorial_to_show");
		}

		mViewButtons    			= new View[nbScreensTutorial];
		mImageViewArrow    			= new ImageView[nbScreensTutorial];
		textTutorial   				= new String[nbScreensTutorial];
		backgroundTextView    		= new int[nbScreensTutorial];
		resourceImageViewArrow      = new int[nbScreensTutorial];
		mViewButtons[0]				= view.findViewById(R.id.imageViewAnswer);
		textTutorial[0]				= AppController.getInstance().getString(R.string.tutorial_proposition_message);
		resourceImageViewArrow[0]   = AppUtils.getIdDrawableIdentifier("ic_tuto_arrow_answer");
		backgroundTextView[0] 		= AppUtils.getIdDrawableIdentifier("background_tutorial_answer_orange");

		mViewButtons[1]				= view.findViewById(R.id.frameLayoutHints);
		textTutorial[1]				= AppController.getInstance().getString(R.string.tutorial_hint_message);
		resourceImageViewArrow[1]   = AppUtils.getIdDrawableIdentifier("ic_tuto_arrow_hints");
		backgroundTextView[1] 		= AppUtils.getIdDrawableIdentifier("background_tutorial_hints_yellow");

		mViewButtons[2]				= view.findViewById(R.id.imageViewShare);
		textTutorial[2]				= AppController.getInstance().getString(R.string.tutorial_share_message);
		resourceImageViewArrow[2]   = AppUtils.getIdDrawableIdentifier("ic_tuto_arrow_share");
		backgroundTextView[2] 		= AppUtils.getIdDrawableIdentifier("background_tutorial_share_blue");


		// An arrow view is created for every index, but setTutorial adds only the current one to
		// the layout. Every button starts fully transparent, so only the highlighted one becomes
		// visible when showTutorial fades it in.
		for (int i = 0; i<nbScreensTutorial; i++){
			mImageViewArrow[i] 	= new ImageView(getActivity());
			mViewButtons[i].setAlpha(0);
		}

		// Building the bubble waits for onGlobalLayout because the arrow's x position needs the
		// button's laid-out x and measured width, which are 0 before layout.
		ViewTreeObserver vto = mRelativeLayoutRoot.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement TutorialListener fails here at attach time with a
			// ClassCastException, not later when the tutorial ends.
			mTutorialListenerWeakRef= new WeakReference<TutorialListener>((TutorialListener) context);
		} catch (ClassCastException e) {
			throw new ClassCastException("context must implement TutorialListener");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Same cast as the Context overload, for the older Activity form of the callback.
			mTutorialListenerWeakRef= new WeakReference<TutorialListener>((TutorialListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException("context must implement TutorialListener");
		}
	}



	@Override
	public void onGlobalLayout() {
		// The listener removes itself before doing anything, so setTutorial runs only once; a
		// later layout pass would otherwise add a second bubble. The removal method was renamed in
		// Jelly Bean, hence the version check.
		ViewTreeObserver obs = mRelativeLayoutRoot.getViewTreeObserver();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			obs.removeOnGlobalLayoutListener(this);
		} else {
			obs.removeGlobalOnLayoutListener(this);
		}

		setTutorial(indexTutorial);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.relativeLayoutRoot:
				// A tap anywhere on the root dismisses the current screen.
				hideTutorial(indexTutorial);
				break;



		}

	}



	/**
	 * Builds the overlay for one screen: a vertical LinearLayout anchored above the button bar
	 * holds the text bubble with the arrow below it, then the fade-in starts. The container starts
	 * at alpha 0 so nothing shows before showTutorial animates it.
	 */
	private void setTutorial(int index){

		//TEXTVIEW
		mLinearLayoutTutorial    	= new LinearLayout(getActivity());
		mLinearLayoutTutorial.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams mRelativeLayoutTutorialParams  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// ABOVE relies on mLinearLayoutButtons having an id from the layout; the overlay then sits
		// directly over the bar that holds the highlighted button.
		mRelativeLayoutTutorialParams.addRule(RelativeLayout.ABOVE, mLinearLayoutButtons.getId());
		mLinearLayoutTutorial.setLayoutParams(mRelativeLayoutTutorialParams);
		mLinearLayoutTutorial.setAlpha(0);
		mRelativeLayoutRoot.addView(mLinearLayoutTutorial);

		// The text view is built in code, so its background, colour, size, padding and gravity are
		// all set by hand below.
		mTextViewTitle = new TextViewPantonSemiBold(getActivity());
		mTextViewTitle.setText(textTutorial[index]);
		mTextViewTitle.setBackgroundResource(backgroundTextView[index]);
		mTextViewTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		// getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
		// size a second time.
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppController.getInstance().getResources().getDimension(R.dimen.font_14));
		mTextViewTitle.setPadding((int) AppController.getInstance().getResources().getDimension(R.dimen.layout_tutorial_padding),0,(int) AppController.getInstance().getResources().getDimension(R.dimen.layout_tutorial_padding),0);
		mTextViewTitle.setGravity(Gravity.CENTER );

		LinearLayout.LayoutParams mTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_tutorial_height));
		mTextViewParams.rightMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_game_margin_left_right_answer_button);
		// Gravity per screen: 0 centres the bubble, 1 pushes it to the end edge and 2 to the start
		// edge. The right margin applies in all three cases.
		switch (index){
			case 0:
				mTextViewParams.gravity		= Gravity.CENTER_HORIZONTAL;
				break;
			case 1:
				mTextViewParams.gravity		= Gravity.END;
				break;
			case 2:
				mTextViewParams.gravity		= Gravity.START;
				break;
		}


		mTextViewTitle.setLayoutParams(mTextViewParams);
		mLinearLayoutTutorial.addView(mTextViewTitle);


		//IMAGEVIEW_ARROW
		mImageViewArrow[index].setId(AppUtils.getIdResourceIdentifier("imageViewArrow"));
		mImageViewArrow[index].setImageResource(resourceImageViewArrow[index]);
		// center the arrow horizontally on the highlighted button
		float arrowX = mViewButtons[indexTutorial].getX() + mViewButtons[indexTutorial].getMeasuredWidth() / 2;
		// Example: a button at x 300 with measured width 81 gives 300 + 40 = 340, since the
		// integer halving drops the remainder. With an arrow dimension of 48 px, 24 is subtracted
		// and the arrow sits at x 316.
		mImageViewArrow[index].setX(arrowX - (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_tutorial_height_arrow) / 2);

		LinearLayout.LayoutParams mImageViewArrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImageViewArrowParams.topMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_tutorial_top_margin_overlay);


		mImageViewArrow[index].setLayoutParams(mImageViewArrowParams);
		mLinearLayoutTutorial.addView(mImageViewArrow[index]);


		showTutorial(index);

	}



	/**
	 * showTutorial
	 * animate alpha in appearance
	 */
	private void showTutorial(int index){

		// Alpha of the highlighted button
		ArrayList<Animator> animatorList = new ArrayList<>();
		ObjectAnimator objectAnimatorAlphaSVGImageViewAnswer = ObjectAnimator.ofFloat(mViewButtons[index], "alpha", new float[]{0,1}).setDuration(350);
		animatorList.add(objectAnimatorAlphaSVGImageViewAnswer);

		// Both fades run together for 350 ms. The container was created at alpha 0 and the button
		// was set to 0 in onCreateView, so both go from invisible to fully opaque.
		ObjectAnimator objectAnimatorAlphaRelativeLayoutTutorial = ObjectAnimator.ofFloat(mLinearLayoutTutorial, "alpha", new float[]{0,1}).setDuration(350);
		animatorList.add(objectAnimatorAlphaRelativeLayoutTutorial);

		// start the bouncing animation once the fade-in is done
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorList);
		// The sound plays as the fades begin, and the bobbing starts only when they end, so the
		// translate loop never overlaps the fade.
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				SoundManager.getInstance().playShowTutorial();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				startTutorialAnimation(index);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.start();
	}


	/**
	 * startTutorialAnimation
	 * moves the tutorial bubble up and down endlessly
	 */
	private void startTutorialAnimation(int index){


		final TranslateAnimation      translateAnimationUpInitial;
		final TranslateAnimation      translateAnimationUp;
		final TranslateAnimation      translateAnimationDown;
		final Animation.AnimationListener animationListenerUp;

		// RELATIVE_TO_PARENT values are fractions of the parent's size, here the root. On a 1920
		// px tall root, 0.01 is 19.2 px. This first step rises from rest to the top in 500 ms.
		translateAnimationUpInitial 	= new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,-0.01f);
		translateAnimationUpInitial.setDuration(500);

		// Up and Down each cover the full 2 percent swing in 500 ms, twice the distance of the
		// initial step in the same time, so the loop moves faster than the first rise.
		translateAnimationUp 	= new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0.01f,
				Animation.RELATIVE_TO_PARENT,-0.01f);
		translateAnimationUp.setDuration(500);

		translateAnimationDown 	= new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,-0.01f,
				Animation.RELATIVE_TO_PARENT,0.01f);
		translateAnimationDown.setDuration(500);

		// Shared by the initial step and every Up step: when either ends, Down starts. Down's own
		// listener starts Up again, so the two keep calling each other with no end condition.
		animationListenerUp 	= new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				mLinearLayoutTutorial.startAnimation(translateAnimationDown);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {  }
		};

		translateAnimationUpInitial.setAnimationListener(animationListenerUp);
		translateAnimationUp.setAnimationListener(animationListenerUp);
		translateAnimationDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {  }

			@Override
			public void onAnimationEnd(Animation animation) {
				mLinearLayoutTutorial.startAnimation(translateAnimationUp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {   }
		});


		// Starts the chain; each later startAnimation call replaces the running animation on the
		// same container.
		mLinearLayoutTutorial.startAnimation(translateAnimationUpInitial);


	}



	/**
	 * hideTutorial
	 * animate alpha in disparition
	 */
	private void hideTutorial(int index) {

		// Alpha of the highlighted button
		ArrayList<Animator> animatorList = new ArrayList<>();
		ObjectAnimator objectAnimatorAlphaSVGImageViewAnswer = ObjectAnimator.ofFloat(mViewButtons[index], "alpha", new float[]{1, 0}).setDuration(350);
		animatorList.add(objectAnimatorAlphaSVGImageViewAnswer);


		// Mirror of showTutorial: the button and the bubble container go from fully opaque to
		// invisible together in 350 ms.
		ObjectAnimator objectAnimatorAlphaRelativeLayoutTutorial = ObjectAnimator.ofFloat(mLinearLayoutTutorial, "alpha", new float[]{1, 0}).setDuration(350);
		animatorList.add(objectAnimatorAlphaRelativeLayoutTutorial);


		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorList);
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {        }

			@Override
			public void onAnimationEnd(Animator animator) {
				// The host may have been released since attach; onEndTutorial is called only while
				// the weak reference still resolves.
				if( checkListener()) {
					mTutorialListenerWeakRef.get().onEndTutorial();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {        }

			@Override
			public void onAnimationRepeat(Animator animator) {        }
		});
		set.start();

	}




	/**
	 * checkListener
	 * @return boolean: true if there is a listener
	 */
	private boolean checkListener(){
		// False when onAttach never ran or when the host has been garbage collected.
		return (null != mTutorialListenerWeakRef) && (null != mTutorialListenerWeakRef.get());
	}



}
