// Stand-in for the card library's card header (obfuscated name kept): no registry serves that build.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header: its layout, its title A, and a(View) to fill the inflated layout. */
public class i
{
    public String A;
    final int layout;

    public i(Context context, int layout)
    {
        this.layout = layout;
    }

    public void a(View view)
    {
    }
}
