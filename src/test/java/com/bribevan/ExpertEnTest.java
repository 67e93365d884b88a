/*
 * Robolectric tests of the expert form. When created it asks for storage read permission. On
 * submit it checks name, mobile number and problem in that order, then wraps an
 * ACTION_SEND_MULTIPLE mail in a chooser and finishes. Each attach click starts an image picker
 * for a result, and each picked image fills the next free preview slot and joins the mail's stream
 * list in pick order. JUnit builds a new test instance per method, so each test has its own fully
 * set up activity, and the initializer empties its queue of started activities first.
 */
package com.bribevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpertEnTest {

    /**
     * Picked image files are created here and deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Expert_En activity = Robolectric.buildActivity(Expert_En.class).setup().get();

    {
        // drops the storage permission request, so each test reads only what it starts itself
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Setting an empty string is how a test leaves a field blank.
     */
    private void fill(String name, String mobile, String problem) {
        ((EditText) activity.findViewById(R.id.txtName)).setText(name);
        ((EditText) activity.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.txtProblem)).setText(problem);
    }

    /**
     * Returns null when the click starts nothing, which is how the validation tests see that
     * submit was refused.
     */
    private Intent submit() {
        activity.findViewById(R.id.btnSubmit).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Drives one attach round trip: it checks the picker request, then hands a real image file
     * back as the chosen result, so the activity can decode it into a preview.
     */
    private Uri pick() throws Exception {
        activity.findViewById(R.id.btnAttach).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // The form's result handler matches on this request code, so a picker result under another
        // code would not be taken as an image.
        assertEquals(3, request.requestCode);

        // newFile already creates an empty file, so the copy must replace it or it would fail
        // because the target exists.
        File photo = folder.newFile();
        // The path is relative to the working directory, which is the module root when Gradle runs
        // the tests.
        Files.copy(Paths.get("src/main/res/drawable/attach.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri uri = Uri.fromFile(photo);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    @Test
    public void submitMailsTheProblemThroughAChooserAndFinishes() {
        fill("Ravi", "9876543210", "Leaves turn yellow");
        // The mail intent is carried inside the chooser as EXTRA_INTENT, not started directly.
        Intent chooser = submit();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"expert.one@agri-university.example", "outreach@agri-university.example",
                "expert.two@agri-university.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("FEM Expert Advice", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is matched exactly, including the CRLF separators and the uneven spacing after
        // "Phone:" and "Issue :", so any change to the body format breaks this test.
        assertEquals("Name: Ravi\r\nPhone:9876543210\r\nIssue :Leaves turn yellow",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // With no picked image, the mail has no stream extra at all, not an empty one.
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldShowsItsToastAndStays() {
        // Only the first missing field is reported: each refusal starts nothing and shows its own
        // toast.
        fill("", "", "");
        assertNull(submit());
        assertEquals("Please provde Name", ShadowToast.getTextOfLatestToast());

        fill("Ravi", "", "");
        assertNull(submit());
        assertEquals("Please provde Mobile Number", ShadowToast.getTextOfLatestToast());

        fill("Ravi", "9876543210", "");
        assertNull(submit());
        assertEquals("Please specify the problem", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the form open, so the user can correct it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void attachedPhotosFillBothSlotsAndTravelWithTheMail() throws Exception {
        Uri first = pick();
        // The first pick fills only the first preview; the second slot stays empty until the next
        // pick.
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
        assertNull(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable());
        Uri second = pick();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable());

        fill("Ravi", "9876543210", "Leaves turn yellow");
        Intent mail = submit().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs are attached in the order they were picked.
        assertEquals(Arrays.asList(first, second), streams);
    }

    @Test
    public void storagePermissionIsAskedForAndEachAnswerShowsItsToast() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // onRequestPermissionsResult must be called back with this same code for the toasts below
        // to appear.
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The results are fed in directly, so both answers can be checked on one activity.
        activity.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());

        // Once the permission is held, a newly created form does not ask for it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Expert_En granted = Robolectric.buildActivity(Expert_En.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
