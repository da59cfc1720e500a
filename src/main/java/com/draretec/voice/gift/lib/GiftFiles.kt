/*
 * Supplies the steps of the frame pipeline: a list of files becomes a flow of files, only .png and
 * .jpg ones pass, and each one is paired with a timer tick, so frames come out at the timer's
 * pace. The comparators decide file order: by the number in the name for frames and random gifts,
 * and by plain name for directional gifts.
 */
package com.draretec.voice.gift.lib

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.reactivestreams.Publisher
import java.io.File

/**
 * The steps SyGiftManager plays a gift's frame images with: the folder's files one by one, only the
 * images, one per tick of its timer.
 */
object GiftFileFlatMapper : Function<List<File>, Publisher<File>> {
    /**
     * Emits the files in list order, so the list must be sorted before this step.
     */
    override fun apply(files: List<File>): Publisher<File> = Flowable.fromIterable(files)
}

object GiftFileFilter : Predicate<File> {
    /**
     * The test is case-sensitive: "1.PNG" is dropped.
     */
    override fun test(file: File): Boolean = file.name.endsWith(".png") || file.name.endsWith(".jpg")
}

object GiftFileZipper : BiFunction<File, Long, File> {
    /**
     * The tick is dropped; pairing with it is only what delays each frame until the next tick.
     */
    override fun apply(file: File, tick: Long): File = file
}

/**
 * Orders frame files as their names count: "2.png" before "10.png"; names without a number by name.
 */
class KFileComparator : Comparator<File> {
    /**
     * Trace: "2.png" against "10.png" gives 2 < 10, so 2 comes first; "a5.png" against "b5.png"
     * has equal numbers and falls back to name order, "a5.png" first.
     */
    override fun compare(a: File, b: File): Int {
        val x = number(a.name)
        val y = number(b.name)
        return if (x != null && y != null && x != y) x.compareTo(y) else a.name.compareTo(b.name)
    }

    /**
     * Only the first run of digits counts: "f12_3.png" gives 12. A run too long for a Long gives
     * null and falls back to name order.
     */
    private fun number(name: String): Long? = Regex("\\d+").find(name)?.value?.toLongOrNull()
}

/** Orders a directional gift's .svga files by name; the first one plays. */
class FileSortComparator : Comparator<File> {
    /**
     * Plain string order, so "10.svga" sorts before "2.svga".
     */
    override fun compare(a: File, b: File): Int = a.name.compareTo(b.name)
}

/**
 * Orders a random gift's .svga files as their names count ("1.svga", "2.svga", ... "10.svga"), so the
 * count of extra gifts picks the file.
 */
class RandomGiftComparator : Comparator<File> {
    /**
     * With number order, "2.svga" comes before "10.svga", so the extra count selects the expected
     * position in the sorted list.
     */
    private val byNumber = KFileComparator()
    override fun compare(a: File, b: File): Int = byNumber.compare(a, b)
}
