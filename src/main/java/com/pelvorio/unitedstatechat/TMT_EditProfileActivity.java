/*
 * Lets the user change their profile name, gender and picture, then saves them to the Firebase
 * Realtime Database and to shared preferences and closes the screen. onCreate fills the form from
 * TMT_StartActivity's static name and image URL and shows any bitmap held by
 * TMT_ProfilePicActivity. A picture picked from the gallery or the camera comes back through
 * onActivityResult, which decodes it into bitmapImgnew and has saveImage write a JPEG to
 * fileimgnew. The send button copies the typed name into TMT_StartActivity.pername and calls
 * uploadImage, which uploads that JPEG to Firebase Storage only when a new bitmap exists, then
 * updates the user's record through addNewUrl and addNewName and finishes. These steps hand data
 * to each other through public static fields, so saveImage must have written fileimgnew before
 * uploadImage reads it.
 */
package com.pelvorio.unitedstatechat;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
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
import java.util.UUID;

public class TMT_EditProfileActivity extends AppCompatActivity {
    EditText c_nombre;
    Spinner spin;
    ProgressDialog progressDialog;
    String spin_val;
    /**
     * Index 0 is an empty first entry; the spinner listener ignores it, so spin_val stays null and
     * no gender is stored until a real choice is made.
     */
    String gender[] = {"", "Male", "Female"};

    ImageView cross, foto1, btnenv, btnfotos, cameraimg, galleryimg;
    DisplayMetrics metrics;
    int ScreenHeight, ScreenWidth;
    /**
     * Name and image URL as they were when the screen opened; uploadImage compares the new name
     * against perNamenew to decide whether the name needs writing.
     */
    public static String perNamenew, imagepathnew;
    Uri data;

    /**
     * Non-null only after a picture is picked on this screen, and that decides whether uploadImage
     * uploads a file at all.
     */
    public static Bitmap bitmapImgnew;
    DatabaseReference root, rooturl, rootname;

    FirebaseStorage storage;
    LinearLayout mainlayout;
    StorageReference storageReference;
    /**
     * JPEG written by saveImage and read by uploadImage as the file to upload.
     */
    public static File fileimgnew;


