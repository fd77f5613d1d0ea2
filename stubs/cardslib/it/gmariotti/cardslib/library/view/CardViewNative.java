/* Stand-in for cardslib's CardViewNative (no registry serves cardslib): only what the app calls. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the card's header, then one child view a row; a tap on a row goes to its listener. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = list.getCardHeader();
        View headerView = inflater.inflate(header.getInnerLayout(), this, false);
        header.setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject item : list.getChildren()) {
            View row = list.setupChildView(item, inflater.inflate(list.getChildLayoutId(), this, false));
            row.setOnClickListener(view -> item.getOnItemClickListener().onItemClick(item));
            addView(row);
        }
    }

    public Card getCard() {
        return card;
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
