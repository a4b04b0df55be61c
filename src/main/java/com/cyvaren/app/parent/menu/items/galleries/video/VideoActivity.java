/*
 * Shows one YouTube video for a gallery. The gallery id comes from the launching intent and is
 * sent to the gallery-files endpoint. The first returned file's YouTube value is then loaded into
 * the player. The request runs asynchronously from onCreate. Its callback stores the value in the
 * video field and then calls updateUI, which adds a listener that reads that field once the player
 * is ready. Errors show as toasts, and a logout status passes control to Tools.logout.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

public class VideoActivity extends FragmentActivity {

    private View closeBtn;
    /**
     * Set from the network reply before updateUI runs, and read by the player listener in onReady.
     */
    private String video;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_dialog);

        // A missing extra yields 0, which is still sent as the gallery id.
        id = getIntent().getIntExtra("id", 0);

        new ShowDialog(VideoActivity.this).hide(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // The id is sent with the fixed string arguments "1" and "10" as given; only the first
        // item of the result is used.
        Call<BaseResponse<List<GetGalleryFilesResponse>>> call = apiInterface.getGalleryFiles(Constants.getHeaders(),id,"1","10");
        // enqueue returns at once. On Android, Retrofit delivers the callback on the main thread,
        // after onCreate has returned, so closeBtn is already wired when the reply is handled.
        call.enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetGalleryFilesResponse>>> call,
                                   Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {

                new ShowDialog(VideoActivity.this).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(VideoActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // An empty or missing list leaves the player unset and the screen
                            // shows only the close button.
                            if (response.body().getData() != null && response.body().getData().size() > 0) {
                                video = response.body().getData().get(0).getYouTube();
                                updateUI();
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(VideoActivity.this);
                        }
                    }
                } else {
                    // Non-2xx replies are parsed as a BaseResponse so the server's message can be
                    // shown; an error body of another shape shows none.
                    BaseResponse errorBody = null;
                    try {
                        errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorBody = null;
                    }
                    if (errorBody != null) {
                        Toast.makeText(VideoActivity.this, errorBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Throwable t) {
                // t.getMessage() may be null; concatenating it with the empty string shows the
                // text "null" instead of failing.
                Toast.makeText(VideoActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


        closeBtn = findViewById(R.id.close_btn);


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this activity and returns to the screen that launched it.
                finish();
            }
        });

    }


    /**
     * Called only after video is set. The view is registered as a lifecycle observer so the player
     * library follows this activity's lifecycle. The listener then loads the video from second 0
     * once the player reports ready.
     */
    private void updateUI() {

        YouTubePlayerView youTubePlayerView = findViewById(R.id.video);

        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                String videoId = video;
                youTubePlayer.loadVideo(videoId, 0);
            }
        });

    }

}
