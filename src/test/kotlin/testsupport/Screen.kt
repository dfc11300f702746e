package testsupport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.contacts.favorites.view.FavoriteContactLineItemView
import com.briledor.android.launcher.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Runs the work posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [value] gives something and returns it; background loads run on real threads. */
fun <T : Any> await(what: String = "", millis: Long = 10_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + millis
    while (true) {
        idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        Thread.sleep(20)
    }
}

/** Runs the main looper until [condition] holds. */
fun waitUntil(what: String = "", millis: Long = 10_000, condition: () -> Boolean) {
    await(what, millis) { true.takeIf { condition() } }
}

/** The text views shown in [view]. */
fun textViews(view: View): List<TextView> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts shown in [view], only those of the views of [id] when it is given. */
fun texts(view: View, id: Int = 0): List<String> = textViews(view).filter { id == 0 || it.id == id }.map { it.text.toString() }

/** A plain activity hosting [fragment], as a screen of the app would. */
fun host(fragment: Fragment): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
    it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
}

/** Every row of the list, made and bound by its own adapter. */
fun rows(list: RecyclerView): List<View> = list.adapter!!.let { adapter ->
    (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
}

/** The labels of the rows of an apps list or grid. */
fun labels(list: RecyclerView) = rows(list).map { row ->
    listOf(R.id.labelLineActionItemView, R.id.homeActionGridItemTextView, R.id.launcherItemTextView)
        .firstNotNullOf { row.findViewById<TextView>(it) }.text.toString()
}

fun row(list: RecyclerView, label: String) = rows(list)[labels(list).indexOf(label)]

/** Touches a letter of a scroll bar, whose first child holds the letters. */
fun touchLetter(scrollBar: ViewGroup, letter: String) {
    val letters = scrollBar.getChildAt(0) as ViewGroup
    val at = IntArray(2).also { (0 until letters.childCount).map { letters.getChildAt(it) as TextView }.first { it.text == letter }.getLocationOnScreen(it) }
    val time = SystemClock.uptimeMillis()
    letters.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 1f, at[1] + 1f, 0))
    idle()
}

/** The list item at [position], scrolled into view and laid out. */
fun itemAt(list: RecyclerView, position: Int): View? {
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.layoutManager!!.findViewByPosition(position)
}

/** The contact row of a contacts list at [position], if it is one. */
fun rowAt(list: RecyclerView, position: Int) = itemAt(list, position) as? FavoriteContactLineItemView

fun label(row: View) = row.findViewById<TextView>(R.id.labelLineContactItemView).text.toString()

/** The labels of the contact rows, in order, scrolling through the whole list. */
fun rowLabels(list: RecyclerView) = (0 until list.adapter!!.itemCount).mapNotNull { rowAt(list, it)?.let(::label) }

/** For the start examples: lets background loads arrive for [millis], the way a phone shows its screen. */
fun runFor(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(50)
    }
}

/** For the start examples: prints the texts on screen of [activity] and writes its screenshot to target/[name].png. */
fun showScreen(activity: Activity, name: String) {
    val decor = activity.window.decorView
    println("Texts on screen (${activity.javaClass.simpleName}):")
    // Only what is on screen: pages beside the current one are laid out off screen.
    textViews(decor).filter { it.text.isNotBlank() && it.getGlobalVisibleRect(Rect()) }.forEach { println("  ${it.text}") }

    val metrics = activity.resources.displayMetrics
    decor.measure(
        View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
    )
    decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bitmap))
    val file = File("target/$name.png")
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screenshot: ${file.absolutePath} (${metrics.widthPixels}x${metrics.heightPixels})")
}
