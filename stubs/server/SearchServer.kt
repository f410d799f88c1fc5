// Stand-in for the YouTube Data API v3 search server that RequestInterface calls, which can't be
// reached here: a small HTTP server on a free loopback port that answers GET youtube/v3/search
// from the videos of stubs/catalogue.json. Tests and the start point baseUrl at its url.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class SearchServer(catalogue: File = File("stubs/catalogue.json")) : Closeable {

    private class Video(
        val videoId: String,
        val title: String,
        val viewCount: Long,
        val rating: Double,
        val videoCount: Long
    )

    private val gson = Gson()
    private val videos = gson.fromJson(catalogue.readText(), Array<Video>::class.java).toList()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The query parameters of each search received, oldest first. */
    val requests = CopyOnWriteArrayList<Map<String, String>>()

    val url = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/youtube/v3/search", ::search)
        server.start()
    }

    private fun search(exchange: HttpExchange) {
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests.add(params)
        val order = ORDERS[params["order"]]
        val (code, body) = when {
            exchange.requestMethod != "GET" -> 405 to error(405, "Only GET is served")
            params["key"].isNullOrBlank() -> 401 to error(401, "The request is missing an API key")
            // A missing order, or one other than viewCount, rating or videoCount, gets 400 here,
            // whereas the real API defaults to relevance and also accepts date, relevance and
            // title.
            order == null -> 400 to error(400, "Unknown order: ${params["order"]}")
            else -> 200 to page(params["q"] ?: "", order)
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The videos whose titles hold a word of q, best first by order, at most one page. */
    private fun page(q: String, order: Comparator<Video>): String {
        val words = words(q)
        val found = videos.filter { video -> words(video.title).any { it in words } }.sortedWith(order)
        // Always at most five items with a short snippet and no nextPageToken, while the real API
        // honours maxResults and pageToken and adds fields such as publishedAt and channelId.
        val items = found.take(PAGE_SIZE).map { video ->
            mapOf(
                "kind" to "youtube#searchResult",
                "etag" to etag(video.videoId),
                "id" to mapOf("kind" to "youtube#video", "videoId" to video.videoId),
                "snippet" to mapOf(
                    "title" to video.title,
                    "thumbnails" to mapOf(
                        "default" to thumbnail(video, "default", 120, 90),
                        "medium" to thumbnail(video, "mqdefault", 320, 180),
                        "high" to thumbnail(video, "hqdefault", 480, 360)
                    )
                )
            )
        }
        return gson.toJson(
            mapOf(
                "kind" to "youtube#searchListResponse",
                "etag" to etag(q + items.size),
                "pageInfo" to mapOf("totalResults" to found.size, "resultsPerPage" to PAGE_SIZE),
                "items" to items
            )
        )
    }

    private fun words(text: String) =
        text.lowercase().replace(Regex("&#?\\w+;"), " ").split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.toSet()

    /**
     * Thumbnail urls point at this server rather than at YouTube's image host.
     */
    private fun thumbnail(video: Video, name: String, width: Int, height: Int) =
        mapOf("url" to "$url/vi/${video.videoId}/$name.jpg", "width" to width, "height" to height)

    private fun etag(text: String) = Integer.toHexString(text.hashCode())

    private fun error(code: Int, message: String) =
        gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message)))

    override fun close() = server.stop(0)

    companion object {
        const val PAGE_SIZE = 5

        private val ORDERS = mapOf<String?, Comparator<Video>>(
            "viewCount" to compareByDescending { it.viewCount },
            "rating" to compareByDescending { it.rating },
            "videoCount" to compareByDescending { it.videoCount }
        )
    }
}
