/*
 * Lets the user choose the call-screen background: it shows the current one, opens the Crop
 * library's image picker on first creation, crops the picked image to the screen's aspect ratio
 * and saves the cropped file's URI under EXTRA_BACKGROUND_IMAGE. Results flow through
 * onActivityResult: a pick goes to beginCrop, a crop result goes to handleCrop. The default button
 * stores "NONE" so screens fall back to the system wallpaper.
 */
package com.renrevan.call.screen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class CallScreenPickImageActivity extends Activity implements View.OnClickListener {

    ImageView pickedImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_screen_choose_image_activity);

        pickedImageView = (ImageView) findViewById(R.id.pickedImageView);
        pickedImageView.setOnClickListener(this);

        // Same "NONE" rule as CallScreenActivity: no custom image means the wallpaper.
        String imgLocation = Tools.getStringPreferences(this, Constants.EXTRA_BACKGROUND_IMAGE, "NONE");

        if (imgLocation.equals("NONE")) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            pickedImageView.setImageDrawable(wallpaperDrawable);
        } else {
            pickedImageView.setImageURI(Uri.parse(imgLocation));
        }

        LinearLayout backButton = (LinearLayout) findViewById(R.id.callScreenImgChooseBackButton);
        backButton.setOnClickListener(this);

        RippleView chooseDefaultImageButton = (RippleView) findViewById(R.id.callScreenImgChooseDefaultImageButton);
        chooseDefaultImageButton.setOnClickListener(this);

        LinearLayout chooseImageButton = (LinearLayout) findViewById(R.id.callScreenImgChooseChooseButton);
        chooseImageButton.setOnClickListener(this);

        // The picker opens when the screen is first created, not when it is recreated; the choose
        // button opens it again.
        if (savedInstanceState == null) {
            Crop.pickImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // A cancelled pick is ignored; crop results go on with any result code so handleCrop can
        // report errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes the same "cropped" file in the cache directory, so a new crop replaces
        // the old file and the saved URI text stays the same.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // Aspect ratio is the display size divided by 10; a 1080 by 1920 display gives 108 by 192.
        Crop.of(source, destination).withAspect(getWindowManager().getDefaultDisplay().getWidth() / 10, getWindowManager().getDefaultDisplay().getHeight() / 10).start(this);
    }

    /**
     * Created as the activity is built, on the UI thread, so it can set the view; it shows the Uri
     * carried in message.obj.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Uri uri = (Uri) message.obj;
            pickedImageView.setImageBitmap(null);
            pickedImageView.setImageURI(uri);
            Log.d("dim","handleri mej");

            return true;
        }
    });
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Stored as text; the pages and this screen parse it back with Uri.parse.
            Tools.setStringPreferences(this, Constants.EXTRA_BACKGROUND_IMAGE, "" + Crop.getOutput(result));
            Log.d("dim","pref ic heto");
            Message mess = new Message();
            mess.obj = Crop.getOutput(result);
            handler.sendMessage(mess);
            pickedImageView = (ImageView) findViewById(R.id.pickedImageView);
            // Clearing the image first resets the URI the ImageView remembers, so setImageURI with
            // the unchanged URI loads the overwritten file again.
            pickedImageView.setImageBitmap(null);
            pickedImageView.setImageURI(Uri.parse("" + Crop.getOutput(result)));
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a failed crop the library's error message is shown briefly.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callScreenImgChooseBackButton:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.callScreenImgChooseDefaultImageButton:
                // Storing "NONE" makes every screen fall back to the wallpaper, which is previewed
                // here at once.
                Tools.setStringPreferences(getApplicationContext(), Constants.EXTRA_BACKGROUND_IMAGE, "NONE");
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                pickedImageView.setImageDrawable(wallpaperDrawable);
                break;
            case R.id.callScreenImgChooseChooseButton:
                Crop.pickImage(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(CallScreenActivity.REQUEST_PICK_ACTIVITY);
        super.onBackPressed();
    }
}
