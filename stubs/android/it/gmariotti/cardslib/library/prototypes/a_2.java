// Stand-in for the card library's card with a list (obfuscated names kept): no registry serves
// that build.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * A card listing rows under its header: a() makes the header, b() sets the card up, c() makes the
 * rows, d() is a row's layout and a(row, view) fills it. w() builds the card.
 */
public abstract class a_2 extends b_2
{
    private List<c_2> rows;

    public a_2(Context context)
    {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** Whether the card shows a progress bar while its rows load; the rows here come at once. */
    public void a(boolean useProgressBar)
    {
    }

    public void w()
    {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void show(ViewGroup parent)
    {
        super.show(parent);
        for (final c_2 row : rows)
        {
            View view = a(row, LayoutInflater.from(parent.getContext()).inflate(d(), parent, false));
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View clicked)
                {
                    if (row instanceof a_3 && ((a_3) row).listener != null)
                        ((a_3) row).listener.a(row);
                }
            });
            parent.addView(view);
        }
    }

    /** A row type. */
    public interface c_2
    {
    }

    /** Told of a tap on a row. */
    public interface d_2
    {
        void a(c_2 row);
    }

    /** A row of a parent card, with its tap listener. */
    public static class a_3 implements c_2
    {
        private d_2 listener;

        /**
         * Drops the parent card; cardslib's DefaultListObject keeps it for getParentCard().
         */
        public a_3(b_2 parentCard)
        {
        }

        public void a(d_2 listener)
        {
            this.listener = listener;
        }
    }
}
