/*
 * Lists every background from BackgroundManager as a tappable card and applies the one the user
 * picks. Default and named backgrounds are switched at once and the activity finishes. The custom
 * card opens only when the premium flag is set, and it launches the system image picker. The
 * picked photo comes back in onActivityResult. There its file path is looked up through
 * MediaStore, the image is decoded, turned upright by its EXIF orientation and written as a JPEG
 * into the app's external pictures folder. Only after that file is saved is its path stored under
 * Preffy.CUST_BG and the background switched to custom.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import de.fensatra.bohoweddingcountdownwidget.themes.BackgroundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ChangeBackgroundActivity extends AppCompatActivity {

    ImageButton exitButton;
    private Preffy preffy;
    final int CROP_PIC_REQUEST_CODE = 2;
    /**
     * Request code that onActivityResult matches to tell the picker's result apart from any other
     * result.
     */
    private final int SELECT_PHOTO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        // Created before createCards because the cards and their click handlers read it; each new
        // Preffy also raises its STARTED counter by one.
        preffy = new Preffy(this);

        exitButton = findViewById(R.id.exit_button_change_bg);
        exitButton.setOnTouchListener(new ButtonEffectListener(exitButton));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        createCards();
    }

    /**
     * Inflates one card per background into llCardViews; the container is emptied first so a
     * second call does not append duplicate cards.
     */
    void createCards() {
        LinearLayout llCardViews = findViewById(R.id.llCardViews);
        llCardViews.removeAllViews();


        final List<BackgroundManager.Background> backgrounds = BackgroundManager.getInstance(preffy).getBackgrounds();

        for (final BackgroundManager.Background bg : backgrounds) {
            View view = getLayoutInflater().inflate(R.layout.bg_card, null, false);

            //Bild setzen
            ImageView backgroundImage = view.findViewById(R.id.ivCardViewBg);
            // Picasso loads the preview resource asynchronously, so the card is added before its
            // image appears.
            Picasso.get().load(bg.res_preview).into(backgroundImage);


            //Name setzen
            if (bg.name.equals(BackgroundManager.DEFAULT)) {
                ((TextView) view.findViewById(R.id.tvCardViewBgName)).setText(getString(R.string.bg_default));
            } else if (bg.name.equals(BackgroundManager.CUSTOM)) {
                ((TextView) view.findViewById(R.id.tvCardViewBgName)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(R.id.tvCardViewBgName)).setText(getString(R.string.bg_custom));
            } else {
                ((TextView) view.findViewById(R.id.tvCardViewBgName)).setText(bg.name);
            }
            view.setOnTouchListener(new ButtonEffectListener(view));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default and named backgrounds are applied and the screen closes; the custom
                    // card instead keeps the screen open until a photo comes back.
                    if (bg.name.equals(BackgroundManager.DEFAULT)) {
                        BackgroundManager.getInstance(preffy).changeToDefault();
                        finish();
                    } else if (bg.name.equals(BackgroundManager.CUSTOM)) {
                        // The literal key equals Preffy.PREMIUM; without the flag only a toast is
                        // shown and no picker opens.
                        if (!preffy.getBool("BOHO_WED_PREMIUM")) {
                            CustomToast.createCustomToast(getString(R.string.only_with_premium), R.drawable.premium_120, ChangeBackgroundActivity.this);
                        } else {
                            // Only asks for the permission; the picker starts right away without
                            // waiting for the user's answer.
                            requestPermission();
                            Intent i = new Intent(
                                    Intent.ACTION_PICK);
                            i.setType("image/*");

                            startActivityForResult(i, SELECT_PHOTO);
                        }
                    } else {
                        BackgroundManager.getInstance(preffy).changeBackground(bg);
                        finish();
                    }
                }
            });
            llCardViews.addView(view);
        }

    }

    /**
     * Size of the default display in pixels, read fresh on each call.
     */
    private Point getDim() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code is ignored, and the activity stays open.
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            try {
                Uri selectedImage = data.getData();
                // The DATA column holds the file system path of the picked image, which
                // BitmapFactory and ExifInterface need instead of the content Uri.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};


                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    // Closed in finally so the cursor is released even when reading the path
                    // throws.
                    cursor.close();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outWidth = getDim().x;
                options.outHeight = getDim().y;
                // RGB_565 stores 2 bytes per pixel instead of 4, so a 4000 x 3000 photo takes
                // about 24 MB rather than 48 MB in memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap imageBitmap = BitmapFactory.decodeFile(picturePath, options);



                //picturePath ist der Pfad des Bildes

                ExifInterface exif = null;
                try {
                    // EXIF is read only on API 23 and up with storage permission granted;
                    // otherwise exif stays null, the permission is asked for again and this photo
                    // is kept unrotated.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        } else {
                            File pictureFile = new File(picturePath);
                            exif = new ExifInterface(pictureFile.getAbsolutePath());

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int orientation = ExifInterface.ORIENTATION_NORMAL;

                // Images without an orientation tag count as normal.
                if (exif != null)
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                // Only the three pure rotations are corrected. A 4000 x 3000 photo tagged
                // ROTATE_90 comes out 3000 x 4000, while mirrored orientations fall to default and
                // stay as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageBitmap = rotateBitmap(imageBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageBitmap = rotateBitmap(imageBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageBitmap = rotateBitmap(imageBitmap, 270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }


                // A null path means compressing failed; then the background is not changed and the
                // screen stays open.
                String filePath = saveBitmapToOtherFolder(imageBitmap);
                if (filePath != null) {
                    BackgroundManager.getInstance(preffy).changeToCustom();
                    finish();
                }


            } catch (Exception e) {
                // Any failure on the way, such as missing data, no cursor row or a failed decode,
                // is only logged and leaves the current background unchanged.
                e.printStackTrace();
            }

        }
    }

    /**
     * Below API 23 the permission is granted at install time, so nothing is asked there.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Rotates about the origin; createBitmap sizes the result to the rotated bounds and filters it
     * smoothly. If memory runs out, the unrotated source is returned instead of failing.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            return source;
        }
    }

    /**
     * Each call writes a new file named with the current time in milliseconds, stores its path
     * under CUST_BG and returns it; it returns null when JPEG compression fails.
     */
    private String saveBitmapToOtherFolder(Bitmap bmp) throws IOException {
        String file_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                "/boho_" + System.currentTimeMillis() + "_bg.jpg";
        File dir = new File(file_path).getParentFile();
        if (!dir.exists()) {
            // A folder that cannot be created is only logged; the FileOutputStream below then
            // throws, and the caller's catch handles it.
            if (dir.mkdirs()) {
                Log.d("Boho", "Dir created");
            } else {
                Log.d("Boho", "Dir not created");
            }
        }
        FileOutputStream out = new FileOutputStream(file_path);

        // The stream is closed either way; on a failed compress the partial file is deleted and
        // null is returned.
        boolean compress = false;
        try {
            // Quality 95 of 100 keeps the file close to the decoded image.
            compress = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
            if (!compress) {
                new File(file_path).delete();
            }
        }
        if (compress) {
            Log.d("Boho", "Compressing successful");
            // The path is saved before returning, so the caller's changeToCustom runs only after
            // the new file is on record.
            preffy.put(Preffy.CUST_BG,file_path);
            return file_path;
        } else {
            Log.d("Boho", "Compressing failure");
            return null;
        }

    }
}
