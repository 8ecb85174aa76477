// Small working replacement of lzy ImagePicker's ImageGridActivity: hands on to the system's image picker or camera and returns the images as ImageItems.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike the library's ImageGridActivity, which shows its own grid of device images and stops
 * selection at the limit, this stub opens the system picker and only cuts the returned list down
 * to the select limit afterwards.
 */
public class ImageGridActivity extends Activity {
    private static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_CAMERA = 1, REQUEST_PICK = 2;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photo = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        Intent intent;
        int request;
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            photo = newFile(".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            request = REQUEST_CAMERA;
        } else {
            ImagePicker picker = ImagePicker.getInstance();
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.isMultiMode() && picker.getSelectLimit() > 1);
            request = REQUEST_PICK;
        }
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException | SecurityException e) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        try {
            if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA && photo != null && photo.length() > 0) {
                items.add(ImageItem.of(photo));
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK && data != null) {
                ImagePicker picker = ImagePicker.getInstance();
                int limit = picker.isMultiMode() ? picker.getSelectLimit() : 1;
                ClipData clip = data.getClipData();
                int count = clip != null ? clip.getItemCount() : data.getData() != null ? 1 : 0;
                for (int i = 0; i < count && items.size() < limit; i++) {
                    items.add(ImageItem.of(copy(clip != null ? clip.getItemAt(i).getUri() : data.getData())));
                }
            }
            // Unlike the library, which opens its own crop screen with the configured crop shape
            // and output size, this stub cuts the centred square at once, with no screen for the
            // user to adjust it.
            if (items.size() == 1 && ImagePicker.getInstance().isCrop()) items.set(0, ImageItem.of(cropSquare(items.get(0).path)));
        } catch (Exception e) {
            items.clear();
        }
        if (!items.isEmpty()) setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }

    private File newFile(String suffix) {
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + suffix);
    }

    private File copy(Uri uri) throws Exception {
        File file = newFile("");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
        }
        return file;
    }

    /** Cuts the centred square out of the image (scaled down to at most 2048 px a side) into a new JPEG. */
    private File cropSquare(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = newFile(".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
