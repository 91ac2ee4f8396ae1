package example

import com.synevik.library.ui.screens.knowledge_base.KbScreens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The chat SDK's knowledge base against the stand-in chat server: the application shows only its
 * knowledge base, so the SDK screen opens on the categories; an empty search, a search, a category,
 * a section expanded, an article opened and rated. Prints what it sees, one PNG per screen in
 * target/screens/. Run: mvn -B -o test -Dtest=ChatKbExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatKbExample {
    @Test
    fun run() {
        KbScreens().use { kb ->
            kb.open()
            kb.await("categories") { kb.rows().isNotEmpty() }
            println("categories -> ${kb.rows()}")
            kb.shot("kb_categories")
            kb.search("")
            println("empty search -> ${kb.list().adapter?.javaClass?.simpleName} ${kb.rows()}")
            kb.search("refund")
            kb.await("results") { kb.rows().firstOrNull()?.contains("result") == true }
            println("search 'refund' -> ${kb.rows()}")
            kb.shot("kb_search")
            kb.search("")
            kb.tapRow("Payments")
            kb.await("category") { kb.rows().any { it.startsWith("Show") } }
            println("category -> ${kb.rows()}")
            kb.shot("kb_category")
            kb.tapRow("Show 2 more")
            println("section expanded -> ${kb.rows()}")
            kb.shot("kb_section_expanded")
            kb.tapRow("Card security")
            kb.await("article") { kb.texts(kb.screen().requireView()).contains("Card security") }
            kb.rate(2)
            kb.await("rating") { kb.server.kbLog.any { it.startsWith("ratings") } }
            println("article -> ${kb.texts(kb.screen().requireView()).filter { it.isNotBlank() }}")
            println("server KB log -> ${kb.server.kbLog}")
            kb.shot("kb_article")
        }
    }
}
