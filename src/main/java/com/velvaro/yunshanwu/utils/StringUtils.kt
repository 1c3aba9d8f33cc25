package com.velvaro.yunshanwu.utils

/**
 * Text helpers.
 */
object StringUtils {

    /** Wraps an HTML fragment into a page for a WebView: images and videos fit the screen width. */
    @JvmStatic fun getHtmlData(body: String?): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
            "<style>img{max-width:100%;height:auto!important;}video{width:100%;height:auto!important;}" +
            "*{word-wrap:break-word;}</style></head><body>" + (body ?: "") + "</body></html>"
}
