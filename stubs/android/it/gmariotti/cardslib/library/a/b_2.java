// Stand-in for the card library's card (obfuscated name kept): no registry serves that build.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A card: a header that CardViewNative shows above whatever the card adds. */
public class b_2
{
    protected final Context v;
    protected i header;

    public b_2(Context context)
    {
        v = context;
    }

    /** Adds the card's views to the view that shows it. */
    public void show(ViewGroup parent)
    {
        if (header != null)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(header.layout, parent, false);
            header.a(view);
            parent.addView(view);
        }
    }
}