    /**
     * Request code for the camera intent; the gallery uses request code 1, and onActivityResult
     * tells the two apart by these values.
     */
    public static final int CAMERA_BG = 333;
    Uri tempUri12 = null;
    /**
     * File the camera app writes its photo into, which onActivityResult then decodes.
     */
    File mTemp_main12;
    public static String TEMP_FILE_Name12;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static String DEVICE_STATE;
    public static int id, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tmt_activity_editprofilepic);

        spin = findViewById(R.id.c_gender);
        c_nombre = findViewById(R.id.c_nombre);
        btnenv = findViewById(R.id.btnenv);
        btnfotos = findViewById(R.id.btnfotos);
        foto1 = findViewById(R.id.foto1);
        cross = findViewById(R.id.elim1);
        mainlayout = findViewById(R.id.mainlayout);

        // Cleared so that a picture left over from an earlier visit cannot trigger an upload.
        bitmapImgnew = null;
        perNamenew = TMT_StartActivity.pername;
        imagepathnew = TMT_StartActivity.perimgurl;

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        TextView textstatename = findViewById(R.id.textstatename);
        textstatename.setTypeface(myTypeface);
        TextView nombre = findViewById(R.id.nombre);
        TextView c_genero = findViewById(R.id.gendertext);
        TextView c_genero_2 = findViewById(R.id.gen2);
        TextView foto = findViewById(R.id.foto);
        TextView foto_2 = findViewById(R.id.foto_2);

        textstatename.setTypeface(myTypeface);
        this.c_nombre.setTypeface(myTypeface);
        c_genero_2.setTypeface(myTypeface);
        foto.setTypeface(myTypeface);
        nombre.setTypeface(myTypeface);
        c_genero.setTypeface(myTypeface);
        foto_2.setTypeface(myTypeface);

        // Cleared here and set again by the send button before uploadImage reads it.
        TMT_StartActivity.pername = null;

        // ScreenHeight is passed to TMT_AdjustBitmap.getCorrectlyOrientedImage when a gallery
        // picture is loaded.
        metrics = getResources().getDisplayMetrics();//get size of screen
        ScreenHeight = metrics.heightPixels;
        ScreenWidth = metrics.widthPixels;

        // Kept for the writes in addNewUrl and addNewName, which address user records under this
        // same "User" node.
        root = FirebaseDatabase.getInstance().getReference().child("User");

        this.c_nombre.setText(perNamenew);
        // Shows the picture held by TMT_ProfilePicActivity, but bitmapImgnew stays null, so that
        // picture is not uploaded again unless a new one is picked.
        if (TMT_ProfilePicActivity.bitmapImg != null) {
            foto1.setVisibility(View.VISIBLE);
            cross.setVisibility(View.VISIBLE);
            foto1.setImageBitmap(TMT_ProfilePicActivity.bitmapImg);//set image
        }

        TEMP_FILE_Name12 = "/temp_05.jpg"; //initialize temp file name
        DEVICE_STATE = Environment.getExternalStorageState();

        // Uses external storage when it is mounted and falls back to the app's private files
        // directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp_main12 = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name12);
        } else {
            mTemp_main12 = new File(getFilesDir(), TEMP_FILE_Name12);
        }

        /*upload profile button click*/
        btnenv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is blank after trimming only shows a toast; nothing is uploaded or
                // saved.
                TMT_StartActivity.pername = c_nombre.getText().toString();
                if (!TMT_StartActivity.pername.trim().equals("")) {
                    // storageReference is created here, just before uploadImage, which needs it.
                    storage = FirebaseStorage.getInstance();//return an object of firebase storage
                    storageReference = storage.getReference();//return root path
                    uploadImage();//uploads image on firebase storage
                } else {
                    Toast.makeText(getApplicationContext(), "Please register name First!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*spinner item click*/
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Choosing the empty first entry leaves spin_val at its previous value, so a
                // gender once picked cannot be cleared back to none.
                if (position != 0) {
                    ((TextView) spin.getSelectedView()).setTextColor(Color.BLACK);
                    spin_val = gender[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        /*spinner*/
        ArrayAdapter<String> adspin;
        // Backed by the gender array, so a spinner position maps straight to gender[position].
        adspin = new ArrayAdapter<String>(this, R.layout.tmt_simple_spinner_item, R.id.text, gender);
        spin.setAdapter(adspin);

        /*user image insert*/
        btnfotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Small chooser dialog with a gallery button and a camera button; each starts its
                // picker and then dismisses the dialog.
                final Dialog dialog = new Dialog(TMT_EditProfileActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                dialog.setContentView(R.layout.tmt_dialog_image);
                galleryimg = dialog.findViewById(R.id.galleryimg);
                cameraimg = dialog.findViewById(R.id.camerabtn);

                /*open gallery click*/
                galleryimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery();//open gallery to choose image
                        dialog.dismiss();
                    }
                });
                /*open camera click*/
                cameraimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImageFromCamera();//open camera to capture image
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        /*cancel button click*/
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both TMT_ProfilePicActivity's picture and this screen's, so uploadImage
                // takes the branch with no new picture and, with imagepathnew null, stores the
                // fixed string "abc" as imgurl.
                if (TMT_ProfilePicActivity.bitmapImg != null) {
                    TMT_ProfilePicActivity.bitmapImg = null;
                }
                if (TMT_ProfilePicActivity.fileimg != null) {
                    TMT_ProfilePicActivity.fileimg = null;
                }
                bitmapImgnew = null;
                imagepathnew = null;
                foto1.setVisibility(View.GONE);
                cross.setVisibility(View.GONE);
            }
        });
    }

    /*Upload image*/
    public void uploadImage() {
        try {
            /*if a new image was picked*/
            if (bitmapImgnew != null) {
                // New picture: show a progress dialog, upload fileimgnew, then look up its
                // download URL before any record is written.
                progressDialog = new ProgressDialog(TMT_EditProfileActivity.this);//show progress dialog
                progressDialog.setTitle("Uploading...");
                progressDialog.show();
                Log.e("Share Video FIle", "Exists");
                Uri filePath;
                // From API 23 the file is exposed through the app's FileProvider, whose authority
                // is the package name plus ".provider"; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    filePath = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileimgnew);//get media url by file
                } else {
                    filePath = Uri.fromFile(fileimgnew);//get from path
                }
                // A random UUID name gives each upload its own object under images/.
                storageReference.child("images/" + UUID.randomUUID().toString()).putFile(filePath) //send it to firebase folder
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {//return task snapshot
                                // The download URL comes from a second asynchronous call, so the
                                // record writes, the preferences update and finish() all wait for
                                // it.
                                taskSnapshot.getMetadata().getReference().getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri url) {
                                                // The new URL is always written, while the name is
                                                // written only when it differs from perNamenew.
                                                TMT_StartActivity.perimgurl = url.toString();
                                                //uri return path (URL)

                                                if (!TMT_StartActivity.pername.equals(perNamenew)) {
                                                    addNewName("name", TMT_StartActivity.pername);
                                                }

                                                addNewUrl("imgurl", TMT_StartActivity.perimgurl); //add to database

                                                // The same name, URL and gender are mirrored into
                                                // the "MyPrefsFile" preferences.
                                                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();//update to shared pref
                                                editor.putString("name", TMT_StartActivity.pername);
                                                editor.putString("imgurl", TMT_StartActivity.perimgurl);
                                                if (spin_val != null) {
                                                    editor.putString("gender", spin_val);
                                                }
                                                editor.apply();
                                                finish();

                                            }
                                        });


                                // Runs as soon as the upload succeeds, while the download-URL
                                // request may still be pending.
                                progressDialog.dismiss(); //close progress dialog
                                Toast.makeText(TMT_EditProfileActivity.this, "Your Profile Pic Changed Successfully..", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(TMT_EditProfileActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();

                                // On a failed upload the old URL is kept, or "abc" if there was
                                // none, and the name and URL are still saved before the screen
                                // closes.
                                TMT_StartActivity.perimgurl = imagepathnew != null ? imagepathnew : "abc";

                                if (!TMT_StartActivity.pername.equals(perNamenew)) {
                                    addNewName("name", TMT_StartActivity.pername);
                                }
                                addNewUrl("imgurl", TMT_StartActivity.perimgurl);

                                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putString("name", TMT_StartActivity.pername);
                                editor.putString("imgurl", TMT_StartActivity.perimgurl);
                                if (spin_val != null) {
                                    editor.putString("gender", spin_val);
                                }
                                editor.apply();
                                finish();
                            }
                        });
            } else {
                // No new picture: when imagepathnew is null (no URL at open, or the cross was
                // pressed) the fixed string "abc" is written; otherwise perimgurl still holds the
                // URL from when the screen opened and goes unchanged into the preferences.
                if (imagepathnew == null) {
                    TMT_StartActivity.perimgurl = "abc";
                    addNewUrl("imgurl", TMT_StartActivity.perimgurl);
                }
                if (!TMT_StartActivity.pername.equals(perNamenew)) {
                    addNewName("name", TMT_StartActivity.pername);
                }
                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("name", TMT_StartActivity.pername);
                editor.putString("imgurl", TMT_StartActivity.perimgurl);
                if (spin_val != null) {
                    editor.putString("gender", spin_val);
                }
                editor.apply();
                finish();
            }

        } catch (Exception e) {
        }
    }

    /*Add to database*/
    public void addNewUrl(final String profileimg, final String img_url) {
        // Reads the whole "User" node once and sets the field on every child whose "user" value
        // equals TMT_StartActivity.id, or "0" when that id is null.
        rooturl = FirebaseDatabase.getInstance().getReference().child("User");
        rooturl.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    //updating image url of this user's record in database
                    if ((TMT_StartActivity.id == null ? "0" : TMT_StartActivity.id).equals(ds.child("user").getValue()))
                        root.child(id).child(profileimg).setValue(img_url);
                }
                // The success snackbar is shown after the loop whether or not any child matched.
                Snackbar.make(mainlayout, getResources().getString(R.string.update_succ) + " " + profileimg, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(DatabaseError dbError) {
                Snackbar.make(mainlayout, getResources().getString(R.string.update_fail) + " " + profileimg, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /*Add to database*/
    public void addNewName(final String profilename, final String name) {
        // Clears TMT_ProfilePicActivity.name before the new name is written.
        TMT_ProfilePicActivity.name = null;
        // Same lookup as addNewUrl, but it writes the name field instead of the image URL.
        rootname = FirebaseDatabase.getInstance().getReference().child("User");
        rootname.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    if ((TMT_StartActivity.id == null ? "0" : TMT_StartActivity.id).equals(ds.child("user").getValue()))
                        root.child(id).child(profilename).setValue(name);
                }
                Snackbar.make(mainlayout, getResources().getString(R.string.update_succ) + " " + profilename, Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(DatabaseError dbError) {
                Snackbar.make(mainlayout, getResources().getString(R.string.update_fail) + " " + profilename, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /*Open gallery to choose image*/
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is the value onActivityResult checks for a gallery result.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), 1);
    }
    /*Open camera and capture image*/
    void pickImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempUri12 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The camera app is given this URI as EXTRA_OUTPUT, so the photo lands in mTemp_main12
            // instead of coming back in the intent.
            tempUri12 = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", mTemp_main12);
        } else {
            tempUri12 = Uri.fromFile(mTemp_main12);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri12);
        startActivityForResult(intent, CAMERA_BG);
    }
    /*On any image chooser activity result*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    /*Camera image*/
        if (requestCode == CAMERA_BG && resultCode == RESULT_OK) {
            // the camera may return no intent when EXTRA_OUTPUT was given
            this.data = data != null ? data.getData() : null;
            try {
                bitmapImgnew = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of each dimension, e.g. a 4000x3000 photo becomes 500x375.
                options.inSampleSize = 8;
                bitmapImgnew = BitmapFactory.decodeFile(mTemp_main12.getAbsolutePath(), options);//decode temp file to bitmap
                bitmapImgnew = TMT_AdjustBitmap.adjustImageOrientation(mTemp_main12, bitmapImgnew);//adjust orientation of image
                // The copy is a mutable ARGB_8888 bitmap.
                bitmapImgnew = bitmapImgnew.copy(Bitmap.Config.ARGB_8888, true);//mutable copy
                foto1.setVisibility(View.VISIBLE);
                cross.setVisibility(View.VISIBLE);
                // saveImage writes the JPEG that uploadImage will send and shows the bitmap in
                // foto1.
                saveImage(bitmapImgnew);
            } catch (Exception e) {
                Toast.makeText(this, "error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    /*Gallery image*/
        else if (resultCode == RESULT_OK) {
            try {
                // Only request code 1 with a returned content URI is handled; any other successful
                // result without data just asks the user to pick again.
                if (requestCode == 1 && data != null && data.getData() != null) {
                    this.data = data.getData();
                    try {
                        bitmapImgnew = null;
                        bitmapImgnew = TMT_AdjustBitmap.getCorrectlyOrientedImage(this, this.data, ScreenHeight);//get bitmap image from shared files
                        foto1.setVisibility(View.VISIBLE);
                        cross.setVisibility(View.VISIBLE);
                        saveImage(bitmapImgnew);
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

    private void saveImage(Bitmap filebitmap) {
        // The upload copy always goes to temp/Image-upload.jpg under external storage, and any
        // earlier file there is deleted first.
        String fpath = Environment.getExternalStorageDirectory().getPath();

        File dir = new File(fpath + "/temp");
        dir.mkdirs();

        fileimgnew = new File(dir, "Image-upload.jpg");
        if (fileimgnew.exists())
            fileimgnew.delete();
        try {
            FileOutputStream out = new FileOutputStream(fileimgnew);
            // JPEG quality 30 keeps the uploaded file small.
            filebitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();
            // Clearing the image first makes the view redraw with the new bitmap.
            foto1.setImageBitmap(null);
            foto1.setImageBitmap(filebitmap);
        } catch (Exception e) {
            // If writing fails, bitmapImgnew is cleared, so uploadImage will not try to upload a
            // file that was never written.
            bitmapImgnew = null;
            e.printStackTrace();
        }
    }

}
