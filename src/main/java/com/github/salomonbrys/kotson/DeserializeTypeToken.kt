/*
 * Declares a file-private TypeToken whose captured type, taken from its generic superclass, is
 * Any.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class DeserializeTypeToken : TypeToken<Any>()
