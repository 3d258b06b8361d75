/*
 * Robolectric tests of the profile screen, ChangeInfo, for users registered by the test itself,
 * with native graphics so bitmaps are decoded and scaled with real pixels. openProfile registers,
 * logs in and taps the Me tab portrait, then builds ChangeInfo from the recorded intent. Every
 * change is checked both in YaoApp's user info and in the server's member_info reply through
 * onServer. The portrait test feeds gallery and camera results back and checks the uploaded size,
 * the shown size and the Me tab after the screen closes.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import contorl.Editdialog;
import info.SUserInfo;
import info.UserInfo;
import lanlavik.YaoApp;
import net.YaoHttpClient;
import util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile screen (ChangeInfo) of a user this test registers itself, opened from the Me tab's portrait. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ShopTestBase {
    /**
     * Kept so the portrait test can deliver ChangeInfo's result back to the Me tab that opened it.
     */
    private MainActivity main;
    private Intent profileIntent;

    private ChangeInfo openProfile(String phone) {
        register(phone, "pw0001");
        main = login(startApp(), new String[]{phone, "pw0001"});
        tapMe(main, R.id.logo);
        profileIntent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records a started activity, so ChangeInfo is built here from that
        // intent.
        return Robolectric.buildActivity(ChangeInfo.class, profileIntent).setup().get();
    }

    /** What member_info answers for the logged-in user. */
    private static SUserInfo onServer() {
        // Uses the current login's user_id and user_checked, so it must be called while logged in.
        UserInfo user = YaoApp.getUserInfo();
        JsonUtil json = new JsonUtil();
        return json.getSUserInfo(json.Judge(new YaoHttpClient().doGet(new String[]{"user_id", "user_checked"},
                new String[]{user.getUser_id(), user.getUser_checked()},
                "https://shop-api.example/buy.php?app=member&act=member_info"))[2]);
    }

    /**
     * The gender and portrait popups share button ids: btn_photo picks the value saved as "2" in
     * one and opens the gallery in the other.
     */
    private static View popupButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * A solid-colour image of the given size; PNG is lossless, so the quality argument has no
     * effect.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Height of the bitmap itself, not of the view showing it.
     */
    private static int shownHeight(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void nickGenderBirthdaySavedThenLogout() {
        ChangeInfo info = openProfile("13755000003");
        tap(info, R.id.nick_name_button);
        Editdialog edit = (Editdialog) ShadowDialog.getLatestDialog();
        assertTrue(edit.isShowing());
        edit.findViewById(R.id.dialog_positive).performClick();
        waitForToast("昵称为空");
        edit.getEditText().setText("新昵称五");
        edit.findViewById(R.id.dialog_positive).performClick();
        waitUntil(() -> text(info, R.id.nick_name).equals("新昵称五"));

        tap(info, R.id.gender_button);
        popupButton(R.id.btn_photo).performClick();
        waitUntil(() -> text(info, R.id.gender).equals("女"));

        tap(info, R.id.birthday_button);
        DatePickerDialog picker = (DatePickerDialog) info.getSupportFragmentManager().findFragmentByTag("datepicker");
        // Months are zero-based here: month 4 is shown and saved as 5, with no zero padding,
        // giving "1990-5-6".
        picker.onDayOfMonthSelected(1990, 4, 6);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        waitUntil(() -> text(info, R.id.birthday).equals("1990-5-6"));

        UserInfo user = YaoApp.getUserInfo();
        SUserInfo server = onServer();
        assertEquals("新昵称五", user.getNick_name());
        assertEquals("新昵称五", server.getNick_name());
        assertEquals("2", user.getGender());
        assertEquals("2", server.getGender());
        assertEquals("1990-5-6", user.getBirthday());
        assertEquals("1990-5-6", server.getBirthday());

        tap(info, R.id.exit_button);
        // Logging out sets user_checked to LOGGED_OUT, so a portrait tap then leads to the login
        // screen.
        assertEquals(LOGGED_OUT, YaoApp.getUserInfo().getUser_checked());
        MainActivity out = next(info, MainActivity.class);
        tapMe(out, R.id.logo);
        next(out, LoginAndRegister.class);
    }

    @Test
    public void portraitFromGalleryAndCameraUploadedAndShown() throws Exception {
        ChangeInfo info = openProfile("13755000004");
        tap(info, R.id.logo_button);
        popupButton(R.id.btn_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "p600x400.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a MediaStore row gives a content Uri; the next line attaches the 600×400 PNG
        // bytes that the app reads through that Uri.
        Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(600, 400)));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitForToast("头像修改成功");
        String portrait = YaoApp.getUserInfo().getPortrait();
        assertEquals(portrait, onServer().getPortrait());
        try (InputStream in = new URL(portrait).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The upload is scaled to half, keeping the aspect: 600×400 becomes 300×200.
            assertEquals(300, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
        }
        assertEquals(200, shownHeight((ImageView) info.findViewById(R.id.logo)));

        // The camera path needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(info, R.id.logo_button);
        popupButton(R.id.btn_photograph).performClick();
        Intent shoot = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The photo is written to the EXTRA_OUTPUT path the app asked for, so the result below
        // carries no data intent.
        try (FileOutputStream photo = new FileOutputStream(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.write(png(900, 300));
        }
        shadowOf(info).receiveResult(shoot, Activity.RESULT_OK, null);
        // Drawing must not hit a recycled bitmap when the portrait is replaced.
        draw(info);
        waitUntil(() -> !portrait.equals(YaoApp.getUserInfo().getPortrait()));
        assertEquals(YaoApp.getUserInfo().getPortrait(), onServer().getPortrait());
        // A height of 100 fits 900×300 scaled by a third to a width of 300, as in the gallery
        // case.
        assertEquals(100, shownHeight((ImageView) info.findViewById(R.id.logo)));

        tap(info, R.id.back);
        // Passes ChangeInfo's result code back to the Me tab, which must then show the new
        // portrait.
        shadowOf(main).receiveResult(profileIntent, shadowOf(info).getResultCode(), null);
        assertEquals(100, shownHeight((ImageView) meView(main, R.id.logo)));

        // logged out, the Me tab draws its default portrait again
        tapMe(main, R.id.logo);
        ChangeInfo again = next(main, ChangeInfo.class);
        tap(again, R.id.exit_button);
        MainActivity out = next(again, MainActivity.class);
        out.findViewById(R.id.main_me).performClick();
        draw(out);
    }

    /** Draws the screen as a frame would; a recycled bitmap on it throws. */
    private static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The canvas matches the decor view's size, so the whole screen is drawn.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
