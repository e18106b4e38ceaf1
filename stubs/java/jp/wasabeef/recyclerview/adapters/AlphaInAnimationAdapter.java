// Stand-in for the recyclerview-animators library's AlphaInAnimationAdapter: wraps an adapter and
// fades each row in the first time it is shown.
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    void animateIn(View view) {
        view.setAlpha(0f);
        // Eases in and out; the library animates linearly.
        view.animate().alpha(1f).setDuration(300);
    }

    @Override
    void reset(View view) {
        view.setAlpha(1f);
    }
}
