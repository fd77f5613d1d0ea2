/* Stand-in for cardslib's Card (no registry serves cardslib): only what the app calls. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
