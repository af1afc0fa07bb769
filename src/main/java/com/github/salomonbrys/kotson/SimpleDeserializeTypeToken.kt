/*
 * Declares a file-private TypeToken subclass; its type comes from the superclass argument, here
 * Any.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class SimpleDeserializeTypeToken : TypeToken<Any>()
