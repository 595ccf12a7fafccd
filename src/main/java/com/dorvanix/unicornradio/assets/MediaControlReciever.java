/*
 * Translates media button presses into commands for NewRadioService. Each handled key-up press
 * starts the service with a stop or resume action and forwards the imageUrl, currentSong and
 * radioSubdomain extras that came with the broadcast. Play/pause reads the static
 * NewRadioService.isPlaying flag to choose; stop and pause always stop, play always resumes, and
 * other keys do nothing.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorvanix.unicornradio.NewRadioService;

public class MediaControlReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Empty strings are what gets forwarded when the broadcast carries no extras.
        String imageUrl = "";
        String currentSong = "";
        String radioSubdomain ="";

        // With no extras bundle getExtras returns null and the first call throws; the catch keeps
        // the empty defaults so the service is still started.
        try {
            //get images and radio data's from intent to send it to radio service
            radioSubdomain = intent.getExtras().getString("radioSubdomain", "");imageUrl = intent.getExtras().getString("imageUrl","");
            currentSong = intent.getExtras().getString("currentSong", "");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String action = intent.getAction();

        // Broadcasts with any other action fall through without starting the service.
        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event travels as a parcelable extra; without one nothing happens.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event != null) {
                // A press arrives as a down event and then an up event; acting only on up means
                // one press starts the service once, not twice.
                if (event.getAction() != KeyEvent.ACTION_UP) {//handle key up event
                    return;
                }
                else {
                    Intent radioServiceIntent;

                    // Play/pause toggles based on NewRadioService.isPlaying, and pausing stops the
                    // stream instead of holding it.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                        if(NewRadioService.isPlaying) {

                            System.out.println("You clicked play pause.");


                            //When user click on the pause button it is used to stop the radio , so we will stop it here.

                            radioServiceIntent = new Intent(context, NewRadioService.class);
                            radioServiceIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO");
                            radioServiceIntent.putExtra("imageUrl", imageUrl);
                            radioServiceIntent.putExtra("currentSong", currentSong);
                            radioServiceIntent.putExtra("radioSubdomain", radioSubdomain);
                            // The action string selects the command, and the same three extras go
                            // with every command whichever key was pressed.
                            context.startService(radioServiceIntent);
                        }
                        else
                        {
                            System.out.println("You clicked play.");

                            // when user clicking the play button it is used to resume the radio, so let we resume it.
                            radioServiceIntent = new Intent(context, NewRadioService.class);
                            radioServiceIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO");
                            radioServiceIntent.putExtra("imageUrl", imageUrl);
                            radioServiceIntent.putExtra("currentSong", currentSong);
                            radioServiceIntent.putExtra("radioSubdomain", radioSubdomain);
                            context.startService(radioServiceIntent);
                        }
                    }else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                        // Stop sends STOP_RADIO regardless of isPlaying, so a stop while already
                        // stopped still reaches the service.
                        System.out.println("You clicked stop.");

                        radioServiceIntent = new Intent(context, NewRadioService.class);
                        radioServiceIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO");
                        radioServiceIntent.putExtra("imageUrl", imageUrl);
                        radioServiceIntent.putExtra("currentSong", currentSong);
                        radioServiceIntent.putExtra("radioSubdomain", radioSubdomain);
                        context.startService(radioServiceIntent);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        System.out.println("You clicked pause.");

                        // As with the play/pause key, pausing stops the radio.
                        radioServiceIntent = new Intent(context, NewRadioService.class);
                        radioServiceIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO");
                        radioServiceIntent.putExtra("imageUrl", imageUrl);
                        radioServiceIntent.putExtra("currentSong", currentSong);
                        radioServiceIntent.putExtra("radioSubdomain", radioSubdomain);
                        context.startService(radioServiceIntent);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        // Play always sends RESUME_RADIO, even when isPlaying is already true.
                        System.out.println("You clicked play.");

                        // when user clicking the play button it is used to resume the radio, so let we resume it.
                        radioServiceIntent = new Intent(context, NewRadioService.class);
                        radioServiceIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO");
                        radioServiceIntent.putExtra("imageUrl", imageUrl);
                        radioServiceIntent.putExtra("currentSong", currentSong);
                        radioServiceIntent.putExtra("radioSubdomain", radioSubdomain);
                        context.startService(radioServiceIntent);

                    }

                }
            }
        }
    }
}
