/*
 * Shows a numeric keypad that compares the typed digits with the passcode saved under "password"
 * in the MY_PREFS preferences, and on a match opens ActivityCreatePasscodeT and closes itself.
 * onCreate wires the ten digit buttons, the back and cancel keys, the button images and the number
 * of visible dots. Each digit press runs addDigit, which appends the digit and calls updateDots,
 * and then scheduleCheck, which runs checkPasscode 80 ms later through checkRunnable. A wrong
 * full-length entry vibrates, shakes the dot row and is wiped by clearRunnable. The StringBuilder
 * entered and the counter entryCount are shared by all these paths and must change together.
 * lockIfTimedOut separately locks the device through the device admin when two stored times are
 * old enough.
 */
package com.belteza.keypad;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kunkun.belteza.R;
import com.belteza.main.main.BaseActivityNew;
import com.belteza.main.main.PDAM;

import java.io.File;
import java.util.Calendar;

import manager.AdBannerManager;
import util.PasscodeStyleSelector;

/**
 * Holds the keypad state for one passcode check; nothing here stores a passcode, it only reads the
 * saved one.
 */
public class ActivityPasscodeOld extends BaseActivityNew {

    /**
     * Name of the preferences file read in onCreate and checkPasscode for the keys "password" and
     * "list_image_btns".
     */
    public static String PREFS_NAME = "MY_PREFS";
    /**
     * Its length is kept equal to entryCount by addDigit, the back key, the long press and
     * clearRunnable, because checkPasscode compares this text while updateDots is driven by the
     * counter.
     */
    protected StringBuilder entered; // stores the digits the user has typed in

    private int entryCount; // the number of digits the user has typed in

    /**
     * Fetched again in checkPasscode, so the passcode compared is the one saved at check time, not
     * at screen creation.
     */
    private SharedPreferences prefs; // holds the saved passcode and the
    // custom button images

    private SharedPreferences unlockPrefs; // holds the recent unlock and
    // resume times

    ImageView dot1; // dot 1
    ImageView dot2; // dot 2
    ImageView dot3; // dot 3
    ImageView dot4; // dot 4
    ImageView dot5; // dot 5
    ImageView dot6; // dot 6
    /**
     * Found with the same view id as backKey, so both fields refer to one view and updateDots
     * hides or shows the key that deletes digits.
     */
    TextView backLabel; // the backspace button, swapped with the cancel
    // button when no digit has been typed.

    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    String imageButtonsPref;

    // Buttons
    private RelativeLayout oneButton;
    private AnimationDrawable oneAnim;
    private RelativeLayout twoButton;
    private AnimationDrawable twoAnim;
    private RelativeLayout threeButton;
    private AnimationDrawable threeAnim;
    private RelativeLayout fourButton;
    private AnimationDrawable fourAnim;
    private RelativeLayout fiveButton;
    private AnimationDrawable fiveAnim;
    private RelativeLayout sixButton;
    private AnimationDrawable sixAnim;
    private RelativeLayout sevenButton;
    private AnimationDrawable sevenAnim;
    private RelativeLayout eightButton;
    private AnimationDrawable eightAnim;
    private RelativeLayout nineButton;
    private AnimationDrawable nineAnim;
    private RelativeLayout zeroButton;
    private AnimationDrawable zeroAnim;
    private TextView backKey;
    private TextView cancelKey;

    /**
     * Replaced in onCreate by the length of the saved passcode; addDigit drops any digit beyond it
     * and checkPasscode treats an entry of this length as complete.
     */
    private int passwordLength = 6;
    int prefsMode = Context.MODE_PRIVATE;
    boolean adminActive = false;

    /**
     * lockIfTimedOut requires this many seconds plus 2 since the stored unlock time, so the
     * default asks for at least 62 seconds.
     */
    private int unlockGraceSeconds = 60;
    /**
     * lockIfTimedOut requires at least this many seconds since the stored resume time before it
     * locks.
     */
    private int resumeTimeoutSeconds = 30;

    private int[] dotColors = new int[]{Color.BLUE, Color.RED,
            Color.GREEN, Color.CYAN};

