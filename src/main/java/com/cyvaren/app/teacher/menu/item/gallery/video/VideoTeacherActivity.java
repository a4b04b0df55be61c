/*
 * Plays the first video of one gallery in its own activity. onCreate reads the gallery id from the
 * intent, requests that gallery's files and wires the close button. The request runs
 * asynchronously, so the button works before the reply arrives. When the reply holds at least one
 * file, its YouTube link is stored in the video field, and updateUI attaches a player that loads
 * it once ready. Empty replies leave the player without a video, and error replies show a toast.
 */
package com.cyvaren.app.teacher.menu.item.gallery.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoTeacherActivity extends AppCompatActivity {
    private View closeBtn;
    private int id;
    /**
     * Set from the first file of the reply before updateUI runs. The player reads it only when
     * onReady fires.
     */
    private String video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_teacher_dialog);

        // The window bar colour setters exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
        }

        Intent intent = getIntent();
        // A missing extra gives an id of 0, which is still sent to the server.
        id = intent.getIntExtra("id",0);
        new ShowDialog(this).hide(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        // The id selects the gallery, and the two string arguments are the same for every request.
        Call<BaseResponse<List<GetGalleryFilesResponse>>> result = service.getGalleryFiles(Constants.getHeaders(), id, "1", "10");

        result.enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetGalleryFilesResponse>>> call, @NonNull Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {
                new ShowDialog(VideoTeacherActivity.this).hide(true);
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if ((response.body()).isNoConnection()) {
                            Toast.makeText(VideoTeacherActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        } else if ((response.body()).isOk()) {
                            // If the gallery has no files or no list, updateUI is not called and
                            // the player never loads a video.
                            if(response.body().getData() != null && response.body().getData().size() > 0) {
                                // Only the first file is played, even when the gallery holds more.
                                video = response.body().getData().get(0).getYouTube();
                                updateUI();
                            }
                        } else if (response.body().isLogout()) {
                                Tools.logout(VideoTeacherActivity.this);
                        }
                    }
                } else {
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // Shows the parsed server message, or the HTTP status text when the error body
                    // can't be parsed.
                    Toast.makeText(VideoTeacherActivity.this,errorResponse != null ? errorResponse.getMessage() : "" + response.message(),Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<GetGalleryFilesResponse>>> call, @NonNull Throwable t) {
                // A network failure only shows a toast, and the player stays empty.
                Toast.makeText(VideoTeacherActivity.this, "" +t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


        // Set up after the request is enqueued. The callback runs later on the main thread, so the
        // button is ready before any reply is handled.
        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateUI() {
        YouTubePlayerView youTubePlayerView = findViewById(R.id.video);
        // Registering the view as a lifecycle observer lets it follow the activity's lifecycle
        // events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Starts the stored video from 0 seconds as soon as the player is ready.
                youTubePlayer.loadVideo(video, 0f);
            }
        });
    }

}
