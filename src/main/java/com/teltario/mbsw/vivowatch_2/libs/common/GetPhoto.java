/*
 * Builds camera, gallery and crop intents for the hosting Activity, and writes and reads bitmaps
 * in an app-specific images folder. The Context given to the constructor is kept in a static field
 * shared by every instance, and it is cast to Activity when the camera or gallery is launched.
 * setFamilyImage ties the parts together: it matches a family member against the JSON list held by
 * UserConfigs and shows the saved local file when the image URL is unchanged and a path is stored.
 * Otherwise it downloads the picture on a background task, rounds its corners, saves it with
 * saveBitmap under getImageFolderPath, and writes the updated list back as JSON.
 */
package com.teltario.mbsw.vivowatch_2.libs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.teltario.mbsw.vivowatch_2.libs.database.FamilyShare;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.ImageUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class GetPhoto {
    private static final String TAG = Tag.Companion.getHEADER() + GetPhoto.class.getSimpleName();

    /**
     * Static, so the Context from the most recently constructed instance is used by all instances;
     * it must be an Activity for getByCamera and getFromGallery.
     */
    private static Context sContext = null;
    /**
     * Singleton that holds the family list JSON; setFamilyImage reads it and writes it back.
     */
    private UserConfigs mUserConfig = UserConfigs.getInstance();

    /**
     * Has a slash on both sides, so a folder name can be appended directly and an empty folder
     * name yields a path ending in "/images/".
     */
    private static final String IMAGE = "/images/";

    /**
     * Passed to startActivityForResult, so the Activity's result callback receives the same code
     * and can tell which request finished (0x0100 is 256, 0x0101 is 257, 0x0102 is 258).
     */
    public static final int REQUEST_CODE_CAMERA = 0x0100;
    public static final int REQUEST_CODE_GALLERY = 0x0101;
    public static final int REQUEST_CODE_CROP = 0x0102;

    public GetPhoto(Context context){
        sContext = context;
    }

    /**
     * The camera app writes the full-size photo to the given uri through EXTRA_OUTPUT, and the
     * result arrives with REQUEST_CODE_CAMERA.
     */
    public void getByCamera(final Uri uri) {
        final Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) sContext).startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Opens a picker over external media images, and the chosen item's content uri comes back with
     * REQUEST_CODE_GALLERY.
     */
    public void getFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) sContext).startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Fixes the aspect ratio at 1:1 and uses outputSize for both sides, so 300 asks for a 300x300
     * crop.
     */
    public Intent cropSquareImage(Uri srcUri, Uri saveUri, int outputSize){
        return cropSquareImage(srcUri, saveUri, 1, 1, outputSize, outputSize);
    }

    /**
     * Only builds the intent: the caller launches it. Every extra is read by whichever app handles
     * this crop action.
     */
    public Intent cropSquareImage(Uri srcUri, Uri saveUri, int aspectX, int aspectY, int outputX, int outputY){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        //outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Asks for the cropped bitmap in the result data, while EXTRA_OUTPUT below also names
        // saveUri as the file target.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra("scale", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * The Android Uri is converted to java.net.URI and then to File, so only a file: uri works.
     * Any other scheme makes the File constructor throw, and that exception is caught and logged
     * like every other write error. The stream is closed in finally even when compress fails.
     */
    public void saveImage(final Bitmap bm, final  Uri uri){
        FileOutputStream fos = null;
        try {
            final URI fileUri = new URI(uri.toString());
            final File file = new File(fileUri);

            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect here.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "[saveImage] ex: " + ex.toString());
        } finally {
            try {
                if(null != fos) {
                    fos.close();
                }
            }catch (IOException ex){
                ex.printStackTrace();
                Log.e(TAG, "[saveImage] IOEx.");
            }catch (Exception ex){
                Log.e(TAG, "[saveImage] ex: " + ex.toString());
            }
        }
    }

    /**
     * Writes the bitmap as <folder path>/<fileName>.jpg at full JPEG quality. For example, folder
     * "family" and fileName "user1" give .../images/family/user1.jpg. It returns the result of
     * compress, or false when opening or writing the file throws an IOException.
     */
    public boolean saveBitmap(Bitmap bitmap, Context context ,String folder, String fileName) {
        boolean saveSuccess = false;
        String bitmapPath = getImageFolderPath(context, folder);

        Log.v(TAG, String.format("[saveBitmap] FilePath = %s.", bitmapPath));

        File fileFolder = new File(bitmapPath);
        // getImageFolderPath has already tried mkdirs, so this only acts when that attempt left no
        // folder.
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }

        final String bitmapName = fileName + ".jpg";

        File myCaptureFile = new File(fileFolder, bitmapName);
        try (final FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
            saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch (IOException ex){
            ex.printStackTrace();
            return false;
        }

        return saveSuccess ? true : false;
    }

    /**
     * Returns null when the file is missing, when decodeFile cannot decode it, or when an
     * exception is caught.
     */
    public Bitmap loadImage(String filePath){
        Bitmap image = null;

        try {
            Log.v(TAG, String.format("[loadImage] FilePath = %s.", filePath));

            File file = new File(filePath);
            if (file.exists()) {
                image = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                Log.d(TAG, "[loadImage] Image doesn't exist.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "[loadImage] ex: " + ex.toString());
        }
        return image;
    }

    /**
     * fileName is taken as relative to the images root, because the empty folder name leaves the
     * root ending in "/images/". For example, "family/user1.jpg" resolves under that root.
     */
    public Bitmap loadImage(Context context, String fileName){
        Bitmap image = null;

        try {
            String filePath = getImageFolderPath(context, "") + fileName;

            Log.v(TAG, String.format("[loadImage] FilePath = %s.", filePath));

            File file = new File(filePath);
            if (file.exists()) {
                image = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                Log.d(TAG, "[loadImage] Image doesn't exist.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "[loadImage] ex: " + ex.toString());
        }
        return image;
    }

    /**
     * Chooses the app's external files area when external storage is mounted, and otherwise the
     * external cache, falling back to the internal cache when getExternalCacheDir returns null. It
     * creates the folder with mkdirs before returning the path. No separator is added after
     * folderName.
     */
    public String getImageFolderPath(Context context, String folderName){
        String folderPath = null;

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // The MEDIA_MOUNTED constant string is passed as the type argument, so it becomes the
            // name of a subdirectory under the external files directory.
            folderPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath() + IMAGE + folderName;
        }else{
            final File cacheDir = (null != context.getExternalCacheDir()) ? context.getExternalCacheDir() : context.getCacheDir();
            folderPath = cacheDir.getAbsolutePath() + IMAGE + folderName;
        }

        try {
            final File imageFolder = new File(folderPath);
            boolean exists = (true == imageFolder.exists()) ? true : false;
            if (!exists) {
                Log.d(TAG, "[getImageFolderPath] Folder doesn't exist.");
                imageFolder.mkdirs();
            }
        } catch (Exception ex) {
            Log.e(TAG, "[getImageFolderPath] ex: " + ex.toString());
        }

        return folderPath;
    }

    /**
     * Only the first stored entry whose account matches familyShare is considered. When no stored
     * entry matches, nothing is loaded or shown. The mImagePath written back comes from the
     * caller's list at familyImagePosition, not from the stored list.
     */
    public void setFamilyImage(final Context context, final ArrayList<FamilyShare> mFamilyShareList,
                               final FamilyShare familyShare, final ImageView familyImage, final int familyImagePosition, final String familyListPath){
        String jsonFamilyList = mUserConfig.getFamilyList();
        Log.d(TAG, "getView: jsonFamilyList = " + jsonFamilyList);

        // An empty stored string means no list has been saved yet; the else branch at the end
        // seeds it.
        if(!jsonFamilyList.equals("")){
            final Gson gson = new Gson();
            final Type familyShareListType = new TypeToken<List<FamilyShare>>(){}.getType();
            List<FamilyShare> storedFamilyShareList = new ArrayList<>();
            // The TypeToken supplies the generic List<FamilyShare> type Gson needs. The empty list
            // allocated above is replaced by the parsed result.
            storedFamilyShareList = gson.fromJson(jsonFamilyList, familyShareListType);

            for (int k = 0; k < storedFamilyShareList.size(); k++) {
                if (familyShare.mAccount.equals(storedFamilyShareList.get(k).mAccount)) {
                    Log.d(TAG, "getView: familyShare.mImageUrl.equals(familyShareList.get(k).mImageUrl = " + familyShare.mImageUrl.equals(storedFamilyShareList.get(k).mImageUrl));

                    // The URL is unchanged, so the stored local path is still current whenever it
                    // is non-empty.
                    if (familyShare.mImageUrl.equals(storedFamilyShareList.get(k).mImageUrl)) {
                        Log.d(TAG, "getView: familyShareList.get(k).mImagePath = " + storedFamilyShareList.get(k).mImagePath);

                        if (!storedFamilyShareList.get(k).mImagePath.equals("")) {
                            Bitmap basicImage = loadImage(storedFamilyShareList.get(k).mImagePath);
                            // 300 is the corner radius passed to ImageUtils, the same value the
                            // download branches use.
                            basicImage = ImageUtils.getRoundedCornerBitmap(basicImage, 300);

                            familyImage.setImageBitmap(basicImage);

                        } else {
                            // A URL match with no saved file: download on a background thread.
                            // onPostExecute runs on the UI thread, so updating the ImageView there
                            // is allowed.
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    return ImageUtils.getBitmapFromURL(strings[0]);
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    if(bitmap!=null){
                                        Bitmap roundCorneredBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 300);

                                        // The file name is the account text before the first "@",
                                        // so an account of the form name@domain is saved as
                                        // name.jpg.
                                        final String[] accountSplit = familyShare.mAccount.split("@");

                                        boolean saveBitmapSuccess = saveBitmap(roundCorneredBitmap, context,
                                                familyListPath, accountSplit[0]);

                                        Log.d(TAG, "getView onPostExecute: saveBitmapSuccess = " + saveBitmapSuccess);

                                        if(saveBitmapSuccess){
                                            String familyImagePath = getImageFolderPath(context, familyListPath) + accountSplit[0] + ".jpg";
                                            // Once the path is saved, later calls find a non-empty
                                            // mImagePath and load the file instead of downloading
                                            // again.
                                            mFamilyShareList.get(familyImagePosition).mImagePath = familyImagePath;

                                            final Gson gson = new Gson();
                                            String json = gson.toJson(mFamilyShareList);
                                            mUserConfig.setFamilyList(json);
                                        }

                                        // The image is shown even when saving failed, but nothing
                                        // is shown when the download returns null.
                                        familyImage.setImageBitmap(roundCorneredBitmap);


                                    }
                                }
                            }.execute(familyShare.mImageUrl);

                        }
                    } else {
                        // The URL differs from the stored one, so any saved file is out of date. A
                        // new image is fetched only when a URL is present, and an empty URL leaves
                        // the ImageView unchanged.
                        if (!familyShare.mImageUrl.equals("")) {
                            new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    return ImageUtils.getBitmapFromURL(strings[0]);
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    if(bitmap!=null){
                                        Bitmap roundCorneredBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 300);

                                        final String[] accountSplit = familyShare.mAccount.split("@");

                                        boolean saveBitmapSuccess = saveBitmap(roundCorneredBitmap, context,
                                                familyListPath, accountSplit[0]);

                                        Log.d(TAG, "getView onPostExecute: saveBitmapSuccess2 = " + saveBitmapSuccess);

                                        if(saveBitmapSuccess){
                                            String familyImagePath = getImageFolderPath(context, familyListPath) + accountSplit[0] + ".jpg";
                                            mFamilyShareList.get(familyImagePosition).mImagePath = familyImagePath;

                                            final Gson gson = new Gson();
                                            String json = gson.toJson(mFamilyShareList);
                                            mUserConfig.setFamilyList(json);
                                        }

                                        familyImage.setImageBitmap(roundCorneredBitmap);


                                    }
                                }
                            }.execute(familyShare.mImageUrl);
                        }
                    }
                    // Stops at the first account match, so duplicate accounts later in the stored
                    // list are ignored.
                    break;
                }
            }
        }else{
            // With no stored list, the caller's list is saved as it is and no image is set on this
            // call.
            final Gson gson = new Gson();
            String json = gson.toJson(mFamilyShareList);
            mUserConfig.setFamilyList(json);
        }
    }
}
