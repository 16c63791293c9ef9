/*
 * Shares the app, or a single sound, through the Android chooser. For a sound, createShareIntent
 * prepares a file in the app's external files directory and copies the named raw resource into it
 * as .mp3. It then passes a FileProvider URI for that file to the chooser. shareApp sends a
 * plain-text message built from string resources. getFileName and getResourceId map an index in
 * the raw field array to a name or an id, and return null or -1 when there is no such index.
 */
package com.galtania.animal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ShareController {
    private final Activity activity;


    public ShareController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Checks every field without stopping early, and returns null when the position is out of
     * range.
     */
    private String getFileName(int position) {
        String fname = null;
        Field[] myfields = R.raw.class.getFields();
        for (int placeCount = 0; placeCount < myfields.length; placeCount++) {
            if (position == placeCount) {
                fname = myfields[placeCount].getName();
            }
        }
        return fname;
    }


    // copy from raw resource to public file; false when the copy failed
    private boolean copyPrivateRawResourceToPubliclyAccessibleFile(File path, String fileName) {

        Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile");
        // The name is looked up as a raw resource of this package; names come from the raw field
        // names that ListController stores.
        int resId = activity.getResources().getIdentifier(fileName, "raw", activity.getPackageName());

        InputStream in = null;
        FileOutputStream out = null;
        try {

            in = activity.getResources().openRawResource(resId);
            out = new FileOutputStream(path);

	        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	        byte[] buff = new byte[1024];
	        int read;

	        try {
		        while ((read = in.read(buff)) > 0) {
			        out.write(buff, 0, read);
		        }
	        } catch (IOException e) {
		        // a read or write error leaves the copy incomplete
		        return false;
	        }

        } catch (FileNotFoundException e) {
            Log.d(MainActivity.TAG, "copyPrivateRawResourceToPubliclyAccessibleFile, FileNotFoundException");
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d(MainActivity.TAG,  "copyPrivateRawResourceToPubliclyAccessibleFile, IOException input");
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(MainActivity.TAG,  "copyPrivateRawResourceToPubliclyAccessibleFile, IOException output");
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    /**
     * Same lookup as MainActivity.getResourceId: the field at that index is resolved by name, or
     * -1 is returned when the position is past the end.
     */
    private int getResourceId(int position) {
        int resourceId = -1;
        Field[] myfields = R.raw.class.getFields();

        for (int placeCount = 0; placeCount < myfields.length; placeCount++) {
            if (position == placeCount) {
                String fname = myfields[placeCount].getName();
                resourceId = activity.getResources().getIdentifier(fname, "raw", activity.getPackageName());

                break;
            }
        }
        return resourceId;

    }

    /**
     * The steps must run in this order: getFile clears the directory and returns the target, the
     * copy writes it, and then the URI is built. The authority must match the FileProvider
     * declared for the app. The read grant lets the chosen app open the URI. Nothing is shared
     * when the copy fails.
     */
    void createShareIntent(String fileName) {

        File file = getFile(fileName);
        if (!copyPrivateRawResourceToPubliclyAccessibleFile(file, fileName)) return;

        Uri uri = FileProvider.getUriForFile(activity, "com.galtania.animal.fileprovider", file);
        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("audio/*")
                .setStream(uri)
                .setChooserTitle(R.string.share_file_title)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(intent);

    }

    private File getFile(String fileName) {

        File storageDir = activity.getExternalFilesDir("audio/*");
        if (!storageDir.exists()) {

            storageDir.mkdir();
        }

        for (int i = 0; i < storageDir.listFiles().length; i++) {
            File file = storageDir.listFiles()[i];
            file.delete();

        }

        String fNameExt = fileName.concat(".mp3");
        return new File(storageDir.getAbsolutePath() + "/" + fNameExt);
    }

    /**
     * Builds a plain-text share of a recommendation plus the app store link, with the app name as
     * subject.
     */
    public void shareApp(final MainActivity activity) {

        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

        // The body is a newline, the recommendation, a newline, the link and a final newline.
        String shareBody = "\n" + activity.getString(R.string.share_app_recommendation) + "\n";
        String shareLink = activity.getString(R.string.app_store_link);
        shareBody = shareBody + shareLink + "\n";

        final String chooserTitle = activity.getString(R.string.share_chooser_title);
        intentShare.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(intentShare, chooserTitle));

    }

}
