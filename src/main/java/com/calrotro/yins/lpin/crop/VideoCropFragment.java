/*
 * Edit-screen fragment that lets the user pick a time range of the video on a VideoCropSeekBar and
 * passes it to EditvActivity. lazyLoad points the seek bar at the media path and caps its interval
 * at the media duration. It then wires three listeners: section changes refresh the start and end
 * labels, back finishes the activity, and confirm stores the slider positions in seconds and exits
 * the fragment. onFragmentExit passes those seconds to exportVideo. Views are fetched through
 * getCachedView, a per-id cache that onDestroyView clears.
 */
package com.calrotro.yins.lpin.crop;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotro.yins.lpin.R;
import com.calrotro.yins.lpin.activity.EditvActivity;
import com.calrotro.yins.lpin.entity.MediaModel;
import com.calrotro.yins.lpin.fragment.BaseEditFragment;
import com.calrotro.yins.lpin.util.TimeUtils;
import com.calrotro.yins.lpin.view.VideoCropSeekBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class VideoCropFragment extends BaseEditFragment {
    /**
     * Filled in only when confirm is tapped; until then both stay 0.
     */
    private float startSecond, endSecond;
    private HashMap<Integer, View> viewCache; //视图缓存
    private final EditvActivity activity;
    private final MediaModel media;

    public VideoCropFragment(EditvActivity activity, MediaModel mMediaModel) {
        super();
        // Kotlin runtime null checks, so a null activity or media throws at construction.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(mMediaModel, "mMediaModel");
        this.activity = activity;
        this.media = mMediaModel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editing;
    }


    @Override
    protected void lazyLoad() {
        ((VideoCropSeekBar) this.getCachedView(R.id.videoCropSeekBar)).setVideoUri(Uri.parse(media.getPath()));
        ((VideoCropSeekBar) this.getCachedView(R.id.videoCropSeekBar)).setCropMaxInterval(media.getDurationV());

        //裁剪区间变化时刷新起止时间
        final class SectionChangeListener extends Lambda<Unit> implements Function2<Float, Float, Unit> {
            SectionChangeListener() {
                super(2);
            }

            /**
             * Boxed Function2 entry point, which unwraps to the float overload; the slider values
             * passed in are not used, because the labels read the seek bar's getters.
             */
            @Override
            public Unit invoke(Float first, Float second) {
                this.invoke(first.floatValue(), second.floatValue());
                return Unit.INSTANCE;
            }

            public final void invoke(float left, float right) {
                long leftSlideMs = ((VideoCropSeekBar) getCachedView(R.id.videoCropSeekBar)).getLeftSlideMs();
                long rightSlideMs = ((VideoCropSeekBar) getCachedView(R.id.videoCropSeekBar)).getRightSlideMs();
                // Labels update only when the left slider is before the end and the right slider
                // is past 0 and within the duration. For example, with a 10000 ms video, left 2000
                // and right 8000 update both labels, while right 10500 leaves them unchanged.
                if (leftSlideMs < media.getDurationV() && rightSlideMs > 0L && rightSlideMs <= media.getDurationV()) {
                    TextView textView = (TextView) getCachedView(R.id.tv_start_time);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_start_time");
                    textView.setText(TimeUtils.format(leftSlideMs));
                    textView = (TextView) getCachedView(R.id.tv_end_time);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_end_time");
                    textView.setText(TimeUtils.format(rightSlideMs));

                }
            }
        }

        ((VideoCropSeekBar) getCachedView(R.id.videoCropSeekBar)).setOnSectionChange(new SectionChangeListener());


        ((ImageView) getCachedView(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the whole host activity, not just this fragment.
                VideoCropFragment.this.activity.finish();
            }
        });

        ((ImageView) getCachedView(R.id.iv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Milliseconds become seconds here; for example, left 1500 ms and right 6250 ms
                // give 1.5 and 6.25.
                startSecond = ((VideoCropSeekBar) VideoCropFragment.this.getCachedView(R.id.videoCropSeekBar)).getLeftSlideMs() / 1000f;
                endSecond = ((VideoCropSeekBar) VideoCropFragment.this.getCachedView(R.id.videoCropSeekBar)).getRightSlideMs() / 1000f;

                exitFragment();
            }
        });
    }

    @Override
    protected void onFragmentExit() {
        super.onFragmentExit();
        // Exports with the values stored by the last confirm tap, which are 0 and 0 if confirm was
        // never tapped.
        this.activity.exportVideo(this.startSecond, this.endSecond);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // On a miss, the id is looked up in the root view and the result is cached, even a null
        // one; because a cached null also reads as a miss, the lookup runs again next time.
        View view = this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            // With no root view, nothing is cached and null is returned, so the casting callers in
            // lazyLoad would throw when calling a method on it.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so views from the destroyed hierarchy are not returned after a new view is
        // created.
        this.clearViewCache();
    }

}
