/*
 * A label/value pair built from one customFields entry; either part may be null.
 */
package com.wellaren.model;

/** A labelled value shown as a row. */
public final class ProfileField
{
    public String label;
    public String value;
}
