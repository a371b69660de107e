package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger app that the account screen only opens; its body is not part of it. */
public final class ForumSignUpActivity extends AppCompatActivity
{
}
