/* Stand-in for cardslib's CardWithList (no registry serves cardslib): only what the app calls. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> children;
    private boolean flag;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, the card, then the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Fills the inflated row layout with the item. */
    public abstract View setupChildView(ListObject item, View view);

    public abstract int getChildLayoutId();

    public void a(boolean flag) {
        this.flag = flag;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public List<ListObject> getChildren() {
        return children;
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** A row's click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The parent card argument is ignored in this stub, unlike cardslib, whose
         * DefaultListObject keeps it as the row's parent card.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
