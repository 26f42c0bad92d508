/*
 * Collects a display name, an optional gender and an optional profile photo, then creates a new
 * record under the "User" node of Firebase Realtime Database and opens the chatroom list. A photo
 * comes from the gallery or the camera through onActivityResult. It is decoded, shown in foto1 and
 * re-encoded by saveImage into fileimg. The Save button calls uploadImage, which uploads fileimg
 * to Firebase Storage when it is set. Whether the upload succeeds, fails or is skipped for lack of
 * a photo, the code pushes the same name/user/imgurl record, copies it into the MyPrefsFile
 * preferences and starts TMT_SelectChatroomActivity. State is shared through static fields here
 * and on TMT_StartActivity (pername, id, perimgurl).
 */
package com.pelvorio.unitedstatechat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class TMT_ProfilePicActivity extends AppCompatActivity {

    /**
     * Spinner choices. Index 0 is a blank entry that the selection listener ignores, so spin_val
     * stays null until Male or Female is picked.
     */
    String[] gender = {"", "Male", "Female"};
    Uri data;
    /**
     * Request code for the camera intent. The gallery uses request code 1, and onActivityResult
     * routes on these two values.
     */
    public static final int CAMERA_BG = 333;
    Context context;
    Iterator i;
    ImageView btnenv, btnfotos, cameraimg, galleryimg, foto1, cross;
    /**
     * Key of the most recently pushed User record, set by each branch of uploadImage.
     */
    public static String temp_key;
    /**
     * Points at the "User" node. onCreate counts its children, and uploadImage pushes new records
     * under it.
     */
    private DatabaseReference root;
    Spinner spin;
    String spin_val = null;
    /**
     * JPEG written by saveImage from the chosen photo. uploadImage uploads only when this is
     * non-null, and the cross button clears it.
     */
    public static File fileimg;
    EditText c_nombre;
    DisplayMetrics metrics;
    int ScreenHeight, ScreenWidth;

    ProgressDialog progressDialog;


    //temp picture
    Uri tempUri12 = null;
    /**
     * Camera output file name with a leading slash. onCreate resolves it against external storage
     * or the app files directory.
     */
    public static String TEMP_FILE_Name12;
    /**
     * File the camera app writes into through EXTRA_OUTPUT, which onActivityResult then decodes.
     */
    File mTemp_main12;
    public static String DEVICE_STATE;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Preferences file that receives the saved profile fields name, userstring, imgurl and gender.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    SharedPreferences sp;
    /**
     * Last decoded photo, replaced on each pick and cleared by the cross button.
     */
    public static Bitmap bitmapImg;
    public static String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmt_activity_profile_pic);


        spin = findViewById(R.id.c_gender);
        c_nombre = findViewById(R.id.c_nombre);
        btnenv = findViewById(R.id.btnenv);
        btnfotos = findViewById(R.id.btnfotos);
        foto1 = findViewById(R.id.foto1);
        cross = findViewById(R.id.elim1);
        context = TMT_ProfilePicActivity.this;
        metrics = TMT_ProfilePicActivity.this.getResources().getDisplayMetrics();
        ScreenHeight = metrics.heightPixels;
        ScreenWidth = metrics.widthPixels;
        root = FirebaseDatabase.getInstance().getReference().child("User");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        TextView tv1, tv2, tv3, tv4, tv6, tv7;
        tv1 = findViewById(R.id.textstatename);
        tv2 = findViewById(R.id.nombre);
        tv3 = findViewById(R.id.gendertext);
        tv4 = findViewById(R.id.gen2);
        tv6 = findViewById(R.id.foto);
        tv7 = findViewById(R.id.foto_2);
        tv1.setTypeface(typeface);
        c_nombre.setTypeface(typeface);
        tv4.setTypeface(typeface);
        tv6.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tv3.setTypeface(typeface);
        tv7.setTypeface(typeface);

        // Every capture targets this one fixed file name, so each new photo overwrites the
        // previous one.
        TEMP_FILE_Name12 = "/temp_05.jpg";
        //If Device have SD CArd
        DEVICE_STATE = Environment.getExternalStorageState();
        //create main file for temp photo of MS
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp_main12 = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name12);
        } else {
            mTemp_main12 = new File(getFilesDir(), TEMP_FILE_Name12);
        }

        btnenv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name goes into the shared static before it is checked, so it is set even
                // when blank. The trim test rejects names made only of whitespace.
                TMT_StartActivity.pername = c_nombre.getText().toString();
                if (TMT_StartActivity.pername.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please register name First!", Toast.LENGTH_SHORT).show();
                } else {

                    // Sets FIRSTRUN to false in a separate "your_prefs" file, not MY_PREFS_NAME,
                    // before any upload starts. commit writes synchronously.
                    sp = getSharedPreferences("your_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("FIRSTRUN", false);
                    edit.commit();
                    // storageReference is created only here, so uploadImage depends on this click
                    // having run first.
                    storage = FirebaseStorage.getInstance();
                    storageReference = storage.getReference();

                    uploadImage();

                }
            }
        });

        // Reads the User node once and stores its child count as a string in TMT_StartActivity.id.
        // For example, 12 existing records give id "12". The read is asynchronous, so a Save
        // pressed before it returns finds id still null.
        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TMT_StartActivity.id = String.valueOf(dataSnapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Each gender string is shown in the R.id.text view inside the tmt_simple_spinner_item
        // layout.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.tmt_simple_spinner_item, R.id.text, gender);
        //set the spinners adapte
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank choice. Selecting it again leaves any earlier spin_val
                // unchanged.
                if (position != 0) {
                    ((TextView) spin.getSelectedView()).setTextColor(Color.BLACK);
                    spin_val = gender[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnfotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chooser dialog with a transparent background. Each option launches its picker
                // and then dismisses the dialog.
                final Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                dialog.setContentView(R.layout.tmt_dialog_image);

                galleryimg = dialog.findViewById(R.id.galleryimg);
                cameraimg = dialog.findViewById(R.id.camerabtn);

                galleryimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImageFromGallery();
                        dialog.dismiss();
                    }
                });

                cameraimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImageFromCamera();
                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });

        // This hides the preview and drops the saved image, so a later Save uploads no photo.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileimg = null;
                bitmapImg = null;
                foto1.setVisibility(View.GONE);
                cross.setVisibility(View.GONE);
            }
        });


    }

    //upload image to firebase
    public void uploadImage() {
        // With no photo, Firebase Storage is skipped and the record is written directly in the
        // else branch.
        if(fileimg!=null)
        {
            progressDialog = new ProgressDialog(TMT_ProfilePicActivity.this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            Log.e("Share Video FIle","Exists");
            Uri uri;
            // From Android 6.0 (API 23) the file is wrapped in a content URI from the app's
            // FileProvider, whose authority is the package name plus ".provider". Older releases
            // use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileimg);
            } else {
                uri = Uri.fromFile(fileimg);
            }
            // Each upload gets a random UUID name under images/, so repeated uploads are stored
            // under distinct names.
            StorageReference ref = storageReference.child("images/" + UUID.randomUUID().toString());
            ref.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Get a URL to the uploaded content

                            Task<Uri> urlTask = taskSnapshot.getMetadata().getReference().getDownloadUrl();
                            // The download URL is fetched in a second asynchronous step. The
                            // record write, the preferences and the navigation all wait for it.
                            urlTask.addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // The download URL becomes imgurl in both the database record
                                    // and the preferences.
                                    TMT_StartActivity.perimgurl = uri.toString();

                                    // push() generates a new unique child key, so every save
                                    // creates a new User record instead of updating an earlier
                                    // one.
                                    temp_key = root.push().getKey();
                                    DatabaseReference msgroot = root.child(temp_key);
                                    Map<String, Object> map = new HashMap<String, Object>();

                                    // If the child-count read from onCreate has not returned yet,
                                    // the record's user field falls back to "0".
                                    if (TMT_StartActivity.id == null) {
                                        map.put("user", "0");
                                    } else {
                                        map.put("user", TMT_StartActivity.id);
                                    }

                                    map.put("name", TMT_StartActivity.pername);
                                    map.put("imgurl", TMT_StartActivity.perimgurl);



                                    // updateChildren writes the three fields without waiting for
                                    // completion, and navigation proceeds right away.
                                    msgroot.updateChildren(map);

                                    SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                    editor.putString("name", TMT_StartActivity.pername);
                                    // The preference stores id as it is, so it gets no "0"
                                    // fallback when id is null.
                                    editor.putString("userstring", TMT_StartActivity.id);
                                    editor.putString("imgurl", TMT_StartActivity.perimgurl);
                                    // Gender is written only after a real choice, so otherwise any
                                    // gender saved earlier stays in the preferences.
                                    if (spin_val != null) {
                                        editor.putString("gender", spin_val);
                                    }
                                    editor.apply();

                                    // finish removes this screen from the back stack, so Back from
                                    // the chatroom list does not return here.
                                    Intent i = new Intent(TMT_ProfilePicActivity.this, TMT_SelectChatroomActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            // This runs as soon as the upload itself finishes, before the download
                            // URL arrives. The dialog closes and the toast appears while the
                            // record write and navigation are still pending.
                            progressDialog.dismiss();
                            Toast.makeText(TMT_ProfilePicActivity.this, "Your Profile Pic Successfully Upload..", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Handle unsuccessful uploads
                            progressDialog.dismiss();
                            Toast.makeText(TMT_ProfilePicActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();

                            // On upload failure the record is still written, with the literal
                            // "abc" as imgurl. This is the same value used when no photo was
                            // chosen.
                            TMT_StartActivity.perimgurl = "abc";

                            temp_key = root.push().getKey();
                            DatabaseReference msgroot = root.child(temp_key);
                            Map<String, Object> map = new HashMap<String, Object>();

                            if (TMT_StartActivity.id == null) {
                                map.put("user", "0");
                            } else {
                                map.put("user", TMT_StartActivity.id);
                            }

                            map.put("name", TMT_StartActivity.pername);
                            map.put("imgurl", TMT_StartActivity.perimgurl);



                            msgroot.updateChildren(map);

                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putString("name", TMT_StartActivity.pername);
                            editor.putString("userstring", TMT_StartActivity.id);
                            editor.putString("imgurl", TMT_StartActivity.perimgurl);
                            if (spin_val != null) {
                                editor.putString("gender", spin_val);
                            }
                            editor.apply();

                            Intent i = new Intent(TMT_ProfilePicActivity.this, TMT_SelectChatroomActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
        }
        else
        {
            // Same record write, preferences and navigation as the upload paths, with "abc" as
            // imgurl.
            TMT_StartActivity.perimgurl = "abc";

            temp_key = root.push().getKey();
            DatabaseReference msgroot = root.child(temp_key);
            Map<String, Object> map = new HashMap<String, Object>();

            if (TMT_StartActivity.id == null) {
                map.put("user", "0");
            } else {
                map.put("user", TMT_StartActivity.id);
            }

            map.put("name", TMT_StartActivity.pername);
            map.put("imgurl", TMT_StartActivity.perimgurl);



            msgroot.updateChildren(map);

            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            editor.putString("name", TMT_StartActivity.pername);
            editor.putString("userstring", TMT_StartActivity.id);
            editor.putString("imgurl", TMT_StartActivity.perimgurl);
            if (spin_val != null) {
                editor.putString("gender", spin_val);
            }
            editor.apply();

            Intent i = new Intent(TMT_ProfilePicActivity.this, TMT_SelectChatroomActivity.class);
            startActivity(i);
            finish();
        }
    }
    //select image from gallery
    private void pickImageFromGallery() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the chooser to images that can be
        // opened as a stream. The result comes back under request code 1.
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), 1);
    }

    void pickImageFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //create a file to write bitmap data
        tempUri12 = null;
        // The camera app receives a URI for mTemp_main12 as EXTRA_OUTPUT, so the full-size photo
        // lands in that file. onActivityResult reads it from there, not from the returned intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempUri12 = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", mTemp_main12);
        } else {
            tempUri12 = Uri.fromFile(mTemp_main12);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri12);
        startActivityForResult(cameraIntent, CAMERA_BG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera results are read from mTemp_main12. The returned intent may be null, and its URI
        // is only recorded in data.
        if (requestCode == CAMERA_BG && resultCode == RESULT_OK) {
            // camera apps writing to EXTRA_OUTPUT may return no intent
            data = intent != null ? intent.getData() : null;
            try {
                bitmapImg = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 keeps one pixel in eight along each side. For example, a
                // 4000x3000 photo decodes to 500x375, which keeps memory use small.
                options.inSampleSize = 8;
                bitmapImg = BitmapFactory.decodeFile(mTemp_main12.getAbsolutePath(), options);
                bitmapImg = TMT_AdjustBitmap.adjustImageOrientation(mTemp_main12, bitmapImg);
                // Copying with ARGB_8888 and true produces a mutable bitmap in that configuration,
                // which replaces the decoded one.
                bitmapImg = bitmapImg.copy(Bitmap.Config.ARGB_8888, true);
                foto1.setVisibility(View.VISIBLE);
                cross.setVisibility(View.VISIBLE);
                saveImage(bitmapImg);

            } catch (Exception e) {
                // Any exception thrown while decoding, rotating, copying or showing the photo is
                // reported in this toast.
                Toast.makeText(this, "error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1 && intent != null && intent.getData() != null) {
                    data = intent.getData();

                    try {
                        bitmapImg = null;
                        // The helper gets this activity, the picked URI and the screen height in
                        // pixels, and its result replaces bitmapImg.
                        bitmapImg = TMT_AdjustBitmap.getCorrectlyOrientedImage(TMT_ProfilePicActivity.this, data, ScreenHeight);
                        foto1.setVisibility(View.VISIBLE);
                        cross.setVisibility(View.VISIBLE);
                        saveImage(bitmapImg);
                    } catch (Exception e) {
                        Toast.makeText(this, "error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select Picture Again!", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "Problem to Select Picture! \nTry Again!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the bitmap to the fixed path <external storage>/temp/Image-upload.jpg, replacing any
     * earlier file. fileimg is cleared again when the write fails. The preview updates only after a
     * successful write.
     */
    private void saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().getPath();
        File myDir = new File(root + "/temp");
        // The result of mkdirs is not checked. It also returns false when the folder already
        // exists.
        myDir.mkdirs();
        String fname = "Image-upload" + ".jpg";
        fileimg = new File(myDir,fname);
        if (fileimg.exists ()) fileimg.delete ();
        try {
            FileOutputStream out = new FileOutputStream(fileimg);
            // JPEG quality 30 on the 0–100 scale gives a smaller upload file at the cost of
            // detail.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();
            foto1.setImageBitmap(finalBitmap);

        } catch (Exception e) {
            fileimg = null;
            e.printStackTrace();
        }
    }
}
