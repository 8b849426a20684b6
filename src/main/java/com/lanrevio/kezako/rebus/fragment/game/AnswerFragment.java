/*
 * Screen where the player types a rebus answer. It reads the background colour and the expected
 * answer from its arguments, adds a validate button and an all-caps text field in code, and opens
 * the keyboard. On validation, accents are stripped from both strings. checkAnswer allows one
 * Damerau-Levenshtein edit when the answer has more than five letters without spaces, and needs an
 * exact match otherwise. A right answer plays a click and calls onGoodAnswer on the weakly held
 * host. A wrong answer runs a shake that blocks input until it ends, and empty input asks the host
 * to dismiss the screen.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.AnswerFragmentListener;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.manager.FacebookAnalyticsManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.GameUtils;
import com.lanrevio.kezako.rebus.view.EditTextPantonBold;
import com.lanrevio.kezako.rebus.view.ImageButtonAutoBg;

import java.lang.ref.WeakReference;
import java.text.Normalizer;

public class AnswerFragment extends BaseFragment implements View.OnClickListener {

    /*Used for animations*/
	private int mNumberAnimation = 0;
	/**
	 * True while the shake runs, so a second wrong answer cannot start a second shake on top of
	 * it.
	 */
	private Boolean isAnimated = false;

	// Background color
	private RelativeLayout mRelativeLayoutRoot;

    public static final String TAG_ANSWER_FRAGMENT = "fragment_answer";

	// Edit text
    private EditTextPantonBold mEditTextAnswer;
    /**
     * Created in addValidateAnswerImageView. The text field's Done action clicks it.
     */
    private ImageButtonAutoBg mImageViewValidateAnswer;

    // Keyboard
    private InputMethodManager imm;

    // Good answer and listener
    private String mAnswerRebus;
    private WeakReference<AnswerFragmentListener> mAnswerFragmentListenerWeakRef;
	
	public AnswerFragment() {
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
        
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        
        mRelativeLayoutRoot = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoot);
        ImageView mImageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        mImageViewBack.setOnClickListener(this);
        
        if (getArguments() != null) {
            try {
        	    // The argument is a colour resource id. If it is missing, getInt returns 0, and an
        	    // id with no colour throws NotFoundException, which falls back to the game
        	    // background colour.
        	    mRelativeLayoutRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), getArguments().getInt("background_color")));
            } catch(Resources.NotFoundException e) {
            	mRelativeLayoutRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backgroundGame));
            }
            // 217 out of 255 is about 85 % opacity, applied to the colour drawable that was just
            // set.
            mRelativeLayoutRoot.getBackground().setAlpha(217);
    	    mAnswerRebus = removeDiacriticalMarks(getArguments().getString("answer_tag"));
        }
        
        // The button comes first because addEditText refers to it through its field and anchors
        // the text field above its id. addEditText also sets imm, which onClick needs.
        addValidateAnswerImageView();
        addEditText();
        
        return view;
	}
	
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
        // A host that does not implement the listener fails at attach time.
        mAnswerFragmentListenerWeakRef =
               new WeakReference<AnswerFragmentListener>((AnswerFragmentListener) context);
        } catch (ClassCastException e) {
           throw new ClassCastException("context must implement AnswerFragmentListener");
        }
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        mAnswerFragmentListenerWeakRef =
               new WeakReference<AnswerFragmentListener>((AnswerFragmentListener) activity);
        } catch (ClassCastException e) {
           throw new ClassCastException("context must implement AnswerFragmentListener");
        }
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.imageViewValidateAnswer:
				// The keyboard is hidden before the check. If the answer is wrong, the end of the
				// shake opens it again.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Only the ends are trimmed here. Inner spaces stay, and checkAnswer removes them
				// only for the long-answer comparison.
				String answerPlayer = removeDiacriticalMarks(mEditTextAnswer.getText().toString().trim());
				if (!answerPlayer.isEmpty()) {
					checkAnswer(answerPlayer);
				} else {
                    // Empty input closes the screen through the host and does not count as a wrong
                    // answer.
                    if(checkListener()) {
                        mAnswerFragmentListenerWeakRef.get().dismissAnswerFragment();
                    }
				}
				break;
			case R.id.imageViewBack:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The back icon uses the activity's normal back handling instead of calling the
				// listener.
				getActivity().onBackPressed();
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onDestroyView() {
		AppLog.d("onDestroyView AnswerFragment");
		super.onDestroyView();
	}
	
	/* Add the validate answer image view and set a click listener on it */
	private void addValidateAnswerImageView() {
		mImageViewValidateAnswer = new ImageButtonAutoBg(getActivity());
		// onClick and the text field's ABOVE rule both match R.id.imageViewValidateAnswer, so this
		// looked-up id must resolve to that value for taps and layout to work.
		mImageViewValidateAnswer.setId(AppUtils.getIdResourceIdentifier("imageViewValidateAnswer"));
		mImageViewValidateAnswer.setImageResource(AppUtils.getIdDrawableIdentifier("btn_validate_answer"));
        
		RelativeLayout.LayoutParams mImageViewValidateAnswerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The cast requires the host to be MainActivity. Example: a getScreenHeight() of 1920
		// gives a bottom margin of 970. The 10 added here is not converted through getSizeInDp,
		// unlike the top margin.
		int marginBottom = ( (MainActivity) getActivity()).getScreenHeight()/2 + 10;
		mImageViewValidateAnswerParams.setMargins(0, AppUtils.getSizeInDp(getActivity(), 10), 0, marginBottom);
		mImageViewValidateAnswerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImageViewValidateAnswerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageViewValidateAnswer.setLayoutParams(mImageViewValidateAnswerParams);
		mRelativeLayoutRoot.addView(mImageViewValidateAnswer);
		mImageViewValidateAnswer.setOnClickListener(this);
	}
	
	/* Add edit text to add a rebus answer and request the keyboard */
	private void addEditText() {
		mEditTextAnswer = new EditTextPantonBold(getActivity());
		mEditTextAnswer.setId(R.id.editTextAnswer);
		mEditTextAnswer.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		mEditTextAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_28));
		mEditTextAnswer.setGravity(Gravity.CENTER);
		mEditTextAnswer.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEditTextAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The field can wrap onto several lines, but the key listener below swallows Enter, so a
		// hardware key never inserts a newline.
		mEditTextAnswer.setSingleLine(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mEditTextAnswer.setBackground(null);
		} else {
			//noinspection deprecation
			mEditTextAnswer.setBackgroundDrawable(null);
		}
		
		InputFilter[] filterArray = new InputFilter[1];
        // Typed letters are converted to upper case as they are entered. The equality check in
        // checkAnswer is case-sensitive.
        filterArray[0] = new InputFilter.AllCaps();
		mEditTextAnswer.setFilters(filterArray);
		
		mEditTextAnswer.setOnKeyListener(new View.OnKeyListener(){
			 public boolean onKey(View v, int keyCode, KeyEvent event) {
			        // Consume key-down events on the "enter" button
			        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
			          (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			          // Returning true consumes only the key-down of Enter. All other keys, and
			          // the key-up, pass through.
			          return true;
			        }
			        return false;
			    }
			});

		mEditTextAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done on the soft keyboard reuses the validate path in onClick through
					// performClick.
					mImageViewValidateAnswer.performClick();
					return true;
				}
				return false;
			}
		});

		RelativeLayout.LayoutParams mEditTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The field fills the space between the back icon and the validate button, with large
		// spacing on the left and right.
		mEditTextParams.setMargins((int) getResources().getDimension(R.dimen.spacing_large), 0, (int) getResources().getDimension(R.dimen.spacing_large), 0);
		mEditTextParams.addRule(RelativeLayout.BELOW, R.id.imageViewBack);
		mEditTextParams.addRule(RelativeLayout.ABOVE, R.id.imageViewValidateAnswer);
		mEditTextAnswer.setLayoutParams(mEditTextParams);
		mRelativeLayoutRoot.addView(mEditTextAnswer);
		
		// Focus is requested before the keyboard is shown so the typed text goes into this field.
		mEditTextAnswer.requestFocus();
		
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/*Remove accents from the answer*/
	private String removeDiacriticalMarks(String string) {
		// NFD splits an accented letter into its base letter plus combining marks, and the regex
		// removes the marks. For example, "É" becomes "E".
		return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
	
	/* Check the answer: if the rebus without spaces is longer than 5 characters, one mistake is allowed,
	 * otherwise the answer must match the rebus exactly */
	private void checkAnswer(String answerPlayer) {
		// Every non-empty attempt is logged before it is judged.
		FacebookAnalyticsManager.logProposedAnswer(answerPlayer);
        String mAnswerRebusWithoutSpace = mAnswerRebus.replace(" ", "");
        String answerPlayerWithoutSpace = answerPlayer.replace(" ", "");
        // Example: "CHAT NOIR" becomes "CHATNOIR", 8 letters, so "CHATNOIT" or the swapped
        // "CHATNIOR" is accepted. "LE NEZ" becomes "LENEZ", only 5 letters, so the exact branch
        // applies and "LENEZ" typed without its space fails.
        if (mAnswerRebusWithoutSpace.length() > 5) {
        	if (GameUtils.getDamerauLevenshteinDistance(mAnswerRebusWithoutSpace, answerPlayerWithoutSpace) <= 1) {
                if(checkListener()) {
                    SoundManager.getInstance().playEventClick();
                    mAnswerFragmentListenerWeakRef.get().onGoodAnswer();
                }
        		// Success is logged even when the host is gone and onGoodAnswer was not called.
        		FacebookAnalyticsManager.logSucceeedAnswer(answerPlayer);

        	} else {
        		startBadAnswerAnimation();
        	}
        } else {
        	// This branch compares with spaces included, so the player must type spaces exactly as
        	// the answer has them.
        	if (answerPlayer.equals(mAnswerRebus)) {
                if(checkListener()) {
                    SoundManager.getInstance().playEventClick();
                    mAnswerFragmentListenerWeakRef.get().onGoodAnswer();
                }
        		FacebookAnalyticsManager.logSucceeedAnswer(answerPlayer);
        	} else {
        		startBadAnswerAnimation();
        	}
        }
	}
	
	/* Animation of shaking if bad answer */
	private void startBadAnswerAnimation() {
		if (!isAnimated) {
            SoundManager.getInstance().playJingWrongAnswer();

            // X offsets are fractions of the field's own width (5 %), and Y stays at 0. Without
            // fill-after, the field snaps back to its place when each step ends.
            final TranslateAnimation translateAnimationRightInitial = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,  Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            translateAnimationRightInitial.setDuration(150);

            final TranslateAnimation translateAnimationRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.05f,  Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            translateAnimationRight.setDuration(150);
            
            final TranslateAnimation translateAnimationLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.05f,  Animation.RELATIVE_TO_SELF, -0.05f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
            translateAnimationLeft.setDuration(150);
            
            mEditTextAnswer.startAnimation(translateAnimationRightInitial);
            // Input stays disabled until the last left swing ends, so the player cannot edit or
            // validate during the shake.
            mEditTextAnswer.setEnabled(false);
            isAnimated = true;
            
            Animation.AnimationListener animationListenerRight = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}

                public void onAnimationEnd(Animation animation) {
                    mEditTextAnswer.startAnimation(translateAnimationLeft);
                }

                public void onAnimationRepeat(Animation animation) {}
            };
            
            // Both right swings share this listener, and each one is always followed by a left
            // swing.
            translateAnimationRightInitial.setAnimationListener(animationListenerRight);
            translateAnimationRight.setAnimationListener(animationListenerRight);
            
            Animation.AnimationListener animationListenerLeft = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}

                public void onAnimationEnd(Animation animation) {
                	 // The first left swing starts the one extra right swing, and the second left
                	 // swing ends the shake and resets the counter for the next wrong answer.
                	 if (mNumberAnimation < 1) {
                		mEditTextAnswer.startAnimation(translateAnimationRight);
                		mNumberAnimation++;
                	 } else {
                		 mNumberAnimation = 0;
                		 isAnimated = false;
                		 mEditTextAnswer.setEnabled(true);
                		 mEditTextAnswer.requestFocus();
                		 // Re-enables input and reopens the keyboard that the validate click hid, unless
                		 // the answer screen was left during the shake.
                		 if (isAdded()) {
                			 imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                			 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                		 }
                	 }
                }

                public void onAnimationRepeat(Animation animation) {}
            };
            
            translateAnimationLeft.setAnimationListener(animationListenerLeft);
		}
	}

    private boolean checkListener(){
        // Returns false before attach and after the host has been garbage collected. Callers then
        // skip the callback and its sound.
        return mAnswerFragmentListenerWeakRef != null && mAnswerFragmentListenerWeakRef.get() != null;
    }
}
