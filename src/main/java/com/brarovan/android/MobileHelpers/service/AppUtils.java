package com.brarovan.android.MobileHelpers.service;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.adapters.SpinnerItemAdapter;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.AccountNumberPattern;
import com.brarovan.android.customclass.BicPattern;
import com.brarovan.android.customclass.IbanPattern;
import com.brarovan.android.customclass.NccPattern;
import com.brarovan.android.customclass.SortCodePattern;
import com.brarovan.android.customclass.dialog.alert.MessageDialogBuilder;
import com.brarovan.smartcash.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Contains all app utilities
 */
public class AppUtils {
    /**
     * Bold font
     */
    public static Typeface boldTypeface;

    /**
     * Regular font
     */
    public static Typeface regularTypeface;

    /**
     * Digits in hex format
     */
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns transparent color based on given percent
     *
     * @param origColor int Input color
     * @param alphaFactor Alpha factor
     * @return int Transparent color
     */
    public static int withAlphaScale(int origColor, float alphaFactor) {
        int origAlpha = Color.alpha(origColor);
        int newAlpha = Math.round(origAlpha * alphaFactor);
        int newColor = Color.argb(newAlpha, Color.red(origColor), Color.green(origColor), Color.blue(origColor));
        return newColor;
    }

    /**
     * Convert Dp to Pixels to adapt the screen densities.
     * @param r int resources
     * @param dp int dpValue
     * @return int value
     */
    public static int dpToPx(Resources r, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Scales a given bitmap
     *
     * @param bitmap
     * @param scaleValue
     * @param bFilter Whether to use bilinear filtering
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleValue, boolean bFilter) {
        int newWidth = Math.round(bitmap.getWidth() * scaleValue);
        int newHeight = Math.round(bitmap.getHeight() * scaleValue);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, bFilter);
    }

    /**
     * Crops a bitmap to a centered square.
     *
     * @param bitmap
     * @param bFilter
     * @return
     */
    public static Bitmap cropToSquare(Bitmap bitmap, boolean bFilter) {
        Bitmap croppedBitmap = bitmap;

        // Check whether its landscape or portrait and crop accordingly.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight());
        } else {
            croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth());
        }

        return croppedBitmap;
    }

    /**
     * Loads a bitmap from the app's image directory
     *
     * @param fileName
     * @param ctx
     * @return Bitmap, or null if the file does not exist
     */
    public static Bitmap loadImage(String fileName, Context ctx) {
        Bitmap b = null;
        try {
            ContextWrapper cw = new ContextWrapper(ctx);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File myPath = new File(directory, fileName);

            b = BitmapFactory.decodeStream(new FileInputStream(myPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns regular font asset
     *
     * @param a AssetManager
     * @return Regular font
     */
    public static Typeface getRegularFont(AssetManager a) {
        return AppUtils.getFont(a, false);
    }

    /**
     * Returns font asset
     *
     * @param a AssetManager
     * @param bBold Whether to use bold font
     * @return Bold font
     */
    public static Typeface getFont(AssetManager a, boolean bBold) {
        if (AppUtils.boldTypeface == null)
            AppUtils.boldTypeface = Typeface.createFromAsset(a, "fonts/CONTIS_FONT_Bold.ttf");
        if (AppUtils.regularTypeface == null)
            AppUtils.regularTypeface = Typeface.createFromAsset(a, "fonts/CONTIS_FONT_Regular.ttf");

        return bBold ? AppUtils.boldTypeface : AppUtils.regularTypeface;
    }

    /**
     * Returns display metrics using a specified <code>Context</code>
     * @param context <code>Context</code> context
     * @return <code>DisplayMetrics</code> display metrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns a fixed or dynamic greeting
     *
     * @return String greeting
     */
    public static String getGreeting() {
        // Get 24-hour time format to figure out what greeting to use
        String hour = AppUtils.formatDate(new Date(), "HH");
        int nHour = Integer.parseInt(hour);

        if(nHour >= 3 && nHour < 12) {
            return "Good Morning"; // 3 AM
        }
        else if(nHour >= 12 && nHour < 17) {
            return "Good Afternoon"; // 12 PM
        }
        else if (nHour >= 17 && nHour < 21) {
            return "Good Evening"; // 5 PM
        }
        else {
            return "Hello";
        }
    }

    public static String formatAmount(double amount) {
        String amountText = "";
        if (amount > 0)
            amountText = String.format(Locale.US, "%.2f", amount);

        return amountText;
    }

    /**
     * Reads an amount typed by the user (major units, e.g. "1,250.50"); the inverse of formatAmount.
     *
     * @param amountText text of an amount field
     * @return the amount, or 0 when the text holds no number
     */
    public static double parseAmount(String amountText) {
        if (amountText == null) {
            return 0;
        }
        String digits = amountText.replaceAll("[^0-9.\\-]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param n Number
     * @return String as ordinal
     */
    public static String toOrdinal(int n) {
        String value = String.valueOf(n);
        if (value.endsWith("1") && !value.endsWith("11"))
            return value + "st";
        else if (value.endsWith("2") && !value.endsWith("12"))
            return value + "nd";
        else if (value.endsWith("3") && !value.endsWith("13"))
            return value + "rd";
        else
            return value + "th";
    }

    /**
     * Pads a string with zeros
     *
     * @param length
     * @param value
     * @return
     */
    public static String padWithZeros(int length, String value) {
        String stringValue = value;

        if (value != null && value.length() > 0){
            int intVal = Integer.parseInt(value);
            stringValue = String.format("%0" + length + "d", intVal);
        }

        return stringValue;
    }

    /**
     * Validate MPIN.
     *
     * @param r
     * @param newMpin
     * @return
     */
    public static String validateMpin(Resources r, String newMpin) {
        int mpinMsg;
        if (newMpin.trim().length() != r.getInteger(R.integer.system_mpin_length)) {
            mpinMsg = R.string.MPIN_ERR_MPIN_LENGTH;
        }
        else if (isSequentialMpin(newMpin, r) || isDescendingMpin(newMpin, r)) {
            mpinMsg = R.string.MPIN_LBL_INVALID_MPIN;
        }
        else {
            return "";
        }

        return ResourceHelper.getString(r, mpinMsg);
    }

    /**
     * Saves a bitmap into the device internal storage
     *
     * @param bitmap Bitmap
     * @param ctx Context
     * @param imageName String
     * @return String directory path
     */
    public static String saveBitmap(Bitmap bitmap, Context ctx, String imageName) {
        ContextWrapper cw = new ContextWrapper(ctx);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, imageName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns the SHA-256 of a String
     *
     * @param s String
     * @return String
     */
    public static final String sha256Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(s.getBytes("UTF-16LE"));
            String hashString =  toHex(hash);

            if (hashString.length() < 32){
                Log.e("ERROR IN HASH", "Unexpected hash length: " + hashString.length());
            }

            return hashString.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the first letter of each word of a name
     * Example: Jane Doe JD
     *
     * @param name String
     * @param length Maximum number of initials
     * @return initials String
     */
    public static String getInitials(String name, int length) {
        String initials = "";
        for (int i = 0; i < name.split(" ").length; i++) {
            if (initials.length() == length) {
                break;
            }

            String string = name.split(" ")[i];

            if (!string.isEmpty())
                initials += string.charAt(0);
        }
        return initials.toUpperCase();
    }

    /**
     * Appends the ampersand symbol after each item in an ArrayList
     *
     * @param items String
     * @return String
     */
    public static String joinWithAmpersand(ArrayList<String> items){
        String myString = "";
        for (String item: items) {
            myString += item + "&";
        }
        return myString;
    }

    /**
     * Validation for mpin with sequence values
     */
    public static boolean isSequentialMpin(String value, Resources r) {
        int i = Integer.parseInt(value.substring(0, 1));

        String mpin = "";
        for (int j = i; j < r.getInteger(R.integer.system_mpin_length) + i; j++) {
            mpin += j;
        }

        if (mpin.equalsIgnoreCase(value)) {
            return true;
        }

        return isRepeatedDigits(value);
    }

    /**
     * Validation for mpin with descending values
     */
    public static boolean isDescendingMpin(String value, Resources r) {
        int i = Integer.parseInt(value.substring(0, 1));

        String mpin = "";
        for (int j = i; j > i - r.getInteger(R.integer.system_mpin_length); j--) {
            mpin += j;
        }

        if (mpin.equalsIgnoreCase(value)) {
            return true;
        }

        return isRepeatedDigits(value);
    }

    /**
     * Validation for mpin with repeated values
     */
    public static boolean isRepeatedDigits(String mpin) {
        String firstChar = mpin.substring(0, 1);

        String wholePin = "" + firstChar + firstChar + firstChar + firstChar + firstChar;

        if (mpin.equalsIgnoreCase(wholePin)) {
            return true;
        }

        return false;
    }

    /**
     * Date to JSON Date formatter
     *
     * @param date Date to convert
     * @return JSON-Date formatted string
     */
    public static String toJsonDate(Date date) {
        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(date); // sets calendar time/date

        // Date(UnixUTCMilliSeconds+UTCOffsetInMilliSeconds+DSTOffsetInMilliSeconds)
        return "/Date(" + (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) + ")/";
    }

    /**
     * Returns date string formatted using a specified date format
     *
     * @param date Date to convert
     * @param format String Date
     *
     * @return Date string formatted using a specified date format
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Converts bytes to an upper-case hex string
     *
     * @param bytes
     * @return
     */
    public static String toHex(byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Parse Date from String
     *
     * @param str String to convert
     * @param format String Date
     *
     * @return The parsed date, or the minimum date if parsing fails
     */
    public static Date parseDate(String str, String format) {
        Date date = AppUtils.getMinDate();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            date = sdf.parse(str);
        } catch(Exception ex) { }

        return date;
    }

    /**
     * Cancels a dialog from its onCreate: show() adds the window only after onCreate and onStart
     * return, so the cancel runs once the dialog is attached.
     */
    public static void cancelOnceShown(final Dialog dialog) {
        dialog.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        });
    }

    /**
     * Displays a dialog message without a title.
     *
     * @param ctx Context
     * @param msg String
     */
    public static void showMessage(Context ctx, String msg) {
        showMessageDialog(ctx, "", msg);
    }

    /**
     * Displays a dialog message with a title.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     */
    public static void showMessageDialog(Context ctx, String title, String msg) {
        showConfirmDialog(ctx, title, msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
    }

    /**
     * Displays a confirmation dialog.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     * @param listener DialogInterface.OnClickListener
     */
    public static void showConfirmDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener listener) {
        if(ctx == null) {
            return;
        }

        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ctx);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveListener(listener);
        dialogBuilder.setPositiveButtonRes(R.string.COMMON_BTN_OK);
        dialogBuilder.show();
    }

    /**
     * Displays a confirmation dialog with ok and cancel buttons.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     * @param okListener DialogInterface.OnClickListener
     * @param cancelListener DialogInterface.OnClickListener
     */
    public static void showOkCancelDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        if(ctx == null) {
            return;
        }

        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ctx);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButtonRes(R.string.COMMON_BTN_OK);
        dialogBuilder.setPositiveListener(okListener);
        dialogBuilder.setNegativeButtonRes(R.string.COMMON_BTN_CANCEL);
        dialogBuilder.setNegativeListener(cancelListener);
        dialogBuilder.show();
    }

    /**
     * Displays a dialog o message with a title and button.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     * @param buttonText String
     * @param listener DialogInterface.OnClickListener
     */
    public static void showDialogWithButton(Context ctx, String title, String msg, String buttonText, DialogInterface.OnClickListener listener) {
        if(ctx == null) {
            return;
        }

        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ctx);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveListener(listener);
        dialogBuilder.setPositiveButtonText(buttonText);
        dialogBuilder.show();
    }

    /**
     * Displays a confirmation dialog with two buttons.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     * @param leftBtn String
     * @param rightBtn String
     * @param leftListener OnClickListener
     * @param rightListener DialogInterface.OnClickListener
     */
    public static void showDialogWithTwoButtons(Context ctx, String title, String msg, String leftBtn, String rightBtn, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        if(ctx == null) {
            return;
        }

        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ctx);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButtonText(leftBtn);
        dialogBuilder.setPositiveListener(leftListener);
        dialogBuilder.setNegativeButtonText(rightBtn);
        dialogBuilder.setNegativeListener(rightListener);
        dialogBuilder.show();
    }

    /**
     * Displays a dialog  o message with a title and button.
     *
     * @param ctx Context
     * @param title String
     * @param msg String
     * @param leftBtn String
     * @param rightBtn String
     * @param leftListener OnClickListener
     * @param rightListener DialogInterface.OnClickListener
     * @param customView View
     */
    public static void showCustomDialog(Context ctx, String title, String msg, String leftBtn, String rightBtn, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, View customView) {
        if(ctx == null) {
            return;
        }

        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ctx);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButtonText(leftBtn);
        dialogBuilder.setPositiveListener(leftListener);
        dialogBuilder.setNegativeButtonText(rightBtn);
        dialogBuilder.setNegativeListener(rightListener);
        dialogBuilder.setCustomView(customView);
        dialogBuilder.show();
    }

    /**
     * Displays a list dialog. Clicking an item with result into an action.
     *
     * @param ctx Context
     * @param title String
     * @param items List
     * @param listener DialogInterface.OnClickListener
     */
    public static void showListDialog(Context ctx, String title, List items, DialogInterface.OnClickListener listener) {
        showCancelableListDialog(ctx, title, true, items, listener);
    }

    public static void showListDialogWithCancel(Context ctx, String title, List items, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        showCancelableListDialogWithCancel(ctx, title, true, items, listener, onCancelListener);
    }

    public static void showAdapterDialog(Context ctx, String title, boolean cancelable, BaseAdapter adapter, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = null;
        if (AppUtils.isListTooTall(ctx, adapter)) {
            builder = new AlertDialog.Builder(ctx, R.style.DialogSlideAnim);
        }
        else {
            builder = new AlertDialog.Builder(ctx, R.style.DialogSlideAnimLimited);
        }

        if (title != null && !title.isEmpty()) {
            builder.setCustomTitle(AppUtils.createDialogHeader(ctx, title));
        }

        builder.setAdapter(adapter, listener);
        builder.setOnCancelListener(onCancelListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        ListView list = dialog.getListView();
        list.setPadding(0, 0, 0, 0);
        list.setDivider(new ColorDrawable(ctx.getResources().getColor(R.color.VIEW_BORDER_COLOR)));
        list.setDividerHeight((int) ctx.getResources().getDimension(R.dimen.border_size));

        Window w = dialog.getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();
        wlp.gravity = Gravity.BOTTOM;

        dialog.show();
    }

    /**
     * Displays a list dialog. Clicking an item with result into an action.
     *
     * @param ctx Context
     * @param title String
     * @param cancelable Boolean
     * @param items List
     * @param listener DialogInterface.OnClickListener
     */
    public static void showCancelableListDialog(Context ctx, String title, boolean cancelable, List items, DialogInterface.OnClickListener listener) {
        showCancelableListDialogWithCancel(ctx, title, cancelable, items, listener, null);
    }

    public static void showCancelableListDialogWithCancel(Context ctx, String title, boolean cancelable, List items, final DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
        BaseAdapter adapter = new SpinnerItemAdapter(ctx, items);

        showAdapterDialog(ctx, title, cancelable, adapter, listener, onCancelListener);
    }

    /**
     * Determines if the views within the BaseAdapter if all the data will fit to the size of the screen
     *
     * @param ctx
     * @param adapter
     * @return
     */
    public static boolean isListTooTall(Context ctx, BaseAdapter adapter) {
        ListView temp = new ListView(ctx);

        int totalHeight = 0;
        try {
            View listItem = adapter.getView(0, null, temp);
            if(listItem != null) {
                listItem.measure(0, 0);
                totalHeight = listItem.getMeasuredHeight();
                totalHeight *= adapter.getCount();
                totalHeight += (temp.getDividerHeight() * adapter.getCount());
            }
        } catch(Exception ex) {
            totalHeight = 0;
        }

        int maxHeight = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.60);
        return totalHeight == 0 || totalHeight > maxHeight;
    }

    public static boolean isValidEmail(String emailAddress) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * Checks if a string is Numeric
     *
     * @param strNum String
     * @return {@code Boolean}
     */
    public static boolean isNumeric(String strNum) {
        boolean output = true;

        String decimal = "-?\\d+(.\\d+)?";
        if(!strNum.matches(decimal)) {
            output = false;
        }

        return output;
    }

    public static int dimenToPixels(Resources r, int dimen){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dimen, r.getDisplayMetrics());
    }

    /**
     * Create standard dialog header using specified label.
     * @param ctx
     * @param label
     * @return
     */
    public static View createDialogHeader(Context ctx, String label) {
        LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hView = factory.inflate(R.layout.dp_header, null);

        TextView txtTitle = (TextView) hView.findViewById(R.id.dp_txtTitle);
        txtTitle.setTypeface(AppUtils.getFont(ctx.getAssets(), true));
        txtTitle.setTextColor(ctx.getResources().getColor(R.color.HELP_MAIN));
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ctx.getResources().getInteger(R.integer.medium_text_size));
        txtTitle.setText(label);

        return hView;
    }

    /**
     * Returns a unique device id for the device
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ContisMobileApp.PREFS_NAME, 0);
        String deviceUid = settings.getString(ContisMobileApp.KEY_DEVICE_ID, "");

        if(deviceUid.isEmpty()) {
            SharedPreferences.Editor editor = settings.edit();

            try {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        tManager.getDeviceId() != null) {
                    deviceUid = tManager.getDeviceId();
                } else {
                    deviceUid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                }
            } catch(Exception ex) {
                deviceUid = UUID.randomUUID().toString();
            }

            deviceUid = deviceUid + "_" + ApiConfig.getSchemeCode();
            editor.putString(ContisMobileApp.KEY_DEVICE_ID, deviceUid);
            editor.commit();
        }

        ApiConfig.setDeviceId(deviceUid);
        return deviceUid;
    }

    /**
     * Convert DateTime value into a compact string representation.
     *
     * @param date
     * @return
     */
    public static String toCompactDateString(Date date) {
        if(date.equals(AppUtils.getMinDate())) {
            return "00010101000000";
        } else {
            return AppUtils.formatDate(date, "yyyyMMddHHmmss");
        }
    }

    public static List<String> getWeekdayNames() {
        List<String> items = new ArrayList<String>();

        items.add("Monday");
        items.add("Tuesday");
        items.add("Wednesday");
        items.add("Thursday");
        items.add("Friday");

        return items;
    }

    public static List<String> getDayNumbers(int maxDay) {
        List<String> items = new ArrayList<String>();

        for(int x = 1; x <= maxDay; x++) {
            items.add(String.format("%d", x));
        }

        return items;
    }

    public static String getInstallId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ContisMobileApp.PREFS_NAME, 0);
        String installId = settings.getString(ContisMobileApp.KEY_INSTALL_ID, "");

        if(installId.isEmpty()) {
            SharedPreferences.Editor editor = settings.edit();
            installId = UUID.randomUUID().toString();
            editor.putString(ContisMobileApp.KEY_INSTALL_ID, installId);
            editor.commit();
        }

        return installId;
    }

    /**
     * Parse JSON Date.
     *
     * @param jsonDate String to convert
     * @return Date object
     */
    public static Date parseJsonDate(String jsonDate) {
        if(!jsonDate.startsWith("/Date(") || !jsonDate.endsWith(")/")) {
            return getMinDate();
        }

        String dateTime = jsonDate.substring("/Date(".length(), jsonDate.indexOf(")/"));
        if(dateTime.contains("+")) {
            dateTime = dateTime.split("\\+")[0];
        } else if(dateTime.lastIndexOf("-") > 0) {
            dateTime = dateTime.substring(0, dateTime.lastIndexOf("-"));
        }

        Date date = new Date(Long.parseLong(dateTime));
        return date;
    }

    public static List<String> getMonthNames() {
        List<String> items = new ArrayList<String>();

        items.add("January");
        items.add("February");
        items.add("March");
        items.add("April");
        items.add("May");
        items.add("June");
        items.add("July");
        items.add("August");
        items.add("September");
        items.add("October");
        items.add("November");
        items.add("December");

        return items;
    }

    public static Date parseJsonDateWithOffset(String jsonDate) {
        if(!jsonDate.startsWith("/Date(") || !jsonDate.endsWith(")/")) {
            return getMinDate();
        }

        String dateTime = jsonDate.substring("/Date(".length(), jsonDate.indexOf(")/"));
        String offset = "0000";
        int offsetSign = 1;
        if(dateTime.contains("+")) {
            offset = dateTime.split("\\+")[1];
            dateTime = dateTime.split("\\+")[0];
        } else if(dateTime.lastIndexOf("-") > 0) {
            // A leading minus belongs to the timestamp, not to the offset
            offsetSign = -1;
            offset = dateTime.substring(dateTime.lastIndexOf("-") + 1);
            dateTime = dateTime.substring(0, dateTime.lastIndexOf("-"));
        }

        int offsetMinutes = (Integer.parseInt(offset.substring(2)) + Integer.parseInt(offset.substring(0, 2)) * 60) * 60 * 1000;
        long realDate = Long.parseLong(dateTime);
        realDate += offsetSign * offsetMinutes;

        Date date = new Date(realDate);
        return date;
    }

    public static List<String> getYearRange() {
        List<String> items = new ArrayList<String>();

        int startYear = Integer.parseInt(AppUtils.formatDate(new Date(), "yyyy"));
        for(int x = startYear; x < startYear + 50; x++) {
            items.add("" + x);
        }

        return items;
    }

    public static ArrayList<String> getDayOfMonths() {
        ArrayList<String> mArrayList = new ArrayList<>();

        for(int x = 1; x <= 31; x++) {
            mArrayList.add(String.format("%d", x));
        }

        return mArrayList;
    }

    public static String maskString(String value) {
        String newStr = value.length() < 8 ? AppUtils.padWithZeros(8 - value.length(), value) : value;
        newStr = "****" + newStr.substring(4);

        return newStr;
    }

    /**
     * Return date representing minimum allowed date value.
     *
     * @return Minimum allowed date representation
     */
    public static Date getMinDate() {
        // Create calendar instance with UTC time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        cal.set(1, Calendar.JANUARY, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Return date representing maximum allowed date value.
     *
     * @return Maximum allowed date representation
     */
    public static Date getMaxDate() {
        // Create calendar instance with UTC time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        cal.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Helper function to validate the IBAN length.
     *
     * @param iban String to check
     * @return 0 if valid, otherwise the error message resource id
     */
    public static int validateIbanLength(String iban) {
        int errorResId = 0;
        if(iban.length() < 5 || iban.length() > 35) {
            errorResId = R.string.PAYMENTS_ERR_INVALID_IBAN_INCORRECT;
        }

        return errorResId;
    }

    /**
     * Checks whether the value matches the first value pattern.
     *
     * @param value String to check
     */
    public static boolean matchesAccountNumberPattern(String value){
        return value.matches(AccountNumberPattern.getPattern());
    }

    /**
     * Checks whether the value matches the second value pattern.
     *
     * @param value String value to check
     */
    public static boolean matchesSortCodePattern(String value){
        return value.matches(SortCodePattern.getPattern());
    }

    /**
     * Checks whether the value matches the third value pattern.
     *
     * @param value String value to check
     */
    public static boolean matchesIbanPattern(String value){
        return value.matches(IbanPattern.getPattern());
    }

    /**
     * Checks whether the value matches the fourth value pattern.
     *
     * @param value String value to check
     */
    public static boolean matchesBicPattern(String value){
        return value.matches(BicPattern.getPattern());
    }

    /**
     * Checks whether the value matches the fifth value pattern.
     *
     * @param value String value to check
     */
    public static boolean matchesNccPattern(String value){
        return value.matches(NccPattern.getPattern());
    }

    /**
     * Validate the Bic Code, characters, length and string
     * @param bic String Bic code
     * @return The validation bic code
     */
    public static int validateBic(String bic){
        int errorResId = 0;
        if(bic.length() < 8 || bic.length() > 11) {
            errorResId = R.string.PAYMENTS_ERR_INVALID_BIC;
        } else if(bic.substring(0, 4).matches("[0-9.]*")) {
            errorResId = R.string.PAYMENTS_ERR_INVALID_BIC_INCORRECT;
        }

        return errorResId;
    }

    /**
     * Validate NCC
     * @param ncc String Ncc code
     * @return The validation Ncc code
     */
    public static int validateNcc(String ncc){
        int errorResId = 0;

        if(!ncc.matches("[a-zA-Z0-9]*")) {
            errorResId = R.string.PAYMENTS_ERR_NCC_INVALID;
        } else if(ncc.length() < 5 || ncc.length() > 12) {
            errorResId = R.string.PAYMENTS_ERR_NCC_LENGTH;
        }

        return errorResId;
    }

    /**
     * Validate SortCode
     * @param sortcode String SortCode code
     * @return The validation SortCode code
     */
    public static int validateSortCode(String sortcode){
        int errorResId = 0;

        if(sortcode.trim().length() != 6) {
            errorResId = R.string.PAYMENTS_ERR_INVALID_SORTCODE;
        }

        return errorResId;
    }
}
