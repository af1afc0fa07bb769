/*
 * Declares a TypeToken subclass visible only in this file, capturing Any as its type.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class SerializeTypeToken : TypeToken<Any>()
