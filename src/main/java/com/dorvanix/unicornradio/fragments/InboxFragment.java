/*
 * Collects a listener message (name, email, text, an optional microphone clip of up to 60 seconds
 * and an optional picture) and uploads it through MultiPostAsyncTask, popping itself off the back
 * stack on success. Clicks pass through runtime permission checks into recording, playback or the
 * gallery and camera chooser, and their results land as two temp files in the app's files
 * directory. Those files are the shared state: whether they exist decides what is attached on
 * send, what goes into the saved Bundle and what restoreInstanceState shows, and onCreate deletes
 * them first. isRecording and a null mediaPlayer mark the idle modes, and views must be bound
 * before saved state is restored.
 */
package com.dorvanix.unicornradio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.BitmapHelper;
import com.dorvanix.unicornradio.assets.MultiPostAsyncTask;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own listener for clicks, recorder info and errors, Volley responses, upload
 * progress and the MultiPostAsyncTask callbacks. onClick dispatches by view id, and initViews
 * wires all four buttons to it.
 */
public class InboxFragment extends Fragment implements View.OnClickListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, Response.ErrorListener, Response.Listener<String>, Response.ProgressListener, MultiPostAsyncTask.MultiPostListener {


    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult. They differ
     * from the activity-result codes 1 and 2 declared below.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 4;

    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreInstanceState.
     */
    final static String NAME_KEY = "NAME_KEY";
    final static String EMAIL_KEY="EMAIL_KEY";
    final static String MESSAGE_KEY = "MESSAGE_KEY";
    final static String IMAGE_KEY = "IMAGE_KEY";
    final static String RECORDING_KEY="RECORDING_KEY";
    final static String PLAYING_KEY="PLAYING_KEY";
    final static String PLAY_EXIST_KEY="PLAY_EXIST_KEY";

    /**
     * Both names start with a slash because they are appended directly to
     * getFilesDir().getAbsolutePath(), which has no trailing separator. Recording, image picking,
     * sending, state saving and deleteTempFiles all find the attachments by these paths.
     */
    final static String IMAGE_FILE_NAME = "/tempImage.jpg";
    final static String AUDIO_FILE_NAME = "/audiorecordtest.mp3";

    /**
     * Activity-result request codes. onActivityResult sends both to setPickerImage, so gallery and
     * camera results share one path.
     */
    final static int SELECT_PHOTO = 1 ;

    final static int REQUEST_IMAGE_CAPTURE = 2 ;

    EditText nameEditText;
    EditText emailEditText;
    EditText messageEditText;

    FrameLayout addImageFrameLayout;
    ImageView attachImageView;
    TextView imageTextView;
    ImageView imageView;

    FrameLayout recordStopFrameLayout;
    ImageView recordImageView;
    TextView recordTextView;
    Button playStopButton;

    Button sendButton;


    /**
     * Set to a new recorder in startRecording and released and nulled by stopRecording or by a
     * failed prepare.
     */
    MediaRecorder mMediaRecorder;
    /**
     * Null whenever nothing is playing, and playStopAction uses that to choose between start and
     * stop. startPlaying's failure path and stopPlaying both reset it to null.
     */
    MediaPlayer   mediaPlayer;
    Animation blinkAnimation;
    TextView recordingTextView;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment.
     * timeRunnable touches views through it, so that thread has to be the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Created by startProgressDialog and nulled by closeProgressDialog, so at most one dialog is
     * open at a time.
     */
    ProgressDialog progressDialog;

    /**
     * startRecordTime holds a System.nanoTime stamp while recording. During playback startPlaying
     * resets it to 0 and reuses it as the elapsed-seconds counter that timeRunnable displays.
     */
    long endRecordTime;
    long startRecordTime;
    /**
     * Ticker thread started by startPlaying and interrupted by stopPlaying.
     */
    Thread thread;



