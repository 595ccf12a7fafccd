/*
 * Decides what happens when a phone menu entry is chosen. Setters store the options and return
 * this for chaining, then build acts on them. build compares the class of the fragment now in
 * mainFrameLayout with the fragment to open and with an optional list of class names that also
 * count as a match. Only when neither matches does it swap fragments, adjusting the back stack and
 * reporting the title through OnMenuActionsFragments. Either way it closes the sliding menu if it
 * is showing.
 */
package com.dorvanix.unicornradio.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class PhoneMenuHelper {

	private FragmentManager fragmentManager;
	private ImageButton mMosaicImageButton;
	private SlidingMenu mSlidingMenu;
	private Fragment mOpeningFragment;
	private String[] mClassNamesToMatch;
	private OnMenuActionsFragments mOnMenuActionsFragments;

	/**
	 * Zero means no title is pushed to the callback.
	 */
	private int mTitleId = 0;

	/**
	 * When build runs with an opening fragment, the manager must already hold a fragment in
	 * mainFrameLayout, since build calls getClass on it without a null check.
	 */
	public PhoneMenuHelper(FragmentManager fm, OnMenuActionsFragments onMenuActionsFragments) {
		this.fragmentManager = fm;
		this.mOnMenuActionsFragments = onMenuActionsFragments;
	}

	public PhoneMenuHelper setMosaicImageButton(ImageButton imageMenuMosaic) {
		mMosaicImageButton = imageMenuMosaic;
		return this;
	}

	public PhoneMenuHelper setOpeningFragment(Fragment openingFragment) {
		mOpeningFragment = openingFragment;
		return this;
	}

	public PhoneMenuHelper setClassNamesToMatch(String[] classNamesToMatch) {
		mClassNamesToMatch = classNamesToMatch;
		return this;
	}

	public PhoneMenuHelper setTitleWithResourceId(int title) {
		mTitleId = title;
		return this;
	}

	public PhoneMenuHelper setSlidingMenu(SlidingMenu slidingMenu) {
		mSlidingMenu = slidingMenu;
		return this;
	}

	/**
	 * Call the setters first; build reads whatever they stored at that moment. The mosaic button
	 * is only ever made visible here, never hidden.
	 */
	public void build() {
		if (mOpeningFragment != null) {
			if (mMosaicImageButton != null) {
				if (AppSetup.isMosaic()) {
					mMosaicImageButton.setVisibility(View.VISIBLE);
				}
			}

			Fragment frontFragment = fragmentManager.findFragmentById(R.id.mainFrameLayout);

			// getClass().toString() gives "class " plus the full class name, so entries in
			// mClassNamesToMatch must use that same form; matching ignores case.
			String frontFragmentClassName = frontFragment.getClass().toString();
			String fragmentToOpenClassName = mOpeningFragment.getClass().toString();

			// Opening the fragment that is already in front changes nothing except closing the
			// menu.
			if (!fragmentToOpenClassName.equalsIgnoreCase(frontFragmentClassName)) {
				boolean isSimilarClassFound = false;
				if (mClassNamesToMatch != null) {
					for (String classNameToMatch : mClassNamesToMatch) {
						Logy.errorLog(classNameToMatch);
						Logy.errorLog(frontFragmentClassName);
						if (classNameToMatch.equalsIgnoreCase(frontFragmentClassName)) {
							isSimilarClassFound = true;
							break;
						}
					}
				}

				if (!isSimilarClassFound) {
					addOrReplaceFragment(frontFragment);
				}
			}
		}

		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		}

	}

	/**
	 * When the front fragment is MosaicFragment or RadioPlayerFragment, the new fragment is pushed
	 * over it. Otherwise every entry up to and including the last "MENU_STACK" one is popped
	 * first, so menu screens do not pile up on the back stack.
	 */
	private void addOrReplaceFragment(Fragment frontFragment) {
		if (frontFragment instanceof MosaicFragment || frontFragment instanceof RadioPlayerFragment) {
			fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
							R.anim.slide_out_right)
					.replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString()).commit();
		} else {
			fragmentManager.popBackStack("MENU_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fragmentManager.beginTransaction().addToBackStack("MENU_STACK")
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
							R.anim.slide_out_right)
					.replace(R.id.mainFrameLayout, mOpeningFragment, mOpeningFragment.getClass().toString()).commit();
		}
		// mOnMenuActionsFragments comes from the constructor and must be non-null whenever a title
		// id is set.
		if (mTitleId != 0) {
			mOnMenuActionsFragments.updateTitle(CommonCode.getString(mTitleId));
		}

	}

	/**
	 * Implemented by the host screen so a menu choice can change the visible title.
	 */
	public interface OnMenuActionsFragments {
		public void updateTitle(String title);
	}

}
