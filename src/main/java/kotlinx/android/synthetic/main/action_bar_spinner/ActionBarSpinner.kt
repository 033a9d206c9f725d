/*
 * What the kotlinx.android.synthetic plugin would generate for res/layout/action_bar_spinner.xml
 * (import kotlinx.android.synthetic.main.action_bar_spinner.*). The spinner is inflated into the
 * toolbar only for multi-magazine apps, so it may be absent: nullable.
 */
package kotlinx.android.synthetic.main.action_bar_spinner

import android.app.Activity
import android.widget.Spinner
import ru.syneren.newsstand.R

/**
 * Looked up anew on every read, never cached. It is null when the layout holds no spinner, so
 * callers must check.
 */
val Activity.spMagazines: Spinner? get() = findViewById<Spinner>(R.id.spMagazines)