    /**
     * True from a started recorder until stopRecording ends it. recordStopAction and
     * onSaveInstanceState branch on it.
     */
    boolean isRecording = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blink listener hides the time text while the record icon's animation runs and shows
        // it again when the animation ends. recordingTextView is bound later in initViews, and the
        // listener reads the field only when an animation fires.
        blinkAnimation= AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                recordingTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordingTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Retaining the instance keeps the recorder, player, ticker thread and progress dialog
        // fields across configuration changes. The views are still rebuilt by onCreateView and
        // refilled from the saved Bundle.
        setRetainInstance(true);
        // Runs when the instance is created, and with a retained instance not again on rotation.
        // Audio or an image left from an earlier session is removed here, because
        // sendInboxMessageToServer attaches whichever temp files exist.
        deleteTempFiles();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a code other than RESULT_OK, and the image state is left as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case SELECT_PHOTO:
                case REQUEST_IMAGE_CAPTURE:
                    setPickerImage(data);
                    break;
                default:
                    break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.record_layout,null);
        initViews(view,savedInstanceState);
        return view;
    }


    /**
     * Binds every view, applies the light or dark palette from Desing, restores saved state, and
     * only then attaches the click listeners.
     */
    private void initViews(View view,Bundle savedInstanceState){

        nameEditText = (EditText)view.findViewById(R.id.nameEditText);
        emailEditText= (EditText)view.findViewById(R.id.emailEditText);
        messageEditText = (EditText)view.findViewById(R.id.messageEditText);

        addImageFrameLayout =(FrameLayout)view.findViewById(R.id.addImageFrameLayout);
        attachImageView =(ImageView)view.findViewById(R.id.attachImageView);
        imageTextView =(TextView)view.findViewById(R.id.imageTextView);

        recordStopFrameLayout = (FrameLayout)view.findViewById(R.id.recordStopButton);
        recordImageView = (ImageView)view.findViewById(R.id.recordImageView);
        recordTextView = (TextView)view.findViewById(R.id.recordTextView);
        recordingTextView= (TextView)view.findViewById(R.id.timeTextView);
        playStopButton = (Button)view.findViewById(R.id.playStopButton);

        sendButton = (Button)view.findViewById(R.id.sendButton);
        imageView= (ImageView)view.findViewById(R.id.imageView);


        // Light mode uses black text and light borders. The else branch mirrors it with white text
        // and dark borders, so a view added to the form needs a color in both branches.
        if (Desing.isLightMode()){

            nameEditText.setTextColor(Color.BLACK);
            nameEditText.setHintTextColor(Color.BLACK);

            emailEditText.setTextColor(Color.BLACK);
            emailEditText.setHintTextColor(Color.BLACK);

            messageEditText.setTextColor(Color.BLACK);
            messageEditText.setHintTextColor(Color.BLACK);

            imageTextView.setTextColor(Color.BLACK);
            attachImageView.setImageResource(R.drawable.light_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_light);


            recordTextView.setTextColor(Color.BLACK);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_light);
            playStopButton.setTextColor(Color.BLACK);
            recordingTextView.setTextColor(Color.BLACK);

            sendButton.setTextColor(Color.BLACK);
            sendButton.setBackgroundResource(R.drawable.button_border_black);

        }else{


            nameEditText.setTextColor(Color.WHITE);
            nameEditText.setHintTextColor(Color.WHITE);

            emailEditText.setTextColor(Color.WHITE);
            emailEditText.setHintTextColor(Color.WHITE);

            messageEditText.setTextColor(Color.WHITE);
            messageEditText.setHintTextColor(Color.WHITE);

            imageTextView.setTextColor(Color.WHITE);
            attachImageView.setImageResource(R.drawable.dark_attache);
            addImageFrameLayout.setBackgroundResource(R.drawable.button_border_dark);




            recordTextView.setTextColor(Color.WHITE);
            recordStopFrameLayout.setBackgroundResource(R.drawable.button_border_dark);
            playStopButton.setTextColor(Color.WHITE);
            recordingTextView.setTextColor(Color.WHITE);


            sendButton.setTextColor(Color.WHITE);
            sendButton.setBackgroundResource(R.drawable.button_border_white);
        }

        if (!Desing.isTabletDevice()){
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // value from Desing must be a valid color string.
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // Restoring runs after all views are bound, because restoreInstanceState touches nearly
        // every field set above.
        if (savedInstanceState!=null){
            restoreInstanceState(savedInstanceState);
        }

        addImageFrameLayout.setOnClickListener(this);
        recordStopFrameLayout.setOnClickListener(this);
        playStopButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NAME_KEY,nameEditText.getText().toString());
        outState.putString(EMAIL_KEY,emailEditText.getText().toString());
        outState.putString(MESSAGE_KEY,messageEditText.getText().toString());
        outState.putBoolean(IMAGE_KEY,imageView.isShown());

        // Recording and playing exclude each other in the saved state: while recording,
        // PLAYING_KEY is forced to false.
        if(isRecording){
            outState.putBoolean(RECORDING_KEY,true);
            outState.putBoolean(PLAYING_KEY,false);
        }else{
            outState.putBoolean(RECORDING_KEY,false);
            if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                outState.putBoolean(PLAYING_KEY,true);
            }else{
                outState.putBoolean(PLAYING_KEY,false);
            }
        }

        // PLAY_EXIST_KEY records whether a finished clip exists, which decides whether the play
        // button and time reappear after restore.
        outState.putBoolean(PLAY_EXIST_KEY,isFileExist(AUDIO_FILE_NAME));
    }

    /**
     * Rebuilds only the view state from the Bundle. The recorder and player objects themselves
     * survive through the retained instance, not through this Bundle.
     */
    void restoreInstanceState(Bundle savedInstanceState){

        // Name and email default to an empty string when missing, while the message is read
        // without a default.
        nameEditText.setText(savedInstanceState.getString(NAME_KEY,""));
        emailEditText.setText(savedInstanceState.getString(EMAIL_KEY,""));
        messageEditText.setText(savedInstanceState.getString(MESSAGE_KEY));
        // Recording branch: shows Stop, restarts the blink and disables attach, play and send,
        // just as startRecording does.
        if(savedInstanceState.getBoolean(RECORDING_KEY,false)){
            recordTextView.setText(R.string.stop);
            recordImageView.startAnimation(blinkAnimation);
            playStopButton.setVisibility(View.INVISIBLE);
            recordingTextView.setVisibility(View.INVISIBLE);
            disableOnRecord(true);
        }else{
            // Playing branch: disables the record button and labels the play button Stop. The
            // PLAY_EXIST_KEY check below then sets the final visibility of the play button and the
            // time.
            if (savedInstanceState.getBoolean(PLAYING_KEY,false)){
                disableOnPlay(true);
                playStopButton.setText(R.string.stop);
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);
            }else{
                disableOnPlay(false);
                playStopButton.setText(R.string.play);
                recordingTextView.setText("00:00");
            }

            if (savedInstanceState.getBoolean(PLAY_EXIST_KEY,false)){
                recordingTextView.setVisibility(View.VISIBLE);
                playStopButton.setVisibility(View.VISIBLE);
            }else{
                recordingTextView.setVisibility(View.INVISIBLE);
                playStopButton.setVisibility(View.INVISIBLE);
            }
        }


        if (savedInstanceState.getBoolean(IMAGE_KEY,false)){
            imageView.setVisibility(View.VISIBLE);
            imageTextView.setText(R.string.remove_image);

            // Waits 500 ms so the re-inflated view has been laid out, because before layout
            // getWidth and getHeight return 0. The view's measured size is then passed with the
            // saved temp JPEG's path to BitmapHelper.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromResource(getActivity().getFilesDir().getAbsolutePath() + IMAGE_FILE_NAME, imageView.getWidth(), imageView.getHeight()));
                }
            }, 500);


        }else{
            imageView.setVisibility(View.GONE);
            imageTextView.setText(R.string.add_image);
        }
    }


    @Override
    public void onClick(View view) {

        // Any other id falls through the switch with no action.
        switch (view.getId()){
            case R.id.addImageFrameLayout:
                checkForStoragePermission();
                break;
            case R.id.recordStopButton:
                recordStopAction();
                break;
            case R.id.playStopButton:
                playStopAction();
                break;
            case R.id.sendButton:
                sendInboxMessageToServer();
                break;
        }
    }

    /**
     * Works as a toggle. When the image is showing, a tap hides it and deletes the temp JPEG so a
     * send no longer attaches it. Otherwise it offers the gallery on the confirm button and the
     * camera on the cancel button.
     */
    public void displayChooseImageDialog(){
        if (imageView.isShown()){
            imageView.setVisibility(View.GONE);
            String imageTempFile = getActivity().getFilesDir().getAbsolutePath() + IMAGE_FILE_NAME;
            File file = new File(imageTempFile);
            if (file.exists()){
                file.delete();
            }
            imageTextView.setText(R.string.add_image);
        }else{
            new SweetAlertDialog(getActivity())
                    .setContentText(getString(R.string.chose_option))
                    .setConfirmText(getString(R.string.photo_gallery))
                    .setCancelText(getString(R.string.cammera))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The picked image's content Uri comes back in onActivityResult under
                            // SELECT_PHOTO.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                           photoPickerIntent.setType("image/*");
                            InboxFragment.this.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // Check if this device has a camera
                            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no installed app handles image capture, nothing is launched
                                // and the dialog just closes.
                                if (takePictureIntent.resolveActivity(getActivity().getPackageManager())!= null) {
                                    InboxFragment.this.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                                }
                            } else {
                                Toast toast = Toast.makeText(getActivity(), R.string.no_camera, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The checks run in order. Blank name and blank email together stop with a toast. A blank
     * message with neither an audio nor an image file also stops. Otherwise the email is matched
     * and the upload is started.
     */
    public void sendInboxMessageToServer(){

        if (nameEditText.getText().toString().trim().isEmpty()&&emailEditText.getText().toString().trim().isEmpty()){
           Toast.makeText(getActivity(),R.string.name_email_miss,Toast.LENGTH_LONG).show();
        }else{

            String audioTempFile = getActivity().getFilesDir().getAbsolutePath() + AUDIO_FILE_NAME;
            String imageTempFile = getActivity().getFilesDir().getAbsolutePath() + IMAGE_FILE_NAME;

            File audioFile= new File(audioTempFile);
            File imageFile = new File(imageTempFile);

            if (messageEditText.getText().toString().trim().isEmpty()&&(!audioFile.exists())&&(!imageFile.exists())){
                Toast.makeText(getActivity(),R.string.no_inbox_input,Toast.LENGTH_LONG).show();
            }else{

                Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                Matcher matcher = pattern.matcher(emailEditText.getText().toString().trim());
                if (!matcher.matches()){
                    Toast.makeText(getActivity(),R.string.invalid_email,Toast.LENGTH_LONG).show();
                }


                // Form fields travel with the target address and, for each attachment that exists,
                // its file path rather than its contents. MultiPostAsyncTask receives the whole
                // map.
                Map<String,String> parms = new HashMap<>();
                parms.put("name",nameEditText.getText().toString().trim());
                parms.put("listener_email",emailEditText.getText().toString().trim());
                parms.put("message", messageEditText.getText().toString().trim());
                parms.put("user_id",getString(R.string.username));

                parms.put("url",String.format("https://%s.inbox-host.example/account/process-inbox.php", "www"));

                if (audioFile.exists()){
                    parms.put("audio", audioFile.getPath());
                }
                if (imageFile.exists()){
                    parms.put("image_upload",imageFile.getPath());
                }

                // The task reports back through onPreExecute and onPostExecute on this fragment,
                // which open and close the progress dialog.
                new MultiPostAsyncTask(this).execute(parms);

            }
        }
    }

    /**
     * Shows the image view first so it gets laid out. After one second it hands the Uri and the
     * view's measured size to FixImageAsyncTask.
     */
    public void setPickerImage(Intent intent){
        // A camera result may come without an intent or without a Uri; the task then saves no
        // image and hides the view again.
        final Uri imageUri = intent != null ? intent.getData() : null;
        imageView.setVisibility(View.VISIBLE);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Arguments are packed as Uri, width, height, and doInBackground casts them back in
               // that order.
               new FixImageAsyncTask().execute(imageUri,imageView.getWidth(),imageView.getHeight());
            }
        },1000);
    }

    public void recordStopAction(){
        // isRecording picks the action: when idle the tap goes through the permission check, and
        // while recording it stops.
        if (!isRecording) {
            checkForRecordPermission();
        }else{
            stopRecording();
        }
    }

    public void playStopAction(){
        // A null mediaPlayer means idle, so the same button both starts and stops playback.
        if (mediaPlayer==null){
            startPlaying();
        }
        else{
            stopPlaying();
        }
    }

    /**
     * Requires the microphone and both storage permissions. Below Android M these are granted at
     * install, so recording starts directly.
     */
    public void checkForRecordPermission(){
        int recordPermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        int writePermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M||(recordPermissionCheck==PackageManager.PERMISSION_GRANTED&&writePermissionCheck==PackageManager.PERMISSION_GRANTED&&readPermissionCheck==PackageManager.PERMISSION_GRANTED)) {
            startRecording();
        } else {
            // The settings dialog appears only when the rationale flag is true for all three
            // permissions. If any one is false, the system request dialog is shown instead.
            if ( ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), Manifest.permission.RECORD_AUDIO ) &&
                    ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE )&&
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // If the user has denied the permission previously your code will come to this block
                Log.d("","");
                displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
            } else {
                // Previously denied or never asked, request now
                requestPermissions( new String[] {  Manifest.permission.RECORD_AUDIO ,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO );
            }
        }
    }

    /**
     * Follows the same flow as checkForRecordPermission, but for camera and storage, and leads to
     * the image chooser instead of the recorder.
     */
    public void checkForStoragePermission(){
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        int writePermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M||(writePermissionCheck==PackageManager.PERMISSION_GRANTED&&readPermissionCheck==PackageManager.PERMISSION_GRANTED&&cameraPermissionCheck==PackageManager.PERMISSION_GRANTED)) {
            displayChooseImageDialog();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE )&&
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)&&ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                // If the user has denied the permission previously your code will come to this block
                displayAlertMessage(getString(R.string.msg_permissions_are_disabled));
            } else {
                // Previously denied or never asked, request now
                requestPermissions( new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_STORAGE );
            }
        }
    }

    /**
     * The OK button opens this app's system details page in a new task that is kept out of history
     * and recents. The cancel button only closes the dialog.
     */
    public void displayAlertMessage(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // open the app's settings screen so the user can grant the permissions
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startRecording();

                }
                return;

            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    displayChooseImageDialog();

                }
                return;
        }
    }

    public void startRecording() {

        // Stops RadioService and PodcastService before the microphone is taken.
        getActivity().stopService(new Intent(getActivity(),RadioService.class));
        getActivity().stopService(new Intent(getActivity(),PodcastService.class));


        playStopButton.setVisibility(View.INVISIBLE);

        // code for recording

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder expects the source before the output format, and the output file and
        // encoder after it, all before prepare and start. These settings give 96 kbit/s AAC at
        // 44.1 kHz in an MPEG-4 container, whatever the file's name suggests.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setAudioEncodingBitRate(96000);
        mMediaRecorder.setAudioSamplingRate(44100);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(getActivity().getFilesDir().getAbsolutePath() + AUDIO_FILE_NAME);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 60000 ms caps a clip at 60 s. The recorder then reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo, which stops it.
        mMediaRecorder.setMaxDuration(60000);

        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);

        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // An unprepared recorder cannot start, so nothing is recorded.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        mMediaRecorder.start();
        isRecording = true;
        recordTextView.setText(R.string.stop);
        recordImageView.startAnimation(blinkAnimation);
        // Timestamp in nanoseconds, which stopRecording turns into whole seconds.
        startRecordTime = System.nanoTime();
        // Attach, play and send stay disabled until stopRecording re-enables them.
        disableOnRecord(true);
    }

    public void stopRecording() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording = false;
            playStopButton.setVisibility(View.VISIBLE);
            playStopButton.setText(R.string.play);
            recordTextView.setText(R.string.record);
            recordImageView.clearAnimation();

            endRecordTime = System.nanoTime();
            // Integer division truncates: 7.9 s gives 7, shown as 00:07, and 25 s shows as 00:25.
            // Any value of 60 or more shows 01:00.
            long recordDuration = (endRecordTime - startRecordTime) / 1000000000L;

            if (recordDuration < 10) {
                recordingTextView.setText(String.format("00:0%d", recordDuration));
            } else if (recordDuration >= 10 && recordDuration < 60) {
                recordingTextView.setText(String.format("00:%d", recordDuration));

            } else {
                recordingTextView.setText("01:00");
            }
            Toast.makeText(getActivity(), R.string.message_recorded,Toast.LENGTH_LONG).show();
            disableOnRecord(false);
        }
        catch (Exception e){
            e.printStackTrace();
            // stop() throws when nothing was captured yet, e.g. a tap on Stop right after Record:
            // the recorder is still released, its broken file dropped, and Record offered again.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
                new File(getActivity().getFilesDir().getAbsolutePath() + AUDIO_FILE_NAME).delete();
                isRecording = false;
                recordTextView.setText(R.string.record);
                recordImageView.clearAnimation();
                disableOnRecord(false);
            }
        }
    }

    void startPlaying() {

        // Stops NewRadioService and PodcastService before playback.
        getActivity().stopService(new Intent(getActivity(),NewRadioService.class));
        getActivity().stopService(new Intent(getActivity(),PodcastService.class));

        mediaPlayer = new MediaPlayer();
        try {
            // Both completion and error lead to stopPlaying. Because onError returns false,
            // MediaPlayer also calls the completion listener after an error, so stopPlaying can
            // run twice for one playback.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlaying();
                    return false;
                }
            });


            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The recorded temp file is the data source. A missing or unreadable file raises
            // IOException here or in the synchronous prepare, and the player is released in the
            // catch.
            mediaPlayer.setDataSource(getActivity().getFilesDir().getAbsolutePath() + AUDIO_FILE_NAME);

            mediaPlayer.prepare();
            mediaPlayer.start();
            playStopButton.setText(R.string.stop);
            recordingTextView.setText("00:00");
            recordingTextView.setVisibility(View.VISIBLE);
            // The ticker adds one to startRecordTime each second, and posting timeRunnable now
            // shows 00:00 at once. The counter is reset after the thread starts, and the thread's
            // first tick, a second later, takes it from 0 to 1.
            thread= new Thread(threadRunnable);
            thread.start();
            handler.post(timeRunnable);
            startRecordTime = 0;
            disableOnPlay(true);
        } catch (IOException e) {
            e.printStackTrace();
            // A player that could not be prepared is released, so the next tap tries again.
            mediaPlayer.release();
            mediaPlayer = null;
        }



    }

    /**
     * Reverses startPlaying: frees the player, resets the label, removes pending time updates and
     * interrupts the ticker. The catch blocks absorb exceptions such as the second call after an
     * error, which finds mediaPlayer already null.
     */
    public void stopPlaying() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playStopButton.setText(R.string.play);
            handler.removeCallbacks(timeRunnable);
            thread.interrupt();
            disableOnPlay(false);
        }catch (IllegalStateException e){

        }catch (Exception e){

        }

    }

    /**
     * Runs on the ticker thread. thread is the thread running this loop, so isAlive stays true.
     * The loop ends when stopPlaying's interrupt makes sleep throw InterruptedException.
     */
    Runnable threadRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                while (thread.isAlive()) {
                    Thread.sleep(1000);
                    startRecordTime++;
                    handler.post(timeRunnable);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Formats the playback counter as minutes and seconds: 45 gives 00:45, 75 gives 01:15, and
     * %02d pads 5 to 05.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (startRecordTime<60){
                recordingTextView.setText(String.format("00:%02d", startRecordTime));
            }
            else{
                recordingTextView.setText(String.format("01:%02d", startRecordTime-60));
            }

        }
    };

    /**
     * While recording, attach, play and send are disabled. The record button stays enabled so it
     * can stop the recording.
     */
    void disableOnRecord(boolean disable){
        addImageFrameLayout.setEnabled(!disable);
        addImageFrameLayout.setClickable(!disable);
        playStopButton.setEnabled(!disable);
        playStopButton.setClickable(!disable);
        sendButton.setEnabled(!disable);
        sendButton.setClickable(!disable);
    }

    /**
     * While playing, only the record button is disabled, so a new recording cannot start over the
     * clip being played.
     */
    void disableOnPlay(boolean disable){
        recordStopFrameLayout.setEnabled(!disable);
        recordStopFrameLayout.setClickable(!disable);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the 60 s cap shows a toast and ends the recording as if Stop had been tapped.
        // Other info codes are ignored.
        if(what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            Toast.makeText(getActivity(), R.string.record_limit,Toast.LENGTH_LONG).show();
            stopRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Volley error path: closes the progress dialog and reports failure.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        closeProgressDialog();
        Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Volley success path: reports success, closes the dialog and pops this fragment off the back
     * stack.
     */
    @Override
    public void onResponse(String response) {
        Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
        closeProgressDialog();

        getFragmentManager().popBackStack();
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {

        // Multiplying before dividing keeps integer precision: 1023*100/2048 gives 49, whereas
        // 1023/2048*100 would give 0.
        long progress = (transferredBytes*100)/ totalSize;

        if (progress< 0||progress>100){
            return;
        }

        // Only whole tens reach the dialog: 1024 of 2048 bytes gives 50 and updates it, while 512
        // of 2048 gives 25 and is skipped.
        if (progress%10==0){
            updateProgressDialog((int)progress);
        }

    }

    void  startProgressDialog(){
        // The null check stops a second call from opening another dialog. setCancelable(false)
        // keeps the back key from dismissing it during the upload.
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.sending_inbox));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Expects startProgressDialog to have created the dialog. onProgress calls it with multiples
     * of ten from 0 to 100.
     */
    void updateProgressDialog(int progress){
        progressDialog.setProgress(progress);
    }

    void closeProgressDialog(){
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog= null;
        }
    }

    @Override
    public void onPreExecute() {
        // MultiPostAsyncTask calls this before the upload starts.
        startProgressDialog();
    }

    @Override
    public void onPostExecute(String response) {
        // isAdded guards against a fragment that was detached while the upload ran, when
        // getActivity would be null. A null response counts as failure. Otherwise this fragment is
        // popped from the activity's back stack.
        if (isAdded()){
            closeProgressDialog();
            if (response==null){
                Toast.makeText(getActivity(), R.string.message_fail, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Removes both temp attachments from the app's files directory and skips any that do not
     * exist.
     */
    public void deleteTempFiles(){


        String audioTempFile = getActivity().getFilesDir().getAbsolutePath() + AUDIO_FILE_NAME;
        String imageTempFile = getActivity().getFilesDir().getAbsolutePath() + IMAGE_FILE_NAME;

        File audioFile= new File(audioTempFile);
        File imageFile = new File(imageTempFile);

        if (audioFile.exists()){
            audioFile.delete();
        }

        if (imageFile.exists()){
            imageFile.delete();
        }
Log.d("","");
    }


    /**
     * Resolves the given name under the app's files directory, and both branches use that same
     * directory. The name must start with a slash, as the constants do.
     */
    boolean isFileExist(String fileName){
        String dirName;

        if (fileName.equals(AUDIO_FILE_NAME)){
            dirName = getActivity().getFilesDir().getAbsolutePath();
        }else{
            dirName = getActivity().getFilesDir().getAbsolutePath();
        }

        File file = new File(dirName+fileName);
        return file.exists();
    }


  /**
   * Reads the whole file into memory in 8 KB chunks and Base64-encodes it with Base64.DEFAULT,
   * which wraps lines. Encoding happens only after the loop, so a missing file or a read error
   * returns an empty string.
   */
  public String convertFileToString(String filePath){

        InputStream inputStream = null;
      String encodedString="";
        try {
            inputStream = new FileInputStream(filePath);
            byte[] bytes;
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            bytes = output.toByteArray();
             encodedString = Base64.encodeToString(bytes,
                    Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedString;
    }


    // Rotates the picked image according to its EXIF orientation and saves it as the temp image file
    private class FixImageAsyncTask extends AsyncTask<Object,Void,Bitmap>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {


            FileOutputStream out = null;
            Uri imageUri = (Uri) params[0];
            Matrix matrix= new Matrix();
            try {
                // ExifInterface is opened on a file path derived from the Uri, because the tag is
                // written back to that same file below.
                ExifInterface exif = new ExifInterface(BitmapHelper.getRealPathFromURI(getActivity(), imageUri));
                // When the tag is missing, the default ORIENTATION_NORMAL leaves the matrix as
                // identity.
                final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Each orientation maps to a matrix. For example, ROTATE_90 gives setRotate(90),
                // and TRANSPOSE adds a horizontal mirror through postScale(-1, 1) after the
                // rotation. UNDEFINED and NORMAL leave it as identity.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.setRotate(0);
                        matrix.postScale(1,1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180);
                        matrix.postScale(-1,1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1,1);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90);
                        matrix.postScale(-1,1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90);
                        matrix.postScale(-1,1);
                        break;
                }

                // The tag is reset to NORMAL and saved back into the source file, so a later pass
                // over the same file builds an identity matrix instead of rotating the image
                // again.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();

                Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromInputStream(imageUri,(Integer)params[1],(Integer)params[2],getActivity());
                // Applies the matrix to the decoded bitmap, with filtering turned on to smooth the
                // transformed pixels.
                Bitmap rotatedBitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // Overwrites the temp JPEG, at quality 100, that sendInboxMessageToServer attaches
                // and restoreInstanceState reloads.
                out = new FileOutputStream(getActivity().getFilesDir().getAbsolutePath() + IMAGE_FILE_NAME);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                return rotatedBitmap;

            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                // Closes the stream on every path that opened it, whether the task succeeded or
                // failed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On null no image was saved, so the view is hidden again and the label stays "add";
            // the toggle stays consistent with the visible state.
            if (bitmap!=null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                imageTextView.setText(R.string.remove_image);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

}
