// Small working replacement of EasyAndroid's EasySharedPreferences: beans kept field by field in SharedPreferences.
package com.haoge.easyandroid.easy

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.haoge.easyandroid.EasyAndroid
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Names the SharedPreferences file of a bean (default: the bean's simple class name). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PreferenceRename(val value: String)

/** Base of the beans that EasySharedPreferences loads; [apply] saves the bean's fields. */
abstract class PreferenceSupport {
    fun apply() = EasySharedPreferences.save(this)
}

/**
 * The store of one bean class: each field is one key (its name); Int, Long, Float, Boolean and String
 * are kept natively, other types as Gson JSON; a null field removes its key, so loading keeps the default.
 */
class EasySharedPreferences private constructor(context: Context, clazz: Class<out PreferenceSupport>) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        clazz.getAnnotation(PreferenceRename::class.java)?.value ?: clazz.simpleName, Context.MODE_PRIVATE)
    private val fields: List<Field> = generateSequence<Class<*>>(clazz) { it.superclass }
        .takeWhile { it != PreferenceSupport::class.java && it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !it.isSynthetic && it.modifiers and (Modifier.STATIC or Modifier.TRANSIENT) == 0 }
        .onEach { it.isAccessible = true }
        .toList()
    val entity: PreferenceSupport = clazz.getDeclaredConstructor().newInstance().also { read(it) }

    private fun read(target: PreferenceSupport) {
        for (field in fields) {
            if (!preferences.contains(field.name)) continue
            val key = field.name
            field.set(target, when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> preferences.getInt(key, 0)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> preferences.getLong(key, 0)
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> preferences.getFloat(key, 0f)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> preferences.getBoolean(key, false)
                String::class.java -> preferences.getString(key, null)
                else -> gson.fromJson(preferences.getString(key, null), field.genericType)
            })
        }
    }

    private fun write(source: PreferenceSupport) {
        val editor = preferences.edit()
        for (field in fields) {
            when (val value = field.get(source)) {
                null -> editor.remove(field.name)
                is Int -> editor.putInt(field.name, value)
                is Long -> editor.putLong(field.name, value)
                is Float -> editor.putFloat(field.name, value)
                is Boolean -> editor.putBoolean(field.name, value)
                is String -> editor.putString(field.name, value)
                else -> editor.putString(field.name, gson.toJson(value, field.genericType))
            }
        }
        editor.apply()
    }

    companion object {
        private val gson = Gson()
        private val stores = HashMap<Class<*>, EasySharedPreferences>()
        private var context: Context? = null

        /** The one cached bean of [clazz], read from its SharedPreferences file on first use. */
        @Suppress("UNCHECKED_CAST")
        fun <T : PreferenceSupport> load(clazz: Class<T>): T = store(clazz).entity as T

        internal fun save(entity: PreferenceSupport) {
            val store = store(entity.javaClass)
            synchronized(store) {
                store.write(entity)
                if (store.entity !== entity) store.fields.forEach { it.set(store.entity, it.get(entity)) }
            }
        }

        @Synchronized
        private fun store(clazz: Class<out PreferenceSupport>): EasySharedPreferences {
            val appContext = EasyAndroid.getApplicationContext()
            if (appContext !== context) {
                stores.clear()
                context = appContext
            }
            return stores.getOrPut(clazz) { EasySharedPreferences(appContext, clazz) }
        }
    }
}