    /**
     * Each of these holds a file path for the matching digit button's background, or "None" to
     * keep the built-in animation; they are filled from "list_image_btns" in onCreate.
     */
    String btnImage1 = "None";
    String btnImage2 = "None";
    String btnImage3 = "None";
    String btnImage4 = "None";
    String btnImage5 = "None";
    String btnImage6 = "None";
    String btnImage7 = "None";
    String btnImage8 = "None";
    String btnImage9 = "None";
    String btnImage0 = "None";

    String spareImage1 = "None";
    String spareImage2 = "None";
    String spareImage3 = "None";
    String spareImage4 = "None";
    String spareImage5 = "None";
    String spareImage6 = "None";
    String spareImage7 = "None";
    String spareImage8 = "None";
    String spareImage9 = "None";
    String spareImage0 = "None";

    /**
     * Runs lockIfTimedOut when posted to a Handler, on that handler's thread.
     */
    Runnable lockRunnable = new Runnable() {

        @Override
        public void run() {
            lockIfTimedOut();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_old);

        Calendar objTime = Calendar.getInstance();

        // Passcode Entered
        entered = new StringBuilder();

        // Ads
        AdBannerManager.Companion.getInstance().loadBanner(this, (FrameLayout) findViewById(R.id.adView));

        // Passcode Numbers
        oneButton = (RelativeLayout) findViewById(R.id.one_btn);

        // The background is set before it is read back, so the cast below works only if
        // frame_anim1 is an animation-list drawable; any other type would throw
        // ClassCastException.
        oneButton.setBackgroundResource(R.drawable.frame_anim1);
        // Each listener starts the drawable stored in its field at this point, captured before the
        // backgrounds are replaced further down.
        oneAnim = (AnimationDrawable) oneButton.getBackground();
        oneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (oneAnim.isRunning()) {
                    // start() does nothing on an AnimationDrawable that is already running, so it
                    // is stopped first to replay from its first frame.
                    oneAnim.stop();
                    oneAnim.start();
                } else {
                    oneAnim.start();
                }
                // The digit is added at once, while the passcode check runs 80 ms later; several
                // quick presses leave several checks pending, each reading entered when it runs.
                addDigit("1");
                scheduleCheck();

            }
        });

        twoButton = (RelativeLayout) findViewById(R.id.two_btn);

        twoButton.setBackgroundResource(R.drawable.frame_anim2);
        twoAnim = (AnimationDrawable) twoButton.getBackground();
        twoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (twoAnim.isRunning()) {
                    twoAnim.stop();
                    twoAnim.start();
                } else {
                    twoAnim.start();
                }

                addDigit("2");
                scheduleCheck();

            }
        });

        threeButton = (RelativeLayout) findViewById(R.id.three_btn);

        threeButton.setBackgroundResource(R.drawable.frame_anim3);
        threeAnim = (AnimationDrawable) threeButton.getBackground();
        threeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (threeAnim.isRunning()) {
                    threeAnim.stop();
                    threeAnim.start();
                } else {
                    threeAnim.start();
                }

                addDigit("3");
                scheduleCheck();

            }
        });

        fourButton = (RelativeLayout) findViewById(R.id.four_btn);

        fourButton.setBackgroundResource(R.drawable.frame_anim4);
        fourAnim = (AnimationDrawable) fourButton.getBackground();
        fourButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (fourAnim.isRunning()) {
                    fourAnim.stop();
                    fourAnim.start();
                } else {
                    fourAnim.start();
                }

                addDigit("4");
                scheduleCheck();

            }
        });

        fiveButton = (RelativeLayout) findViewById(R.id.five_btn);

        fiveButton.setBackgroundResource(R.drawable.frame_anim5);
        fiveAnim = (AnimationDrawable) fiveButton.getBackground();
        fiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same restart logic as the other digit buttons: stop a running animation so
                // start() replays it.
                if (fiveAnim.isRunning()) {
                    fiveAnim.stop();
                    fiveAnim.start();
                } else {
                    fiveAnim.start();
                }
                addDigit("5");
                scheduleCheck();

            }
        });

        sixButton = (RelativeLayout) findViewById(R.id.six_btn);

        sixButton.setBackgroundResource(R.drawable.frame_anim6);
        sixAnim = (AnimationDrawable) sixButton.getBackground();
        sixButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (sixAnim.isRunning()) {
                    sixAnim.stop();
                    sixAnim.start();
                } else {
                    sixAnim.start();
                }
                addDigit("6");
                scheduleCheck();

            }
        });

        sevenButton = (RelativeLayout) findViewById(R.id.seven_btn);

        sevenButton.setBackgroundResource(R.drawable.frame_anim7);
        sevenAnim = (AnimationDrawable) sevenButton.getBackground();
        sevenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (sevenAnim.isRunning()) {
                    sevenAnim.stop();
                    sevenAnim.start();
                } else {
                    sevenAnim.start();
                }
                addDigit("7");
                scheduleCheck();

            }
        });

        eightButton = (RelativeLayout) findViewById(R.id.eight_btn);

        eightButton.setBackgroundResource(R.drawable.frame_anim8);
        eightAnim = (AnimationDrawable) eightButton.getBackground();
        eightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (eightAnim.isRunning()) {
                    eightAnim.stop();
                    eightAnim.start();
                } else {
                    eightAnim.start();
                }

                addDigit("8");
                scheduleCheck();

            }
        });

        nineButton = (RelativeLayout) findViewById(R.id.nine_btn);

        nineButton.setBackgroundResource(R.drawable.frame_anim9);
        nineAnim = (AnimationDrawable) nineButton.getBackground();
        nineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (nineAnim.isRunning()) {
                    nineAnim.stop();
                    nineAnim.start();
                } else {
                    nineAnim.start();
                }

                addDigit("9");
                scheduleCheck();

            }
        });

        zeroButton = (RelativeLayout) findViewById(R.id.zero_btn);

        zeroButton.setBackgroundResource(R.drawable.frame_anim0);

        zeroAnim = (AnimationDrawable) zeroButton.getBackground();
        zeroButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animation Start
                if (zeroAnim.isRunning()) {
                    zeroAnim.stop();
                    zeroAnim.start();
                } else {
                    zeroAnim.start();
                }
                addDigit("0");
                scheduleCheck();

            }
        });

        // Action keys back and cancel
        backKey = (TextView) findViewById(R.id.back_btn);

        // Removes the last digit only when there is one, keeping entryCount from going below zero.
        backKey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entered.length() > 0) {
                    entryCount--;
                    entered.deleteCharAt(entered.length() - 1);
                    // With the new count at zero, updateDots hides this back key and shows the
                    // cancel key again.
                    updateDots(entryCount);
                }
            }
        });

        cancelKey = (TextView) findViewById(R.id.cancel_btn);

        cancelKey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the screen without checking anything; the cancel key is visible only
                // while no digit has been typed.
                finish();
            }
        });

        // Long clicking the back key clears the whole entry
        backKey.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Clears the whole entry in one step; updateDots(0) empties all dots and swaps
                // back the cancel key.
                entryCount = 0;
                entered = new StringBuilder();
                updateDots(entryCount);
                // Returning false leaves the long click unconsumed, so the plain click may still
                // run afterwards; with the entry already empty it changes nothing.
                return false;
            }
        });

        // load buttons img
        prefs = this.getSharedPreferences(PREFS_NAME, prefsMode);
        // Expected as ten paths joined by ':' in the order 1 to 9 then 0; a missing key gives "",
        // which splits into one empty element.
        imageButtonsPref = prefs.getString("list_image_btns", "");
        String[] listImgBtns = imageButtonsPref.split(":");

        // At least ten parts are required, else every button keeps "None"; for example "a:b"
        // splits into 2 parts and is ignored, while eleven parts use the first ten.
        if (listImgBtns.length > 9) {
            btnImage1 = listImgBtns[0];
            btnImage2 = listImgBtns[1];
            btnImage3 = listImgBtns[2];
            btnImage4 = listImgBtns[3];
            btnImage5 = listImgBtns[4];
            btnImage6 = listImgBtns[5];
            btnImage7 = listImgBtns[6];
            btnImage8 = listImgBtns[7];
            btnImage9 = listImgBtns[8];
            btnImage0 = listImgBtns[9];
        }

        // A path is used only if the file exists; Drawable.createFromPath then becomes the
        // background, and any other case falls back to the animation resource for that digit.
        if (btnImage1.equals("None") == false && btnImage1 != null) {
            if (new File(btnImage1).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage1);
                oneButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                oneButton.setBackgroundResource(R.drawable.frame_anim1);
            }
        } else {
            oneButton.setBackgroundResource(R.drawable.frame_anim1);
        }
        if (btnImage2.equals("None") == false && btnImage2 != null) {
            if (new File(btnImage2).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage2);
                twoButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                twoButton.setBackgroundResource(R.drawable.frame_anim2);
            }
        } else {
            twoButton.setBackgroundResource(R.drawable.frame_anim2);
        }
        if (btnImage3.equals("None") == false && btnImage3 != null) {
            if (new File(btnImage3).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage3);
                threeButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                threeButton.setBackgroundResource(R.drawable.frame_anim3);
            }
        } else {
            threeButton.setBackgroundResource(R.drawable.frame_anim3);
        }
        if (btnImage4.equals("None") == false && btnImage4 != null) {
            if (new File(btnImage4).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage4);
                fourButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                fourButton.setBackgroundResource(R.drawable.frame_anim4);
            }
        } else {
            fourButton.setBackgroundResource(R.drawable.frame_anim4);
        }
        if (btnImage5.equals("None") == false && btnImage5 != null) {
            if (new File(btnImage5).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage5);
                fiveButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                fiveButton.setBackgroundResource(R.drawable.frame_anim5);
            }
        } else {
            fiveButton.setBackgroundResource(R.drawable.frame_anim5);
        }
        if (btnImage6.equals("None") == false && btnImage6 != null) {
            if (new File(btnImage6).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage6);
                sixButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                sixButton.setBackgroundResource(R.drawable.frame_anim6);
            }
        } else {
            sixButton.setBackgroundResource(R.drawable.frame_anim6);
        }
        // The Log.d calls tag which of the four branches the seven button took: 1 on entry, 2 for
        // a loaded file, 3 for a missing file, 4 for "None".
        if (btnImage7.equals("None") == false && btnImage7 != null) {
            Log.d("img_btn7", "1");
            if (new File(btnImage7).exists()) {
                Log.d("img_btn7", "2");
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage7);
                sevenButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                Log.d("img_btn7", "3");
                sevenButton.setBackgroundResource(R.drawable.frame_anim7);
            }
        } else {
            Log.d("img_btn7", "4");
            sevenButton.setBackgroundResource(R.drawable.frame_anim7);
        }
        if (btnImage8.equals("None") == false && btnImage8 != null) {
            if (new File(btnImage8).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage8);
                eightButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                eightButton.setBackgroundResource(R.drawable.frame_anim8);
            }
        } else {
            eightButton.setBackgroundResource(R.drawable.frame_anim8);
        }
        if (btnImage9.equals("None") == false && btnImage9 != null) {
            if (new File(btnImage9).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage9);
                nineButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                nineButton.setBackgroundResource(R.drawable.frame_anim9);
            }
        } else {
            nineButton.setBackgroundResource(R.drawable.frame_anim9);
        }

        if (btnImage0.equals("None") == false && btnImage0 != null) {
            if (new File(btnImage0).exists()) {
                Drawable drawablefavButton1 = Drawable
                        .createFromPath(btnImage0);
                zeroButton.setBackgroundDrawable(drawablefavButton1);

            } else {
                zeroButton.setBackgroundResource(R.drawable.frame_anim0);
            }
        } else {
            zeroButton.setBackgroundResource(R.drawable.frame_anim0);
        }

        // The built-in keypad style replaces any custom button images
        if (new PasscodeStyleSelector().getPasscodeStyle() == 2) {
            // When the style selector returns 2, these fixed drawables replace every background
            // chosen above, custom images included.
            zeroButton.setBackgroundResource(R.drawable.passcode_style_1_0);
            oneButton.setBackgroundResource(R.drawable.passcode_style_1_1);
            twoButton.setBackgroundResource(R.drawable.passcode_style_1_2);
            threeButton.setBackgroundResource(R.drawable.passcode_style_1_3);
            fourButton.setBackgroundResource(R.drawable.passcode_style_1_4);
            fiveButton.setBackgroundResource(R.drawable.passcode_style_1_5);
            sixButton.setBackgroundResource(R.drawable.passcode_style_1_6);
            sevenButton.setBackgroundResource(R.drawable.passcode_style_1_7);
            eightButton.setBackgroundResource(R.drawable.passcode_style_1_8);
            nineButton.setBackgroundResource(R.drawable.passcode_style_1_9);
        }
        // Passcode Dots
        dot1 = (ImageView) findViewById(R.id.imgpass1);
        dot2 = (ImageView) findViewById(R.id.imgpass2);
        dot3 = (ImageView) findViewById(R.id.imgpass3);
        dot4 = (ImageView) findViewById(R.id.imgpass4);
        dot5 = (ImageView) findViewById(R.id.imgpass5);
        dot6 = (ImageView) findViewById(R.id.imgpass6);
        // The same view as backKey, looked up again for updateDots.
        backLabel = (TextView) findViewById(R.id.back_btn);
        prefs = this.getSharedPreferences(PREFS_NAME, prefsMode);
        // A missing passcode reads as "", giving passwordLength 0; addDigit then drops every
        // digit, and checkPasscode sees "" equal to "" on the first press and opens the setup
        // screen.
        String password = prefs.getString("password", "");
        passwordLength = password.length();
        // A 6-digit passcode makes dots 5 and 6 visible, a 5-digit one only dot 5; with 4 or fewer
        // both keep the visibility set by the layout.
        if (passwordLength > 5) {
            dot5.setVisibility(View.VISIBLE);
            dot6.setVisibility(View.VISIBLE);
        }
        if (passwordLength > 4) {
            dot5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Increases the number of digits the user has typed in by 1 and adds a dot
     * to represent the number visually, as long as the passcode length is not
     * exceeded.
     *
     * @param digit The digit that was typed in.
     */
    public void addDigit(String digit) {

        // The counter is raised first and compared with the limit; for example with passwordLength
        // 4 a fifth press makes it 5, fails the test and is lowered back to 4, so the digit is
        // dropped.
        entryCount += 1;
        if (entryCount <= passwordLength) {
            updateDots(entryCount);
            entered.append(digit);
        } else {

            // Undoes the increment so entryCount stays equal to entered's length.
            entryCount -= 1;

        }
    }

    public void scheduleCheck() {
        // A new Handler is made on the calling thread, which is the UI thread for the click
        // listeners, so checkPasscode runs there 80 ms later.
        Handler handler = new Handler();
        handler.postDelayed(checkRunnable, 80);
    }

    /**
     * Locks the device when both the unlock grace period and the resume
     * timeout have passed and the device admin is active.
     */
    void lockIfTimedOut() {
        // Reads a separate preferences file; both times default to 0 when absent.
        unlockPrefs = this.getSharedPreferences(
                "belteza.photokeypad.preferences", prefsMode);

        int lastUnlock = unlockPrefs.getInt("recent_unlock", 0);
        int lastResume = unlockPrefs.getInt("recent_resume", 0);
        final Calendar calendar = Calendar.getInstance();

        // Calendar.HOUR counts 0 to 11, so the value is seconds since the start of the current
        // 12-hour half, 0 to 43199; for example 3:10:05 gives 3*3600 + 600 + 5 = 11405.
        int secondsNow = (calendar.get(Calendar.HOUR) * 3600)
                + (calendar.get(Calendar.MINUTE) * 60)
                + (calendar.get(Calendar.SECOND));
        // With lastUnlock 11300 and secondsNow 11405 the difference 105 passes the 62-second test;
        // a stored time later than secondsNow gives a negative difference and no lock.
        if (secondsNow - lastUnlock >= unlockGraceSeconds + 2) {
            // Check to see if 30 seconds have passed since the last resume.
            if (secondsNow - lastResume >= resumeTimeoutSeconds) {

                devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                adminComponent = new ComponentName(this, PDAM.class);
                // The lock only happens if the PDAM receiver is an active device admin; otherwise
                // the method ends without effect.
                adminActive = devicePolicyManager.isAdminActive(adminComponent);

                if (adminActive) {
                    devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // Locks the device screen at once through the device policy service.
                    devicePolicyManager.lockNow();
                }
            }
        }
    }

    private Runnable clearRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs 220 ms after a wrong full-length entry, emptying entered and resetting the
            // counter and the dots together.
            entered.setLength(0);
            updateDots(0);
            entryCount = 0;
        }
    };

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            checkPasscode();
        }
    };

    /**
     * Opens the passcode setup screen when the entered digits match the saved
     * passcode. Otherwise, once all digits have been entered, it vibrates,
     * shakes the dots and clears the entry after 220 ms.
     */
    public void checkPasscode() {
        // A check still pending when a matching one has finished this screen does nothing.
        if (isFinishing()) return;

        // The saved passcode is read on each check, so the comparison is exact string equality
        // against the current stored value.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = getSharedPreferences(PREFS_NAME, prefsMode);
        String password = prefs.getString("password", "");
        // A match finishes this screen after starting the setup screen, so later pending checks
        // stop at the isFinishing test.
        if (entered.toString().equals(password)) {
            Intent intent = new Intent(this, ActivityCreatePasscodeT.class);
            startActivity(intent);
            finish();

        } else {

            // Partial entries that do not match are left alone; only an entry as long as the saved
            // passcode counts as a failure.
            if (entered.length() == passwordLength) {
                v.vibrate(200);
                Handler h = new Handler();

                // Look up the shake animation in XML
                Animation shake = AnimationUtils.loadAnimation(this,
                        R.anim.shake);

                findViewById(R.id.lout_dot).startAnimation(shake);
                // Until the entry is cleared 220 ms later, entryCount equals passwordLength, so
                // addDigit drops any further digit.
                h.postDelayed(clearRunnable, 220);

                Toast.makeText(this, getString(R.string.error_password),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates all the dots based on the number of digits that have been typed
     * in.
     *
     * @param dotCount The total number of numbers that have been typed in. This is
     *                 used to fill up the correct number dots and show the user how many
     *                 digits they have left.
     */
    public void updateDots(final Integer dotCount) {

        // Counts 1 to 6 fill that many dots, empty the rest, show the back key and hide cancel;
        // for example 3 fills dots 1 to 3.
        if (dotCount == 1) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.openpass);

            dot3.setImageResource(R.drawable.openpass);

            dot4.setImageResource(R.drawable.openpass);

            dot5.setImageResource(R.drawable.openpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);

        } else if (dotCount == 2) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.feelpass);

            dot3.setImageResource(R.drawable.openpass);

            dot4.setImageResource(R.drawable.openpass);

            dot5.setImageResource(R.drawable.openpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);

        } else if (dotCount == 3) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.feelpass);

            dot3.setImageResource(R.drawable.feelpass);

            dot4.setImageResource(R.drawable.openpass);

            dot5.setImageResource(R.drawable.openpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);

        } else if (dotCount == 4) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.feelpass);

            dot3.setImageResource(R.drawable.feelpass);

            dot4.setImageResource(R.drawable.feelpass);

            dot5.setImageResource(R.drawable.openpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);
        } else if (dotCount == 5) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.feelpass);

            dot3.setImageResource(R.drawable.feelpass);

            dot4.setImageResource(R.drawable.feelpass);

            dot5.setImageResource(R.drawable.feelpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);
        } else if (dotCount == 6) {

            dot1.setImageResource(R.drawable.feelpass);

            dot2.setImageResource(R.drawable.feelpass);

            dot3.setImageResource(R.drawable.feelpass);

            dot4.setImageResource(R.drawable.feelpass);

            dot5.setImageResource(R.drawable.feelpass);

            dot6.setImageResource(R.drawable.feelpass);

            backLabel.setVisibility(View.VISIBLE);

            cancelKey.setVisibility(View.GONE);
        } else {

            // Any other count, such as 0 after a clear, empties all six dots and swaps the cancel
            // key back in place of the back key.
            dot1.setImageResource(R.drawable.openpass);

            dot2.setImageResource(R.drawable.openpass);

            dot3.setImageResource(R.drawable.openpass);

            dot4.setImageResource(R.drawable.openpass);

            dot5.setImageResource(R.drawable.openpass);

            dot6.setImageResource(R.drawable.openpass);

            backLabel.setVisibility(View.GONE);

            cancelKey.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false here as well stops the menu from being displayed when it is about to
        // open.
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
