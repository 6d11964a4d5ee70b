/*
 * Exercises the profile activity and its field editors against the cloud from CloudTest: showing
 * the stored user, editing text fields through UserInfoEditActivity, choosing sex, age and
 * industry in NumberPicker dialogs, setting the avatar from the camera or the album, failing
 * updates while the server is unreachable, and logging out. Most edits are checked twice, once on
 * screen and once by logging in again, since login returns the user as the cloud stored it. The
 * static profile controller is shared by profile and edit: edit pauses and stops the profile while
 * the editor runs, then delivers a result and restarts it. MediaScanner answers the media provider
 * call made when the camera is started.
 */
package galnovik.odcc.smb.activity.personInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.google.protobuf.ByteString;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.SettingActivity;
import galnovik.odcc.smb.activity.login.LoginActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.control.ParentControl;
import galnovik.odcc.smb.mode.SMBAPPCloud.IndustryEmun;
import galnovik.odcc.smb.mode.SMBAPPCloud.SexEmun;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.view.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: view, edit each field (UserInfoEditActivity, pickers, avatar), log out; the single-field editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoActivityTest extends CloudTest {

    /**
     * Static so the static helpers can drive its lifecycle. Each call to profile replaces it, so
     * only the latest profile screen is controlled.
     */
    private static ActivityController<PersonInfoActivity> profile;

    private static PersonInfoActivity profile() {
        // The logged-in SMBClientApplication.user is passed as the user extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class)
                .putExtra("user", SMBClientApplication.user);
        profile = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup();
        return profile.get();
    }

    private static List<String> shown(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /** Waits for the toast the update's reply shows. */
    private static String replyToast() {
        // Waits for any toast, returns its text and clears the record, so the next call waits for
        // a new toast instead of seeing this one again.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Opens the editor from a row, types and confirms; the profile then gets the editor's (empty) result. */
    private static Intent edit(PersonInfoActivity person, int row, String text) {
        // The row's click starts the editor, and that intent carries the title and hint.
        person.findViewById(row).performClick();
        Intent intent = shadowOf(person).getNextStartedActivity();
        // The profile is paused and stopped while the editor is in front, and restarted after the
        // result, so its restart path runs before the shown values are checked.
        profile.pause().stop();
        Activity editor = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.findViewById(R.id.confirm).performClick();
        // The editor sends the update itself and finishes only once it succeeds.
        idleUntil(editor::isFinishing);
        // The result carries no data, so whatever the profile shows next comes from its own state,
        // not from this intent.
        shadowOf(person).receiveResult(intent, Activity.RESULT_CANCELED, null);
        profile.restart().resume();
        return intent;
    }

    /**
     * index is the picker position, not the stored value: in chooseSexAgeAndIndustry, position 4
     * is stored as age 5 and position 2 as industry 3, while sex position 0 stays 0.
     */
    private static void pick(PersonInfoActivity person, int row, int index) {
        person.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.userinfo_selector)).setValue(index);
        dialog.findViewById(R.id.btnOk).performClick();
        // OK closes the dialog at once, and the update's reply comes later as a toast.
        assertFalse(dialog.isShowing());
    }

    /** Android's media provider: starting a camera with a file output has it scan the file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Returned for every provider call; the camera intent's output is expected to be exactly
         * this uri.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");

        /**
         * Every call, whatever its method, answers with SCANNED under EXTRA_STREAM, and the other
         * operations do nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void meOpensTheProfile() {
        login("13800000000", "123456");
        SettingActivity me = Robolectric.buildActivity(SettingActivity.class).setup().get();
        me.findViewById(R.id.personInfoLayout).performClick();
        // The settings screen's intent is used unchanged to build the profile.
        Activity person = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        assertTrue(shown(person).containsAll(List.of("个人信息", "张三", "男", "26-30岁", "zhangsan@example.com", "光谷软件", "工程师/IT")));
        person.findViewById(R.id.leftBtnLayout).performClick();
        assertTrue(person.isFinishing());
    }

    @Test
    public void editNameIdEmailAndCompanyThroughTheEditor() {
        login("13900000000", "654321");
        PersonInfoActivity person = profile();
        Intent name = edit(person, R.id.nameLayout, "王小五");
        // The editor's title and hint come from the extras of the row's intent.
        assertEquals("姓名", name.getStringExtra("title"));
        assertEquals("请输入姓名", name.getStringExtra("hint"));
        edit(person, R.id.idCardLayout, "420102199001011234");
        edit(person, R.id.emailLayout, "ww@example.com");
        edit(person, R.id.comanyLayout, "东湖金融二部");
        // An 18-digit ID is shown masked, keeping its first six and last four characters, so
        // 420102199001011234 becomes 420102********1234.
        assertTrue(shown(person).containsAll(List.of("王小五", "420102********1234", "ww@example.com", "东湖金融二部")));

        // Once an ID is set, its row only shows a toast and starts no editor.
        person.findViewById(R.id.idCardLayout).performClick();
        assertEquals("身份证号已填写，不能修改！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(person).getNextStartedActivity());

        // Logging in again reads the user back from the cloud, which proves all four fields were
        // stored.
        User saved = login("13900000000", "654321");
        assertEquals(List.of("王小五", "420102199001011234", "ww@example.com", "东湖金融二部"),
                List.of(saved.username, saved.idcard, saved.email, saved.company));
    }

    @Test
    public void aShortIdNumberIsShownAsTyped() {
        login("13800000000", "123456");
        // Five characters are too short to mask, so they appear unchanged.
        edit(profile(), R.id.idCardLayout, "12345");
        assertTrue(shown(profile.get()).contains("12345"));
    }

    @Test
    public void chooseSexAgeAndIndustry() {
        login("13900000000", "654321");
        PersonInfoActivity person = profile();
        assertTrue(shown(person).containsAll(List.of("女", "18-25岁")));
        pick(person, R.id.sexLayout, 0);
        // Each pick sends its own update. replyToast clears the toast record, so each success is
        // waited for separately.
        assertEquals("修改成功！", replyToast());
        pick(person, R.id.ageLayout, 4);
        assertEquals("修改成功！", replyToast());
        pick(person, R.id.industryLayout, 2);
        assertEquals("修改成功！", replyToast());
        assertTrue(shown(person).containsAll(List.of("男", "41-50岁", "教育")));

        User saved = login("13900000000", "654321");
        assertEquals(0, saved.sex);
        assertEquals(5, saved.age);
        assertEquals(3, saved.industry);
    }

    @Test
    public void avatarFromTheCameraOrTheAlbum() throws Exception {
        login("13800000000", "123456");
        // Registers MediaScanner under the media store authority, so the camera path gets a
        // content uri for its output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonInfoActivity person = profile();
        person.findViewById(R.id.userImageLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(person).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(MediaScanner.SCANNED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(Environment.getExternalStorageDirectory(), "userimage.jpg");
        // Writes one byte to userimage.jpg in external storage, the file the crop request is
        // expected to point at, before RESULT_OK is returned.
        Files.write(shot.toPath(), new byte[]{1});
        shadowOf(person).receiveResult(capture, Activity.RESULT_OK, null);
        // A camera result leads to a crop request on that file's uri.
        Intent crop = shadowOf(person).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(shot), crop.getData());

        person.findViewById(R.id.userImageLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnphoto).performClick();
        Intent album = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // An album pick leads to a crop of the chosen uri.
        shadowOf(person).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
        crop = shadowOf(person).getNextStartedActivity();
        assertEquals(chosen, crop.getData());
        // Two crop results follow: first one with only a uri and an output, then one with a 150 by
        // 150 bitmap under data. The shown width and the reply toast follow the bitmap.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(chosen).putExtra("output", chosen));
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("修改成功！", replyToast());
        ImageView image = (ImageView) person.findViewById(R.id.userimage);
        assertEquals(150, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The avatar bytes reached the cloud, since the user read back has a non-empty icon.
        assertTrue(login("13800000000", "123456").icon.length > 0);
    }

    @Test
    public void logOutGoesToLoginAndClearsTheSavedUser() {
        login("13800000000", "123456");
        PersonInfoActivity person = profile();
        person.findViewById(R.id.logoutLayout).performClick();
        Intent next = shadowOf(person).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Comparing the whole flag value means no flag other than FLAG_ACTIVITY_CLEAR_TOP may be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(person.isFinishing());
        assertNull(SMBClientApplication.user);
        assertNull(SMBClientApplication.application.getUser_2().userid);
        assertTrue(SMBClientApplication.application.isLogout);
    }

    @Test
    public void storedValuesAreShownByTheScreensRules() {
        User user = login("13800000000", "123456");
        // The logged-in user object is changed in memory before the screen opens, so these checks
        // cover only the display rules, not the cloud.
        user.idcard = "420102199001011234";
        user.company = "武汉光谷智慧出行科技发展有限公司总部";
        user.username = "";
        user.age = 0;
        user.industry = 0;
        PersonInfoActivity person = profile();
        List<String> shown = shown(person);
        // The 18-character company name keeps its first 16 characters followed by three dots, the
        // empty name falls back to the phone number, and an age and industry of 0 still show
        // labels.
        assertTrue(shown.toString(), shown.containsAll(List.of("420102********1234", "武汉光谷智慧出行科技发展有限公司...",
                "13800000000", "26-30岁", "工程师/IT")));
    }

    @Test
    public void failedUpdatesAreReported() {
        login("13800000000", "123456");
        PersonInfoActivity person = profile();
        // unreachable runs the block with the server cut off. The picker's update then toasts the
        // connection error, and both the shown and the stored sex stay as they were.
        unreachable(() -> {
            pick(person, R.id.sexLayout, 1);
            assertEquals("连接不上服务器，请确认网络可用后重试！", replyToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(shown(person).contains("男"));
            assertEquals(0, SMBClientApplication.user.sex);

            person.findViewById(R.id.emailLayout).performClick();
            // The editor is built without stopping the profile, because on failure the editor has
            // to stay open.
            Activity editor = Robolectric.buildActivity(UserInfoEditActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
            ((EditText) editor.findViewById(R.id.edit_text)).setText("new@example.com");
            editor.findViewById(R.id.confirm).performClick();
            // A failed save shows a toast, keeps the editor open and leaves the in-memory email
            // unchanged.
            assertEquals("修改失败！", replyToast());
            assertFalse(editor.isFinishing());
            assertEquals("zhangsan@example.com", SMBClientApplication.user.email);
        });
    }

    @Test
    public void theFieldFormOfTheUpdateGoesWithTheUsersTokenAndItsReplyIsPosted() {
        login("13800000000", "123456");
        // Calls the update directly with the test's handler, so the reply arrives as a message
        // that nextMessage reads.
        new ParentControl(RuntimeEnvironment.getApplication(), handler).updateUserInfo("光谷软件", 3, "1456615665",
                "zhangsan@example.com", ByteString.EMPTY, "", IndustryEmun.forNumber(1), "小张", SexEmun.MAN, "张三");
        assertEquals(ParentControl.UPDATE_USER_INFO_SUCCESS, nextMessage().what);
    }

    @Test
    public void singleFieldEditorReturnsWhatWasTyped() {
        // The two classes of this name, one in the personInfo package and one in the activity
        // package, go through the same steps.
        for (Class<? extends Activity> type : List.of(UpdateUserInfoDataActivity.class,
                galnovik.odcc.smb.activity.UpdateUserInfoDataActivity.class)) {
            Activity editor = Robolectric.buildActivity(type).setup().get();
            ((EditText) editor.findViewById(R.id.edit_text)).setText("光谷软件");
            editor.findViewById(R.id.confirm).performClick();
            assertTrue(editor.isFinishing());
            // The editor finishes with RESULT_OK, and the typed text comes back under result.
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            assertEquals("光谷软件", shadowOf(editor).getResultIntent().getStringExtra("result"));
        }
    }
}
