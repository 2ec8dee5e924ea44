package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Vertical index bar: one child per character from the adapter's alphabet map, and touching a
 * child asks the adapter to scroll there.
 */
public class IndexableScrollbar extends LinearLayout {

    public interface AdapterInterface {  //this interface is passed to the scrollbar

        /**
         * Entries are expected in ascending character order; full alphabet mode relies on that
         * when filling gaps.
         */
        List<android.util.Pair<Character, Integer>> getAlphabetMap();     //gets the mAlphabetCache data - key is the first letter found, value is the position in the adapter
        void onCharacterTouch(char character, int offset);                      //alerts the adapter/listview of a character touch so the view can scroll to the offset
    }

    // Utility class used to store data locally to prevent constant re-interpretation of values
    private class CharacterData {
        Pair<Character, Integer> characterMap;
        /**
         * False for letters added only to fill the full A-Z range.
         */
        boolean exists;

        public CharacterData(Pair<Character, Integer> characterMap, boolean exists) {
            this.characterMap = characterMap;
            this.exists = exists;
        }
    }

    private AdapterInterface mAdapter;

    private Timer    mFadeTimer;
    private TimerTask mFadeTimerTask;

    private List<CharacterData>   mAlphabetCache;
    private SparseArray<Integer> mAlphabetOffsetArray;

    /**
     * Height of one child in pixels; zero means it is not measured yet.
     */
    private int perCharHeight = 0;

    private int mCharacterLayoutGroup = 0;
    private int mCharacterTextView = 0;
    private int mRequestedTextSize = 16;
    private int mRequestedPaddingLeft = 0;
    private int mRequestedPaddingRight = 0;
    private String mSelectedTextColor;
    private String mUnselectedTextColor;
    private long mFadeTimeout = 0;
    private long mFadeDuration = 0;

    private List<WeakReference<TextView>> mCharViews;
    private WeakReference<TextView> mLastCharView;

    private boolean mFullAlphabetMode = false;

