// Stand-in for an item-spacing RecyclerView.ItemDecoration known only by its short name d.f.a.e.a:
// e(int) sets the spacing, in pixels, given on every side of each item.
package d.f.a.e;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class a extends RecyclerView.ItemDecoration {

    private int space;

    public void e(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
