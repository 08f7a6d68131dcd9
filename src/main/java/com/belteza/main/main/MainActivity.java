/*
 * Main settings screen that turns the lock service (MainService plus scheduled WorkManager work)
 * on or off. It bases this on a passcode stored as "password" in mainPrefs and a "service_enabled"
 * flag in servicePrefs. Clicks open the passcode, wallpaper, style, language, policy and premium
 * screens, and a picked gallery image goes through a UCrop crop into preferences. Play in-app
 * updates are checked once per process, and only the flexible flow is requested. Back press shows
 * a rate dialog or an exit dialog holding a native ad. Sticky EventBus events can hide the banner
 * or mark the activity for recreation, which onResume then performs.
 */
package com.belteza.main.main;

import rate.RatePreferences;
import common.ResetActivityEvent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.kunkun.belteza.R;
import com.belteza.background.ListWallpaperActivity;
import com.belteza.billing.PremiumActivity;
import com.belteza.keypad.ActivityCreatePasscodeT;
import com.belteza.keypad.ActivityPasscodeOld;
import com.belteza.keypad.UnlockScreenActivity;
import com.belteza.language.LanguageActivity;
import com.belteza.permission.PermissionCallActivity;
import com.belteza.permission.PermissionOverlayActivity;
import com.belteza.permission.PermissionSettingActivity;
import com.belteza.wallpaper.UILApplication;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import locale.LanguageManager;

import manager.ActionDispatcher;
import manager.AdBannerManager;
import manager.HideAdsEvent;
import manager.NativeAdLoader;
import permission.PermissionListener;
import permission.PermissionRequest;
import premium.PremiumManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import purchase.viewmodel.InAppPurchaseViewModel;

import util.PasscodeStyleSelector;

import utils.WorkManagerUtils;

public class MainActivity extends BaseAppCompatActivity {
    /**
     * Name of the file holding the passcode and background values; servicePrefsName is the file
     * holding service_enabled, incomming_state and recent_open_banner.
     */
    public static String mainPrefsName = "MY_PREFS";
    public static String servicePrefsName = "belteza.photokeypad.preferences";
    private Switch lockSwitch;
    private SharedPreferences servicePrefs;
    private SharedPreferences mainPrefs;
    private FrameLayout adContainer;
    private InAppPurchaseViewModel viewModel;
    Context activityContext;
    private NativeAd nativeAd;
    private Dialog closeDialog;
    private PermissionListener galleryPermissionListener;
    /**
     * Mode used whenever either preferences file is opened through this field.
     */
    int prefsMode = Context.MODE_PRIVATE;
    boolean finishOnResume = false;
    int randomIndex;


    ConstraintLayout groupChangePass, groupEnableLock, groupChangeWallpaper, groupPolicy, groupChangeStyleLock, groupLanguage;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    boolean isAdminActive;
    int modeOne = 1;
    int modeTwo = 2;
    int modeThree = 3;
    int modeFive = 5;
    int modeSix = 6;
    int modeZero = 0;
    private Long lastAdTime = 0L;
    /**
     * Posted with a 2000 ms delay from onCreate, and only when the launching intent carries a
     * "created_pwd" extra.
     */
    Runnable delayedOpenRunnable = new Runnable() {
        @Override
        public void run() {
            showAdThenContinue();
        }
    };
    /**
     * Set by hideAds and by onVipClick. While true, back press skips the exit dialog and finishes
     * directly.
     */
    private boolean recreateOnResume;

    // ========================
    // Biến state cho AppUpdate
    // ========================
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener updateStateListener;
    private boolean resetPending = false; // flag resetActivity() sẽ set true khi event posted

