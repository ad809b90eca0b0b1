package com.brarovan.android.customclass.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Class that launches the gallery picker for selecting an image
 */
public class ImagePicker {

    /**
     * request code for launching the picker, change this value if it has conflicts with
     * the one set in the app using the picker
     */
    public static int pickRequestCode = 1;
    public static int lastResult;
    public static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
    public static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    public static Bitmap.CompressFormat webpFormat = Bitmap.CompressFormat.WEBP;

    int imageSize;
    int maxSizeLimit = 4000;

    Activity activity;

    /**
     * Constructor requires the activity which launches the picking activity and receives its result
     * @param activity activity containing the picker
     * @param imageSize requested image size, capped at maxSizeLimit; 0 is replaced by 1
     */
    public ImagePicker(Activity activity, int imageSize) {

        if (imageSize < maxSizeLimit) {
            this.imageSize = imageSize;
        } else {
            this.imageSize = maxSizeLimit;
        }

        if (imageSize == 0) {
            this.imageSize = 1;
        }
        this.activity = activity;

    }

    /**
     * Launches the picker activity
     * @param pickerTitle title for the picker activity, a default title is used if it's empty
     * @return always true
     */
    public boolean pickImage(String pickerTitle) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, pickerTitle.equals("") ? "Magical Camera" : pickerTitle), pickRequestCode);
        return true;
    }

}
