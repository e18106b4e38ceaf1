// Stand-in for the recyclerview-animators library's ScaleInAnimationAdapter: wraps an adapter and
// scales each row up from half size the first time it is shown.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    void animateIn(View view) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        // Eases in and out; the library defaults to linear.
        view.animate().scaleX(1f).scaleY(1f).setDuration(300);
    }

    @Override
    void reset(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
