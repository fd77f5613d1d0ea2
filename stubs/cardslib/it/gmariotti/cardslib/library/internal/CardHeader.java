/* Stand-in for cardslib's CardHeader (no registry serves cardslib): only what the app calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    protected Context mContext;
    public String mTitle;
    private final int innerLayout;

    public CardHeader(Context context, int innerLayout) {
        mContext = context;
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    /** Fills the inflated inner layout. */
    public void setupInnerViewElements(View view) {
    }
}
