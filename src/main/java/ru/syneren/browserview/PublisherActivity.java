package ru.syneren.browserview;

import android.app.Activity;

/**
 * Base of the publisher's full-screen screens (the issue viewer). A plain Activity: the viewer
 * lays out its own views and hides the status bar itself, so it needs no action bar.
 */
public class PublisherActivity extends Activity {
}
