/*
 * Wraps one lazily created Firebase Remote Config client behind getters in the companion, and the
 * instance methods forward to them. On first access the client is created and given defaults
 * parsed from an XML resource of key and value entries, so reads made before any fetch fall back
 * to those defaults. fetch starts a fetch-and-activate without waiting for it. getSlotSources
 * splits a string value on semicolons.
 */
package winter.whatsapp.statussaver.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.xmlpull.v1.XmlPullParser
import winter.whatsapp.statussaver.R
import winter.whatsapp.statussaver.WinterApp

/**
 * Remote config values. Defaults come from res/xml/remote_config_defaults.xml, read on first use.
 */
class RemoteConfig {
    fun getBoolean(key: String): Boolean = Companion.getBoolean(key)

    fun getBooleanConfig(key: String): Boolean = Companion.getBoolean(key)

    companion object {
        @JvmField
        val INSTANCE = RemoteConfig()

        val instance: RemoteConfig
            get() = INSTANCE

        // The lazy delegate is synchronized by default, so the XML is parsed and the defaults are
        // set once, even if several threads read first.
        private val client: FirebaseRemoteConfig by lazy {
            val config = FirebaseRemoteConfig.getInstance()
            config.setDefaultsAsync(readDefaults())
            config
        }

        /**
         * Reads the `<defaultsMap><entry><key>…</key><value>…</value></entry>…</defaultsMap>` file.
         */
        private fun readDefaults(): Map<String, Any> {
            val defaults = HashMap<String, Any>()
            val parser = WinterApp.getAppContext().resources.getXml(R.xml.remote_config_defaults)
            // tag names the element whose text is being read; it resets to null at every end tag,
            // so whitespace between elements is not taken as a key or value.
            var tag: String? = null
            var key: String? = null
            var value = ""
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        // Each entry starts fresh. An entry with no value element stores an empty
                        // value, and one with no key is dropped at its end tag.
                        if (tag == "entry") {
                            key = null
                            value = ""
                        }
                    }
                    XmlPullParser.TEXT -> {
                        if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        // Example: an entry with key "a" and value "true" gives defaults["a"] =
                        // "true", always stored as a String.
                        if (parser.name == "entry" && key != null) defaults[key] = value
                        tag = null
                    }
                }
                event = parser.next()
            }
            // Closing releases the XmlResourceParser once the whole document has been read.
            parser.close()
            return defaults
        }

        @JvmStatic
        fun getLong(key: String): Long = client.getLong(key)

        @JvmStatic
        fun getLongConfig(key: String): Long = getLong(key)

        @JvmStatic
        fun getString(key: String): String = client.getString(key)

        fun getBoolean(key: String): Boolean = client.getBoolean(key)

        fun fetch() {
            // The returned Task is not kept, so callers cannot wait on it; the new values apply
            // once it completes.
            client.fetchAndActivate()
        }

        fun getSlotSources(slot: String): List<String> {
            val sources = getString(slot)
            // Example: "x;y" gives [x, y], an empty string gives an empty list rather than one
            // empty item, and "x;" gives [x, ""].
            return if (sources.isEmpty()) emptyList() else sources.split(";")
        }
    }
}