    /**
     * registerForActivityResult must run before the activity reaches STARTED, and the constructor
     * satisfies that. The update listener is built once here so the same instance is registered in
     * checkForAppUpdate and unregistered in onDestroy.
     */
    public MainActivity() {
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(result));
        updateStateListener = state -> onUpdateStateChanged(state);
    }
    private final ActivityResultLauncher<Intent> cropLauncher;
    /**
     * Compared with clientVersionStalenessDays: with 3, an update must have been offered for at
     * least 3 days before the flow starts.
     */
    private int minStalenessDays = 3;

    /**
     * On RESULT_OK, stores the cropped file's path under "deviceimagebackground" in the default
     * preferences and blanks "imagebackground" in mainPrefs. A cancelled crop changes nothing.
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The output is a file Uri built in startCrop, so getPath yields a path inside the
            // app's external files directory.
            Uri resultUri = UCrop.getOutput(result.getData());
            String path = resultUri.getPath();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("deviceimagebackground", path);
            editor.apply();
            mainPrefs = getSharedPreferences(mainPrefsName, prefsMode);
            SharedPreferences.Editor mEditor = mainPrefs.edit();
            mEditor.putString("imagebackground", "");
            mEditor.apply();
            Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every install state is logged, but only DOWNLOADED leads to the restart prompt.
     */
    private void onUpdateStateChanged(InstallState state) {
        Log.e("hnv4444444", "updateListener: " + state);
        // khi flexible update đã tải xong => prompt user restart
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * The toggle follows the stored flag rather than the switch's current state. Without a
     * passcode it opens passcode creation and leaves the switch alone. When setChecked actually
     * changes the state, the switch listener set in onCreate runs as well.
     */
    private void onEnableLockClick(View v) {
        // kiểm tra trạng thái lock hiện tại từ servicePrefs
        Boolean status = servicePrefs.getBoolean("service_enabled", false);
        String password = mainPrefs.getString("password", "");
        if (status) {
            disableService();
            lockSwitch.setChecked(false);
        } else {
            if (!password.equals("")) {
                enableService();
                lockSwitch.setChecked(true);
            } else {
                Intent intent = new Intent(MainActivity.this, ActivityCreatePasscodeT.class);
                startActivity(intent);
            }
        }
    }

    private void onChangeStyleClick(View v) {
        Intent intent = new Intent(activityContext, ChangeStylePasscodeActivity.class);
        startActivity(intent);
    }

    /**
     * For a VIP user this only sets recreateOnResume, so the next back press finishes directly.
     * Anyone else is sent to the purchase screen.
     */
    private void onVipClick(View v) {
        if (PremiumManager.Companion.getInstance(this).isVip()) {
            Toast.makeText(MainActivity.this, R.string.text_congratulation_vip_member, Toast.LENGTH_SHORT).show();
            recreateOnResume = true;
        } else {
            startActivity(new Intent(MainActivity.this, PremiumActivity.class));
        }
    }

    private void onRestartClick(View v) {
        // Installs the downloaded flexible update and restarts the app. The snackbar that calls
        // this is shown only from update callbacks, which run after checkForAppUpdate has created
        // appUpdateManager.
        appUpdateManager.completeUpdate();
    }

    // cập nhật UI khi flexible update đã sẵn sàng
    private void showUpdateSnackbar() {
        Log.e("hnv4444444", "popupSnackbarForCompleteUpdate: ");
        // LENGTH_INDEFINITE keeps the prompt on screen until it is dismissed or restart is tapped.
        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.tv_update_app_completed),
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(R.string.tv_restart, this::onRestartClick);
        snackbar.show();
    }

    // helper gọi request update
    private void startUpdate(AppUpdateInfo info, int updateType) {
        try {
            // A SendIntentException is only printed, and no retry follows.
            appUpdateManager.startUpdateFlowForResult(info, updateType, this, 99);
            Log.e("hnv4444444", "requestUpdate: ");
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    // mở UCrop
    private void startCrop(@NonNull Uri uri, int requestCode) {
        // Every crop writes to the same file name, so a new crop replaces the previous image. If
        // the external files directory is unavailable (null), nothing is launched.
        File dir = getExternalFilesDir(null);
        if (dir != null) {
            String destinationFileName = "wallpaper_gallery_.png";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(dir.getAbsolutePath(), destinationFileName)));
            Intent uCropIntent = uCrop.getCropIntent(this, UCropActivity.class);
            cropLauncher.launch(uCropIntent);
        }
    }

    /**
     * Order: schedule the work, persist service_enabled = true, then start MainService as a
     * foreground service.
     */
    private void enableService() {
        WorkManagerUtils.INSTANCE.scheduleWork(this);
        servicePrefs = getSharedPreferences(servicePrefsName, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = servicePrefs.edit();
        mEditor.putBoolean("service_enabled", true);
        mEditor.apply();

        Intent enableMainServiceIntent = new Intent(this, MainService.class);
        ContextCompat.startForegroundService(this, enableMainServiceIntent);
    }

    /**
     * Mirrors enableService in reverse: clear the flag, cancel the work only if it is scheduled,
     * then stop MainService.
     */
    private void disableService() {
        servicePrefs = getSharedPreferences(servicePrefsName, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = servicePrefs.edit();
        mEditor.putBoolean("service_enabled", false);
        mEditor.apply();

        if (WorkManagerUtils.INSTANCE.isWorkScheduled(this)) {
            WorkManagerUtils.INSTANCE.cancelWork(this);
        }

        stopService(new Intent(this, MainService.class));
    }

    private Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever any active network exists, whether or not it actually reaches the
        // internet.
        return networkInfo != null;
    }

    // chỉ kiểm tra update một lần cho mỗi lần chạy app
    private void checkForAppUpdate() {
        Log.e("hnv4444444", "addOnSuccessListener: " + UILApplication.isUpdateChecked);
        // UILApplication.isUpdateChecked is static and set before the request, so even a failed
        // check counts. Later instances of this activity in the same process leave
        // appUpdateManager null, which is why onDestroy checks it.
        if (UILApplication.isUpdateChecked) {
            return;
        }
        UILApplication.isUpdateChecked = Boolean.TRUE;

        appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        task.addOnSuccessListener(this::onUpdateInfoReady);
        task.addOnFailureListener(MainActivity::onUpdateFailure);

        // The listener is registered right after the request, so a flexible download started from
        // onUpdateInfoReady reports DOWNLOADED to onUpdateStateChanged.
        appUpdateManager.registerListener(updateStateListener);
    }

    /**
     * Builds the exit dialog into closeDialog; "yes" finishes the activity and destroys the loaded
     * ad, and "no" only dismisses. The native ad loads asynchronously, and onBackPressed shows the
     * dialog only after onNativeAdLoaded has set nativeAd.
     */
    private void initAds() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // inflate layout XML cho dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_warning_close_app, null);

        FrameLayout nativeAdContainer = dialogView.findViewById(R.id.native_ads);

        builder.setView(dialogView);

        AppCompatCheckBox checkbox = dialogView.findViewById(R.id.checkbox_hide_close_app);
        TextView tvNo = dialogView.findViewById(R.id.tv_no);
        TextView tvYes = dialogView.findViewById(R.id.tv_yes);

        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });

        tvNo.setOnClickListener(v -> {
            closeDialog.dismiss();
        });

        tvYes.setOnClickListener(v -> {
            closeDialog.dismiss();
            finish();
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        });

        // load native ad
        NativeAdLoader.load(this, nativeAdContainer, (ad, adView) -> onNativeAdLoaded(ad, adView));

        closeDialog = builder.create();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080×2400 display passes both bounds and loads the banner, while 480×854
        // loads none and leaves adContainer empty.
        int width = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        Log.d("HNV123346", "initAds: "+width+":"+heightPixels);
        // banner chỉ hiện trên màn hình đủ lớn
        if (width >= 720 && heightPixels >= 1280) {
            AdBannerManager.Companion.getInstance().loadBanner(this, adContainer);
        }
    }
    private void onUpdateInfoReady(AppUpdateInfo info) {
        Log.e("hnv4444444", "addOnSuccessListener: " + info.updateAvailability());

        // A null staleness becomes -1, which never reaches minStalenessDays. For example, 2 days
        // starts nothing and 3 days starts the flexible flow if it is allowed. Immediate updates
        // are never requested.
        Integer staleness = info.clientVersionStalenessDays();
        int stalenessDays = staleness != null ? staleness : -1;
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && stalenessDays >= minStalenessDays) {
            if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startUpdate(info, AppUpdateType.FLEXIBLE);
            }
        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                && info.installStatus() == InstallStatus.DOWNLOADED) {
            // update đã tải xong trước đó — hiện snackbar ngay
            showUpdateSnackbar();
        }
    }

    /**
     * Failures are only logged. Because the static flag is already set, no further check happens
     * in this process.
     */
    private static void onUpdateFailure(Exception e) {
        Log.e("hnv4444444", "addOnFailureListener: " + e.getMessage());
    }
    /**
     * Keeping the ad lets onBackPressed decide whether the exit dialog can be shown and lets the
     * "yes" button destroy it.
     */
    private void onNativeAdLoaded(NativeAd ad, NativeAdView adView) {
        NativeAdLoader.populate(ad, adView);
        nativeAd = ad;
    }

    /**
     * The saved language code is applied before setContentView so the dialog's strings come out in
     * that language. "Wallpaper" opens the built-in list, and "gallery" asks for image access and
     * then goes through the chooser and the crop.
     */
    public void showWallpaperDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LanguageManager.INSTANCE.setupWindow(dialog.getWindow());
        LanguageManager.INSTANCE.setLocale(this, new PasscodeStyleSelector().getString("language_code"));
        dialog.setContentView(R.layout.dialog_wallpaper);
        LinearLayout lnWallpaper = dialog.findViewById(R.id.li_wallpaper);
        lnWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, ListWallpaperActivity.class);
                startActivity(intent);

            }
        });
        LinearLayout lnGallery = dialog.findViewById(R.id.li_gallery);
        lnGallery.setOnClickListener(v -> {
            dialog.dismiss();
            // onPermissionGranted opens the image chooser under request code 1, which
            // onActivityResult passes on to startCrop; onPermissionDenied only shows a toast.
            galleryPermissionListener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);

                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            };
            PermissionRequest.Builder builder = PermissionRequest.with(this).listener(galleryPermissionListener).closeText(R.string.close).settingText(R.string.setting).message(getString(R.string.request_permission1));
            // From Android 13 (TIRAMISU) on, READ_MEDIA_IMAGES is requested; on earlier versions,
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.permission(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                builder.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
            builder.request();

        });
        dialog.show();
    }

    /**
     * Delivered during EventBus registration in onCreate and on later posts. It acts only while
     * the banner container is actually shown. It then replaces the sticky event with hide = false
     * so that later registrations do not hide the banner again.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void hideAds(HideAdsEvent event) {
        Log.e("hnv123", "hideAds: "+event.hide );
        if(event.hide){
            if(adContainer.isShown()){
                adContainer.setVisibility(View.GONE);
                recreateOnResume = true;
            EventBus.getDefault().postSticky(new HideAdsEvent(false));
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 from the gallery chooser is handled, and only with non-null data, a
        // non-null Uri and RESULT_OK. The Uri is then handed to startCrop.
        if(requestCode == 1&&data!=null) {
            if (data.getData() != null) {
                Uri dataImage = data.getData();
                if (resultCode == RESULT_OK) {
                    startCrop(dataImage,requestCode);


                }
            }
        }
    }


    /**
     * Offline, back always finishes. Online, the rate dialog has priority, then the exit dialog
     * (which needs closeDialog, a loaded nativeAd and recreateOnResume false), and otherwise the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
            if (isNetworkAvailable(MainActivity.this)){
                // mời đánh giá nếu chưa đánh giá và lần hiện trước đã quá 30 phút
                if (!RatePreferences.getInstance(MainActivity.this).getBoolean(RatePreferences.KEY_RATE_DONE) && (System.currentTimeMillis() - RatePreferences.getInstance(MainActivity.this).getLong(RatePreferences.KEY_LATER_TIME) > 1800000L) ) {
                    // Shown when no rating is recorded and more than 1,800,000 ms have passed
                    // since KEY_LATER_TIME. Example: a later-time of 10:00 and a back press at
                    // 10:20 gives 1,200,000 ms, so the exit dialog path is tried instead.
                    RateDialog reviewDialog = new RateDialog(this, new RateDialog.RateListener() {
                        @Override
                        public void onDone() {
                            MainActivity.this.finish();
                        }
                    });
                    reviewDialog.show();
                } else if (closeDialog != null && nativeAd != null&&!recreateOnResume) {
                    closeDialog.show();
                } else {
                    finish();
                }
            }else{
                finish();
            }
    }

    void showAdThenContinue() {
        // The continuation passed to the dispatcher is empty, so nothing runs after it completes.
        ActionDispatcher.getInstance().dispatch(this, () -> {
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        activityContext = this;
        mainPrefs = getSharedPreferences(mainPrefsName, prefsMode);
        servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);
        checkForAppUpdate();
        //init screen on time out
        int currentScrTimeOut = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        if(currentScrTimeOut != UnlockScreenActivity.lockScreenTimeout) {
            SharedPreferences.Editor editor = mainPrefs.edit();
            editor.putInt("current_setting_screen_off", currentScrTimeOut);
            editor.apply();
        }
        viewModel = new ViewModelProvider(this).get(InAppPurchaseViewModel.class);
        // Purchases are restored here and again in every onResume.
        viewModel.restorePurchased(false);

        // get components from XML
        groupChangePass = (ConstraintLayout) findViewById(R.id.groupChangePass);
        groupEnableLock = (ConstraintLayout) findViewById(R.id.groupEnableLock);
        groupChangeWallpaper = (ConstraintLayout) findViewById(R.id.groupChangeWallpaper);
        lockSwitch = (Switch) findViewById(R.id.switch_lock);
        groupPolicy = (ConstraintLayout) findViewById(R.id.groupPolicy);
        groupChangeStyleLock = (ConstraintLayout) findViewById(R.id.groupChangeStyleLock);
        groupLanguage = (ConstraintLayout) findViewById(R.id.groupLanguage);
        adContainer = findViewById(R.id.adContainerView);
        // Sticky events are delivered during register, so hideAds needs adContainer set first.
        EventBus.getDefault().register(this);
        // Retrieve stored password

        String password = mainPrefs.getString("password", "");

        // Must follow the lookup of adContainer, because the banner is loaded into it.
        initAds();

        groupEnableLock.setOnClickListener(this::onEnableLockClick);
        /*Enable lock if user already switch on (passcode default empty))*/
        Boolean status = servicePrefs.getBoolean("service_enabled", false);
        // With a passcode and the flag on, the service is started again. With no passcode it is
        // forced off. A passcode with the flag off changes nothing.
        if (password.length() > 0) {
            if (status) {
                // The switch listener is attached further down, so this setChecked does not
                // trigger it.
                lockSwitch.setChecked(true);
                enableService();
            }
        } else {
            disableService();
            lockSwitch.setChecked(false);
        }
        SharedPreferences.Editor mEditor = servicePrefs.edit();
        // incomming_state is reset to false each time this activity is created.
        mEditor.putBoolean("incomming_state", false);
        mEditor.apply();
        // The password is read again when the switch turns on, so a passcode created while this
        // activity stayed open is seen.
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if (mainPrefs.getString("password", "").length() > 0) {
                        // lock is enabled
                        enableService();

                        // update servicePrefs
                        SharedPreferences.Editor mEditor = servicePrefs.edit();
                        mEditor.putBoolean("service_enabled", true);
                        mEditor.apply();
                    } else {
                        // password doesn't exist yet
                        Intent intent = new Intent(activityContext, ActivityCreatePasscodeT.class);
                        startActivity(intent);
                    }
                } else {
                    //lock is not enabled
                    // update servicePrefs
                    SharedPreferences.Editor mEditor = servicePrefs.edit();
                    mEditor.putBoolean("service_enabled", false);
                    mEditor.apply();

                    disableService();
                }
            }
        });
        // change password button
        groupChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on every click, as in the switch listener, so a newly created
                // passcode leads to ActivityPasscodeOld.
                String password = mainPrefs.getString("password", "");
                Log.d("HNV1233446", "onClick: ");
                if (!password.equals("")) {
                    Intent intent = new Intent(activityContext, ActivityPasscodeOld.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activityContext, ActivityCreatePasscodeT.class);
                    startActivity(intent);
                }
            }
        });

        groupChangeWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperDialog();
            }
        });
        groupChangeStyleLock.setOnClickListener(this::onChangeStyleClick);

        groupLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LanguageActivity.class));
            }
        });

        groupPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // If no app can handle the view intent, the ActivityNotFoundException is
                    // caught and nothing happens.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-policy.example/policy"));
                    startActivity(viewIntent);

                } catch (ActivityNotFoundException e) {
                    // can't launch url intent, ignore the exception
                }
            }
        });
        findViewById(R.id.ivVip).setOnClickListener(this::onVipClick);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, PDAM.class);
        // The admin state is read once here into isAdminActive and is not refreshed on resume.
        isAdminActive = devicePolicyManager.isAdminActive(adminComponent);
        /*Get start ads up*/
        if (getIntent().getStringExtra("created_pwd") != null) {
            // Delays showAdThenContinue by 2000 ms after a passcode was just created.
            new Handler().postDelayed(delayedOpenRunnable, 2000);
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Random rand = new Random();
        randomIndex = rand.nextInt(2);



    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 23 and up, missing write-settings or overlay permission sends the user to the
        // matching permission screen. This activity then finishes and returns, in that order of
        // checks.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                startActivity(new Intent(this, PermissionSettingActivity.class));
                finish();
                return;
            }
            if (!Settings.canDrawOverlays(this)) {
                Intent iOverlay = new Intent(this, PermissionOverlayActivity.class);
                startActivity(iOverlay);
                finish();
                return;
            }
        }
        // This branch finishes without returning, so the steps below still run on this pass.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            Intent intent = new Intent(this, PermissionCallActivity.class);
            startActivity(intent);
            finish();
        }

        if(viewModel != null)
            viewModel.restorePurchased(false);
        // resetPending is set by resetActivity. Replacing the extras with an empty bundle drops
        // "created_pwd", so the recreated onCreate does not post delayedOpenRunnable again.
        if (this.resetPending) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            intent.replaceExtras(bundle);
            recreate();
            resetPending = false;
        }
        if (this.finishOnResume) finish();
        String password = mainPrefs.getString("password", "");
        Boolean status = servicePrefs.getBoolean("service_enabled", false);
        // Same sync as onCreate, but the switch listener is attached now. Turning the switch off
        // here also runs the listener's off branch.
        if (password.length() > 0) {
            if (status) {
                lockSwitch.setChecked(true);
                enableService();
            }
        } else {
            disableService();
            lockSwitch.setChecked(false);
        }
        servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);
        final Calendar c = Calendar.getInstance();
        // thời điểm hiện tại tính bằng giây trong ngày
        int recent_open_banner = (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 +
                c.get(Calendar.SECOND));
        // Calendar.HOUR_OF_DAY is 0–23, so the count covers the whole day; 15:15:10 gives
        // 15×3600 + 15×60 + 10 = 54910. A stored time under 1800 s earlier, counted across
        // midnight, finishes the activity and stores now − 1798. For example, 54000 becomes 53112,
        // so only a resume within the next 2 seconds finishes again. A stored 0 disables the check.
        if (servicePrefs.getInt("recent_open_banner", 0) > 0 && (recent_open_banner - servicePrefs.getInt("recent_open_banner", 0) + 86400) % 86400 < 1800) {
            SharedPreferences.Editor mEditor = servicePrefs.edit();
            mEditor.putInt("recent_open_banner", recent_open_banner - 1800 + 2);
            mEditor.apply();
            finish();

        }


    }

    /**
     * Only marks resetPending; the recreation itself happens in onResume. Posting a sticky event
     * with reset = false for the same name replaces the delivered one, so the reset is not
     * reapplied when this activity registers again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)

    public void resetActivity(ResetActivityEvent event) {
        if (event.reset && event.activityName.equals(MainActivity.class.getSimpleName())) {
            // Reset activity
            resetPending = true;
            EventBus.getDefault().postSticky(new ResetActivityEvent(false, MainActivity.class.getSimpleName()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and removes the update listener. appUpdateManager is null when
        // this instance skipped the update check.
        EventBus.getDefault().unregister(this);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(updateStateListener);
        }
        super.onDestroy();

    }

}
