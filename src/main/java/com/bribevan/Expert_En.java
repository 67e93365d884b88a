/*
 * Screen where a user fills in name, mobile number and a problem, optionally picks up to two
 * gallery images, and hands everything to an email app. onCreate wires the views, asks for storage
 * read permission and sets two click handlers. The attach button starts a gallery pick whose
 * result arrives in onActivityResult, which stores the chosen Uri in uri1 or uri2. The submit
 * handler checks that all three fields are filled, builds a multi-attachment send intent from the
 * text and whichever Uris are set, shows a chooser and closes the screen.
 */
package com.bribevan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class Expert_En extends AppCompatActivity {
    private EditText txtName, txtMobile, txtProblem;
    private ImageView imageView1;
    private ImageView imageView2;
    private Uri filePath;
    private int PICK_IMAGE_REQUEST = 1;

    private static final int STORAGE_PERMISSION_CODE = 123;
    private Uri uri1, uri2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.en_expert);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);

        txtName = findViewById(R.id.txtName);
        txtMobile = findViewById(R.id.txtMobile);
        txtProblem = findViewById(R.id.txtProblem);
        // Both Uris start empty, so submit attaches nothing until a pick succeeds.
        uri1 = null; uri2 = null;
        requestStoragePermission();

        ImageButton btnAttach = findViewById(R.id.btnAttach);


        btnAttach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 3 is the value onActivityResult checks to recognise this pick.
                startActivityForResult(
                        pictureActionIntent,
                        3);

            }

        });

        Button btnSubmit = findViewById(R.id.btnSubmit);


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each check stops at the first empty field with a toast, so at most one message
                // shows per tap.
                if (txtName.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provde Name", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txtMobile.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please provde Mobile Number", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txtProblem.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please specify the problem", Toast.LENGTH_LONG).show();
                    return;
                }

                // ACTION_SEND_MULTIPLE is used even with no images; EXTRA_STREAM is added only
                // when at least one Uri exists.
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"expert.one@agri-university.example", "outreach@agri-university.example", "expert.two@agri-university.example"});

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FEM Expert Advice");
                // The body separates the three fields with CRLF line breaks.
                String msg = "Name: " + txtName.getText() + "\r\n" +
                             "Phone:" + txtMobile.getText() + "\r\n" +
                             "Issue :" + txtProblem.getText();
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

                ArrayList<Uri> uris = new ArrayList<Uri>();
                if (uri1 != null) uris.add(uri1);
                if (uri2 != null) uris.add(uri2);

                if(!uris.isEmpty()) {
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // Launched from the activity: starting from the application context needs a new task
                Expert_En.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                // Finishing right after the chooser is launched means the user returns to the
                // previous screen, not this form, once the mail app is done.
                Expert_En.this.finish();
            }
        });


    }

    /**
     * Returns at once when read access is already granted; otherwise it asks the system, and the
     * answer arrives in onRequestPermissionsResult under STORAGE_PERMISSION_CODE.
     */
    private void requestStoragePermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) return;

        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {}
        //And finally ask for the permission

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }
    /**
     * grantResults can be empty when the request is interrupted, which is why its length is
     * checked before the first entry is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {

            Uri choosenimage =data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), choosenimage);
                // The first successful pick fills imageView1; every later pick goes to imageView2
                // and replaces uri2, so at most two images are ever attached.
                if (imageView1.getDrawable() == null){
                    uri1 = choosenimage;
                    imageView1.setImageBitmap(bitmap);
                } else {
                    uri2 = choosenimage;
                    imageView2.setImageBitmap(bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
