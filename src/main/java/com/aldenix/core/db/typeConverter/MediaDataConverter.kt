/*
 * Converts MediaUtils.MediaData to and from a JSON string for Room using two Gson instances: one
 * with serializers for Uri and FilterPipeline, the other with the matching deserializers. A Uri is
 * stored as its string form. A FilterPipeline saves its state into a Bundle, and that Bundle is
 * flattened into a JSON object. Reading rebuilds a Bundle from the object and restores a new
 * pipeline from it. Both conversions return null for null input and when Gson throws, so a
 * malformed row reads back as null.
 */
package com.aldenix.core.db.typeConverter

import android.net.Uri
import android.os.Bundle
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.aldenix.core.filters.FilterPipeline
import com.aldenix.core.managers.utils.MediaUtils
import java.lang.reflect.Type

/**
 * Room TypeConverter for MediaUtils.MediaData
 */
class MediaDataConverter {

    companion object {
        /**
         * Writing uses only toGson and reading uses only fromGson, so each adapter pair must stay
         * registered on its own side.
         */
        private val toGson = GsonBuilder().registerTypeAdapter(Uri::class.java, UriSerializer()).registerTypeAdapter(FilterPipeline::class.java, FilterPipelineSerializer()).create()
        private val fromGson = GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).registerTypeAdapter(FilterPipeline::class.java, FilterPipelineDeserializer()).create()
    }

    @TypeConverter
    fun toMediaData(value: String?): MediaUtils.MediaData? {

        // Any parse failure, such as malformed JSON, is caught here and returns null instead of an
        // exception.
        return try {
            value?.let {
                fromGson.fromJson(it, MediaUtils.MediaData::class.java)
            }
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun fromMediaData(value: MediaUtils.MediaData?): String? {

        if (value == null) return null

        return try {
            toGson.toJson(value)
        } catch (e: Exception) {
            null
        }
    }

    // GSON class types
    class UriSerializer : JsonSerializer<Uri> {

        override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonPrimitive(src.toString())
        }
    }

    class FilterPipelineSerializer : JsonSerializer<FilterPipeline?> {

        override fun serialize(
                src: FilterPipeline?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
                if (src == null) {
                    // A null pipeline is written as the JSON string "null". The deserializer reads
                    // it back as null because it is not a JsonObject.
                    val jsonPrimitive = JsonPrimitive("null")
                    jsonPrimitive
                } else {
                    val bundle = Bundle()
                    // The pipeline writes its state into the empty Bundle, which is then converted
                    // to JSON.
                    src.saveState(bundle)
                    bundleToJsonObject(bundle)
                }

        private fun bundleToJsonObject(bundle: Bundle): JsonObject {
            val jsonObject = JsonObject()
            for (key in bundle.keySet()) {
                val value = bundle[key]
                // Only String, Float, Boolean, FloatArray and nested Bundle values are kept. A
                // value of any other type is skipped and does not come back on reading.
                when (value) {
                    is String -> {
                        jsonObject.addProperty(key, value as String?)
                    }
                    is Float -> {
                        jsonObject.addProperty(key, value as Float?)
                    }
                    is Boolean -> {
                        jsonObject.addProperty(key, value as Boolean?)
                    }
                    is FloatArray -> {
                        // A FloatArray becomes a JSON array of numbers. For example, [0.2f, 1f] is
                        // written as [0.2,1.0], and jsonToBundle turns it back into a FloatArray.
                        val jsonArray = JsonArray()
                        value.forEach {
                            jsonArray.add(it)
                        }
                        jsonObject.add(key, jsonArray)
                    }
                    is Bundle -> {
                        // Nested Bundles recurse, producing nested JSON objects.
                        jsonObject.add(key, bundleToJsonObject(value))
                    }
                }
            }
            return jsonObject
        }
    }

    class FilterPipelineDeserializer : JsonDeserializer<FilterPipeline> {

        override fun deserialize(
                json: JsonElement?,
                typeOfT: Type?,
                context: JsonDeserializationContext?
        ): FilterPipeline? {

            return try {
                // Only a JsonObject produces a pipeline. Any other element, including the "null"
                // string, gives null.
                json.let {
                    if (it is JsonObject) {
                        val bundle = jsonToBundle(it)
                        // A fresh FilterPipeline is created and its state restored from the
                        // rebuilt Bundle.
                        FilterPipeline().apply {
                            restoreState(bundle)
                        }
                    } else null
                }
            } catch (e: Exception) {
                null
            }
        }

        private fun jsonToBundle(json: JsonObject): Bundle {
            val bundle = Bundle()
            for (key in json.keySet()) {
                val element = json[key]
                when (element) {
                    is JsonPrimitive -> {
                        val value = element
                        when {
                            // Booleans are checked before numbers and strings, so true stays a
                            // Boolean and is not read as text.
                            value.isBoolean -> {
                                bundle.putBoolean(key, value.asBoolean)
                            }
                            value.isNumber -> {
                                // Every JSON number is stored back as a Float. This matches the
                                // serializer, which writes Float as the only scalar number type.
                                bundle.putFloat(key, value.asFloat)
                            }
                            value.isString -> {
                                bundle.putString(key, value.asString)
                            }
                        }
                    }
                    is JsonArray -> {
                        // The array is assumed to hold only numbers. A non-numeric element throws,
                        // and the catch in deserialize then returns null for the whole pipeline.
                        val floatArray = FloatArray(element.size())
                        for (i in 0 until element.size()) {
                            val value = element[i]
                            floatArray[i] = value.asFloat
                        }
                        bundle.putFloatArray(key, floatArray)
                    }
                    is JsonObject -> {
                        // Nested objects recurse into nested Bundles, mirroring
                        // bundleToJsonObject.
                        bundle.putBundle(key, jsonToBundle(element))
                    }
                }
            }
            return bundle
        }
    }

    class UriDeserializer : JsonDeserializer<Uri> {

        override fun deserialize(jsonElement: JsonElement?, typeOF: Type?, context: JsonDeserializationContext?): Uri? {

            // A missing or non-string element throws, and this catch turns it into a null Uri.
            return try {
                Uri.parse(jsonElement?.asString)
            } catch (e: Exception) {
                null
            }
        }
    }
}
