package tv.miroro.play.kotlin

/** This text, or the string resId names when it is null or empty. */
fun String?.orDefault(resId: Int): String = KtExtention.messageOrDefault(this, resId)

fun String?.orEmpty(resId: Int): String = KtExtention.messageOrDefault(this, resId)
