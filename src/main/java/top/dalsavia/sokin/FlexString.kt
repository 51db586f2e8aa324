/*
 * Serializer that lets a String field accept any JSON primitive, so numbers or booleans in the
 * data still land in a text field.
 */
package top.dalsavia.sokin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Keeps a JSON string, number or boolean as its text; null reads as empty. */
object FlexString : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("FlexString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        // Formats other than JSON have no element tree to inspect, so this falls back to a plain
        // string read.
        if (decoder !is JsonDecoder) return decoder.decodeString()
        val e = decoder.decodeJsonElement()
        // Objects, arrays and null all come back empty; 42 becomes "42" and true becomes "true".
        return if (e is JsonPrimitive && e !is JsonNull) e.content else ""
    }

    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
