// Stand-in for the image loader's entry point (obfuscated name kept): no registry serves that
// build.
package com.facebook.drawee.a.a;

/** a.b() gives a new controller builder. */
public class a_2
{
    public static final a_2 a = new a_2();

    public c_2 b()
    {
        return new c_2();
    }
}