    public IndexableScrollbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // Scrollbar must be set to handle it's own touch events, if it isn't it won't function correctly
        requestDisallowInterceptTouchEvent(false);
        mCharViews = new ArrayList<>();
    }

    public void setAdapterInterface(AdapterInterface adapter) {
        mAdapter = adapter;

        invalidate();
    }

    public void setInflatableCharacterLayout(int characterLayoutGroup, int characterTextView) {
        mCharacterLayoutGroup = characterLayoutGroup;
        mCharacterTextView = characterTextView;

        updateLayout();
    }

    public void setTextColors(String selectedColor, String unselectedColor) {
        mSelectedTextColor = selectedColor;
        mUnselectedTextColor = unselectedColor;

        updateLayout();
    }

    public void setRequestedTextSize(int textSize, int paddingLeft, int paddingRight) {
        // Capped at 16; zero or negative also gives 16. For example, 20 gives 16 and 12 gives 12.
        mRequestedTextSize = textSize > 0 ? Math.min(textSize, 16) : 16;
        mRequestedPaddingLeft = paddingLeft;
        mRequestedPaddingRight = paddingRight;

        updateLayout();
    }

    public void enableOverlayMode(long timeout, long duration) {
        mFadeTimeout = timeout;
        mFadeDuration = duration;

        // Overlay mode wont work without a timer
        mFadeTimer = new Timer();

        // Start the timer, so that scrollbar will automatically
        // fade out after the requested timeout duration.
        resetFadeTimer();
    }

    public void setFullAlphabetMode(boolean alphabetMode) {
        // If alphabet mode is enabled, the scrollbar will display all
        // letters in the A-Z alphabet, not just the ones that exist in the data map.
        mFullAlphabetMode = alphabetMode;
    }

    public void peek() {
        if (mFadeTimer == null) {
            return;
        }
        else {
            resetFadeTimer();
        }
    }

    /**
     * Shows the bar right away and schedules a fade-out after mFadeTimeout ms, replacing any fade
     * still pending.
     */
    private void resetFadeTimer() {
        this.setVisibility(View.VISIBLE);
        this.clearAnimation();

        if (mFadeTimerTask != null) {
            mFadeTimerTask.cancel();
        }

        if (mFadeTimer != null) {
            mFadeTimer.purge();
        }

        mFadeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so the animation is started through post.
                final Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                fadeOutAnimation.setDuration(mFadeDuration);
                fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                fadeOutAnimation.setFillBefore(false);
                fadeOutAnimation.setFillAfter(false);
                fadeOutAnimation.setFillEnabled(false);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        IndexableScrollbar.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden once the fade ends, because the animation does not keep
                                // its end state.
                                IndexableScrollbar.this.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                IndexableScrollbar.this.post(new Runnable() {
                    @Override
                    public void run() {
                        IndexableScrollbar.this.startAnimation(fadeOutAnimation);
                    }
                });
            }
        };

        // Needs enableOverlayMode to have created the timer first.
        mFadeTimer.schedule(mFadeTimerTask, mFadeTimeout);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Drops the cache so the next layout asks the adapter for the alphabet again.
        mAlphabetCache = null;
        mAlphabetOffsetArray = null;

        updateLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuild after a short delay so the layout uses the new measured size
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset the alphabet cache so the built alphabet reflects the scrollbar's new size
                mAlphabetCache = null;
                mAlphabetOffsetArray = null;

                updateLayout();
            }
        }, 500);
    }

    private void updateLayout() {
        // Nothing is built until the adapter and both layout ids are set.
        if (mAdapter == null || mCharacterLayoutGroup == 0 || mCharacterTextView == 0) {
            return;
        }

        removeAllViews();
        mCharViews.clear();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        if (mAlphabetCache == null) {
            mAlphabetCache = new ArrayList<>();

            List<Pair<Character, Integer>> alphabet = mAdapter.getAlphabetMap();

            if (alphabet != null) {
                for (Pair<Character, Integer> character : alphabet) {
                    mAlphabetCache.add(new CharacterData(character, true));
                }
            }
        }

        // An empty map leaves the bar with no children.
        if (mAlphabetCache.size() == 0) {
            return;
        }

        // Ensure we build the alphabet cache if we are building a full alphabet set.
        if (mFullAlphabetMode) {
            // currentIndex walks the growing cache; currentOffset counts the letters inserted so
            // far.
            int currentOffset = 0;
            int currentIndex = 0;

            // This will be set so that we are able to get the
            // offset of the character's position in the array, and not it's index position.
            mAlphabetOffsetArray = new SparseArray<>();

            // Place all the missing characters at the beginning of the alphabet
            while (currentIndex < mAlphabetCache.size() && mAlphabetCache.get(currentIndex).characterMap.first < 'A') {  //start and finish before 'A' if needed
                // Entries that sort before 'A' get offset 0 and are not filled in.
                mAlphabetOffsetArray.put(currentIndex, 0);
                ++currentIndex;
            }

            // Insert characters that have missing index locations into the alphabet cache
            char currentChar = 'A';
            while (currentIndex < mAlphabetCache.size()) {   //step through alphabet from 'A' to 'Z'
                if (currentChar == mAlphabetCache.get(currentIndex).characterMap.first) {  //character is already in the list
                    mAlphabetOffsetArray.put(currentIndex, currentOffset);
                } else if (currentIndex < mAlphabetCache.size() && currentChar < mAlphabetCache.get(currentIndex).characterMap.first) { //character is missing
                    //check until found or end of mAlphabetCache
                    while (currentIndex < mAlphabetCache.size() && currentChar < mAlphabetCache.get(currentIndex).characterMap.first) {
                        // Insert the missing character
                        final Pair<Character, Integer> character = new Pair<>(currentChar, currentIndex == 0 ? 0 : mAlphabetCache.get(currentIndex - 1).characterMap.second);
                        // A filled-in letter points to the previous real entry's position. With B
                        // and D missing from a map of A, C and E, B takes A's position and D takes
                        // C's.
                        mAlphabetOffsetArray.put(currentIndex, ++currentOffset);
                        mAlphabetCache.add(currentIndex, new CharacterData(character, false));

                        ++currentIndex;
                        ++currentChar;
                    }
                    // Steps back one so the shared increments below land on the first real entry
                    // after the gap.
                    --currentIndex;
                    --currentChar;
                }
                ++currentIndex;
                ++currentChar;
            }

            // Place all the missing characters at the end of the alphabet
            while (currentChar <= 'Z') {
                // Letters after the last entry up to 'Z' all point to the last entry's position.
                Pair<Character, Integer> character = new Pair<>(currentChar, mAlphabetCache.get(mAlphabetCache.size() - 1).characterMap.second);

                // Insert the missing character
                mAlphabetCache.add(currentIndex, new CharacterData(character, false));
                mAlphabetOffsetArray.put(currentIndex, ++currentOffset);

                ++currentIndex;
                ++currentChar;
            }
        }

        // Compensate for the padding and margins which affect the dimensions of the view
        int charSize = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mAlphabetCache.size();

        // If the view size comes out to 0px, it means that we are trying to measure the view before
        // it has been measured, resulting in a bad perCharHeight value. Grab a more accurate measurement.
        if (charSize == 0) {
            // Before measurement, screen height divided by 1.5 times the count is used; 1920 px
            // over 26 letters gives 1920/39 = 49.
            charSize = getScreenHeight(getContext()) / (mAlphabetCache.size() * 3 / 2);
        }

        // Converts to dp minus one so the text fits its slot, and never goes above the requested
        // size.
        int perCharHeight = Math.min(mRequestedTextSize, convertPixelsToDp(getContext(), Math.max(0, charSize)) - 1);

        TableLayout.LayoutParams textViewParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        textViewParams.setMargins(convertDpToPixels(getContext(), mRequestedPaddingLeft), 0, convertDpToPixels(getContext(), mRequestedPaddingRight), 0);

        for (CharacterData character : mAlphabetCache) {
            ViewGroup characterContainer = (ViewGroup) layoutInflater.inflate(mCharacterLayoutGroup, this, false);
            TextView textView = characterContainer.findViewById(mCharacterTextView);

            textView.setText(character.characterMap.first.toString());

            // Only real letters get the unselected color; filled-in letters keep the layout's
            // default color.
            if (character.exists && mUnselectedTextColor != null) {
                textView.setTextColor(Color.parseColor(mUnselectedTextColor));
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, perCharHeight);

            mCharViews.add(new WeakReference<>(textView));

            // Disabled so the container does not take the touches meant for the bar.
            characterContainer.setEnabled(false);
            characterContainer.setLayoutParams(textViewParams);

            addView(characterContainer);
        }

        updateSelectedText(0);

        // Child heights are only known after layout, so the height is read on a later pass.
        post(new Runnable() {
            @Override
            public void run() {
                IndexableScrollbar.this.perCharHeight = IndexableScrollbar.this.getChildCount() > 0 ?
                    IndexableScrollbar.this.getChildAt(0).getHeight() : 0;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch delays the fade-out.
        peek();
        sendChildEvent(getChildLocation(event.getY()));

        // Let the system know that we handled/consumed this event.
        return true;
    }

    private int getChildLocation(float yLocation) {
        // Due to layout delays, it's possible for the perCharHeight value to become 0 during runtime.
        // This can cause us to erroneously think that we've actually touched the first character if a
        // divide by 0 is present in the coordinate calculation.
        if (perCharHeight == 0) {
            perCharHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;

            // If we still havent calculated a size for the view, fail gracefully.
            if (perCharHeight == 0) {
                return 0;
            }
        }

        // Index of the child under the finger; above the bar gives 0, below the last child gives
        // the last index.
        int child = (int) (yLocation/perCharHeight);

        if (child < getChildCount() && child >= 0) {
            return child;
        }
        else if (child >= getChildCount()) {
            return getChildCount() -1;
        }

        return 0;
    }

    /**
     * Sends the adapter a touch event for the touched character.
     */
    private void sendChildEvent(int childID) {
        if (mAlphabetCache == null || mAlphabetCache.size() == 0) {
            return;
        }

        // If we are in full alphabet mode, it's possible for us to get a child event before the alphabet
        // map is created, so fail gracefully here.
        if (mFullAlphabetMode && mAlphabetOffsetArray == null) {
            return;
        }

        // childID is the child's index, so it matches the cache index, filled-in letters included.
        CharacterData charToFind = mAlphabetCache.get(childID);
        mAdapter.onCharacterTouch(charToFind.characterMap.first, charToFind.characterMap.second);

        // If the character didn't actually exist, walk back to the previous existing char's ID
        for ( ; childID >= 0; childID--) {
            if (mAlphabetCache.get(childID).exists) {
                break;
            }
        }
    }

    /**
     * mCharViews must not be empty, or this fails on index 0.
     */
    private void updateSelectedText(int selectedIndex) {
        // There's no color states set, so only remember the current index.
        if (mSelectedTextColor == null || mUnselectedTextColor == null) {
            mLastCharView = mCharViews.get(selectedIndex);
            return;
        }

        if (mLastCharView != null && mLastCharView.get() != null) {
            mLastCharView.get().setTextColor(Color.parseColor(mUnselectedTextColor));
        }

        mLastCharView = mCharViews.get(selectedIndex);

        if (mLastCharView != null && mLastCharView.get() != null) {
            mLastCharView.get().setTextColor(Color.parseColor(mSelectedTextColor));
        }
    }

    public void onViewScrolledTo(final char character) {
        // There are some situations in which the scrollbar is
        // configured but the actual view hasn't been shown yet.  To prevent problems this will
        // basically NoOp and the method should be called again by the view.
        if(mAlphabetCache == null || mAlphabetCache.size() == 0) {
            return;
        }

        // If the requested character was \0, then we need to select the first location
        if (character == '\0') {
            onViewScrolledTo(new Pair<>(mAlphabetCache.get(0).characterMap.first, 0));
            return;
        }

        // The index only advances past non-matching characters
        int i = 0;
        for (CharacterData data : mAlphabetCache) {
            if (data.characterMap.first == character) {
                onViewScrolledTo(new Pair<>(data.characterMap.first, i));
                continue;
            }
            i++;
        }
    }

    private void onViewScrolledTo(Pair<Character, Integer> character) {
        peek();
        updateSelectedText(character.second);
    }

    public static int getScreenHeight(final Context context) {
        return getScreenSize(context).y;
    }

    public static Point getScreenSize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point point = new Point();

        display.getSize(point);

        return point;
    }

    /**
     * Rounds to the nearest dp; 30 px at density 2.0 gives 15 dp.
     */
    public static int convertPixelsToDp(final Context context, final float pixels) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixels / scale + 0.5f);
    }

    public static int convertDpToPixels (final Context context, final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
