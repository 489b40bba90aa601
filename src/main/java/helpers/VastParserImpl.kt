/*
 * Parses VAST XML into a VastResult with an Android pull parser, namespace processing off,
 * delegating to VastParserFactoryImpl.parseVast; a null result or any exception becomes a
 * VastXmlParsingError failure.
 */
package helpers

import app.ad.AdResult
import android.util.Xml
import model.AdErrorCode
import model.VastResult
import org.xmlpull.v1.XmlPullParser

internal class VastParserImpl : VastAdParser {
    override suspend fun invoke(xml: String): AdResult<VastResult, AdErrorCode> {
        return try {
            // use closes the reader however parsing ends.
            xml.reader().use { reader ->
                val parser = Xml.newPullParser().apply {
                    setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    setInput(reader)
                }
                VastParserFactoryImpl.parseVast(parser)?.let { AdResult.Success(it) }
                    ?: AdResult.Failure(AdErrorCode.VastXmlParsingError)
            }
        } catch (ignored: Exception) {
            AdResult.Failure(AdErrorCode.VastXmlParsingError)
        }
    }
}
