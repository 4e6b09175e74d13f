/*
 * Lets the user browse five call-screen designs in a ViewPager, choose one, switch the call screen
 * on or off, step the caller text size and open the background picker. A swipe saves the page
 * index as the chosen screen ID in preferences, and the font buttons step a stored index into the
 * size tables in Constants. After any font or background change the same adapter is set on the
 * pager again, so every PlaceholderFragment is rebuilt and re-reads preferences in onCreateView,
 * and the pager then jumps back to the saved page. Page one also runs a thread that pings its glow
 * pad through a Handler.
 */
package com.renrevan.call.screen;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import net.frakbot.glowpadbackport.GlowPadView;

public class CallScreenActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request code for the image picker; onActivityResult below rebuilds the pages without
     * checking it.
     */
    public static int REQUEST_PICK_ACTIVITY = 12;

    /**
     * Page count reported by the adapter; PlaceholderFragment only has layouts for positions 1 to
     * 5, so a higher count would give pages whose onCreateView returns null.
     */
    public static int CALL_SCREEN_COUNT = 5;

    private PageAdapter mAdapter;

    private ViewPager mPager;
    int fontSizeId = 4;

    /**
     * Builds a new PlaceholderFragment whenever the pager asks for a page; as a state pager
     * adapter it may drop off-screen fragments and call getItem again later.
     */
    private static final class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Pager positions start at 0 but the fragment's cases are numbered 1 to 5, so page 0
            // is passed as 1.
            bundle.putInt(PlaceholderFragment.EXTRA_POSITION, position + 1);
            PlaceholderFragment tempFragment = new PlaceholderFragment();
            tempFragment.setArguments(bundle);
            return tempFragment;
        }

        @Override
        public int getCount() {
            return CALL_SCREEN_COUNT;
        }
    }


    /**
     * One preview page; onCreateView picks the layout from the EXTRA_POSITION argument, then
     * applies the stored font size and, on some layouts, the stored background.
     */
    public static class PlaceholderFragment extends Fragment {

        static final String EXTRA_POSITION = "EXTRA_POSITION";

        GlowPadView glowPad;
        /**
         * Pings glowPad once a second while page one's view exists; onDestroyView interrupts it.
         */
        Thread glowPing;
        /**
         * The ping thread may not touch views, so it posts empty messages here; this Handler is
         * bound to the looper of the thread that builds the fragment, the UI thread when the pager
         * calls getItem, so glowPad.ping() runs there.
         */
        Handler glowHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                glowPad.ping();
                return false;
            }
        });

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // Any position outside 1 to 5 matches no branch below and v stays null.
            int position = bundle.getInt(EXTRA_POSITION);
            View v = null;
            Log.d("onBottom", position + "       position");
            if (position == 1) {
                v = inflater.inflate(R.layout.call_screen_1, null);
                ImageView img = (ImageView) v.findViewById(R.id.type2BackgroundImage);
                // "NONE" means no custom background, so the system wallpaper is shown; any other
                // value is the text form of a URI, as saved by CallScreenPickImageActivity, and is
                // parsed back.
                String imgLocation = Tools.getStringPreferences(getActivity(), Constants.EXTRA_BACKGROUND_IMAGE, "NONE");
                if (imgLocation.equals("NONE")) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    img.setImageDrawable(wallpaperDrawable);
                } else {
                    img.setImageURI(Uri.parse(imgLocation));
                }


                MyFontTextView callerNameTextView = (MyFontTextView) v.findViewById(R.id.type2Name);
                MyFontTextView callerPhoneTextView = (MyFontTextView) v.findViewById(R.id.type2Number);
                // The stored font index, default 4, picks matching entries from the two parallel
                // size tables; index 4 gives 28 dip for the name and 22 dip for the number. The
                // font buttons keep the index between 0 and the last table slot.
                callerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerNameFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
                callerPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerPhoneFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);

                glowPad = (GlowPadView) v.findViewById(R.id.glowPadView);
                glowPad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
                    @Override
                    public void onGrabbed(View v, int handle) {
                    }

                    @Override
                    public void onReleased(View v, int handle) {
                    }

                    @Override
                    public void onTrigger(View v, int target) {
                        // Targets 0 and 2 answer and reject on the incoming call screen; in the
                        // preview they are only logged. reset(true) then returns the handle so it
                        // can be dragged again.
                        if (target == 0) {
                            Log.d("mla", "answered");
                            if (getActivity() instanceof OnCallClickListener)
                                ((OnCallClickListener) getActivity()).onAnswered();
                        }
                        if (target == 2) {
                            Log.d("mla", "rejected");
                            if (getActivity() instanceof OnCallClickListener)
                                ((OnCallClickListener) getActivity()).onRejected();
                        }
                        glowPad.reset(true);
                    }

                    @Override
                    public void onGrabbedStateChange(View v, int handle) {
                    }

                    @Override
                    public void onFinishFinalAnimation() {
                    }
                });
                // pings the glow pad once a second
                glowPing = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Loops until interrupted; the interrupt from onDestroyView lands during
                        // sleep, throws, and the return ends the thread. An interrupt outside
                        // sleep leaves the flag set, so the next sleep throws at once.
                        while (true) {
                            glowHandler.sendEmptyMessage(0);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                return;
                            }
                        }
                    }
                });
                // Each time page one's view is created a new thread starts and glowPing is
                // replaced, so the field only holds the latest thread.
                glowPing.start();
            }
            // Pages 2 and 4 only size their text; pages 1, 3 and 5 also load the background.
            if (position == 2) {
                v = inflater.inflate(R.layout.call_screen_2_for_activity, null);

                MyFontTextView callerNameTextView = (MyFontTextView) v.findViewById(R.id.testCallerName);
                MyFontTextView callerPhoneTextView = (MyFontTextView) v.findViewById(R.id.testCallerPhone);
                callerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerNameFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
                callerPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerPhoneFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);

            }
            if (position == 3) {
                v = inflater.inflate(R.layout.call_screen_3, null);

                MyFontTextView callerNameTextView = (MyFontTextView) v.findViewById(R.id.callerNameType3);
                MyFontTextView callerPhoneTextView = (MyFontTextView) v.findViewById(R.id.callerNumberType3);
                callerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerNameFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
                callerPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerPhoneFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);

                ImageView backImageType3 = (ImageView) v.findViewById(R.id.backImageType3);
                String imgLocation = Tools.getStringPreferences(getActivity(), Constants.EXTRA_BACKGROUND_IMAGE, "NONE");
                if (imgLocation.equals("NONE")) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    backImageType3.setImageDrawable(wallpaperDrawable);
                } else {
                    backImageType3.setImageURI(Uri.parse(imgLocation));
                }

            }
            if (position == 4) {
                v = inflater.inflate(R.layout.call_screen_4, null);
                MyFontTextView callerNameTextView = (MyFontTextView) v.findViewById(R.id.callerNameType4);
                MyFontTextView callerPhoneTextView = (MyFontTextView) v.findViewById(R.id.callerNumberType4);
                callerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerNameFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
                callerPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerPhoneFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
            }
            if (position == 5) {
                v = inflater.inflate(R.layout.call_screen_5, null);

                MyFontTextView callerNameTextView = (MyFontTextView) v.findViewById(R.id.callerNameType5);
                MyFontTextView callerPhoneTextView = (MyFontTextView) v.findViewById(R.id.callerNumberType5);

                callerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerNameFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);
                callerPhoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.callerPhoneFontSize[Tools.getIntPreferences(getActivity().getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4)]);

                ImageView backImageType5 = (ImageView) v.findViewById(R.id.backgroundImageType5);
                String imgLocation = Tools.getStringPreferences(getActivity(), Constants.EXTRA_BACKGROUND_IMAGE, "NONE");
                if (imgLocation.equals("NONE")) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    backImageType5.setImageDrawable(wallpaperDrawable);
                } else {
                    backImageType5.setImageURI(Uri.parse(imgLocation));
                }

                // Page five sweeps a shimmer over its text, one pass every 2 seconds.
                ShimmerTextView shimmerTextView = (ShimmerTextView) v.findViewById(R.id.shimmer_tv);
                Shimmer shimmer = new Shimmer();
                shimmer.setDuration(2000);
                shimmer.start(shimmerTextView);

            }

            // Null for positions outside 1 to 5.
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Only page one sets glowPing, so other pages skip this. The interrupt stops the
            // thread from pinging the glow pad of a view that is gone.
            if (glowPing != null) {
                glowPing.interrupt();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screens_layout);

        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Read at start-up with the same default 4 that the fragments use.
        fontSizeId = Tools.getIntPreferences(getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4);

        // Fade from transparent to opaque over one second, shared by the toggle click and
        // page-change handlers.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);

        //init adapter
        mAdapter = new PageAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.callScreenContainer);


        final ImageButton callScreenSelectButton = (ImageButton) findViewById(R.id.callScreenSelectButton);


        // When the call screen is off the button shows the not-selected image; otherwise the image
        // from the layout stays.
        boolean callScreenEnabled = Tools.getBooleanPreferences(this, Constants.EXTRA_CALL_SCREEN_ENABLED, false);

        if (!callScreenEnabled) {
            callScreenSelectButton.setImageResource(R.drawable.call_screen__not_selected);
        }

        callScreenSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag instead of the button's look, so the preference decides;
                // the image is set for the new state and the inverted value is written last.
                boolean isEnabled = Tools.getBooleanPreferences(CallScreenActivity.this, Constants.EXTRA_CALL_SCREEN_ENABLED, false);

                if (isEnabled) {
                    ((ImageButton) view).setImageResource(R.drawable.call_screen__not_selected);
                } else {
                    ((ImageButton) view).setImageResource(R.drawable.call_screen_selected);
                }

                view.startAnimation(alphaAnimation);

                Tools.setBooleanPreferences(CallScreenActivity.this, Constants.EXTRA_CALL_SCREEN_ENABLED, !isEnabled);
            }
        });


        RippleView backButton = (RippleView) findViewById(R.id.callScreenBackButton);
        backButton.setOnClickListener(this);

        RippleView incrFontButton = (RippleView) findViewById(R.id.callScreenIncrFontSize);
        incrFontButton.setOnClickListener(this);

        RippleView decrFontButton = (RippleView) findViewById(R.id.callScreenDecrFontSize);
        decrFontButton.setOnClickListener(this);

        RippleView pickImageButton = (RippleView) findViewById(R.id.callScreenPickImage);
        pickImageButton.setOnClickListener(this);

        // Swiping to a page other than the stored choice turns the call screen on as well as
        // storing the page; with 0 stored, a swipe to page 2 sets enabled to true and the ID to 2.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the pager restores the saved page, position equals the stored ID, so this
                // test fails and the enabled flag is left alone.
                if (position != Tools.getIntPreferences(CallScreenActivity.this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0)) {
                    Tools.setBooleanPreferences(CallScreenActivity.this, Constants.EXTRA_CALL_SCREEN_ENABLED, true);

                    callScreenSelectButton.setImageResource(R.drawable.call_screen_selected);
                }
                Tools.setIntPreferences(CallScreenActivity.this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, position);
                callScreenSelectButton.startAnimation(alphaAnimation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener is attached first; setCurrentItem then restores the saved page, 0 when
        // nothing is stored.
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(Tools.getIntPreferences(this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0));
    }

    @Override
    public void onClick(View v) {


        // Handles the four RippleView buttons registered in onCreate.
        switch (v.getId()) {

            case R.id.callScreenPickImage:
                Intent pickActivityIntent = new Intent(getApplicationContext(), CallScreenPickImageActivity.class);
                // The result comes back through onActivityResult below.
                startActivityForResult(pickActivityIntent, REQUEST_PICK_ACTIVITY);
                break;

            case R.id.callScreenDecrFontSize:
                int fontId = Tools.getIntPreferences(getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4);

                // The index stops at 0 going down; a press at 0 changes nothing and leaves the
                // pages as they are.
                if (fontId > 0) {
                    fontId -= 1;
                    Tools.setIntPreferences(getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, fontId);

                    // Setting the same adapter again makes the pager throw away its pages and
                    // build new fragments whose onCreateView reads the new index; setCurrentItem
                    // then returns to the stored page.
                    mPager.setAdapter(mAdapter);
                    mPager.setCurrentItem(Tools.getIntPreferences(this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0));
                }
                break;
            case R.id.callScreenIncrFontSize:
                int fontId2 = Tools.getIntPreferences(getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, 4);
                // The upper bound comes from the name table only; both tables have 17 entries, so
                // the same index is valid in each. At 15 a press moves to 16 (52 and 41 dip), at
                // 16 nothing happens.
                if (fontId2 < Constants.callerNameFontSize.length - 1) {
                    fontId2 += 1;
                    Tools.setIntPreferences(getApplicationContext(), Constants.EXTRA_CHOOSEN_FONT_SIZE_NUMBER, fontId2);
                    mPager.setAdapter(mAdapter);
                    mPager.setCurrentItem(Tools.getIntPreferences(this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0));
                }
                break;
            case R.id.callScreenBackButton:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the pages on any return from the picker, whatever the codes, so they show a new
        // or reset background.
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(Tools.getIntPreferences(this, Constants.EXTRA_CHOOSEN_CALL_SCREEN_ID, 0));
    }
}
