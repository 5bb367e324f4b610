/*
 * Exercises device binding, the activation guide, the car registration form, the SIM real-name
 * check, the device page and the my-car screen under Robolectric, against a stub server started
 * per test and, for photo uploads, an FTP server. The UserModel singleton's need-confirmation flag
 * outlives tests, so setUp clears it: binding sets it and registering the car clears it. The
 * Gallery provider answers MediaStore queries from files in a temporary folder, and
 * simWithThreePhotos uses it to fill the SIM screen before submit. Results are read from toasts,
 * alerts, started intents and the server's Store records.
 */
package com.zendatix.baic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatix.baic.Backend;
import com.zendatix.baic.R;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.ui_elements.LoadingDialog;

import org.apache.ftpserver.FtpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a device, the activation guide, the car form, SIM real-name check, the device page, my car. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The device already present in the stub store; bindDevice and the scan tests refer to it by
     * this number.
     */
    private static final String OBD = "865067026358451";
    /**
     * A 17-character VIN that the form accepts; the validation cases derive their invalid variants
     * from it.
     */
    private static final String VIN = "LFV2A21K9H3012345";

    /**
     * Folders made here are deleted after each test; they hold the gallery images and the FTP
     * home.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13800138000");
        // UserModel is a process-wide singleton, so the flag is reset here rather than inherited
        // from an earlier test.
        UserModel.getInstance().setmNeedConfirmationCarData(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bindDevice() {
        // Writing the user's appId onto the device is what binds it in the store.
        server.store.devices.get(OBD).appId = user.appId;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Success paths finish the activity only after an asynchronous server reply, so finishing is
     * polled.
     */
    private static void waitFinishing(final Activity activity) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void waitText(final Activity activity, final int id, final String expected) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    private static void waitToast(final String expected) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the toast appears only after the server call returns.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert exists, so it can be polled before the dialog appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String started(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so each call sees the next one in
        // the queue, or null when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void scannedCodeFillsTheNumberAndBinds() throws Exception {
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class).setup().get();

        // A code from another host leaves the field empty. The next two codes, with sn missing or
        // blank, also leave it empty. Only the expected host with a non-empty sn fills in the
        // number.
        scan.onScanQRCodeSuccess("http://other.example/obd?type=1&sn=999");
        assertEquals("", text(scan, R.id.barcode_edit));
        scan.onScanQRCodeSuccess("http://www.zendatix.com/obd?type=1&");
        scan.onScanQRCodeSuccess("http://www.zendatix.com/obd?type=1&sn=");
        assertEquals("", text(scan, R.id.barcode_edit));
        scan.onScanQRCodeSuccess("http://www.zendatix.com/obd?type=1&sn=" + OBD);
        assertEquals(OBD, text(scan, R.id.barcode_edit));
        scan.findViewById(R.id.barcode_bind).performClick();

        // A successful bind finishes the scanner, records the device against the user and raises
        // the flag that requires the car form.
        waitFinishing(scan);
        assertEquals(OBD, server.store.deviceOf(user.appId).obdId);
        assertTrue(UserModel.getInstance().getmNeedConfirmationCarData());
    }

    @Test
    public void bindingIsRefusedForAnEmptyNumberOrADeviceOfAnotherUser() throws Exception {
        // Gives the device to a different appId, so the server must refuse to bind it to this
        // user.
        server.store.devices.get(OBD).appId = user.appId + 1;
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class).setup().get();

        // An empty field is rejected locally with a toast, without calling the server.
        scan.findViewById(R.id.barcode_bind).performClick();
        assertEquals("设备号不能为空", ShadowToast.getTextOfLatestToast());

        type(scan, R.id.barcode_edit, OBD);
        scan.findViewById(R.id.barcode_bind).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该设备已被其他用户绑定".equals(latestAlert());
            }
        });
        // On refusal the scanner stays open and the store has no device for this user.
        assertFalse(scan.isFinishing());
        assertNull(server.store.deviceOf(user.appId));
    }

    @Test
    public void activationGuideLeadsToTheScannerOrTheCarForm() {
        DevicAactivationGuideActivity guide = Robolectric.buildActivity(DevicAactivationGuideActivity.class).setup().get();
        // The guide swallows back presses; only its two buttons leave it.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.btn_01).performClick();
        assertEquals(CodeScanActivity.class.getName(), started(guide));
        assertTrue(guide.isFinishing());

        guide = Robolectric.buildActivity(DevicAactivationGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_02).performClick();
        assertEquals(AppendMyCarActivity.class.getName(), started(guide));
    }

    private static Spinner waitForCatalogue(final Activity activity) throws Exception {
        final Spinner series = (Spinner) activity.findViewById(R.id.spinner_series_car);
        // Done once the series spinner holds the catalogue's two series; until then, selections
        // would have nothing to apply to.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return series.getAdapter() != null && series.getAdapter().getCount() == 2;
            }
        });
        return series;
    }

    @Test
    public void carIsRegisteredAfterBinding() throws Exception {
        bindDevice();
        // Simulates the state just after binding, when the car data must be confirmed.
        UserModel.getInstance().setmNeedConfirmationCarData(true);
        Intent intent = new Intent().putExtra("obdId", OBD);
        AppendMyCarActivity form = Robolectric.buildActivity(AppendMyCarActivity.class, intent).setup().get();
        Spinner series = waitForCatalogue(form);
        // While confirmation is pending, back is ignored and the back arrow is hidden.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        assertEquals(View.GONE, form.findViewById(R.id.iv_back).getVisibility());

        series.setSelection(1);
        // Selecting a series repopulates the model spinner from a listener, so the looper is
        // drained before the model list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner model = (Spinner) form.findViewById(R.id.spinner_model_car);
        assertEquals("X30 标准版", model.getAdapter().getItem(0));
        model.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.edit_carNo, "京A12345");
        // The VIN is typed in lower case; the stored VIN asserted below is upper case.
        type(form, R.id.edit_vCode, VIN.toLowerCase());
        type(form, R.id.edit_eCode, "EN123456");
        form.findViewById(R.id.btn_ok).performClick();

        waitFinishing(form);
        Store.Car car = server.store.cars.get(user.appId);
        assertEquals(Arrays.asList("SUV系列", "X30 旗舰版", "京A12345", VIN, "EN123456"),
                Arrays.asList(car.carBand, car.carSerious, car.carNo, car.vCode, car.eCode));
        // A successful registration clears the flag that setUp cleared and this test set.
        assertFalse(UserModel.getInstance().getmNeedConfirmationCarData());
    }

    private static void assertSavedCarChosen(Activity form) throws Exception {
        waitForCatalogue(form);
        // The plate appears once the saved car has loaded; the looper is then drained so the
        // spinner selections derived from it have been applied.
        waitText(form, R.id.edit_carNo, "京A12345");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUV系列", ((Spinner) form.findViewById(R.id.spinner_series_car)).getSelectedItem());
        assertEquals("X30 旗舰版", ((Spinner) form.findViewById(R.id.spinner_model_car)).getSelectedItem());
    }

    @Test
    public void savedCarIsChosenInTheFormAlsoFromACatalogueInParts() throws Exception {
        // A saved car with series, model and plate but no VIN, put into the store before the form
        // opens.
        Store.Car car = new Store.Car();
        car.carBand = "SUV系列";
        car.carSerious = "X30 旗舰版";
        car.carNo = "京A12345";
        server.store.cars.put(user.appId, car);
        assertSavedCarChosen(Robolectric.buildActivity(AppendMyCarActivity.class).setup().get());

        // Replaces the catalogue endpoint: the series now come under "date" as separate one-key
        // objects. The form must still offer both series and choose the saved ones.
        server.route("/api_bq/home/getCarType", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                return StubServer.ok().put("date", new JSONArray()
                        .put(new JSONObject().put("轿车系列", new JSONArray().put("C10 舒适版").put("C10 豪华版")))
                        .put(new JSONObject().put("SUV系列", new JSONArray().put("X30 标准版").put("X30 旗舰版"))));
            }
        });
        assertSavedCarChosen(Robolectric.buildActivity(AppendMyCarActivity.class).setup().get());
    }

    @Test
    public void carFormChecksThePlateAndTheVin() throws Exception {
        AppendMyCarActivity form = Robolectric.buildActivity(AppendMyCarActivity.class).setup().get();
        waitForCatalogue(form);
        // Each row is a plate, a VIN and the expected toast. The plates are one character short,
        // have the region character not first, and have a digit where a letter is expected. The
        // VINs are one character short, differ only in the ninth character (the check digit), and
        // contain the letter I. An empty plate passes, so the last three rows reach the VIN
        // checks.
        String[][] cases = {
                {"京A1234", VIN, "请输入完整的汽车车牌号"},
                {"A京12345", VIN, "请输入正确的汽车车牌号"},
                {"京112345", VIN, "请输入正确的汽车车牌号"},
                {"", VIN.substring(1), "您输入完整的车架号"},
                {"", "LFV2A21K0H3012345", "您输入的车架号有误，请再次确认。"},
                {"", "LFV2A21K9H30I2345", "您输入的车架号有误，请再次确认。"},
        };
        for (String[] c : cases) {
            type(form, R.id.edit_carNo, c[0]);
            type(form, R.id.edit_vCode, c[1]);
            form.findViewById(R.id.btn_ok).performClick();
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected submissions reached the server.
        assertTrue(server.store.cars.isEmpty());

        // With no confirmation pending, back leaves the form and returns to the activation guide.
        form.onBackPressed();
        assertEquals(DevicAactivationGuideActivity.class.getName(), started(form));
    }

    /** The system gallery: a MediaStore image answers its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is registered and queried; simWithThreePhotos assigns
         * it.
         */
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(folder, uri.getLastPathSegment() + ".jpg").getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates do nothing; the provider only serves queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void photo(File file) throws Exception {
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // The image is 1600x1200 with an orange line along the diagonal. y = x*3/4 runs from 0 to
        // 1199 as x goes from 0 to 1599, so every point is in bounds.
        for (int x = 0; x < 1600; x++) image.setRGB(x, x * 3 / 4, 0xFF8800);
        ImageIO.write(image, "jpg", file);
    }

    private static void pickPhoto(DevicSIMAttestationActivity sim, int slot, int source) {
        // Clicking a photo slot opens the source chooser dialog; source picks its gallery or
        // camera row.
        sim.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    /** The SIM screen with two photos from the gallery and one from the camera, name and ID number typed. */
    private DevicSIMAttestationActivity simWithThreePhotos() throws Exception {
        // The two files, named 7 and 8, answer the media URIs with those last segments once
        // Gallery is registered under the MediaStore authority.
        Gallery.folder = tmp.newFolder("gallery");
        photo(new File(Gallery.folder, "7.jpg"));
        photo(new File(Gallery.folder, "8.jpg"));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // Status "0" opens the screen for a first check; status "3" in a later test shows the
        // rejection text.
        Intent intent = new Intent().putExtra("status", "0");
        DevicSIMAttestationActivity sim = Robolectric.buildActivity(DevicSIMAttestationActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(sim);
        pickPhoto(sim, R.id.iv_sim_front, R.id.chooseFromPhotosLayout);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI's last segment, 7, makes Gallery return gallery/7.jpg as the front
        // photo's path.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        pickPhoto(sim, R.id.iv_sim_tergal, R.id.chooseFromPhotosLayout);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        pickPhoto(sim, R.id.iv_sim_hold, R.id.takePhotoLayout);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera request names its output file in EXTRA_OUTPUT. The photo is written there
        // before RESULT_OK is returned with no data, as a camera app does.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        type(sim, R.id.et_name, "张三");
        // An 18-character ID number, the length the screen accepts.
        type(sim, R.id.edit_vCode, "11010519491231002X");
        return sim;
    }

    private static void submit(DevicSIMAttestationActivity sim) {
        sim.findViewById(R.id.btn_01).performClick();
        // Submit asks for confirmation first; the looper is drained so the work started by the
        // positive button begins.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simRealNameIsVerifiedWithThreePhotosSentByFtp() throws Exception {
        bindDevice();
        File ftpHome = tmp.newFolder("ftp");
        // The FTP server's home folder receives the uploads, which the test then lists under the
        // bq subfolder.
        FtpServer ftp = Backend.startFtp(ftpHome);
        try {
            DevicSIMAttestationActivity sim = simWithThreePhotos();
            submit(sim);

            waitFinishing(sim);
            Store.RealName realName = server.store.deviceOf(user.appId).realName;
            assertEquals("2", realName.status);
            assertEquals("张三", realName.userName);
            // Every uploaded file must be non-empty, and the set of file names must equal the
            // three names sent to the server. Both arrays are sorted so upload order does not
            // matter.
            File[] uploaded = new File(ftpHome, "bq").listFiles();
            String[] names = new String[uploaded.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = uploaded[i].getName();
                assertTrue(uploaded[i].length() > 0);
            }
            Arrays.sort(names);
            String[] sent = {realName.pic1, realName.pic2, realName.facePic};
            Arrays.sort(sent);
            assertEquals(Arrays.asList(sent), Arrays.asList(names));
            // The three names are told apart by the markers _B, _C and _A in pic1, pic2 and
            // facePic.
            assertTrue(realName.pic1.contains("_B") && realName.pic2.contains("_C") && realName.facePic.contains("_A"));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void simSubmitRefusedByTheServerTakesTheLoadingDialogDown() throws Exception {
        bindDevice();
        // Replaces the real-name endpoint with a refusal carrying an error description, which the
        // screen must show as an alert.
        server.route("/api_bq/login/unirealnameReg", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                return new JSONObject().put("success", false).put("errorDescription", "实名资料审核中");
            }
        });
        FtpServer ftp = Backend.startFtp(tmp.newFolder("ftp"));
        try {
            DevicSIMAttestationActivity sim = simWithThreePhotos();
            submit(sim);
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog is up straight after submit, while the upload and the request
            // run.
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());

            Backend.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "实名资料审核中".equals(latestAlert());
                }
            });
            // On refusal the loading dialog is dismissed and the screen stays open, so the user
            // can try again.
            assertFalse(loading.isShowing());
            assertFalse(sim.isFinishing());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void simSubmitWithAPhotoPickedAgainButNotChosenAsksForThePhoto() throws Exception {
        bindDevice();
        DevicSIMAttestationActivity sim = simWithThreePhotos();
        // Reopening the front slot and cancelling the chooser discards the earlier front photo, so
        // only two remain.
        sim.findViewById(R.id.iv_sim_front).performClick();
        ShadowDialog.getLatestDialog().cancel();
        sim.findViewById(R.id.btn_01).performClick();

        assertEquals("提交照片不能低于3张", ShadowToast.getTextOfLatestToast());
        // The photo count is checked before the loading dialog would be shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    }

    @Test
    public void rejectedSimCheckAsksAgainAndNeedsThreePhotos() {
        bindDevice();
        Intent intent = new Intent().putExtra("status", "3");
        DevicSIMAttestationActivity sim = Robolectric.buildActivity(DevicSIMAttestationActivity.class, intent).setup().get();
        // Status "3" shows the rejection message, and back stays blocked until a new submission.
        assertEquals("您的硬件SIM卡实名制认证未通过,请重新上传清晰有效的身份证件信息", text(sim, R.id.tv_data));
        sim.onBackPressed();
        assertFalse(sim.isFinishing());

        type(sim, R.id.et_name, "张三");
        // A 16-character ID number is rejected before the photos are counted; the 18-character one
        // passes on to the photo check.
        type(sim, R.id.edit_vCode, "1101051949123100");
        sim.findViewById(R.id.btn_01).performClick();
        assertEquals("请输入完整身份证号码", ShadowToast.getTextOfLatestToast());
        type(sim, R.id.edit_vCode, "11010519491231002X");
        sim.findViewById(R.id.btn_01).performClick();
        assertEquals("提交照片不能低于3张", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devicePageShowsTheDeviceAndItsSimPlanAndUnbinds() throws Exception {
        bindDevice();
        BindDeviceActivity page = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        // Polled because the plan loads from the server. 768MB of 1024MB remaining gives a
        // progress of 768 × 100 / 1024 = 75.
        waitText(page, R.id.tv_sim_data_size, "1024MB");
        assertEquals(Arrays.asList(OBD, "北汽", "OBD-II 4G", "已激活", "768MB", "2027.12.31"),
                Arrays.asList(text(page, R.id.bind_id), text(page, R.id.tv_brand), text(page, R.id.tv_device_mode),
                        text(page, R.id.tv_types), text(page, R.id.tv_sim_data_remaining_size),
                        text(page, R.id.tv_sim_data_expiry)));
        assertEquals(75, ((ProgressBar) page.findViewById(R.id.progressBar_remaining_score)).getProgress());
        assertEquals(View.VISIBLE, page.findViewById(R.id.l_binded).getVisibility());

        page.findViewById(R.id.bt_device_renew).performClick();
        Intent renew = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewHaveHeadSIMActivity.class.getName(), renew.getComponent().getClassName());
        // Built from the intent the renew button sent, so the loaded URL shows what that intent
        // carried.
        WebViewHaveHeadSIMActivity shop = Robolectric.buildActivity(WebViewHaveHeadSIMActivity.class, renew).setup().get();
        assertEquals("http://mall.cu-sc.com/renew.html",
                shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.bt_device_sim).performClick();
        Intent recharge = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewHaveHeadActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge page gets its address through the linkUrl extra, with isChargePage set to
        // true.
        assertEquals("http://mall.cu-sc.com/flow.html", recharge.getStringExtra("linkUrl"));
        assertTrue(recharge.getBooleanExtra("isChargePage", false));

        page.findViewById(R.id.unbind_btn).performClick();
        // Unbinding asks for confirmation; after the positive button the page finishes once the
        // server has removed the binding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinishing(page);
        assertNull(server.store.deviceOf(user.appId));
    }

    @Test
    public void devicePageWithoutADeviceOpensTheScanner() throws Exception {
        final BindDeviceActivity page = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        // With no device bound, the page finishes by itself and opens the scanner.
        waitFinishing(page);
        assertEquals(CodeScanActivity.class.getName(), started(page));
    }

    @Test
    public void myCarIsShownAndEdited() throws Exception {
        Store.Car car = new Store.Car();
        car.carBand = "轿车系列";
        car.carSerious = "C10 舒适版";
        car.vCode = VIN;
        server.store.cars.put(user.appId, car);
        MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        waitText(myCar, R.id.tv_mycar_type, "轿车系列 C10 舒适版");
        // Empty plate and owner are shown as a placeholder text, and the fields stay disabled
        // until edit is pressed.
        assertEquals(Arrays.asList("未填写", "未填写", VIN), Arrays.asList(text(myCar, R.id.edit_carNo),
                text(myCar, R.id.edit_owner), text(myCar, R.id.edit_vCode)));
        assertFalse(myCar.findViewById(R.id.edit_carNo).isEnabled());

        myCar.findViewById(R.id.tv_edit).performClick();
        // Edit mode clears the placeholder so it is not saved as a plate, and the VIN stays
        // locked.
        assertEquals("", text(myCar, R.id.edit_carNo));
        assertFalse(myCar.findViewById(R.id.edit_vCode).isEnabled());
        type(myCar, R.id.edit_owner, "李四");
        type(myCar, R.id.edit_carNo, "沪B54321");
        type(myCar, R.id.edit_eCode, "123");
        myCar.findViewById(R.id.btn_ok).performClick();
        // An engine number of three characters is rejected locally before any request.
        assertEquals("您输入的发动机号码过短", ShadowToast.getTextOfLatestToast());
        type(myCar, R.id.edit_eCode, "EN654321");
        myCar.findViewById(R.id.btn_ok).performClick();

        waitToast("修改车辆信息成功");
        // The car object put into the store is the one checked, so the server updated it in place.
        assertEquals(Arrays.asList("沪B54321", "李四", "EN654321"), Arrays.asList(car.carNo, car.owner, car.eCode));
        // After saving, the screen returns to view mode with the edit button shown and the fields
        // disabled.
        assertEquals(View.VISIBLE, myCar.findViewById(R.id.tv_edit).getVisibility());
        assertFalse(myCar.findViewById(R.id.edit_owner).isEnabled());
        assertEquals("沪B54321", text(myCar, R.id.edit_carNo));
    }
}
